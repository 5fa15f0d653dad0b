package com.zenrimex.cyvabex.tax.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<String> results = new ArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override public void onFailure() {
            results.add("failure");
        }

        @Override public void onSuccess(ApiResponse response) {
            results.add(response.isSuccess() + " " + response.getDataObject().optInt("count"));
        }
    };
    private LocalTaxServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LocalTaxServer();
        JApplication.instance.getTaxHelper().setAccessToken("tok");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A GET carries the bearer token and its parameters and its answer reaches onSuccess; the SMS
     * code goes without a token, the login with the app's Basic credential; a 401 shows the
     * server's message and logs out; bad bodies, refused connections and a POST without parameters
     * end in onFailure; without a network nothing is sent. (One method: the app starts once.)
     */
    @Test
    public void requestsAnswersAndFailures() throws Exception {
        server.body = "{\"result\":\"0\",\"data\":{\"count\":3}}";
        RequestParams params = new RequestParams();
        params.put("pageNum", "2");
        ApiClient.get(context, "/notify/record/unread_count?", params, callback);
        LocalTaxServer.await(() -> !results.isEmpty());
        assertEquals("true 3", results.get(0));
        assertEquals("GET /notify/record/unread_count?pageNum=2|bearer tok|", server.requests.get(0));

        ApiClient.get(context, "/code/sms?", callback);
        RequestParams login = new RequestParams();
        login.put("username", "a");
        ApiClient.post(context, "/app/login", login, callback);
        LocalTaxServer.await(() -> results.size() == 3);
        assertTrue(server.requests.contains("GET /code/sms?|null|"));
        assertTrue(server.requests.contains("POST /app/login|Basic bmJudGF4Om5ibnRheA==|username=a"));

        List<Integer> states = new ArrayList<>();
        LoginManager.addListener(new LoginManager.StateListener() {
            @Override public void onStateChanged(int state, int stat) {
                states.add(state);
            }

            @Override public void onNetworkChanged(int networkType) {
            }
        });
        server.code = 401;
        server.body = "{\"result\":\"1\",\"message\":\"token expired\"}";
        ApiClient.get(context, "/company/companies?", callback);
        LocalTaxServer.await(() -> states.contains(LoginManager.State.LOGOUT));
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());
        assertEquals(3, results.size());

        results.clear();
        server.code = 200;
        server.body = "<html>";
        ApiClient.get(context, "/company/company?", callback);
        LocalTaxServer.await(() -> results.size() == 1);
        ApiClient.post(context, "/company/user_company", null, callback);
        LocalTaxServer.await(() -> results.size() == 2);
        server.stop();
        ApiClient.get(context, "/company/company?", callback);
        LocalTaxServer.await(() -> results.size() == 3);
        assertEquals("[failure, failure, failure]", results.toString());

        int sent = server.requests.size();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApiClient.get(context, "/company/companies?", callback);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests.size());
        assertEquals(3, results.size());
    }
}
