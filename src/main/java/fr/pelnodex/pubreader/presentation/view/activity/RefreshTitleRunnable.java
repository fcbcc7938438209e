/*
 * Sets the reader's custom action bar title to the current book's title, read from the reader
 * manager when the runnable runs rather than when it is created.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class RefreshTitleRunnable implements Runnable
{
    final ReaderActivity activity;

    RefreshTitleRunnable(ReaderActivity readerActivity)
    {
        activity = readerActivity;
    }

    @Override
    public final void run()
    {
        // customView must contain a view with this id, or setText below fails on null.
        TextView titleTxt = (TextView)activity.customView.findViewById(R.id.action_bar_custom_title);
        titleTxt.setText(ServiceLocator.getReaderManager().getBook().getTitle());
    }
}
