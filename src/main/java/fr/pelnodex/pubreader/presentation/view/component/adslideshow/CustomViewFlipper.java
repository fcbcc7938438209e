package fr.pelnodex.pubreader.presentation.view.component.adslideshow;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AdapterViewFlipper} that pauses flipping while detached, hidden
 * or while the screen is off.
 */
public class CustomViewFlipper extends AdapterViewFlipper {

    /**
     * This delay in ms applies only to the first flip after starting. FlipHandler picks the delay
     * for every later flip.
     */
    private int mFlipInterval = 10000;

    private boolean mAutoStart = false;

    /**
     * True while a flip message is pending. FlipHandler reads it to decide whether to go on.
     */
    boolean mRunning = false;

    private boolean mStarted = false;

    private boolean mVisible = false;

    /**
     * Starts as true so flipping can run before any screen broadcast has arrived.
     */
    boolean mUserPresent = true;

    /**
     * This must equal the what value that FlipHandler checks.
     */
    private final int mFlipMessage = 1;

    private final BroadcastReceiver mReceiver = new ScreenStateReceiver(this);

    private final Handler mHandler = new FlipHandler(this);

    /**
     * Every listener is called on each automatic flip with the newly displayed index.
     */
    List<FlipListener> listeners = new ArrayList<>();

    public CustomViewFlipper(Context context) {
        super(context, null);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomViewFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listen for broadcasts related to user-presence
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Passing the handler delivers the broadcasts on the same thread that performs the flips.
        getContext().registerReceiver(mReceiver, filter, null, mHandler);

        // Sync running state, which will be updated by broadcast receiver
        if (mAutoStart) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mVisible is cleared here so that updateRunning removes any pending flip. The unregister
        // call pairs with the registration made on attach.
        mVisible = false;
        getContext().unregisterReceiver(mReceiver);
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    /**
     * How long to wait before flipping to the next view
     *
     * @param milliseconds time in milliseconds
     */
    @Override
    public void setFlipInterval(int milliseconds) {
        mFlipInterval = milliseconds;
    }

    @Override
    public void startFlipping() {
        mStarted = true;
        updateRunning();
    }

    /**
     * Tells the ViewFlipper to stop flipping. Pending flip messages are
     * removed immediately.
     */
    @Override
    public void stopFlipping() {
        mStarted = false;
        updateRunning();
    }

    /*
     * We show that this View is a ViewFlipper so that accessibility services
     * can tell users that it flips content.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return ViewFlipper.class.getName();
    }

    /**
     * Internal method to start or stop dispatching flip {@link Message} based
     * on {@link #mVisible}, {@link #mStarted} and {@link #mUserPresent} state.
     */
    final void updateRunning() {
        final boolean running = mVisible && mStarted && mUserPresent;
        // Acting only on a change keeps repeated calls from queueing a second flip message.
        if (running != mRunning) {
            if (running) {
                setDisplayedChild(getDisplayedChild());
                final Message message = mHandler.obtainMessage(mFlipMessage);
                // Only this first flip uses mFlipInterval, and FlipHandler schedules every later
                // one.
                mHandler.sendMessageDelayed(message, mFlipInterval);
            } else {
                mHandler.removeMessages(mFlipMessage);
            }
            mRunning = running;
        }
    }

    /**
     * Returns true if the child views are flipping.
     */
    @Override
    public boolean isFlipping() {
        // This reports the requested state, not whether flips are actually scheduled; that is
        // mRunning.
        return mStarted;
    }

    /**
     * If set, flipping starts when this view is attached to a window.
     *
     * @param autoStart whether to start flipping automatically
     */
    @Override
    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    /**
     * Indicates whether flipping starts when this view is attached to a window.
     */
    @Override
    public boolean isAutoStart() {
        return mAutoStart;
    }

    public interface FlipListener {
        void onPageChanged(int position);
    }
}
