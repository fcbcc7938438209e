/*
 * Pauses the slideshow flipper when the screen turns off and resumes it once the user unlocks. It
 * does this by setting the flipper's user-present flag and letting updateRunning start or stop the
 * flip messages.
 */
package fr.pelnodex.pubreader.presentation.view.component.adslideshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {

    final CustomViewFlipper flipper;

    ScreenStateReceiver(CustomViewFlipper flipper) {
        super();
        this.flipper = flipper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            flipper.mUserPresent = false;
            flipper.updateRunning();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            flipper.mUserPresent = true;
            flipper.updateRunning();
        }
    }
}
