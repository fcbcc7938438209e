/*
 * Drives the view's progress refresh loop with message code 1, which is sent to start it and
 * removed to stop it. Each message refreshes the progress, then schedules the next one only while
 * the player is prepared and playing and the user is not dragging the seek bar. When any of these
 * fails, the loop ends until something sends code 1 again.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class MultiTrackProgressHandler extends Handler {

    final MultiTracksAudioPlayerView owner;

    MultiTrackProgressHandler(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (owner.controller.isPrepared()) {
                int pos = owner.updateProgress();
                if (!owner.userSeeking && owner.controller.isPlaying()) {
                    // schedule the next update on the next 200 ms boundary
                    msg = obtainMessage(1);
                    // For example, position 1130 ms gives a delay of 200 - 130 = 70 ms, landing on
                    // 1200, and position 1200 gives a full 200 ms.
                    sendMessageDelayed(msg, 200 - (pos % 200));
                }
            }
        }
    }
}
