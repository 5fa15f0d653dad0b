/*
 * Sends GET and form POST requests to a base URL from the application's tax helper, using one
 * shared OkHttp client, and returns results through mainHandler. Each call checks connectivity,
 * builds the request with a header from authHeader, optionally swaps in a new progress dialog,
 * then enqueues the call. OkHttp callbacks run on worker threads, so they only post tasks.
 * DismissProgressTask and then ResponseHandlerTask run on a JSON reply, ErrorCallbackTask when the
 * body cannot be parsed, and FailureToastTask when the call itself fails.
 */
package com.zenrimex.cyvabex.tax.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.tax.common.LoadingDialog;
import com.cyvabex.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ApiClient {
  /**
   * Shared by all requests, with 10-second connect and read timeouts.
   */
  private static final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(10, TimeUnit.SECONDS)
      .connectTimeout(10, TimeUnit.SECONDS)
      .build();
  /**
   * Holds only the latest dialog, so a new request closes the one before it; DismissProgressTask
   * and FailureToastTask dismiss whatever is stored here.
   */
  static LoadingDialog progressDialog = null;
  /**
   * Bound to the looper of the thread that loads this class; every posted task runs there.
   */
  private static Handler mainHandler = new Handler();

  public static void get(final Context context, String urlPart, final ApiCallback callback) {
    get(context, urlPart, null, callback);
  }

  public static void get(final Context context, String urlPart, RequestParams params, final ApiCallback callback) {
    get(context, urlPart, params, 0, callback);
  }

  public static void get(final Context context, String urlPart, RequestParams params, int progressMsgId, final ApiCallback callback) {
    // When offline, only a toast appears: nothing is sent and the callback gets neither method.
    if (!isNetworkAvailable()) {
      Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
    } else {
      try {
        StringBuilder urlBuilder = new StringBuilder(getBaseUrl() + urlPart);
        if (params != null) {
          for (Map.Entry<String, Object> paramItem : params.entrySet()) {
            String key = paramItem.getKey();
            // Values must be Strings; any other type throws ClassCastException, which the outer
            // catch turns into a posted onFailure.
            String value = (String) paramItem.getValue();
            // A "&" goes before each pair unless the URL ends in "?", so "/code/sms?" with
            // phone=123 and type=1 gives "/code/sms?phone=123&type=1", with pairs in HashMap
            // order. Only values are encoded.
            if (!urlBuilder.toString().endsWith("?")) urlBuilder.append("&");
            urlBuilder.append(key).append("=").append(Uri.encode(value));
          }
        }
        String url = urlBuilder.toString();
        // the SMS code request is sent without an Authorization header
        Request request = TextUtils.equals(urlPart, "/code/sms?")
            ? new Request.Builder().url(url).build()
            : new Request.Builder().url(url).addHeader("Authorization", authHeader(urlPart)).build();
        if (progressMsgId != 0) {
          if (progressDialog != null) progressDialog.dismiss();
          progressDialog = new LoadingDialog(context, R.style.RequestProgressDialogStyle, progressMsgId);
          progressDialog.show();
        }
        httpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onResponse(Call call, final Response response) throws IOException {
            try {
              // Posted before the body is read, so the dialog closes even when parsing fails.
              mainHandler.post(new DismissProgressTask());
              // A body that is not a JSON object throws here and ends in ErrorCallbackTask instead
              // of ResponseHandlerTask.
              String responseStr = response.body().string();
              ApiResponse apiResponse = new ApiResponse(new JSONObject(responseStr));
              mainHandler.post(new ResponseHandlerTask(response, callback, apiResponse, context));
            } catch (Exception e) {
              mainHandler.post(new ErrorCallbackTask(callback, e));
            }
          }

          @Override
          public void onFailure(Call call, final IOException e) {
            mainHandler.post(new FailureToastTask(e, context, callback));
          }
        });
      } catch (Exception e) {
        // Errors while building the request still reach the caller as onFailure, posted to run on
        // mainHandler's thread.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onFailure();
          }
        });
      }
    }
  }

  public static void post(final Context context, String urlPart, RequestParams params, final ApiCallback callback) {
    post(context, urlPart, params, 0, callback);
  }

  /**
   * Unlike get, params are sent as a form body and must be non-null, since they are iterated
   * directly; the Authorization header is always added.
   */
  public static void post(final Context context, final String urlPart, RequestParams params, int progressMsgId, final ApiCallback callback) {
    if (!isNetworkAvailable()) {
      Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
    } else {
      try {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        for (Map.Entry<String, Object> paramItem : params.entrySet()) {
          String key = paramItem.getKey();
          String value = (String) paramItem.getValue();
          formBodyBuilder.add(key, value);
        }

        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(getBaseUrl() + urlPart).post(formBody).addHeader("Authorization", authHeader(urlPart)).build();
        if (progressMsgId != 0) {
          if (progressDialog != null) progressDialog.dismiss();
          progressDialog = new LoadingDialog(context, R.style.RequestProgressDialogStyle, progressMsgId);
          progressDialog.show();
        }
        httpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, final IOException e) {
            mainHandler.post(new FailureToastTask(e, context, callback));
          }

          @Override
          public void onResponse(Call call, final Response response) throws IOException {
            new StringBuilder().append(getBaseUrl()).append(urlPart);
            try {
              mainHandler.post(new DismissProgressTask());
              String responseStr = response.body().string();
              ApiResponse apiResponse = new ApiResponse(new JSONObject(responseStr));
              mainHandler.post(new ResponseHandlerTask(response, callback, apiResponse, context));
            } catch (Exception e) {
              mainHandler.post(new ErrorCallbackTask(callback, e));
            }
          }
        });
      } catch (Exception e) {
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) callback.onFailure();
          }
        });
      }
    }
  }

  /**
   * Only the two login paths, matched exactly, get the fixed Basic credential. Others get "bearer
   * " plus the access token read at this moment, so a refreshed token applies to the next request.
   */
  private static String authHeader(String urlPart) {
    if (TextUtils.equals(urlPart, "/app/login")
        || TextUtils.equals(urlPart, "/app/sms/login")) {
      return "Basic bmJudGF4Om5ibnRheA==";
    } else {
      return "bearer " + JApplication.instance.getTaxHelper().getAccessToken();
    }
  }

  /**
   * Checks through the application context and returns true only when an active network exists and
   * reports itself available.
   */
  private static boolean isNetworkAvailable() {
    Context context = JApplication.instance.getApplicationContext();
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isAvailable();
  }

  /**
   * Read on every request, so a changed base URL takes effect on the next call.
   */
  public static String getBaseUrl() {
    return JApplication.instance.getTaxHelper().getHttpBaseUrl();
  }
}
