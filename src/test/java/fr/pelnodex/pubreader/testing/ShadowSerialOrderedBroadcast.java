/*
 * Replaces the two-argument sendOrderedBroadcast of Robolectric's context implementation with a
 * plain sendBroadcast that keeps the same permission.
 */
package fr.pelnodex.pubreader.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part for ordered broadcasts (robolectric.properties names it). Robolectric hands an ordered
 * broadcast's pending result to the receiver when it is sent, not when it is delivered, so a
 * receiver with several ordered broadcasts queued (BookDownloadService sends its progress that
 * way) finishes the last one twice and throws. A device delivers them one at a time; here they
 * go through the plain broadcast path, which does so. The app's receivers use neither priorities
 * nor abortBroadcast.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSerialOrderedBroadcast extends ShadowContextImpl {

    @RealObject
    private Context realContext;

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        // Only this overload is intercepted; overloads taking a result receiver keep Robolectric's
        // behaviour.
        realContext.sendBroadcast(intent, receiverPermission);
    }
}
