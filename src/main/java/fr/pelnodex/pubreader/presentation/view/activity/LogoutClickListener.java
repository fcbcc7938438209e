package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.business.ServiceLocator;

/**
 * Logs out and empties the shelf, then closes the dialog, whatever button was pressed.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener
{
    final ShelfActivity activity;

    LogoutClickListener(ShelfActivity shelfActivity)
    {
        activity = shelfActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which)
    {
        ServiceLocator.getAuthManager().logout();
        activity.onLoggedOut();
        dialog.dismiss();
    }
}
