/*
 * Keeps the native handle for the one conference room this process is in, and starts joining it.
 * join turns the shared config into a JSON property set, calls the native join, and sets a
 * 30-second timeout on a static handler. When the timeout fires, it is reported to TimeoutListener
 * and a reachability check runs. The other methods read properties and statistics for the current
 * handle and return null or ZFAILED while there is no room. roomName, userUri and password must be
 * set before join, because it reads them directly.
 */
package com.zenrimex.conf;

import android.os.Handler;
import android.os.Message;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcDiag;
import com.cyvabex.ui.DebugLog;
import com.zenrimex.conf.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class ConferenceEngine implements MtcConfConstants, MtcConstants {
    private static final int MSG_WHAT_TIMEOUT_JOIN = 10;
    private static final int MSG_WHAT_TIMEOUT_LEAVE = 11;
    private static final long JOIN_TIMEOUT = 30000L;

    /**
     * Stays INVALIDID when there is no room; join stores the native result here whether or not it
     * succeeds.
     */
    int handle;
    String roomName;
    String userUri;
    String password;

    static ConferenceEngine getInstance() {
        return EngineHolder.instance;
    }

    private ConferenceEngine() {}

    private static final class EngineHolder {
        private static final ConferenceEngine instance = new ConferenceEngine();
    }

    /**
     * Created when the class is first loaded, so messages run on that thread's looper. Each
     * message carries its engine in obj, so one handler serves whichever engine sent it.
     */
    static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_TIMEOUT_JOIN:
                    ConferenceEngine engine = (ConferenceEngine) msg.obj;
                    if (engine.listener != null) {
                        engine.listener.onJoinTimeout();
                    }
                    MtcDiag.Mtc_DiagCheckReachable("www.confhost.example");
                    break;
                case MSG_WHAT_TIMEOUT_LEAVE:
                    ConferenceEngine engine2 = (ConferenceEngine) msg.obj;
                    if (engine2.listener != null) {
                        engine2.listener.onLeaveTimeout();
                    }
                    MtcDiag.Mtc_DiagCheckReachable("www.confhost.example");
                    break;
            }
            return false;
        }
    });

    final int join() {
        DebugLog.info("ConferenceEngine", "join handle " + (handle != INVALIDID));
        // A second join while a handle is held fails at once, so two rooms are never opened from
        // one engine.
        if (handle != INVALIDID) {
            return ZFAILED;
        }
        // Clears a pending join timeout left from an earlier attempt, so it cannot fire during
        // this one.
        handler.removeMessages(MSG_WHAT_TIMEOUT_JOIN);
        JSONObject props = new JSONObject();
        ConferenceConfigManager.ConferenceConfig config = ConferenceConfigManager.InstanceHolder.instance.getConfig();
        try {
            // state
            int state = 3;
            if (config.audioOnly) {
                state = 11;
            }
            if (config.smoothMode) {
                state |= 4;
            }
            props.put("MtcConfStateKey", state);
            // capacity
            props.put("MtcConfCapacityKey", config.capacity);
            // smooth mode
            props.put("MtcConfSmoothModeKey", true);
            // video square
            props.put("MtcConfVideoSquareKey", true);
            // password
            props.put("MtcConfPasswordKey", password);
            if (config.webCastingEnabled) {
                String uri = config.webCastingUri;
                // An empty or null custom URI falls back to a fixed streaming URI, with the room
                // name put in place of %1$s.
                if (StringUtils.isEmpty(uri)) {
                    uri = String.format("rtmp://video-center.alivecdn.com/UltimateShow/%1$s?vhost=broadcast.confhost.example", roomName);
                }
                props.put("MtcConfWebCastingUriKey", uri);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handle = MtcConf.Mtc_ConfJoinRoom(0, roomName, 0, userUri, true, props.toString());
        if (handle != INVALIDID) {
            // The handle goes in arg1 and the engine in obj, so the callback knows which engine
            // timed out.
            Message message = handler.obtainMessage(MSG_WHAT_TIMEOUT_JOIN, handle, 0, this);
            // Fires after 30000 ms unless cancelJoinTimeout is called first, for example once the
            // room is joined.
            handler.sendMessageDelayed(message, JOIN_TIMEOUT);
            return ZOK;
        }
        return ZFAILED;
    }

    final String getScreenUri() {
        return MtcConf.Mtc_ConfGetProp(handle, "ScreenURI");
    }

    interface TimeoutListener {
        void onJoinTimeout();

        void onLeaveTimeout();
    }

    TimeoutListener listener;

    /**
     * Static, so it removes the pending join timeout of every engine on the shared handler, not
     * just one.
     */
    static void cancelJoinTimeout() {
        handler.removeMessages(MSG_WHAT_TIMEOUT_JOIN);
    }

    static void cancelTimeoutCheck() {
        handler.removeMessages(MSG_WHAT_TIMEOUT_JOIN);
    }

    static void cancelLeaveTimeout() {
        handler.removeMessages(MSG_WHAT_TIMEOUT_LEAVE);
    }

    final int bindCapture() {
        DebugLog.info("ConferenceEngine", "bindCapture handle " + (handle != INVALIDID));
        if (handle == INVALIDID) {
            return ZFAILED;
        }
        DebugLog.info("ConferenceEngine", "bindCapture Mtc_ConfSetVideoCapture captureId " + ConferenceConfigManager.InstanceHolder.instance.getConfig().captureId);
        return MtcConf.Mtc_ConfSetVideoCapture(handle, ConferenceConfigManager.InstanceHolder.instance.getConfig().captureId);
    }

    final String getDeliveryUri() {
        DebugLog.info("ConferenceEngine", "getDeliveryUri handle " + (handle != INVALIDID));
        if (handle == INVALIDID) {
            return null;
        }
        return MtcConf.Mtc_ConfGetProp(handle, "DeliveryURI");
    }

    /**
     * true only when the notification's JSON has an integer MtcConfIdKey equal to the current
     * handle. Empty data, malformed JSON or a missing key all give false.
     */
    final boolean isOwnConference(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONTokener jsonTokener = new JSONTokener(data);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int id = jsonObject.getInt("MtcConfIdKey");
                return id == handle;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    final String getStatistics(String groupId, String filter) {
        DebugLog.info("ConferenceEngine", "getStatistics handle " + (handle != INVALIDID));
        if (handle == INVALIDID) {
            return null;
        }
        // An empty filter is turned into null, so the native call gets null instead of "".
        if (StringUtils.isEmpty(filter)) {
            filter = null;
        }
        return MtcConf.Mtc_ConfGetStatistics(handle, groupId, filter);
    }
}
