/*
 * Drives the slideshow's timed flipping. Each message whose what is 1 moves the flipper one view
 * forward, tells every flip listener the new index and schedules the next message. The delay comes
 * from the ad now shown when the adapter is an AdAdapter, otherwise 10 seconds.
 * CustomViewFlipper.updateRunning sends and removes messages under the same what value 1.
 */
package fr.pelnodex.pubreader.presentation.view.component.adslideshow;

import android.os.Handler;
import android.os.Message;
import android.widget.Adapter;

import fr.pelnodex.pubreader.business.ads.AdSlideshow.AdAdapter;
import fr.pelnodex.pubreader.data.entity.AdEntity;

final class FlipHandler extends Handler {

    final CustomViewFlipper flipper;

    FlipHandler(CustomViewFlipper flipper) {
        super();
        this.flipper = flipper;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            // A message that arrives after flipping has stopped, or when there are no children,
            // ends the chain without scheduling another.
            if (flipper.mRunning && flipper.getChildCount() > 0) {
                flipper.showNext();

                final Adapter adapter = flipper.getAdapter();
                int newViewIndex = flipper.getDisplayedChild();
                int displayTime = 10000;

                // ads carry their own display duration in seconds
                if (adapter instanceof AdAdapter && newViewIndex >= 0 && adapter.getCount() > newViewIndex) {
                    // Example: an ad with a display duration of 7 gives 7000 ms. The index bounds
                    // check keeps getItem in range.
                    displayTime = ((AdEntity) adapter.getItem(newViewIndex)).getDisplayDuration() * 1000;
                }

                for (CustomViewFlipper.FlipListener listener : flipper.listeners) {
                    listener.onPageChanged(newViewIndex);
                }

                sendMessageDelayed(obtainMessage(1), displayTime);
            }
        }
    }
}
