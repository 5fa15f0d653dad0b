// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONObject;

/** Game scores, per game and user: MaxScore, PlayTimes, SumScore. */
public final class MtcGame {
    /** The records of the listed users who have played, ranked by their best score. */
    public static int Mtc_GameGetUserRecord(long cookie, String gameId, String userUriJsonArray) {
        JSONArray uris = MtcServer.parseArray(userUriJsonArray);
        if (MtcServer.self() == null || uris == null) {
            return Mtc.ZFAILED;
        }
        JSONArray out = new JSONArray();
        synchronized (MtcServer.LOCK) {
            JSONObject scores = MtcServer.sub(MtcServer.sub(MtcServer.dir, "games"), String.valueOf(gameId));
            for (int i = 0; i < uris.length(); i++) {
                JSONObject a = MtcServer.findRef(uris.optString(i));
                JSONObject s = a == null ? null : scores.optJSONObject(a.optString("uid"));
                if (s == null) {
                    continue;
                }
                int rank = 1;
                for (String uid : MtcServer.keys(scores)) {
                    if (scores.optJSONObject(uid).optInt("MaxScore") > s.optInt("MaxScore")) {
                        rank++;
                    }
                }
                out.put(MtcServer.obj("MtcGameRankKey", rank, "MtcGameMaxScoreKey", s.optInt("MaxScore"),
                        "MtcGamePlayTimesKey", s.optInt("PlayTimes"), "MtcGameSumScoreKey", s.optInt("SumScore"),
                        "MtcGameUserUriKey", uris.optString(i)));
            }
        }
        MtcServer.answer(cookie, "MtcGameGetUserRecordOkNotification", out);
        return Mtc.ZOK;
    }

    /** The signed-in user's own record, ranked like Mtc_GameGetUserRecord; DidFail before any play. */
    public static int Mtc_GameGetRecord(long cookie, String gameId) {
        JSONObject self = MtcServer.self();
        if (self == null) {
            return Mtc.ZFAILED;
        }
        JSONObject out = null;
        synchronized (MtcServer.LOCK) {
            JSONObject scores = MtcServer.sub(MtcServer.sub(MtcServer.dir, "games"), String.valueOf(gameId));
            JSONObject s = scores.optJSONObject(self.optString("uid"));
            if (s != null) {
                int rank = 1;
                for (String uid : MtcServer.keys(scores)) {
                    if (scores.optJSONObject(uid).optInt("MaxScore") > s.optInt("MaxScore")) {
                        rank++;
                    }
                }
                out = MtcServer.obj("MtcGameRankKey", rank, "MtcGameMaxScoreKey", s.optInt("MaxScore"),
                        "MtcGamePlayTimesKey", s.optInt("PlayTimes"), "MtcGameSumScoreKey", s.optInt("SumScore"),
                        "MtcGameUserUriKey", MtcServer.uriOf(self));
            }
        }
        MtcServer.answer(cookie, out != null ? "MtcGameGetRecordOkNotification" : "MtcGameGetRecordDidFailNotification", out);
        return Mtc.ZOK;
    }

    /** Counts one play with this score for the signed-in user; MaxScore keeps the best one. */
    public static int Mtc_GameUpdateScore(long cookie, String gameId, int score) {
        JSONObject self = MtcServer.self();
        if (self == null) {
            return Mtc.ZFAILED;
        }
        synchronized (MtcServer.LOCK) {
            JSONObject scores = MtcServer.sub(MtcServer.sub(MtcServer.dir, "games"), String.valueOf(gameId));
            JSONObject s = MtcServer.sub(scores, self.optString("uid"));
            MtcServer.put(s, "MaxScore", Math.max(s.optInt("MaxScore"), score));
            MtcServer.put(s, "PlayTimes", s.optInt("PlayTimes") + 1);
            MtcServer.put(s, "SumScore", s.optInt("SumScore") + score);
        }
        MtcServer.save();
        MtcServer.answer(cookie, "MtcGameUpdateScoreOkNotification", null);
        return Mtc.ZOK;
    }
}
