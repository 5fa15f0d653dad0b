/*
 * Drives the controls layer of a call screen. CallViews holds the view references, and onClick
 * turns button ids into action strings for the OperationListener. updateForState switches groups
 * of controls between visible and gone for a numeric call state. Mute and speaker state live in
 * the buttons' selected flags, which isMuted and isSpeakerOn read back, while show and hide change
 * rootView's visibility and notify the listener with "shown" or "hidden". rootView and the
 * CallViews fields must be assigned before show, updateForState or applyButtonStyles run, since
 * those methods dereference them.
 */
package com.zenrimex.cyvabex.call;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.view.CircleButton;

import java.lang.ref.WeakReference;

public final class CallControlPanel extends Layer implements View.OnClickListener {

    /**
     * Holder for the panel's views and margin settings. Its private constructor lets only the
     * enclosing panel create one.
     */
    public static final class CallViews {

        public View pendingView;
        public View headerView;
        public View bottomBar;
        public View callInfoView;
        public View callerInfoView;
        public View contentView;
        public View statisticView;
        public View activeControls;
        public View hangupControls;
        public View redialControls;
        public View secondaryControls;
        public View extraControls;
        public View inviteView;
        public View spareView;

        public TextView statusText;
        public TextView hintText;
        public Chronometer timer;
        public TextView callerNameText;
        public TextView callerNumberText;
        public TextView titleText;
        public TextView subtitleText;

        public CircleButton muteButton;
        public CircleButton speakerButton;
        public CircleButton hangupButton;
        public CircleButton endButton;
        public CircleButton redialButton;
        public CircleButton minimizeButton;
        public CircleButton inviteButton;
        public CircleButton regularCallButton;
        public CircleButton imButton;

        /**
         * Horizontal margins for contentView; updateMargins chooses between them by orientation.
         */
        public int portraitMargin;
        public int landscapeMargin;
        public boolean marginAdjustEnabled;

        public Context appContext;

        private CallViews() {
        }

