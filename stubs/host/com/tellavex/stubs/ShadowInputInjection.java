/*
 * Stand-in for the phone's input system, which Robolectric does not give: an injected key or touch
 * goes to the focused window, as on a phone.
 */
package com.tellavex.stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

    /** Hands the event to the main thread, which owns the windows, and waits for it to be dispatched. */
    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        FutureTask<Boolean> dispatch = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
        try {
            return dispatch.get();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }
    }
}
