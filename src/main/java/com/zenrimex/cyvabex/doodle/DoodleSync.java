/*
 * Carries doodle strokes and stickers over a call's stream data by mapping screen pixels to
 * coordinates from -1 to 1 on a portrait 9:16 virtual canvas as wide as the screen's shorter edge.
 * For local strokes, addBrushAction and addPosition write attributes and normalized points into
 * the native action held in actionHandle. addSticker records a sticker and sends it. Incoming
 * packets go to handleRemoteAction, which parses them with MtcD0, adds strokes to the session,
 * converts them back to pixels and calls the weakly held listener. recordAction appends named
 * packets to an ActionLog with millisecond gaps, which getLog, setLog and clearLog expose.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcD0;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 传输在线画板的实体类
 */
public final class DoodleSync {

    /**
     * The native doodle session that each parsed remote action and clean packet is added to.
     */
    public long sessionId = 0L;
    /**
     * addSticker sends stream data only while this differs from INVALIDID.
     */
    public int callId = MtcConstants.INVALIDID;
    /**
     * 本地发送画笔轨迹的 {@link ActionLog}
     */
    ActionLog actionLog;
    private int canvasWidth; // Use the smaller edge
    private int canvasHeight; // 16:9
    /**
     * 在共享区域内上下漂移的 Y 轴偏移量
     */
    private int canvasOffset;

    /**
     * 本地画笔动作句柄
     */
    long actionHandle;

    /**
     * 画板回调
     */
    WeakReference<DoodleSyncListener> listenerRef;

    public DoodleSync(Context context) {
        DisplayMetrics metrics = ActionBarUtils.getDisplayMetrics(context);
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Example for a 1080x2340 screen: the width is 1080 and the height is 1080 * 16 / 9 =
        // 1920. The offset is (1920 - 2340) / 2 = -210 with integer division. A 1080x1920 screen
        // gives an offset of 0.
        canvasWidth = min;
        canvasHeight = canvasWidth * 16 / 9;
        canvasOffset = (canvasHeight - max) / 2;
    }

