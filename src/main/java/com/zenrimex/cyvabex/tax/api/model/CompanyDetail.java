/*
 * Reads a nested reply: staff come from the "users" array, and name and tax number come from the
 * "company" object; each array element becomes a StaffMember.
 */
package com.zenrimex.cyvabex.tax.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CompanyDetail {

  public List<StaffMember> users;
  public String name;
  public String taxNumber;

  public CompanyDetail(JSONObject companyJSON) {
    users = new ArrayList<>();
    JSONArray userJSONArray = companyJSON.optJSONArray("users");
    for (int i = 0; i < userJSONArray.length(); i++) {
      JSONObject staffJSON = userJSONArray.optJSONObject(i);
      StaffMember member = new StaffMember(staffJSON);
      users.add(member);
    }
    // Both "users" and "company" are used without checks, so both must be present.
    JSONObject bodyJSON = companyJSON.optJSONObject("company");
    name = bodyJSON.optString("name");
    taxNumber = bodyJSON.optString("taxNumber");
  }
}
