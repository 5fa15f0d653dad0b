/*
 * Handles a logout pushed from the server: it reads the status and reason from the "info" JSON,
 * decides whether to send a diagnostics report, and sets LOGIN_REFRESH or LOGOUTED_PASSIVE. For
 * same-device and same-session reasons, the info is first extended with this install's device id,
 * brand, model and OS release.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvabex.cloud.avatar.ZpandDevice;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;
import org.json.JSONTokener;

final class LoggedOutReceiver extends BroadcastReceiver {
    private static final String TAG = "MtcDelegate";

    @Override public void onReceive(Context context, Intent intent) {
        // -1001 is kept if parsing fails before the status code is read.
        int statCode = -1001;
        boolean reportDiagnostics = true;
        String reportReason = null;
        String info = null;
        try {
            info = intent.getStringExtra("info");
            JSONObject json = (JSONObject) new JSONTokener(info).nextValue();
            statCode = json.getInt("MtcCliStatusCodeKey");
            String reason = json.getString("MtcCliReasonKey");
            if (reason.contains("ReasonSameDeviceLogin")) {
                json.put("deviceId", ZpandDevice.getId());
                json.put("vendor", Build.BRAND);
                json.put("modal", Build.MODEL);
                json.put("os", Build.VERSION.RELEASE);
                info = json.toString();
                reportReason = "ReasonSameDeviceLogin";
            } else if (reason.contains("ReasonSameSessionLogin")) {
                // A session conflict is reported only when its reason text contains this install's
                // device id; other session conflicts send no report.
                if (reason.contains(LoginManager.getDeviceId())) {
                    json.put("deviceId", ZpandDevice.getId());
                    json.put("vendor", Build.BRAND);
                    json.put("modal", Build.MODEL);
                    json.put("os", Build.VERSION.RELEASE);
                    info = json.toString();
                    reportReason = "ReasonSameSessionLogin";
                } else {
                    reportDiagnostics = false;
                }
            } else {
                // Any other reason is reported unless it mentions another device having logged in.
                reportDiagnostics = !reason.contains("ReasonAnotherDeviceLogined");
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String stack = sw.toString();
            DebugLog.info(TAG, stack);
            // The stack trace is appended to the raw info so the report still carries the failure;
            // a null info becomes the text "null" followed by the trace.
            info += stack;
        }

        if (reportDiagnostics) {
            // The annotated info, prefixed with "logouted:", and the matched reason, which is null
            // for other cases, go to DiagnosticsUploader.
            DiagnosticsUploader.scheduleArchiveCommit(0, false, "logouted:" + info, reportReason);
        }

        DebugLog.info(TAG, "logouted passive:" + statCode);
        // 57612 and 57603 lead to LOGIN_REFRESH, the same split that LoginFailReceiver and login
        // make.
        LoginManager.setState(statCode == 57612
                || statCode == 57603
                ? LoginManager.State.LOGIN_REFRESH
                : LoginManager.State.LOGOUTED_PASSIVE, statCode);
    }
}
