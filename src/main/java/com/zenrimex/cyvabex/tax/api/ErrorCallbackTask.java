/*
 * Reports a response that could not be read or parsed as JSON; the callback gets only onFailure,
 * and nothing runs when the callback is null.
 */
package com.zenrimex.cyvabex.tax.api;

class ErrorCallbackTask implements Runnable {
  final ApiCallback callback;
  final Exception exception;

  ErrorCallbackTask(ApiCallback callback, Exception exception) {
    this.callback = callback;
    this.exception = exception;
  }

  @Override
  public void run() {
    if (callback != null) callback.onFailure();
  }
}
