/*
 * Packages log or translation directories into named .tgz archive requests and submits them as
 * JSON through MtcAcv. Requests with archive id 0 from scheduleArchiveCommit and uploadLog are
 * merged in static pending fields and flushed by one delayed main-looper message. A non-zero id
 * commits at once. commitArchive and uploadTranslation both build an archive name from app id, tag
 * and a minute timestamp, then pass that name, the memo and one directory to commitArchiveJson.
 */
package com.cyvabex.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcAcv;
import com.cyvabex.cloud.lemon.MtcDiagConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DiagnosticsUploader implements MtcDiagConstants {
    /**
     * Created lazily on the first batched call and bound to the main looper, so delayed commits
     * run on the main thread.
     */
    private static Handler handler;
    /**
     * Collect batched memos and paths until the delayed message fires; both are reset to null
     * after each flush.
     */
    private static String pendingMemo;
    private static String pendingPaths;

    private static String translateDirectory = null;
    private static String archiveDirectory = null;

    public static int scheduleArchiveCommit(int acvId, boolean isManual, String memo, String path) {
        int ret;
        // A non-zero archive id skips batching and returns the commit result directly.
        if (acvId != 0) {
            ret = commitArchive(acvId, isManual, memo, path);
        } else {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public final void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            // The joined paths are used as the id in the archive name, so they
                            // appear in the file name; the log directory is still the only path
                            // sent.
                            commitArchive(0, false, pendingMemo, pendingPaths);
                            pendingMemo = null;
                            pendingPaths = null;
                        }
                    }
                };
            }
            if (pendingMemo != null) {
                // Memos are concatenated with no separator: "a" then "b" gives "ab".
                pendingMemo += memo;
            } else {
                pendingMemo = memo;
            }
            // Null or empty paths are not recorded; others are joined with "__", so "x" then "y"
            // gives "x__y".
            if (!TextUtils.isEmpty(path)) {
                if (pendingPaths != null) {
                    pendingPaths += "__" + path;
                } else {
                    pendingPaths = path;
                }
            }
            // Batch requests arriving within 3 seconds into a single commit.
            handler.removeMessages(1);
            // Removing the earlier message restarts the window, so calls at 0 s, 2 s and 4 s give
            // one commit at about 7 s.
            handler.sendEmptyMessageDelayed(1, 3000);
            // Success is reported before the commit runs; the handler drops the commit's own
            // result.
            ret = Mtc.ZOK;
        }
        return ret;
    }

    public static int uploadTranslation(String memo) {
        // Marked manual with id "trans", and sent at once with archive id 0 rather than batched.
        String archiveName = buildArchiveName(true, "trans");
        if (translateDirectory == null) {
            translateDirectory = LoginManager.getAppDir() + File.separator + "translate";
        }

        File tranDir = new File(translateDirectory);
        if (!tranDir.exists()) {
            tranDir.mkdirs();
        }
        return commitArchiveJson(0, memo, archiveName, translateDirectory);
    }

    public static int commitArchive(int acvId, boolean isManual, String memo, String path) {
        String archiveName = buildArchiveName(isManual, path);
        return commitArchiveJson(acvId, memo, archiveName, LoginManager.getLogDir());
    }

    private static int commitArchiveJson(int acvId, String memo, String archiveName, String path) {
        int ret;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ArchiveName", archiveName);
            jsonObject.put("DeviceId", LoginManager.getDeviceId());
            jsonObject.put("Memo", memo);
            // Paths always holds exactly one directory.
            JSONArray paths = new JSONArray().put(path);
            jsonObject.put("Paths", paths);
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON error returns ZFAILED without calling MtcAcv; otherwise the result comes
            // straight from Mtc_AcvCommitJ.
            return Mtc.ZFAILED;
        }

        ret = MtcAcv.Mtc_AcvCommitJ(acvId, jsonObject.toString());
        return ret;
    }

    public static int uploadLog(String memo) {
        // Goes through batching with archive id 0 and no path, so several quick calls yield one
        // archive.
        return scheduleArchiveCommit(0, false, memo, null);
    }

    /**
     * With manual set and id "p" this gives "<appId>_<tag>_<yyyyMMdd_HHmm>_manual__p___a.tgz". An
     * empty id adds nothing.
     */
    private static String buildArchiveName(boolean isManual, String id) {
        // The timestamp has minute precision, so two archives with equal flags and id in the same
        // minute get the same name.
        return String.format("%s_%s_%s%s%s_a.tgz",
                LoginManager.appId,
                ActionBarUtils.getArchiveTag(LoginManager.context),
                new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date()),
                isManual ? "_manual" : "",
                TextUtils.isEmpty(id) ? "" : String.format("__%s__", id));
    }
}
