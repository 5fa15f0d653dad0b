/*
 * Turns accelerometer orientation degrees into display quarter turns and reports each change to a
 * weakly held RotationListener, using a shared static handler to settle changes. The first new
 * rotation is applied at once and opens a 500 ms window. Within that window, a differing reading
 * replaces the pending one and is applied 500 ms after the last such reading. A SettingObserver
 * watches the system auto-rotate setting and, when rotationEnabled is set, pushes it and the
 * display rotation in degrees to ZmfVideo capture. enable(boolean) must run first, since it reads
 * the display and setting, registers the observer and starts the sensor; disable stops both.
 */
package com.cyvabex.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;

/**
 * Listener to watch for auto rotation changes.  So as the user rotates the phone, a callback is
 * notified of the display rotation - either 0, 1, 2, or 3 quarter turns.
 */
public final class ScreenRotationListener extends OrientationEventListener
        implements SettingObserver.SettingListener {
    /**
     * Carries a pending rotation in arg1 to apply when the delay ends.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final int MSG_SCR_ROTATION_CHANGE_ONGOING = 1;
    /**
     * Ends the settle window by clearing delayPending.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final int MSG_SCR_ROTATION_CHANGE_DONE = 2;

    /**
     * Delay in milliseconds for both messages.
     */
    private static final long ROTATION_DELAY = 500;

    /**
     * Current rotation in quarter turns, 0 to 3, taken from the display in enable and from sensor
     * readings afterwards.
     */
    public int rotation;
    /**
     * True while a settle window is open; readings equal to pendingRotation are then ignored.
     */
    private boolean delayPending = false;
    private int pendingRotation;
    /**
     * System auto-rotate setting; 0 means off, and onOrientationChanged then returns early.
     */
    private int accelerometerRotation;
    public boolean rotationEnabled;
    private Context context;
    private SettingObserver settingsObserver;
    /**
     * Static, so all instances share it and each message names its target in obj; the no-argument
     * Handler uses the looper of the thread that initialises this class.
     */
    private static Handler handler = new DelayedHandler();

    public WeakReference<RotationListener> listener;

    /**
     * Receives rotation updates.
     */
    public interface RotationListener {
        void onRotationChanged(int rotation);
        void onCaptureRotationUpdated();
        void onCaptureOrientationUpdated();
    }

    public ScreenRotationListener(Context context, Handler handler) {
        super(context);
        this.context = context;
        // The handler passed in goes only to the SettingObserver, not to the static delay handler.
        settingsObserver = new SettingObserver(handler);
        settingsObserver.setListener(this);
    }

    private RotationListener getListener() {
        return listener == null ? null : listener.get();
    }

    /** Enable the listener to return different rotation values */
    public final void enable(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;

        Display display = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        rotation = display.getRotation();

        ContentResolver resolver = context.getContentResolver();
        try {
            accelerometerRotation = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is treated as auto-rotate on.
            accelerometerRotation = 1;
            e.printStackTrace();
        }
        if (rotationEnabled) {
            // Capture rotation is given in degrees, e.g. rotation 3 becomes 270.
            ZmfVideo.captureEnableRotation(accelerometerRotation != 0, rotation * 90);
            RotationListener listener = getListener();
            if (listener != null) {
                listener.onCaptureRotationUpdated();
            }
        }
        // Registers for auto-rotate changes before the sensor starts; disable unregisters this
        // same observer.
        settingsObserver.observe(resolver, Settings.System.ACCELEROMETER_ROTATION);
        super.enable();
    }

    /** Disable the listener */
    @Override
    public final void disable() {
        super.disable();
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // While auto-rotate is off or no listener is set, readings are dropped and rotation keeps
        // its old value.
        if (accelerometerRotation == 0) {
            return;
        }
        if (getListener() == null) {
            return;
        }
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Compute the Android display rotation from the accelerometer orientation; we assign
        // a rotation to each quadrant, where the boundaries are set at 45, 135, 225, and
        // 315 degrees.
        int newRotation = 0;
        // Examples: 44 gives 0, 45 gives 1, 315 gives 0. The unknown reading -1 is ignored above.
        if (orientation >= 45 && orientation < 135) {
            newRotation = 1;
        } else if (orientation >= 135 && orientation < 225) {
            newRotation = 2;
        } else if (orientation >= 225 && orientation < 315) {
            newRotation = 3;
        }

        // Example: with rotation and pending both 1, a reading of 180 gives 2, cancels both
        // messages and schedules applying 2 after 500 ms.
        if (delayPending) {
            // If already in delaying state, we only process the event that is different
            // with the pending change.
            if (newRotation != pendingRotation) {
                // Cancelling DONE keeps delayPending true until the rescheduled apply runs.
                handler.removeMessages(MSG_SCR_ROTATION_CHANGE_DONE);
                handler.removeMessages(MSG_SCR_ROTATION_CHANGE_ONGOING);

                pendingRotation = newRotation;

                Message msg = Message.obtain(handler);
                msg.what = MSG_SCR_ROTATION_CHANGE_ONGOING;
                msg.obj = this;
                msg.arg1 = newRotation;
                handler.sendMessageDelayed(msg, ROTATION_DELAY);
            }
        } else {
            // Outside a window the rotation is applied immediately.
            applyRotation(newRotation);
        }
    }

    @Override
    public final void onSettingChanged() {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Same default as in enable when the setting is missing.
            accelerometerRotation = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            accelerometerRotation = 1;
            e.printStackTrace();
        }
        if (rotationEnabled) {
            Display display = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Reads the live display rotation without updating the rotation field.
            int currentRotation = display.getRotation();
            ZmfVideo.captureEnableRotation(accelerometerRotation != 0, currentRotation * 90);
            RotationListener listener = getListener();
            if (listener != null) {
                listener.onCaptureRotationUpdated();
                // Unlike enable, this also reports an orientation update.
                listener.onCaptureOrientationUpdated();
            }
        }
    }

    private void applyRotation(int newRotation) {
        // A change notifies the listener and opens a new settle window that DONE will close.
        if (rotation != newRotation) {
            rotation = newRotation;
            RotationListener listener = getListener();
            if (listener != null) {
                listener.onRotationChanged(newRotation);
            }

            delayPending = true;
            pendingRotation = newRotation;
            Message msg = Message.obtain(handler);
            msg.what = MSG_SCR_ROTATION_CHANGE_DONE;
            msg.obj = this;
            handler.sendMessageDelayed(msg, ROTATION_DELAY);
        } else {
            // Reached when a delayed reading matches the current rotation; e.g. pending 1 moves to
            // 2 and back to 1 within the window, so applying 1 changes nothing and closes the
            // window at once.
            delayPending = false;
        }
    }

    private static final class DelayedHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCR_ROTATION_CHANGE_ONGOING:
                    ((ScreenRotationListener) msg.obj).applyRotation(msg.arg1);
                    break;

                case MSG_SCR_ROTATION_CHANGE_DONE:
                    ((ScreenRotationListener) msg.obj).delayPending = false;
                    break;
            }
        }
    }
}
