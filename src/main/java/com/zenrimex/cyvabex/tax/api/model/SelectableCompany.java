/*
 * A Company with a selected flag, false until set; parsing is unchanged.
 */
package com.zenrimex.cyvabex.tax.api.model;

import org.json.JSONObject;

public final class SelectableCompany extends Company {

  public boolean selected = false;

  public SelectableCompany(JSONObject companyJSON) {
    super(companyJSON);
  }
}
