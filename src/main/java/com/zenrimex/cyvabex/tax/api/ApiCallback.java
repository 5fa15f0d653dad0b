/*
 * Receives a request's outcome; ApiClient delivers both methods through its main handler.
 */
package com.zenrimex.cyvabex.tax.api;

import com.zenrimex.cyvabex.tax.api.model.ApiResponse;

public interface ApiCallback {

  void onFailure();

  void onSuccess(ApiResponse response);
}
