/*
 * Turns a finished HTTP exchange into a callback or user feedback on mainHandler's thread. It
 * branches on the HTTP status, not on ApiResponse.isSuccess(), so callers still check the result
 * field themselves.
 */
package com.zenrimex.cyvabex.tax.api;

import android.content.Context;
import android.widget.Toast;

import okhttp3.Response;

import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.cyvabex.ui.LoginManager;

class ResponseHandlerTask implements Runnable {
  final Response response;
  final ApiCallback callback;
  final ApiResponse apiResponse;
  final Context context;

  ResponseHandlerTask(Response response, ApiCallback callback, ApiResponse apiResponse, Context context) {
    this.response = response;
    this.callback = callback;
    this.apiResponse = apiResponse;
    this.context = context;
  }

  @Override
  public void run() {
    // The callback runs only when response.isSuccessful() holds. Otherwise the user sees apiResponse.message
    // and the callback gets neither onSuccess nor onFailure.
    if (response.isSuccessful()) {
      if (callback != null) callback.onSuccess(apiResponse);
    } else {
      int code = response.code();
      // A 401 shows the server message and queues logout on LoginManager.handler through the
      // shared LogoutRunnable instead of running it inline; other error codes only show the
      // message.
      if (code == 401) {
        Toast.makeText(context, apiResponse.message, Toast.LENGTH_LONG).show();
        LoginManager.handler.post(LogoutRunnable.getInstance());
      } else Toast.makeText(context, apiResponse.message, Toast.LENGTH_LONG).show();
    }
  }
}