    /**
     * 解析远端画笔，记录，以及回调画笔的绘制参数
     *
     * @param dataName    数据名称，以名字做为一个包的区分
     * @param dataContent 数据内容
     */
    public final void handleRemoteAction(String dataName, String dataContent, boolean isSvr) {
        try {
            // stop_doodle is accepted but does nothing. Names that match no branch are ignored.
            if ("start_doodle".equals(dataName)) {
                if (listenerRef != null) {
                    DoodleSyncListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            } else if ("stop_doodle".equals(dataName)) {
            } else if ("data_name_action".equals(dataName)) { // 对于画笔，需要解析后追加到 session 中
                DoodleSyncListener listener = getListener();
                if (listener != null) {
                    // Points are delivered only when a listener exists. Without one, the action is
                    // neither parsed nor added to the session.
                    long actionHandle = MtcD0.Mtc_D0ParseAction(dataContent);
                    MtcD0.Mtc_D0SessionAddAction(sessionId, false, actionHandle);
                    String attr = MtcD0.Mtc_D0GetActionAttr(actionHandle);
                    JSONObject attrJson = (JSONObject) new JSONTokener(attr).nextValue();
                    int actionType = attrJson.getInt("MtcDoodleActionTypeKey");
                    JSONObject brushObject = attrJson.getJSONObject("MtcDoodleBrushKey");
                    float width = (float) brushObject.getDouble("MtcDoodleWidthKey");
                    int color = brushObject.getInt("MtcDoodleColorKey");
                    // The brush width arrives as a fraction of the canvas width. For example, 0.01
                    // * 1080 gives a 10.8 px brush.
                    listener.onBrush(actionType, width * canvasWidth, color);
                    int count = MtcD0.Mtc_D0GetActionPositionCount(actionHandle);
                    for (int i = 0; i < count; i++) {
                        int interval = MtcD0.Mtc_D0GetActionIntval(actionHandle, i);
                        float normalizedX = MtcD0.Mtc_D0GetActionPositionX(actionHandle, i);
                        float normalizedY = MtcD0.Mtc_D0GetActionPositionY(actionHandle, i);
                        float x = toPixelX(normalizedX);
                        float y = toPixelY(normalizedY);
                        // Bit 1 marks the first point and bit 2 the last one, so a one-point
                        // action gets flags 3.
                        int flags = 0;
                        if (i == 0) {
                            flags |= 1;
                        }
                        if (i == count - 1) {
                            flags |= 2;
                        }
                        listener.onPosition(interval, x, y, flags, isSvr);
                    }
                    // Frees the native action once all of its points have been delivered.
                    MtcD0.Mtc_D0DeleteAction(actionHandle);
                }
            } else if ("data_name_clean".equals(dataName)) {
                // Unlike strokes, clean packets are parsed and added to the session even with no
                // listener. Only action type 2 leads to onClear.
                long actionHandle = MtcD0.Mtc_D0ParseAction(dataContent);
                MtcD0.Mtc_D0SessionAddAction(sessionId, false, actionHandle);
                String attr = MtcD0.Mtc_D0GetActionAttr(actionHandle);
                JSONObject attrJson = (JSONObject) new JSONTokener(attr).nextValue();
                int actionType = attrJson.getInt("MtcDoodleActionTypeKey");
                DoodleSyncListener listener = getListener();
                if (listener != null) {
                    // 类型 2 表示清空画板
                    if (actionType == 2) {
                        listener.onClear();
                    }
                }
                MtcD0.Mtc_D0DeleteAction(actionHandle);
            } else if ("doodle_sticker".equals(dataName)) {
                DoodleSyncListener listener = getListener();
                if (listener != null) {
                    JSONObject attrJson = (JSONObject) new JSONTokener(dataContent).nextValue();
                    String name = attrJson.optString("name");
                    String emoji = attrJson.optString("emoji_unicode");
                    float x = (float) attrJson.optDouble("x", 0);
                    float y = (float) attrJson.optDouble("y", 0);
                    float w = (float) attrJson.optDouble("width", 0);
                    float h = (float) attrJson.optDouble("height", 0);
                    int rotate = attrJson.optInt("rotate");
                    // A missing x or y defaults to 0, which maps to the canvas centre. Sizes use
                    // half the canvas span; for example, a width of 0.2 on a 1080 canvas gives 108
                    // px.
                    DoodleSticker sticker = new DoodleSticker(name, emoji, toPixelX(x), toPixelY(y), w * canvasWidth / 2, h * canvasHeight / 2, rotate);
                    listener.onSticker(sticker, isSvr);
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a wrong cast or a missing key drops the whole packet after its stack
            // trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * 将轨迹记录在 {@link DoodleSync#actionLog} 中
     *
     * @param dataName    数据名称
     * @param dataContent 数据内容
     * @param userId      用户 ID
     */
    public final void recordAction(String dataName, String dataContent, String userId) {
        // Start, stop and clean packets are never logged. Every other name, such as
        // data_name_action or doodle_sticker, is appended.
        if ("start_doodle".equals(dataName)
                || "stop_doodle".equals(dataName)
                || "data_name_clean".equals(dataName)) {
            return;
        }
        if (actionLog == null) {
            actionLog = new ActionLog();
        }
        ActionLog log = actionLog;
        int interval = 0;
        // The first entry after a clear gets interval 0 and only starts the clock. Each later
        // entry stores the milliseconds since the previous one, cast to int.
        if (log.lastTimeMillis == 0) {
            log.lastTimeMillis = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            interval = (int) (now - log.lastTimeMillis);
            log.lastTimeMillis = now;
        }
        try {
            JSONArray entries = log.entries;
            JSONObject entry = new JSONObject();
            entry.put("action", dataName);
            entry.put("value", dataContent);
            entry.put("painter", userId);
            entry.put("interval", interval);
            entries.put(entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理保存的轨迹日志
     */
    public final void clearLog() {
        if (actionLog != null) {
            ActionLog log = actionLog;
            // A new array replaces the old one, so an array returned earlier by getLog keeps its
            // entries.
            log.entries = new JSONArray();
            log.lastTimeMillis = 0;
        }
    }

    /**
     * 获取保存的本地记录
     *
     * @return 返回本地的轨迹记录
     */
    public final JSONArray getLog() {
        if (actionLog != null && actionLog.entries != null) {
            // Returns the live array rather than a copy, so later recordAction calls show up in
            // it.
            return actionLog.entries;
        }
        return null;
    }

    public final void setLog(JSONArray record) {
        if (actionLog == null) {
            actionLog = new ActionLog();
        }
        // Stores the given array itself, and later recordAction calls append to it. lastTimeMillis
        // is left as it was.
        actionLog.entries = record;
    }

    private DoodleSyncListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * 构造刷新画笔
     *
     * @param actionType 画笔类型
     * @param width      画笔宽度
     * @param color      画笔颜色
     */
    public final void addBrushAction(int actionType, float width, int color) {
        JSONObject attrJson = new JSONObject();
        try {
            attrJson.put("MtcDoodleActionTypeKey", actionType);
            // The sequence number is always sent as 0.
            attrJson.put("MtcDoodleSeqNoKey", 0);

            JSONObject brush = new JSONObject();
            // Sends the width as a fraction of canvasWidth, the inverse of the multiplication in
            // handleRemoteAction.
            brush.put("MtcDoodleWidthKey", width / canvasWidth);
            brush.put("MtcDoodleColorKey", color);
            attrJson.put("MtcDoodleBrushKey", brush);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MtcD0.Mtc_D0SetActionAttr(actionHandle, attrJson.toString());
    }

    private float toNormX(float x) {
        // Maps 0..canvasWidth onto -1..1. For example, x = 540 on a 1080 canvas gives 0.
        return 2 * x / canvasWidth - 1;
    }

    private float toNormY(float y) {
        // Adds the offset before scaling. With an offset of -210 and a height of 1920, screen y =
        // 0 gives 2 * (-210) / 1920 - 1 = -1.21875, so taller screens reach beyond -1..1.
        return 2 * (y + canvasOffset) / canvasHeight - 1;
    }

    private float toPixelX(float x) {
        return (1 + x) * canvasWidth / 2;
    }

    private float toPixelY(float y) {
        // The inverse of toNormY: (1 + y) * canvasHeight / 2 is the canvas pixel, and subtracting
        // the offset turns it back into a screen pixel.
        return (1 + y) * canvasHeight / 2 - canvasOffset;
    }

    public final void addPosition(float x, float y, Matrix matrix) {
        // The matrix moves the touch point into canvas space before it is normalized.
        if (matrix != null) {
            float[] dst = new float[2];
            matrix.mapPoints(dst, new float[]{x, y});
            x = dst[0];
            y = dst[1];
        }
        MtcD0.Mtc_D0AddActionPosition(actionHandle, toNormX(x), toNormY(y));
    }

    /**
     * 添加一个表情数据
     *
     * @param sticker 表情数据
     */
    public final void addSticker(DoodleSticker sticker) {
        JSONObject attrJson = new JSONObject();
        try {
            attrJson.put("emoji_unicode", sticker.emoji);
            attrJson.put("name", sticker.name);
            attrJson.put("x", toNormX(sticker.x));
            attrJson.put("y", toNormY(sticker.y));
            // Width and height are doubled over the canvas size so the receiver can multiply by
            // half the size and recover the pixels.
            attrJson.put("width", 2 * sticker.width / canvasWidth);
            attrJson.put("height", 2 * sticker.height / canvasHeight);
            attrJson.put("rotate", sticker.rotate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataContent = attrJson.toString();
        // Each sticker is logged under the local account id, whether or not a call is active.
        recordAction("doodle_sticker", dataContent, MtcUeDb.Mtc_UeDbGetAccountId());
        if (callId != MtcConstants.INVALIDID) {
            MtcCall.Mtc_CallSendStreamData(callId, true, "doodle_sticker", dataContent);
        }
    }

    /**
     * The listener receives start, clear, brush settings, stickers and stroke points. The flags of
     * onPosition mark the first and last points, and isSvr is passed through from
     * handleRemoteAction.
     */
    public interface DoodleSyncListener {

        void onStart();

        void onPosition(int interval, float x, float y, int flags, boolean isSvr);

        void onBrush(int actionType, float width, int color);

        void onSticker(DoodleSticker sticker, boolean isSvr);

        void onClear();

    }
}
