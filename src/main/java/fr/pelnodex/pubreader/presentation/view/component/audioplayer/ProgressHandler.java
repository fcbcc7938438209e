/*
 * Runs the AudioPlayerView progress loop: a what-1 message redraws progress and, while playing
 * without a drag, posts the next one.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

    final AudioPlayerView view;

    ProgressHandler(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (view.player.isPrepared()) {
                    int pos = view.updateProgress();
                    if (!view.userSeeking && view.player.isPlaying()) {
                        msg = obtainMessage(1);
                        // The delay lands on the next 200 ms mark of playback: at 1450 ms it is
                        // 200 - 50 = 150 ms.
                        sendMessageDelayed(msg, 200 - (pos % 200));
                    }
                }
                break;
        }
    }
}
