/*
 * Shows an always-on-top overlay bubble with the current call's status and, for video calls, the
 * remote video stream. Other code pushes call state, start time and remote call id through the
 * static setters. These cache the values in static fields and forward them to the single
 * FloatWindow when one exists. show and dismiss send intents that onStartCommand handles by
 * replaying the cached values and attaching or detaching the overlay. FloatWindow owns the views,
 * redraws them from callState and isVideo, lets the user drag the bubble and opens a screen on a
 * short tap. As a ZmfObserver, it swaps the status circle for the video once the renderer reports
 * its surface.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.ThemeManager;

import org.json.JSONObject;

/**
 * The static fields keep their values outside any service instance, so setters called before
 * onCreate only update this cache, and the next action_show applies it.
 */
public class FloatWindowService extends Service {

    /**
     * Last state passed to setCallState, replayed into the window on each action_show.
     */
    private static int callState = 0;

    /**
     * Chronometer base from setStartTime; zero means unset and is not pushed to the chronometer.
     */
    private static long callStartTime = 0;

    // 1: voice call, 2: video call
    private static int callMode = 1;

    /**
     * Remote call id cached for action_show; the window ignores INVALIDID.
     */
    private static int callId = MtcConstants.INVALIDID;

    /**
     * Written by show before it sends its intent, and read by FloatWindow when choosing a voice
     * icon and the activity to open on tap.
     */
    private static boolean minCallMode = false;

