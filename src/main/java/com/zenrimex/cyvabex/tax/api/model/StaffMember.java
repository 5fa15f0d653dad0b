/*
 * Parses a staff member from JSON and maps its numeric role type to a display label.
 */
package com.zenrimex.cyvabex.tax.api.model;

import org.json.JSONObject;

public final class StaffMember {

  public static final int TYPE_TAXER = 1;
  public static final int TYPE_ACCOUNTANT = 2;
  public static final int TYPE_STAFF = 3;

  public String phone;
  public String name;
  public String position;
  public int readState;
  public int type;

  public StaffMember(JSONObject staffJSON) {
    phone = staffJSON.optString("phone");
    name = staffJSON.optString("name");
    position = staffJSON.optString("position");
    readState = staffJSON.optInt("readState");
    // The role comes from "type" when that key exists, else from "userType"; for example,
    // {"userType":2} gives type 2, TYPE_ACCOUNTANT.
    if (staffJSON.has("type")) {
      type = staffJSON.optInt("type");
    } else {
      type = staffJSON.optInt("userType");
    }
  }

  public final String getRoleName() {
    String roleName = "";
    // Any type other than 1, 2 or 3, including 0 for a missing key, gives an empty label.
    switch (type) {
      case TYPE_TAXER:
        roleName = "法人";
        break;
      case TYPE_ACCOUNTANT:
        roleName = "财务人员";
        break;
      case TYPE_STAFF:
        roleName = "经办人员";
        break;
    }
    return roleName;
  }
}
