/*
 * Puts a given title into the reader's custom action bar view; since it touches a TextView it has
 * to run on the UI thread.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.widget.TextView;

import com.samirediteur.isamir.R;

final class SetTitleRunnable implements Runnable
{
    /**
     * Captured at construction, so the text shown is the value passed in then.
     */
    final CharSequence title;
    final ReaderActivity activity;

    SetTitleRunnable(ReaderActivity readerActivity,
                     CharSequence newTitle)
    {
        activity = readerActivity;
        title = newTitle;
    }

    @Override
    public final void run()
    {
        // customView must contain action_bar_custom_title, otherwise setText fails on null.
        TextView titleTxt =
            (TextView) this.activity.customView.findViewById(
                R.id.action_bar_custom_title);
        titleTxt.setText(
            title);
    }
}
