/*
 * Wraps the server's reply envelope, kept as three strings: result, data and message.
 */
package com.zenrimex.cyvabex.tax.api.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {

  private String result;
  private String data;
  public String message;

  public ApiResponse(JSONObject responseJSON) {
    result = responseJSON.optString("result");
    data = responseJSON.optString("data");
    message = responseJSON.optString("message");
  }

  /**
   * Compares text, so a numeric result 0 and a string "0" both count as success.
   */
  public final boolean isSuccess() {
    return TextUtils.equals(result, "0");
  }

  /**
   * data is parsed anew on each call; if it is absent or not a JSON object, an empty object is
   * returned instead of throwing.
   */
  public final JSONObject getDataObject() {
    JSONObject dataObject;
    try {
      dataObject = new JSONObject(data);
    } catch (JSONException e) {
      dataObject = new JSONObject();
      e.printStackTrace();
    }
    return dataObject;
  }
}
