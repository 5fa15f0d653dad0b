/*
 * Handles a request that failed before any response arrived: it clears the shared progress dialog,
 * tells the user why, and reports onFailure to the callback.
 */
package com.zenrimex.cyvabex.tax.api;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;

class FailureToastTask implements Runnable {
  final IOException exception;
  final Context context;
  final ApiCallback callback;

  FailureToastTask(IOException exception, Context context, ApiCallback callback) {
    this.exception = exception;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      if (ApiClient.progressDialog != null) {
        ApiClient.progressDialog.dismiss();
        ApiClient.progressDialog = null;
      }
      // Timeouts get a fixed message; other failures show the exception's own message text.
      if (exception instanceof SocketTimeoutException) {
        Toast.makeText(context, "请求超时!", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
      }
      if (callback != null) callback.onFailure();
    } catch (Exception error) {
      Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
      if (callback != null) callback.onFailure();
    }
  }
}
