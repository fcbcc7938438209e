/*
 * Positive-button handler for the missing-reader dialog: opens a store search for "PDF Reader"
 * from the fragment's activity, so the user can install an app that opens the PDF.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import fr.pelnodex.pubreader.presentation.navigation.Navigator;

final class PlayStoreClickListener implements android.content.DialogInterface.OnClickListener
{
final PdfResourceFragment fragment;

     PlayStoreClickListener(PdfResourceFragment pdfResourceFragment)
    {
        super();
        fragment = pdfResourceFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FragmentActivity fragmentActivity = fragment.getActivity();
        Navigator.openMarketSearch(fragmentActivity, "PDF Reader");
    }
}
