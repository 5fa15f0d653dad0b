/*
 * Drives the in-call doodle board. On the first show it builds a DoodleLayout inside container and
 * moves its color, stroke, eraser and sticker controls into holders found in panel. On each show
 * it binds the board's DoodleSync session to callId, applies mode and any pendingData, and tells
 * the peer to start syncing. Incoming call stream messages arrive through handleStreamData, which
 * replays remote drawing actions, follows the peer's face-mode and surface state, and turns sync
 * start/stop messages into show or hide requests. The layer only reports requests such as
 * request_show, switch_surface and enable_mirror as strings to eventListener. container, panel,
 * callId, userUid and userName need to be set before the first show.
 */
package com.zenrimex.cyvabex.call;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.call2.CallCell;
import com.zenrimex.cyvabex.call2.CallInfo;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleSync;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcD0;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoodleLayer extends Layer {
    /**
     * Passed to the DoodleLayout only when it is created, so later assignments never reach an
     * existing board.
     */
    public DoodleLayout.DoodleLayoutListener backgroundProvider;

    public interface EventListener {
        void onEvent(String event);
    }

    private static final String TAG = "DoodleLayer";

    /**
     * Receives every event string from sendEvent; while it is null, events are dropped.
     */
    public EventListener eventListener;

    /**
     * container receives the full-size board. panel must hold views with the four selector IDs
     * used in show() and updateSelectorMargins().
     */
    public ViewGroup container;
    public ViewGroup panel;

    private final Context context;
    /**
     * handleStreamData ignores stream messages for any other call id. The same id is used for the
     * sync and doodle_state messages sent from here.
     */
    public int callId;
    /**
     * userUid and userName are copied to the board once, when it is created.
     */
    public String userUid;

    public String userName;

    // 暂存的涂鸦数据，在下一次显示时应用
    public String pendingData;

    /**
     * Null until the first show(). After that it is kept and reused, and destroy() only flags it
     * as destroyed.
     */
    public DoodleLayout doodleLayout;

    private ViewGroup colorSelector;
    private ViewGroup strokeSeekBar;
    private ViewGroup eraserSeekBar;
    private ViewGroup stickerSelector;

    /**
     * Applied to the board on every show().
     */
    public int mode;

    /**
     * True when the local video is in the small view. It decides which surface doodle_state
     * reports as large and whether mirroring is enabled.
     */
    private boolean localViewInSmall;

    /**
     * True only while handleStreamData runs, so a show or hide reached synchronously from an
     * incoming message does not send sync start/stop back to the peer.
     */
    private boolean syncing;

    /**
     * True only while parseMessage emits switch_surface, so a setLocalViewInSmall call made in
     * response does not send doodle_state back.
     */
    private boolean switchingSurface = false;

    public DoodleLayer(Context context) {
        this.context = context;
    }

    public final void setLocalViewInSmall(boolean localViewInSmall) {
        DebugLog.info(TAG, "setLocalViewInSmallSurfaceView: " + localViewInSmall);
        // Nothing is sent unless the value changed while face mode is selected. In that case the
        // peer gets the new surface layout, and mirroring follows the new position.
        boolean changed = this.localViewInSmall != localViewInSmall;
        this.localViewInSmall = localViewInSmall;
        if (changed) {
            DebugLog.info(TAG, "setLocalViewInSmallSurfaceView, changed, visible: " + isShown());
            if (isDrawing() && !switchingSurface) {
                sendDoodleStateInfo();
                sendMirrorState(true);
            }
        }
    }

    /**
     * Same test as isShowing(): the board exists and is VISIBLE.
     */
    public final boolean isShown() {
        return doodleLayout != null && doodleLayout.getVisibility() == View.VISIBLE;
    }

    public final boolean isDrawing() {
        // Drawing here means the board is visible and its face-mode button is selected.
        return isShown() && doodleLayout.faceModeButton.isSelected();
    }

    @Override
    public final void show() {
        DebugLog.info(TAG, "show");
        // The board and its selector holders are built once; later calls skip straight to
        // rebinding and showing.
        if (doodleLayout == null) {
            final ViewGroup layerViewRoot = container;
            if (doodleLayout == null) {
                UmengAnalytics.onEvent(context, "doodle_open", (String) null);
                doodleLayout = new DoodleLayout(context);
                doodleLayout.setBackgroundProvider(backgroundProvider);
                doodleLayout.setDelegate(new DoodleSync(context));
                doodleLayout.setDrawListener(new DoodleLayout.DrawListener() {
                    @Override
                    public void onDataChanged(int dataCount) {
                        sendEvent("data_changed");
                    }

                    @Override
                    public void onSaved() {
                        sendEvent("saved_or_shared");
                    }
                });
                doodleLayout.setDeleteAlertDialogDismissedListener(new DoodleLayout.DeleteAlertDialogDismissedListener() {
                    @Override
                    public void onDismissed() {
                        sendEvent("delete_alert_dialog_dimissed");
                    }
                });
                doodleLayout.reset();
                doodleLayout.setHideListener(new DoodleLayout.HideListener() {
                    @Override
                    public void onHideRequested() {
                        sendEvent("request_hide");
                    }
                });
                doodleLayout.setFaceModeListener(new DoodleLayout.FaceModeListener() {
                    @Override
                    public void onFaceModeChanged(boolean enabled) {
                        // Turning face mode off tells the peer with doodle_state_stop_face_mode,
                        // the key parseMessage handles by leaving face mode and disabling
                        // mirroring.
                        if (enabled) {
                            sendMirrorState(true);
                            sendDoodleStateInfo();
                        } else {
                            sendMirrorState(false);
                            DebugLog.info(TAG, "sendDoodleStateInfo=");
                            JSONObject object = new JSONObject();
                            try {
                                object.put("doodle_state_stop_face_mode", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_state", object.toString());
                        }
                    }
                });
                doodleLayout.setCallId(callId);
                doodleLayout.setUserUid(userUid);
                doodleLayout.setName(userName);
                // The board fills container, and the selector views it owns are then moved into
                // panel's holders. If a holder ID is missing from panel, findViewById returns null
                // and addView throws.
                layerViewRoot.addView(doodleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                colorSelector = (ViewGroup) panel.findViewById(R.id.call_color_selector);
                strokeSeekBar = (ViewGroup) panel.findViewById(R.id.call_stroke_seek_bar);
                eraserSeekBar = (ViewGroup) panel.findViewById(R.id.call_eraser_stroke_seek_bar);
                stickerSelector = (ViewGroup) panel.findViewById(R.id.call_sticker_selector);
                colorSelector.addView(doodleLayout.getColorSelectorView());
                strokeSeekBar.addView(doodleLayout.getStrokeSeekBarView());
                eraserSeekBar.addView(doodleLayout.getEraserStrokeSeekBarView());
                stickerSelector.addView(doodleLayout.getStickerSelectorView());
                // Right margins are set here only at creation; updateSelectorRightMargins() relies
                // on the holder fields assigned just above.
                if (ActionBarUtils.needsSelectorMargin(context)) {
                    updateSelectorRightMargins();
                }
            }
        }
        // 绑定 DoodleLayout 的 call 信息
        if (doodleLayout.destroyed) {
            DoodleLayout view = doodleLayout;
            int targetCallId = callId;
            DoodleSync delegate = view.delegate;
            if (targetCallId != MtcConstants.INVALIDID) {
                // The analytics refresh happens only when the delegate was not yet tied to a call.
                if (delegate.callId == MtcConstants.INVALIDID) {
                    CallInfo info = CallInfo.getOrCreate(targetCallId);
                    boolean isVideo = info.isDialing();
                    new EventBuilder().put("call_video_type", isVideo ? "video" : "voice");
                    JApplication application = JApplication.instance;
                    Analytics.refresh();
                }
                delegate.callId = targetCallId;
                // A sessionId of 0 means no session; a leftover session is deleted before the next
                // one is created.
                if (delegate.sessionId != 0) {
                    MtcD0.Mtc_D0DeleteSession(delegate.sessionId);
                }
                delegate.sessionId = MtcD0.Mtc_D0CreateSession();
                delegate.recordAction("start_doodle", "", MtcUeDb.Mtc_UeDbGetAccountId());
                if (delegate.callId != MtcConstants.INVALIDID) {
                    MtcCall.Mtc_CallSendStreamData(delegate.callId, true, "start_doodle", null);
                }
            }
            // bindCall runs even when callId is INVALIDID.
            view.bindCall(targetCallId);
        }

        doodleLayout.setMode(mode);
        sendEvent("shown");

        // Holders hidden by hide() are made visible and raised above their sibling views on every
        // show.
        colorSelector.setVisibility(View.VISIBLE);
        strokeSeekBar.setVisibility(View.VISIBLE);
        eraserSeekBar.setVisibility(View.VISIBLE);
        stickerSelector.setVisibility(View.VISIBLE);
        colorSelector.bringToFront();
        strokeSeekBar.bringToFront();
        eraserSeekBar.bringToFront();
        stickerSelector.bringToFront();
        panel.requestLayout();
        panel.invalidate();

        // 通知画板同步
        if (!syncing) {
            LayerSyncManager.syncStart(callId, "sync_doodle");
        }

        // 有数据悬挂时，立刻应用此数据
        if (pendingData != null) {
            doodleLayout.handleRemoteData(pendingData);
            pendingData = null;
        }
    }

    @Override
    public final void hide() {
        DebugLog.info(TAG, "hide");
        // 收起画板时，发送信息给对方
        if (doodleLayout != null) {
            // Sync stop goes out only if the board is visible at this point and the hide was not
            // caused by an incoming message.
            if (isShowing() && !syncing) {
                LayerSyncManager.syncStop(callId, "sync_doodle");
            }
            doodleLayout.reset();
            sendEvent("hidden");
            colorSelector.setVisibility(View.GONE);
            strokeSeekBar.setVisibility(View.GONE);
            eraserSeekBar.setVisibility(View.GONE);
            stickerSelector.setVisibility(View.GONE);
            // Mirroring is turned off whenever an existing board is hidden.
            sendMirrorState(false);
        }
    }

    @Override
    public final boolean isShowing() {
        return doodleLayout != null && doodleLayout.getVisibility() == View.VISIBLE;
    }

    public final void destroy() {
        DebugLog.info(TAG, "destroy");
        // Idempotent: with no board, or once the board is flagged destroyed, it returns at once.
        if (doodleLayout == null || doodleLayout.destroyed) {
            return;
        }
        DebugLog.info(TAG, "destroy really");
        DoodleSync delegate = doodleLayout.delegate;
        delegate.recordAction("stop_doodle", "", MtcUeDb.Mtc_UeDbGetAccountId());
        if (delegate.callId != MtcConstants.INVALIDID) {
            MtcCall.Mtc_CallSendStreamData(delegate.callId, true, "stop_doodle", null);
        }
        // INVALIDID and a sessionId of 0 form the unbound state that show() checks before
        // rebinding.
        delegate.callId = MtcConstants.INVALIDID;
        if (delegate.sessionId != 0) {
            MtcD0.Mtc_D0DeleteSession(delegate.sessionId);
        }
        delegate.sessionId = 0;
        doodleLayout.unbindCall();
        doodleLayout.setEraseMode(false);
        doodleLayout.setFaceMode(false, false);
        // -1 is the "no touch yet" value that parseMessage replaces with the current time on the
        // next remote action.
        doodleLayout.lastTouchTime = -1L;
        doodleLayout.destroyed = true;
        doodleLayout.reset();
        sendEvent("destroyed");
    }

    /**
     * Returns true when the message was consumed. Returns false for another call, an unrecognized
     * name, or a sync key whose data is not sync_doodle.
     */
    public final boolean handleStreamData(int callId, String name, String data) {
        if (callId != this.callId) {
            return false;
        }

        DebugLog.info(TAG, "handleStreamData: " + name);
        syncing = true;
        boolean ret = parseMessage(name, data);
        syncing = false;
        return ret;
    }

    private boolean parseMessage(String name, String data) {
        if ("doodle_sticker".equals(name)
                || "data_name_action".equals(name)
                || "data_name_clean".equals(name)
                || "start_doodle".equals(name)
                || "stop_doodle".equals(name)) {
            // While CallCell.hasCalls() is true, drawing messages are consumed without being
            // applied.
            if (CallCell.hasCalls()) {
                return true;
            }

            // A drawing message for a missing or destroyed board asks the listener to show it. The
            // board is checked again afterwards, so the action is applied only if that request
            // created the board synchronously; otherwise the message is still consumed without
            // being applied.
            if (doodleLayout == null || doodleLayout.destroyed) {
                sendEvent("request_show");
            }
            if (doodleLayout != null) {
                // cleaned is true only after a clean message, and the delegate's log is cleared
                // along with it.
                if ("data_name_clean".equals(name)) {
                    doodleLayout.cleaned = true;
                    doodleLayout.delegate.clearLog();
                } else {
                    doodleLayout.cleaned = false;
                }
                if (doodleLayout.lastTouchTime == -1L) {
                    doodleLayout.lastTouchTime = SystemClock.elapsedRealtime();
                }
                DoodleSync delegate = doodleLayout.delegate;
                // Recorded with an empty account id, unlike the local start/stop records, then
                // replayed with false and redrawn.
                delegate.recordAction(name, data, "");
                delegate.handleRemoteAction(name, data, false);
                doodleLayout.redraw();
            }
            return true;
        }

        // doodle_state is always consumed. It only acts while the board is shown and
        // CallInfo.isDialing() is true, and malformed JSON is logged and ignored.
        if ("doodle_state".equals(name)) {
            CallInfo info = CallInfo.getOrCreate(callId);
            boolean isCallVideo = info.isDialing();
            if (isShown() && isCallVideo) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.optBoolean("doodle_state_stop_face_mode")) {
                        if (doodleLayout != null) {
                            doodleLayout.setFaceMode(false, false);
                            sendMirrorState(false);
                        }
                    } else {
                        // Face mode is entered if the peer reports support, or if the board is not
                        // already in face mode and at least 100 ms have passed since
                        // lastTouchTime.
                        boolean support = object.optBoolean("doodle_state_support_face_mode");
                        if (support || (doodleLayout != null && !doodleLayout.faceModeActive
                                && (SystemClock.elapsedRealtime() - doodleLayout.lastTouchTime >= 100))) {
                            doodleLayout.setFaceMode(false, true);

                            // getString throws when large_surface is missing, which skips both the
                            // surface switch and the mirror update.
                            String largeView = object.getString("large_surface");
                            // Brings the local view in line with the peer's report. Example: the
                            // peer sends large_surface "remote" while localViewInSmall is true, so
                            // switch_surface is requested. "local" with localViewInSmall false
                            // also requests a switch.
                            if ("remote".equals(largeView)) {
                                if (localViewInSmall) {
                                    switchingSurface = true;
                                    sendEvent("switch_surface");
                                    switchingSurface = false;
                                }
                            } else {
                                if (!localViewInSmall) {
                                    switchingSurface = true;
                                    sendEvent("switch_surface");
                                    switchingSurface = false;
                                }
                            }
                            sendMirrorState(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        // Only sync keys carrying sync_doodle are handled; any other data falls through to false.
        if ("sync_start_key".equals(name)) {
            if ("sync_doodle".equals(data)) {
                sendEvent("request_show");
                return true;
            }
        }

        if ("sync_stop_key".equals(name)) {
            if ("sync_doodle".equals(data)) {
                sendEvent("request_hide");
                return true;
            }
        }

        return false;
    }

    /**
     * Reports this side's surface layout. Example: localViewInSmall true gives large_surface
     * "remote" and small_surface "local", plus doodle_state_support_face_mode true, which makes a
     * receiving parseMessage enter face mode.
     */
    public final void sendDoodleStateInfo() {
        DebugLog.info(TAG, "sendDoodleStateInfo, mLocalViewInSmallSurfaceView="
                + localViewInSmall);
        JSONObject j = new JSONObject();
        try {
            if (localViewInSmall) {
                j.put("large_surface", "remote");
                j.put("small_surface", "local");
            } else {
                j.put("large_surface", "local");
                j.put("small_surface", "remote");
            }
            j.put("doodle_state_support_face_mode", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_state", j.toString());
    }


    /**
     * Needs a valid call and a panel. It looks the holders up by ID, so it works before the first
     * show, and it picks top margins by CallInfo.isDialing().
     */
    public final void updateSelectorMargins() {
        if (callId == MtcConstants.INVALIDID || panel == null) {
            return;
        }
        CallInfo info = CallInfo.getOrCreate(callId);
        boolean isVideo = info.isDialing();
        RelativeLayout.LayoutParams colorSelectorLayoutParams =
                (RelativeLayout.LayoutParams) panel.findViewById(R.id.call_color_selector).getLayoutParams();
        RelativeLayout.LayoutParams strokeSeekBarLayoutParams =
                (RelativeLayout.LayoutParams) panel.findViewById(R.id.call_stroke_seek_bar).getLayoutParams();
        RelativeLayout.LayoutParams eraserStrokeSeekBarLayoutParams =
                (RelativeLayout.LayoutParams) panel.findViewById(R.id.call_eraser_stroke_seek_bar).getLayoutParams();
        RelativeLayout.LayoutParams stickerSelectorLayoutParams =
                (RelativeLayout.LayoutParams) panel.findViewById(R.id.call_sticker_selector).getLayoutParams();
        Resources resources = context.getResources();
        if (isVideo) {
            colorSelectorLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_video_color_selector);
            strokeSeekBarLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_video_stroke_seek_bar);
            eraserStrokeSeekBarLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_video_eraser_stroke_seek_bar);
            stickerSelectorLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_video_sticker_selector);
        } else {
            colorSelectorLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_voice_color_selector);
            strokeSeekBarLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_voice_stroke_seek_bar);
            eraserStrokeSeekBarLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_voice_eraser_stroke_seek_bar);
            stickerSelectorLayoutParams.topMargin =
                    resources.getDimensionPixelOffset(R.dimen.call_voice_sticker_selector);
        }
        panel.requestLayout();
        panel.invalidate();
    }

    final void sendMirrorState(boolean display) {
        // 只有本地画面在大窗口时才开启镜像
        if (display && !localViewInSmall) {
            sendEvent("enable_mirror");
        } else {
            sendEvent("disable_mirror");
        }
    }

    final void sendEvent(String event) {
        if (eventListener != null) {
            DebugLog.info(TAG, "send event: " + event);
            eventListener.onEvent(event);
        }
    }

    /**
     * Uses the holder fields set in show(), so it must run after the first show. The same margin
     * goes into rightMargin and, from API 17, into marginEnd; setLayoutParams then applies the
     * change.
     */
    public final void updateSelectorRightMargins() {
        RelativeLayout.LayoutParams colorSelectorLayoutParams =
                (RelativeLayout.LayoutParams) colorSelector.getLayoutParams();
        RelativeLayout.LayoutParams strokeSeekBarLayoutParams =
                (RelativeLayout.LayoutParams) strokeSeekBar.getLayoutParams();
        RelativeLayout.LayoutParams eraserStrokeSeekBarLayoutParams =
                (RelativeLayout.LayoutParams) eraserSeekBar.getLayoutParams();
        RelativeLayout.LayoutParams stickerSelectorLayoutParams =
                (RelativeLayout.LayoutParams) stickerSelector.getLayoutParams();
        Resources resources = context.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.doodle_seekbar_margin_right);
        colorSelectorLayoutParams.rightMargin = margin;
        strokeSeekBarLayoutParams.rightMargin = margin;
        eraserStrokeSeekBarLayoutParams.rightMargin = margin;
        stickerSelectorLayoutParams.rightMargin = margin;
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            colorSelectorLayoutParams.setMarginEnd(margin);
            strokeSeekBarLayoutParams.setMarginEnd(margin);
            eraserStrokeSeekBarLayoutParams.setMarginEnd(margin);
            stickerSelectorLayoutParams.setMarginEnd(margin);
        }

        colorSelector.setLayoutParams(colorSelectorLayoutParams);
        strokeSeekBar.setLayoutParams(strokeSeekBarLayoutParams);
        eraserSeekBar.setLayoutParams(eraserStrokeSeekBarLayoutParams);
        stickerSelector.setLayoutParams(stickerSelectorLayoutParams);
    }
}
