/*
 * Shows an overlay bubble that displays call status and elapsed time, follows a dragging finger
 * and returns to the call on a tap. The constructor builds the window parameters and views, then
 * creates a CallTimerPresenter that registers itself back through accept. MultiCallManagerImpl
 * adds rootView to the window manager and sets attached, while hide removes it and stops the
 * presenter. Touch handling keeps the finger's offset inside the view, so the bubble moves without
 * jumping.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;

/**
 * 悬浮窗
 */

public final class FloatWindow implements View.OnTouchListener, FloatCallContract.FloatCallView {

    private Context appContext;

    final WindowManager windowManager;

    final WindowManager.LayoutParams layoutParams;

    /**
     * Set by MultiCallManagerImpl after addView succeeds and cleared by hide. Dragging and removal
     * act only while it is true.
     */
    boolean attached = false;

    View rootView;

    private View circleView;

    private Chronometer timer;

    private ImageView iconView;

    private float rawX;

    private float relativeY; //相对可见区域顶部的y坐标

    /**
     * Touch-down position inside the view and its time, used to tell a tap from a drag and to keep
     * the grab offset while dragging.
     */
    private float downX;
    private float downY;
    private long downTime;

    FloatCallContract.FloatCallClickListener listener;

    @Override
    public void accept(Object listener) {
        this.listener = (FloatCallContract.FloatCallClickListener) listener;
    }

    public FloatWindow(Context context, MultiCallManager callManager) {
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 the application overlay window type is used for drawing over other apps;
        // older releases use the system error type.
        if (SdkVersion.isSdkAtLeast(26)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // Not focusable and not touch modal, so key input goes to the app beneath and touches
        // outside the bubble pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With END gravity, x is measured from the right edge of the screen, which is why the drag
        // code subtracts from the display width.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.x = appContext.getResources().getDimensionPixelSize(R.dimen.call_float_margin_right);
        layoutParams.y = appContext.getResources().getDimensionPixelSize(R.dimen.call_float_margin_top);
        layoutParams.alpha = 1.0f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        rootView = LayoutInflater.from(appContext).inflate(R.layout.call_float, null);
        circleView = rootView.findViewById(R.id.float_circle);
        timer = circleView.findViewById(R.id.float_chronometer);
        iconView = circleView.findViewById(R.id.float_icon);
        iconView.setColorFilter(appContext.getResources().getColor(R.color.call_float_text_color), PorterDuff.Mode.SRC_ATOP);
        rootView.setOnTouchListener(this);
        circleView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_info_group_call);

        // The presenter is not kept in a field here; it reaches this window through accept and
        // lives on as the listener field.
        new CallTimerPresenter(this, callManager);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        // Measured from the visible frame's top, so the status bar height does not shift the
        // bubble's y while dragging.
        relativeY = rawY - frame.top;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                boolean isOnClick = false;
                float upX = motionEvent.getX();
                float upY = motionEvent.getY();
                // A tap needs a total movement of at most 5 pixels and must end within 300 ms. For
                // example, a 3 px touch lasting 200 ms calls onFloatClicked, while a 6 px move
                // never does.
                if ((Math.abs(upX - downX) + Math.abs(upY - downY) > 5)) {
                    isOnClick = false;
                } else {
                    isOnClick = true;
                }
                if (isOnClick && (System.currentTimeMillis() - downTime < 300)) {
                    // 返回原页面
                    listener.onFloatClicked();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (attached) {
                    // x is the distance from the right edge: display width minus view width minus
                    // the view's left position. For example, width 1080, view 200, raw x 700 and
                    // downX 50 give 1080 - 200 - 650 = 230.
                    layoutParams.x = windowManager.getDefaultDisplay().getWidth() - rootView.getWidth() - (int) (rawX - downX);
                    layoutParams.y = (int) (relativeY - downY);
                    try {
                        // The update is skipped when the view is not in a window; failures are
                        // printed and the bubble stays where it was.
                        if (rootView.getParent() != null) {
                            windowManager.updateViewLayout(rootView, layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;

        }
        // Always consumes the event, so the bubble receives every part of the gesture.
        return true;
    }

    public void hide() {
        if (attached) {
            try {
                if (rootView.getParent() != null) {
                    windowManager.removeView(rootView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            attached = false;
            // Stops the presenter registered through accept. attached is already false at this
            // point, even when removeView threw.
            listener.stop();
        }
    }

    @Override
    public void showConnecting() {
        // Connecting shows the same text as the waiting note; a later startTimer call replaces it.
        timer.setText(R.string.Waiting_note);
    }

    @Override
    public void onItemInserted(int position) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemChanged(int position) {

    }

    @Override
    public void showConfirmDialog(int messageId, DialogInterface.OnClickListener listener) {

    }

    @Override
    public void showDialog(DialogInterface.OnClickListener listener) {

    }

    @Override
    public void showWaitingNote() {
        timer.setText(R.string.Waiting_note);
    }

    @Override
    public void startTimer(long time) {
        // The base is an elapsedRealtime value, as the presenter passes, so the chronometer counts
        // from the call's start.
        timer.setBase(time);
        timer.start();
    }

    @Override
    public void close() {
        // Closing means hiding the bubble.
        hide();
    }

    @Override
    public void onItemsChanged() {

    }

}
