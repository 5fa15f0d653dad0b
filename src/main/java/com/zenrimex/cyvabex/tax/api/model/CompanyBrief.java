/*
 * Holds a company's id, name and tax number from JSON, without the staff list that Company parses.
 */
package com.zenrimex.cyvabex.tax.api.model;

import org.json.JSONObject;

public final class CompanyBrief {

  public int id;
  public String name;
  public String taxNumber;

  public CompanyBrief(JSONObject companyJSON) {
    id = companyJSON.optInt("id");
    name = companyJSON.optString("name");
    taxNumber = companyJSON.optString("taxNumber");
  }
}
