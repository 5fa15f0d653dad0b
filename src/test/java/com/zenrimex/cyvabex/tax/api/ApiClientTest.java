/*
 * Drives ApiClient's static calls against the server started in setUp, whose token for
 * +8613800000001 is set on the tax helper. Every answer goes to one shared callback that appends
 * "failure" or the success flag plus unReadCount to results. Each step therefore waits on the size
 * of results and checks its text. The single test walks through plain and dialog-backed GETs,
 * token-free and Basic-credential calls, a 401, bad answers, a stopped server and a missing
 * network. Each step relies on the results list left by the step before it.
 */
package com.zenrimex.cyvabex.tax.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<String> results = new ArrayList<>();
    /**
     * A success is recorded as "<isSuccess> <unReadCount>", so "true 1" is a success whose data
     * holds unReadCount 1; a missing field reads as 0, the default of optInt.
     */
    private final ApiCallback callback = new ApiCallback() {
        @Override public void onFailure() {
            results.add("failure");
        }

        @Override public void onSuccess(ApiResponse response) {
            results.add(response.isSuccess() + " " + response.getDataObject().optInt("unReadCount"));
        }
    };
    private CompanyServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = CompanyServer.start();
        // The token comes from this server instance, so it can only be set after start.
        JApplication.instance.getTaxHelper().setAccessToken(server.token("+8613800000001"));
    }

    @After
    public void tearDown() {
        // The test itself stops the server before its end, so in that run this is a second stop.
        server.stop();
    }

    /**
     * A GET carries the bearer token and its parameters and its answer reaches onSuccess, and the
     * progress dialogs of overlapping requests all close; the SMS
     * code goes without a token, the login with the app's Basic credential; a 401 shows the
     * server's message and logs out; bad bodies, refused connections and a POST without parameters
     * end in onFailure; without a network nothing is sent. (One method: the app starts once.)
     */
    @Test
    public void requestsAnswersAndFailures() throws Exception {
        RequestParams params = new RequestParams();
        params.put("readState", "2");
        // With the valid token this GET succeeds with unReadCount 1, giving the first entry "true
        // 1".
        ApiClient.get(context, "/notify/record/unread_count?", params, callback);
        TestSession.await(() -> !results.isEmpty());
        assertEquals("true 1", results.get(0));
        // two requests that overlap, each with its progress dialog: neither dialog stays shown
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // These overloads take an activity and a string resource, so each request shows a progress
        // dialog on that screen while it runs.
        ApiClient.get(screen, "/notify/record/unread_count?", params, R.string.request_empty_string, callback);
        ApiClient.get(screen, "/notify/record/unread_count?", params, R.string.request_empty_string, callback);
        TestSession.await(() -> results.size() == 3);
        // Exactly two dialogs were shown, one per request, and neither is still showing: each
        // request closes its own dialog even while the other is in flight.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        // The two extra answers are removed so results again holds only "true 1", and the next
        // step can count up to three.
        results.subList(1, 3).clear();

        RequestParams phone = new RequestParams();
        phone.put("phone", "13800000001");
        // The SMS code request and the login are both expected to succeed with no unReadCount in
        // their data, each giving "true 0".
        ApiClient.get(context, "/code/sms?", phone, callback);
        // The login sends the phone number together with the hashed password, not the plain one.
        phone.put("password", PasswordHasher.hash("secret"));
        ApiClient.post(context, "/app/login", phone, callback);
        TestSession.await(() -> results.size() == 3);
        assertEquals("[true 1, true 0, true 0]", results.toString());

        List<Integer> states = new ArrayList<>();
        LoginManager.addListener(new LoginManager.StateListener() {
            @Override public void onStateChanged(int state, int stat) {
                states.add(state);
            }

            @Override public void onNetworkChanged(int networkType) {
            }
        });
        // With an unknown token the server answers 401. The test then expects the server's message
        // as a toast and a LOGOUT state from LoginManager, but no callback, so results stays at
        // three.
        JApplication.instance.getTaxHelper().setAccessToken("expired");
        ApiClient.get(context, "/company/companies?", callback);
        TestSession.await(() -> states.contains(LoginManager.State.LOGOUT));
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(3, results.size());

        results.clear();
        RequestParams page = new RequestParams();
        page.put("notifyId", "4");
        page.put("accessToken", server.token("+8613800000001"));
        // This page path does not answer with an API response the client can parse, so it ends in
        // onFailure.
        ApiClient.get(context, "/company-notify.html?", page, callback);
        TestSession.await(() -> results.size() == 1);
        // A POST with null parameters also ends in onFailure rather than throwing.
        ApiClient.post(context, "/company/user_company", null, callback);
        TestSession.await(() -> results.size() == 2);
        // Stopping the server before the next GET makes its connection fail, giving the third
        // "failure".
        server.stop();
        ApiClient.get(context, "/company/company?", callback);
        TestSession.await(() -> results.size() == 3);
        assertEquals("[failure, failure, failure]", results.toString());

        // With no active network the request is refused before sending; the sleep and main-looper
        // idle give any callback and the toast time to appear before the checks.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApiClient.get(context, "/company/companies?", callback);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // No callback runs without a network, so results stays at three.
        assertEquals(3, results.size());
    }
}
