/*
 * Copies one announcement's id, gmtCreate and title from JSON; absent keys become 0 or an empty
 * string.
 */
package com.zenrimex.cyvabex.tax.api.model;

import org.json.JSONObject;

public final class Announcement {

  public int id;
  public long gmtCreate;
  public String title;

  public Announcement(JSONObject announcementJSON) {
    id = announcementJSON.optInt("id");
    gmtCreate = announcementJSON.optLong("gmtCreate");
    title = announcementJSON.optString("title");
  }
}