    /**
     * Created in onCreate and nulled in onDestroy; every static setter checks for null, so calls
     * made while the service is not running only touch the cache.
     */
    private static FloatWindow floatWindow = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lets the window outlive any single activity.
        floatWindow = new FloatWindow(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // hide detaches the view first, then removeVideo drops the observer and renderer, and the
        // touch listener and context are cleared so nothing keeps the window reachable.
        if (floatWindow != null) {
            floatWindow.hide();
            floatWindow.removeVideo();
            floatWindow.rootView.setOnTouchListener(null);
            floatWindow.context = null;
            floatWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ret is returned on every path, including a failed addView.
        final int ret = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            final String action = intent.getAction();
            if ("action_show".equals(action)) {
                if (callStartTime != 0) {
                    floatWindow.setStartTime(callStartTime);
                }
                floatWindow.setRemoteCall(callId);
                floatWindow.setCallState(callState, callMode == 2);
                // The visible flag and the getParent check keep a repeated action_show from adding
                // the same view twice.
                if (!floatWindow.visible) {
                    try {
                        if (floatWindow.rootView.getParent() == null) {
                            floatWindow.windowManager.addView(floatWindow.rootView, floatWindow.layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return ret;
                    }
                    // visible is set only once the view is attached; if addView throws, it stays false.
                    floatWindow.visible = true;
                    floatWindow.updateView();
                }
            } else if ("action_dismiss".equals(action)) {
                // Dismiss only detaches the view; the FloatWindow object stays allocated, so a
                // later action_show can reattach it.
                floatWindow.hide();
            }
        }
        return ret;
    }

    public static void setStartTime(long callStartTime) {
        FloatWindowService.callStartTime = callStartTime;
        if (floatWindow != null && callStartTime != 0) {
            floatWindow.setStartTime(callStartTime);
        }
    }

    public static void setCallState(int state, boolean isVideo) {
        FloatWindowService.callState = state;
        // Encodes isVideo into callMode as 2 or 1 so that action_show can rebuild the boolean.
        callMode = isVideo ? 2 : 1;
        if (floatWindow != null) {
            floatWindow.setCallState(state, isVideo);
        }
    }

    public static void setRemoteCall(int cid) {
        FloatWindowService.callId = cid;
        if (floatWindow != null) {
            floatWindow.setRemoteCall(cid);
        }
    }

    public static void updateView() {
        if (floatWindow != null) {
            floatWindow.updateView();
        }
    }

    public static void rotateVideo(int rotate) {
        if (floatWindow != null && floatWindow.remoteVideoView != null) {
            int degrees;
            if (rotate == Surface.ROTATION_0) {
                degrees = 0;
            } else {
                // Surface.ROTATION_90 is 1, which gives 360 - 90 = 270 degrees; ROTATION_270 (3)
                // gives 90, so the video is turned against the display rotation.
                degrees = 360 - 90 * rotate;
            }
            ZmfVideo.renderRotate(floatWindow.remoteVideoView, degrees);
        }
    }

    public static void show(Context c, boolean minCall) {
        minCallMode = minCall;
        Intent intent = new Intent(c, FloatWindowService.class);
        intent.setAction("action_show");
        c.startService(intent);
    }

    public static void dismiss(Context c) {
        Intent intent = new Intent(c, FloatWindowService.class);
        intent.setAction("action_dismiss");
        c.startService(intent);
    }

    public static void stop(Context c) {
        // stopService ends the service, which runs onDestroy and tears the window down.
        c.stopService(new Intent(c, FloatWindowService.class));
    }

    /**
     * Holds the overlay view and its layout params. It turns the cached call state into visuals
     * and handles dragging, taps and renderer notifications.
     */
    static final class FloatWindow implements View.OnTouchListener, ZmfObserver {

        final WindowManager windowManager;

        final WindowManager.LayoutParams layoutParams;

        View rootView;

        private RelativeLayout videoContainer;

        private View circleView;

        private Chronometer chronometer;

        private ImageView iconView;

        Context context;

        /**
         * True only while rootView is attached through onStartCommand; it gates refreshes in
         * setCallState and the drag handling.
         */
        boolean visible = false;

        private int remoteCallId = MtcConstants.INVALIDID;

        private int callState;

        private boolean isVideo;

        /**
         * downX and downY are view-local coordinates of the last ACTION_DOWN, so the drag keeps
         * the finger at the same point inside the bubble.
         */
        private float downX;

        private float downY;

        private long downTime;

        /**
         * rawX and rawYInFrame are recomputed from every touch event before the action switch.
         */
        private float rawX;

        private float rawYInFrame;

        private SurfaceView remoteVideoView;

        public FloatWindow(Context context) {
            this.context = context;
            // The window manager comes from the application instance, not from the passed context.
            windowManager = (WindowManager) JApplication.instance.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
            // use the deprecated system type.
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                //noinspection deprecation
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // The overlay takes no key focus, and touches outside its bounds reach the windows
            // behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // With gravity END, x is the distance from the screen's right edge, which the drag
            // math relies on.
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.x = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_right);
            layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.call_float_margin_top);
            layoutParams.alpha = 1;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;
            visible = false;
            // Inflated with a null parent because the window manager supplies the window params on
            // addView.
            rootView = LayoutInflater.from(this.context).inflate(R.layout.call_float, null);
            circleView = rootView.findViewById(R.id.float_circle);
            chronometer = circleView.findViewById(R.id.float_chronometer);
            iconView = circleView.findViewById(R.id.float_icon);
            videoContainer = rootView.findViewById(R.id.float_video_stream);
            rootView.setOnTouchListener(this);
        }

        public final void hide() {
            if (visible) {
                try {
                    if (rootView.getParent() != null) {
                        windowManager.removeView(rootView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                visible = false;
                // Refreshes after detaching; in the voice branch this also releases any remote
                // video.
                updateView();
            }
        }

        public final void setStartTime(long startTime) {
            // Chronometer measures its base against SystemClock.elapsedRealtime, so callers must
            // pass a value in that timebase.
            chronometer.setBase(startTime);
        }

        private void setIcon(int drawableId) {
            Drawable drawable = ThemeManager.createColorDrawable(drawableId, R.color.call_float_text_color);
            iconView.setImageDrawable(drawable);
        }

        public final void setCallState(int state, boolean isVideo) {
            this.callState = state;
            this.isVideo = isVideo;
            // A hidden window is not redrawn here; action_show calls updateView once it attaches
            // the view.
            if (visible) {
                updateView();
            }
        }

        public final void setRemoteCall(int cid) {
            // An invalid id is ignored, as is a repeat of the current id, so the renderer is not
            // rebound needlessly.
            if (cid == MtcConstants.INVALIDID) {
                return;
            }
            if (cid == remoteCallId) {
                return;
            }
            remoteCallId = cid;
            // If video is already showing, the renderer is cleared and rebound to the new call's
            // name.
            if (remoteVideoView != null) {
                ZmfVideo.renderRemoveAll(remoteVideoView);
                ZmfVideo.renderAdd(remoteVideoView, MtcCall.Mtc_CallGetName(remoteCallId), 0, -1);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            rawX = event.getRawX();
            float rawY = event.getRawY();
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // 已经去除了状态栏的Y坐标
            rawYInFrame = rawY - rect.top;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (visible) {
                        // Worked example: a 1080-pixel screen, a 200-pixel view, a finger at raw x
                        // 900 and a downX of 50 put the left edge at 850, so x = 1080 - 200 - 850
                        // = 30.
                        layoutParams.x = windowManager.getDefaultDisplay().getWidth() - rootView.getWidth() - (int) (rawX - downX);
                        // The top offset is measured within the visible frame, and downY keeps the
                        // grab point fixed.
                        layoutParams.y = (int) (rawYInFrame - downY);
                        try {
                            if (rootView.getParent() != null) {
                                windowManager.updateViewLayout(rootView, layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();
                    // A tap means the total x and y movement is at most 5 pixels and the press
                    // lasts less than 300 ms; anything else is treated as a drag.
                    boolean isClick = Math.abs(upX - downX) + Math.abs(upY - downY) <= 5;
                    if (isClick && System.currentTimeMillis() - downTime < 300) {
                        if (minCallMode) {
                            Intent i = new Intent(context, MinCallActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
                            context.startActivity(i);
                        } else {
                            // State 12 opens MainActivity on tab 1 instead of the call screen.
                            if (callState == 12) {
                                MainActivity.startWithTab(context, 1);
                            } else {
                                Intent i = new Intent(context, CallActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
                                context.startActivity(i);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Every event is consumed so that ACTION_MOVE and ACTION_UP keep arriving after
            // ACTION_DOWN.
            return true;
        }

        /**
         * Does nothing without a renderer. Otherwise it removes the observer before stopping the
         * render, so no later notification refers to the discarded surface.
         */
        final void removeVideo() {
            if (remoteVideoView == null) {
                return;
            }
            Zmf.removeObserver(this);
            ZmfVideo.renderRemoveAll(remoteVideoView);
            ZmfVideo.renderStop(remoteVideoView);
            if (remoteVideoView.getParent() == videoContainer) {
                videoContainer.removeView(remoteVideoView);
            }
            videoContainer.setVisibility(View.GONE);
            remoteVideoView = null;
        }

        /**
         * The video branch keeps or creates the renderer only in state 7; every other state, and
         * every voice call, goes through removeVideo.
         */
        final void updateView() {
            if (isVideo) {
                if (callState == 7) {
                    // Builds the renderer only once and only with a valid call id; later state-7
                    // refreshes leave it as it is.
                    if (remoteVideoView == null && remoteCallId != MtcConstants.INVALIDID) {
                        RelativeLayout.LayoutParams remoteVideoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        remoteVideoView = ZmfVideo.renderNew(context);
                        remoteVideoView.setLayoutParams(remoteVideoLayoutParams);
                        Zmf.addObserver(this);
                        videoContainer.addView(remoteVideoView, 0);
                        // The circle stays showing and the video container hidden until
                        // handleNotification confirms this surface with id 26.
                        circleView.setVisibility(View.VISIBLE);
                        videoContainer.setVisibility(View.GONE);
                        ZmfVideo.renderStart(remoteVideoView);
                        ZmfVideo.renderAdd(remoteVideoView, MtcCall.Mtc_CallGetName(remoteCallId), 0, -1);
                    }
                } else {
                    circleView.setVisibility(View.VISIBLE);
                    removeVideo();
                }
                // States 0, 11 and 12 show the end icon and a frozen text. States 1–6 and 9 show a
                // frozen text, and states 7 and 8 let the chronometer tick from its base.
                switch (callState) {
                    case 0:
                    case 11:
                    case 12:
                        chronometer.stop();
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setText(CallDelegate.getCallStateText(context, callState, isVideo, true));
                        iconView.setVisibility(View.VISIBLE);
                        setIcon(R.drawable.call_float_end);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        chronometer.stop();
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setText(CallDelegate.getCallStateText(context, callState, isVideo, true));
                        iconView.setVisibility(View.VISIBLE);
                        setIcon(R.drawable.ic_info_video_call);
                        break;
                    case 7:
                    case 8:
                        chronometer.start();
                        chronometer.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        setIcon(R.drawable.ic_info_video_call);
                        break;
                    default:
                        break;
                }
            } else {
                // The voice branch never changes chronometer or icon visibility, so both keep
                // their inflated or earlier setting.
                circleView.setVisibility(View.VISIBLE);
                removeVideo();
                switch (callState) {
                    case 0:
                    case 11:
                    case 12:
                        chronometer.stop();
                        chronometer.setText(CallDelegate.getCallStateText(context, callState, isVideo, true));
                        setIcon(R.drawable.call_float_end);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                        chronometer.stop();
                        chronometer.setText(CallDelegate.getCallStateText(context, callState, isVideo, true));
                        // In min-call mode the voice icon is call_float_out instead of the
                        // voice-call icon.
                        setIcon(minCallMode ? R.drawable.call_float_out : R.drawable.ic_info_voice_call);
                        break;
                    case 7:
                    case 8:
                        chronometer.start();
                        setIcon(minCallMode ? R.drawable.call_float_out : R.drawable.ic_info_voice_call);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public final void handleNotification(int notificationId, JSONObject dataObj) {
            switch (notificationId) {
                case 26: {
                    SurfaceView renderedSurfaceView = (SurfaceView) dataObj.opt("Window");
                    // The surface is checked against the current renderer and the state is checked
                    // again, because a notification may arrive after the call has left state 7.
                    if (remoteVideoView == renderedSurfaceView && isVideo && callState == 7) {
                        circleView.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
