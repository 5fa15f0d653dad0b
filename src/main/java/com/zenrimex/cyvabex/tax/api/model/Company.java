/*
 * Builds a company from JSON, taking companyId from "id" and turning each element of the
 * "userList" array into a StaffMember; SelectableCompany reuses this constructor.
 */
package com.zenrimex.cyvabex.tax.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Company {

  public int companyId;
  public String name;
  public String taxNumber;
  public List<StaffMember> userList;

  public Company(JSONObject companyJSON) {
    companyId = companyJSON.optInt("id");
    name = companyJSON.optString("name");
    taxNumber = companyJSON.optString("taxNumber");
    userList = new ArrayList<StaffMember>();
    // The array's length is read without a null check, so the JSON must contain userList.
    JSONArray staffJSONArray = companyJSON.optJSONArray("userList");
    for (int i = 0; i < staffJSONArray.length(); i++) {
      JSONObject staffItem = staffJSONArray.optJSONObject(i);
      StaffMember staffMember = new StaffMember(staffItem);
      userList.add(staffMember);
    }
  }
}
