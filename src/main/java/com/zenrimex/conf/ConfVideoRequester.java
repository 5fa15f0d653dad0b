/*
 * Singleton whose static helpers ask the conference engine for a participant's video. requestVideo
 * packs the user URI, the picture size and a fixed frame rate of 30 into a JSON string, sends it
 * as the MtcConfCmdRequestVideo command on the given handle, and returns the engine's result.
 */
package com.zenrimex.conf;

import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests for video streams from remote participants.
 */
final class ConfVideoRequester implements MtcConfConstants, MtcConstants {

    public static ConfVideoRequester getInstance() {
        return InstanceHolder.instance;
    }

    Set<Integer> sizes;
    Map<String, Set<Integer>> sizesByUser;

    /**
     * The running maximum starts at 0, so an empty set, or one with only zero or negative values,
     * gives 0; e.g. {2, 5, 3} gives 5.
     */
    static int maxSize(Set<Integer> sizes) {
        int maxSize = 0;
        for (int i : sizes) {
            maxSize = i > maxSize ? i : maxSize;
        }
        return maxSize;
    }

    /**
     * Requests the video stream from the specified participant.
     */
    static int requestVideo(int handle, String userId, int picSize) {
        JSONObject rspObj = new JSONObject();
        try {
            rspObj.put("MtcConfUserUriKey", userId);
            rspObj.put("MtcConfPictureSizeKey", picSize);
            rspObj.put("MtcConfFrameRateKey", 30);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the JSON returns ZFAILED without sending any command.
            return ZFAILED;
        }
        return MtcConf.Mtc_ConfCommand(handle, "MtcConfCmdRequestVideo", rspObj.toString());
    }

    private ConfVideoRequester() {}

    private static final class InstanceHolder {
        private static final ConfVideoRequester instance = new ConfVideoRequester();
    }
}