        /**
         * Sets both the left and right margins of contentView, and every orientation other than
         * portrait uses landscapeMargin. contentView must have RelativeLayout.LayoutParams or the
         * cast throws, and setLayoutParams re-applies the changed params so the layout updates.
         */
        public void updateMargins() {
            if (!marginAdjustEnabled) {
                return;
            }
            boolean portrait = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int marginWidth = portrait ? portraitMargin : landscapeMargin;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.rightMargin = marginWidth;
            params.leftMargin = marginWidth;
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Holds the panel through a WeakReference, so queued messages do not keep the panel reachable.
     */
    public static final class WeakHandler extends Handler {

        private WeakReference<CallControlPanel> ownerRef;

        public WeakHandler(CallControlPanel owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages that arrive after the panel has been garbage-collected are dropped.
            CallControlPanel panel = ownerRef.get();
            if (panel == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    /**
     * Receives the action strings sent from onClick, show and hide.
     */
    public interface OperationListener {
        void onEvent(String action);
    }

    public final Context context;
    public CallViews views;
    public WeakHandler handler;
    /**
     * Starts true and is set true again by showPending; isShowing reads rootView's visibility
     * instead of this field.
     */
    private boolean showing = true;

    public View rootView;
    /**
     * isVideoCall compares this value: anything below 3 counts as a video call.
     */
    public int callType;
    public int callMode;
    public OperationListener listener;
    public ViewGroup container;

    public CallControlPanel(Context context) {
        this.context = context;
        views = new CallViews();
        handler = new WeakHandler(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_button_end) {
            sendOperationEvent("end");
        } else if (id == R.id.call_button_cancel) {
            sendOperationEvent("end");
        } else if (id == R.id.call_button_mute) {
            // The mute button flips its selected state before the event is sent, so a listener
            // reading isMuted() sees the new value.
            views.muteButton.setSelected(!views.muteButton.isSelected());
            sendOperationEvent("mute");
        } else if (id == R.id.call_button_audio) {
            // The audio button sends "audio" without touching the speaker button; setSpeakerOn
            // lets the receiver update it.
            sendOperationEvent("audio");
        } else if (id == R.id.call_button_im || id == R.id.call_button_im_large) {
            sendOperationEvent("im");
        } else if (id == R.id.call_button_redial) {
            sendOperationEvent("redial");
        } else if (id == R.id.call_button_minimize) {
            sendOperationEvent("contacts");
        } else if (id == R.id.call_statistic) {
            sendOperationEvent("statistic");
        } else if (id == R.id.call_button_invite) {
            sendOperationEvent("invite");
        } else if (id == R.id.call_name) {
            sendOperationEvent("launch_info");
        } else if (id == R.id.call_button_regular_call_large) {
            sendOperationEvent("regular_call");
        }
    }

    /**
     * With no listener, the event is dropped and nothing is logged.
     */
    private void sendOperationEvent(String action) {
        if (listener != null) {
            DebugLog.info("OperationLayer", "send event: " + action);
            listener.onEvent(action);
        }
    }

    /**
     * Most buttons get the default palette through applyButtonStyle. The end and redial buttons
     * get their own normal, pressed and disabled background colors and no selected color.
     */
    public void applyButtonStyles() {
        applyButtonStyle(views.muteButton, R.drawable.call_mute_state);
        applyButtonStyle(views.speakerButton, R.drawable.call_speaker_state);
        applyButtonStyle(views.hangupButton, R.drawable.call_end_normal);

        CircleButton endButton = views.endButton;
        int endIcon = R.drawable.call_end_state;
        Resources endResources = context.getResources();
        endButton.setStroke(endResources.getColor(R.color.call_menu_default_stroke_color));
        endButton.setDisabledStroke(endResources.getColor(R.color.call_menu_default_disabled_stroke_color));
        endButton.setBackgroundNormalColor(endResources.getColor(R.color.call_menu_end_bg_normal_color));
        endButton.setBackgroundPressedColor(endResources.getColor(R.color.call_menu_end_bg_pressed_color));
        endButton.setBackgroundDisabledColor(endResources.getColor(R.color.call_menu_end_bg_disabled_color));
        endButton.setImageResource(endIcon);

        CircleButton redialButton = views.redialButton;
        // The voice redial icon is only the starting icon; updateForState swaps it by call type in
        // states 3 to 8.
        int redialIcon = R.drawable.call_redial_voice_state;
        Resources redialResources = context.getResources();
        redialButton.setStroke(redialResources.getColor(R.color.call_menu_default_stroke_color));
        redialButton.setDisabledStroke(redialResources.getColor(R.color.call_menu_default_disabled_stroke_color));
        redialButton.setBackgroundNormalColor(redialResources.getColor(R.color.call_menu_redial_bg_normal_color));
        redialButton.setBackgroundPressedColor(redialResources.getColor(R.color.call_menu_redial_bg_pressed_color));
        redialButton.setBackgroundDisabledColor(redialResources.getColor(R.color.call_menu_redial_bg_disabled_color));
        redialButton.setImageResource(redialIcon);

        applyButtonStyle(views.inviteButton, R.drawable.call_invite);
        applyButtonStyle(views.minimizeButton, R.drawable.call_minimize_state);
        applyButtonStyle(views.regularCallButton, R.drawable.call_regular_call_large);
    }

    @Override
    public void show() {
        // After the root becomes visible and "shown" is sent, showPending reveals the pending view
        // again; hide leaves pendingView as it is.
        rootView.setVisibility(View.VISIBLE);
        sendOperationEvent("shown");
        showPending();
    }

    @Override
    public void hide() {
        // INVISIBLE, unlike GONE, keeps the panel's layout space.
        rootView.setVisibility(View.INVISIBLE);
        sendOperationEvent("hidden");
    }

    @Override
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * States 1 and 2 show the active and hangup controls with the end button and extras. States 3,
     * 4, 6 and 8 show redial and secondary controls, 5 and 7 redial only, 9 redial plus
     * statistics, and 10 redial plus invite. Any other value changes nothing.
     */
    public void updateForState(int state) {
        boolean videoCall = isVideoCall();
        switch (state) {
            case 1:
            case 2:
                views.activeControls.setVisibility(View.VISIBLE);
                views.hangupControls.setVisibility(View.VISIBLE);
                views.endButton.setVisibility(View.VISIBLE);
                views.redialControls.setVisibility(View.GONE);
                views.secondaryControls.setVisibility(View.GONE);
                views.statisticView.setVisibility(View.GONE);
                views.extraControls.setVisibility(View.VISIBLE);
                views.inviteView.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
            case 6:
            case 8:
                views.activeControls.setVisibility(View.GONE);
                views.hangupControls.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.redialControls.setVisibility(View.VISIBLE);
                views.secondaryControls.setVisibility(View.VISIBLE);
                views.statisticView.setVisibility(View.GONE);
                // The redial icon follows isVideoCall: callType 1 gives the video icon and
                // callType 3 the voice icon. States 9 and 10 keep whichever icon was set last.
                views.redialButton.setImageResource(videoCall ? R.drawable.call_redial_video_state
                        : R.drawable.call_redial_voice_state);
                views.extraControls.setVisibility(View.GONE);
                views.inviteView.setVisibility(View.GONE);
                break;
            case 5:
            case 7:
                views.activeControls.setVisibility(View.GONE);
                views.hangupControls.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.redialControls.setVisibility(View.VISIBLE);
                views.secondaryControls.setVisibility(View.GONE);
                views.statisticView.setVisibility(View.GONE);
                views.redialButton.setImageResource(videoCall ? R.drawable.call_redial_video_state
                        : R.drawable.call_redial_voice_state);
                views.extraControls.setVisibility(View.GONE);
                views.inviteView.setVisibility(View.GONE);
                break;
            case 9:
                views.activeControls.setVisibility(View.GONE);
                views.hangupControls.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.redialControls.setVisibility(View.VISIBLE);
                views.secondaryControls.setVisibility(View.GONE);
                views.statisticView.setVisibility(View.VISIBLE);
                views.extraControls.setVisibility(View.GONE);
                views.inviteView.setVisibility(View.GONE);
                break;
            case 10:
                views.activeControls.setVisibility(View.GONE);
                views.hangupControls.setVisibility(View.GONE);
                views.endButton.setVisibility(View.GONE);
                views.redialControls.setVisibility(View.VISIBLE);
                views.secondaryControls.setVisibility(View.GONE);
                views.statisticView.setVisibility(View.GONE);
                views.extraControls.setVisibility(View.GONE);
                views.inviteView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Empty text resumes the chronometer when its base is non-zero and otherwise blanks it.
     * Non-empty text stops the timer and shows the text, with "..." appended for a state text, so
     * "Connecting" becomes "Connecting...". The text color is set to white in every case.
     */
    public void setDurationText(CharSequence text, boolean isStateText) {
        if (TextUtils.isEmpty(text)) {
            if (views.timer.getBase() != 0) {
                views.timer.start();
            } else {
                views.timer.setText("");
            }
        } else {
            views.timer.stop();
            CharSequence statusText = isStateText ? text.toString() + "..." : text;
            views.timer.setText(statusText);
        }

        views.timer.setTextColor(Color.WHITE);
    }

    public boolean isMuted() {
        return views.muteButton.isSelected();
    }

    public boolean isSpeakerOn() {
        return views.speakerButton.isSelected();
    }

    public void setSpeakerOn(boolean on) {
        views.speakerButton.setSelected(on);
    }

    public void setSpeakerIcon(int icon) {
        views.speakerButton.setImageResource(icon);
    }

    /**
     * Reveals the caller info area and fills in the name and number; this class never hides that
     * area again.
     */
    public void showCallerInfo(String name, String number) {
        views.callerInfoView.setVisibility(View.VISIBLE);
        views.callerNameText.setText(name);
        views.callerNumberText.setText(number);
    }

    private boolean isVideoCall() {
        return callType < 3;
    }

    /**
     * Default palette, including a selected color, which shows the state of buttons toggled with
     * setSelected, such as mute and speaker.
     */
    private void applyButtonStyle(CircleButton button, int id) {
        Resources resources = context.getResources();
        button.setStroke(resources.getColor(R.color.call_menu_default_stroke_color));
        button.setDisabledStroke(resources.getColor(R.color.call_menu_default_disabled_stroke_color));
        button.setBackgroundNormalColor(resources.getColor(R.color.call_menu_default_bg_normal_color));
        button.setBackgroundPressedColor(resources.getColor(R.color.call_menu_default_bg_pressed_color));
        button.setBackgroundSelectedColor(resources.getColor(R.color.call_menu_default_bg_selected_color));
        button.setBackgroundDisabledColor(resources.getColor(R.color.call_menu_default_bg_disabled_color));
        button.setImageResource(id);
    }

    /**
     * show calls this every time it runs.
     */
    public void showPending() {
        showing = true;
        views.pendingView.setVisibility(View.VISIBLE);
    }

}
