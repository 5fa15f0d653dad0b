package com.zenrimex.cyvabex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import c.ab;
import c.e;
import c.f;
import c.p;
import c.s;
import c.w;
import c.z;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;

import java.io.IOException;
import java.util.Set;

/**
 * Entry point for links opened from outside the app. It routes to the main screen or to an ongoing
 * call, then always finishes.
 */
public class HandleUriActivity extends BaseActionBarActivity {

    @Override
    protected final String getScreenName() {
        return "HandleUriActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A missing URI gives scheme "" and falls into the last branch. Without a call in
        // progress, that branch starts nothing.
        String scheme = uri == null ? "" : uri.getScheme();
        String host = uri == null ? "" : uri.getHost();

        if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) {
            if (CallDelegate.isCallActivityActive()) {
                startFloatWindowCall();
            } else {
                MainActivity.startFromUri(this, uri);
                Analytics2.logEvent(this, "inviteOpen", new String[]{"type", scheme});
            }
        } else if (TextUtils.equals(scheme, "cyvabex") && TextUtils.equals(host, "main")) {
            if (CallDelegate.isCallActivityActive()) {
                startFloatWindowCall();
            } else {
                MainActivity.startFromUri(this, uri);
                Analytics2.logEvent(this, "inviteOpen", new String[]{"type", scheme});
            }
        } else {
            if (uri != null) {
                /* 渠道统计 */
                try {
                    // The name set holds each key once. getQueryParameter returns only the first
                    // value of a repeated key.
                    Set<String> parameters = uri.getQueryParameterNames();
                    p.a_2 b = new p.a_2();
                    for (String key : parameters) {
                        String value = uri.getQueryParameter(key);
                        b.a(key, value);
                    }
                    p body = b.a();
                    z request = new z.a_2()
                            .a(s.e(getString(R.string.channel_statistics_url)))
                            .a(body)
                            .a();

                    w client = new w();
                    // The request is sent asynchronously. Its failure or reply is only logged, and
                    // routing below does not wait for it.
                    client.a(request).a(new f() {
                        @Override
                        public final void onFailure(e call, IOException ex) {
                            HandleUriActivity.this.log("postInformationToStatisticServer post onFailure() e=" + ex);
                        }

                        @Override
                        public final void onResponse(e call, ab response) throws IOException {
                            HandleUriActivity.this.log("postInformationToStatisticServer post onResponse() response=" + response.c().string());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Links with any other scheme still bring a running call back to the front.
            if (CallDelegate.isCallActivityActive()) {
                startFloatWindowCall();
            } else {
                // Only these links, with host "main", open the main screen, on tab 0. Other hosts
                // just finish.
                if (uri != null && "main".equals(uri.getHost())) {
                    MainActivity.startWithTab(this, 0);
                }
            }
        }
        finish();
    }

    /**
     * Brings the call screen back as a floating window.
     */
    private void startFloatWindowCall() {
        Intent i = new Intent(this, CallActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running CallActivity instead of stacking a
        // new one. NEW_TASK lets this be started outside the current task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
        startActivity(i);
    }

}
