package com.zenrimex.cyvabex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;

import java.io.IOException;
import java.util.Set;

public class HandleUriActivity extends BaseActionBarActivity {

    @Override
    protected final String getPageName() {
        return "HandleUriActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A missing URI yields an empty scheme and host, so it falls to the last branch, which
        // skips the post and acts only when a call is active. getScheme can return null, and
        // TextUtils.equals accepts null.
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
                    // Every query parameter is copied into the form body. Any exception while
                    // building or sending is caught and printed, and the rest of onCreate still
                    // runs.
                    Set<String> parameters = uri.getQueryParameterNames();
                    FormBody.Builder b = new FormBody.Builder();
                    for (String key : parameters) {
                        String value = uri.getQueryParameter(key);
                        b.add(key, value);
                    }
                    FormBody body = b.build();
                    Request request = new Request.Builder()
                            .url(HttpUrl.parse(getString(R.string.channel_statistics_url)))
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    // enqueue runs the request on OkHttp's own threads, so the callbacks only log
                    // and the activity may already have finished.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public final void onFailure(Call call, IOException ex) {
                            HandleUriActivity.this.log("postInformationToStatisticServer post onFailure() e=" + ex);
                        }

                        @Override
                        public final void onResponse(Call call, Response response) throws IOException {
                            HandleUriActivity.this.log("postInformationToStatisticServer post onResponse() response=" + response.body().string());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (CallDelegate.isCallActivityActive()) {
                startFloatWindowCall();
            } else {
                if (uri != null && "main".equals(uri.getHost())) {
                    MainActivity.startWithTab(this, 0);
                }
            }
        }
        finish();
    }

    private void startFloatWindowCall() {
        Intent i = new Intent(this, CallActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing CallActivity is brought to the front and
        // receives this intent instead of a new instance being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
        startActivity(i);
    }

}
