/*
 * Chooses the page the reader opens on and asks the reader activity to show it. It starts from the
 * first spine item of the loaded publication, then looks at the launching intent: a non-empty
 * idRef extra wins, combined with a CFI when that extra is present; otherwise a non-empty folio is
 * matched by title against the publication's page list. It then posts a UI update and opens the
 * chosen page on the UI thread, reaching the activity through outer.parent.activity and the
 * package through outer.container.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.storage.NavigationUtils;

import org.readium.sdk.android.SpineItem;

final class ReaderStartRunnable implements Runnable
{
    final TutorialLaunchCallback outer;

    ReaderStartRunnable(TutorialLaunchCallback mainLaunchCallback)
    {
        outer = mainLaunchCallback;
    }

    @Override
    public final void run()
    {
        // Default to open the first page of the book
        OpenPageRequest openPageRequest = OpenPageRequest.fromIdRef(
            ((SpineItem) ServiceLocator.getReaderManager().getPublication().getPackage()
                .getSpineItems()
                .get(0))
                .getIdRef());
        // Check if the intent has any request
        if ((outer.parent.activity.getIntent()
                .hasExtra("com.samirediteur.isamir.reader.EXTRA_IDREF"))
            && (!TextUtils.isEmpty(
            outer.parent.activity.getIntent()
                .getStringExtra("com.samirediteur.isamir.reader.EXTRA_IDREF"))))
        {
            // Only the presence of the CFI extra is checked, not whether it is empty, so an empty
            // CFI is still passed along with the idRef.
            if ((outer.parent.activity.getIntent()
                    .hasExtra("com.samirediteur.isamir.reader.EXTRA_CFI")))
            {
                openPageRequest = OpenPageRequest.fromIdrefAndCfi(
                    outer.parent.activity.getIntent()
                        .getStringExtra("com.samirediteur.isamir.reader.EXTRA_IDREF"),
                    outer.parent.activity.getIntent()
                        .getStringExtra("com.samirediteur.isamir.reader.EXTRA_CFI"));
            }
            else
            {
                openPageRequest = OpenPageRequest.fromIdRef(
                    outer.parent.activity.getIntent()
                        .getStringExtra("com.samirediteur.isamir.reader.EXTRA_IDREF"));
            }
        }
        else
        {
            // The folio is consulted only when the idRef extra is missing or empty; for example
            // idRef "" with folio "12" leads to a page-list lookup by the title "12".
            if ((outer.parent.activity.getIntent()
                    .hasExtra("com.samirediteur.isamir.reader.EXTRA_FOLIO")) && (!TextUtils.isEmpty(
                    outer.parent.activity.getIntent()
                        .getStringExtra("com.samirediteur.isamir.reader.EXTRA_FOLIO"))))
            {
                // The result of the title lookup replaces the first-page default.
                openPageRequest =
                    NavigationUtils.findPointByTitle(
                        outer.parent.activity.getIntent()
                            .getStringExtra("com.samirediteur.isamir.reader.EXTRA_FOLIO"),
                        outer.container.getPackage()
                            .getPageList());
            }
        }
        // The UI update is posted before the page is requested.
        ReaderActivity.postUiUpdate(outer.parent.activity);
        // Go to the requested page
        ReaderActivity.openPageOnUiThread(outer.parent.activity,
            openPageRequest);
    }
}
