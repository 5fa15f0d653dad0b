/*
 * Copies one notice's fields from JSON. companyId ties the notice to a company and readState stays
 * the raw integer; absent keys read as 0 or an empty string.
 */
package com.zenrimex.cyvabex.tax.api.model;

import org.json.JSONObject;

public final class Notice {

  public int notifyId;
  public int companyId;
  public String title;
  public int readState;
  public String content;
  public long gmtCreate;

  public Notice(JSONObject noticeJSON) {
    notifyId = noticeJSON.optInt("notifyId");
    companyId = noticeJSON.optInt("companyId");
    title = noticeJSON.optString("title");
    readState = noticeJSON.optInt("readState");
    content = noticeJSON.optString("content");
    gmtCreate = noticeJSON.optLong("gmtCreate");
  }
}
