/*
 * Plain data holder for a group id and its properties, shaped like GroupCreateInfo without the two
 * time fields. Under Gson mapping, as InfoHelpers uses it, JSON keys must match these capitalised
 * field names exactly, since no naming annotation is present.
 */
package com.zenrimex.cyvabex.bean;

public class GroupGetPropertiesInfo {

    private int RidType;
    private String Rid;
    private PropertiesBean Properties;

    public int getRidType() {
        return RidType;
    }

    public void setRidType(int RidType) {
        this.RidType = RidType;
    }

    public String getRid() {
        return Rid;
    }

    public void setRid(String Rid) {
        this.Rid = Rid;
    }

    public PropertiesBean getProperties() {
        return Properties;
    }

    public void setProperties(PropertiesBean Properties) {
        this.Properties = Properties;
    }

    /**
     * Has its own nested type, not shared with GroupCreateInfo, so values must be copied field by
     * field between the two.
     */
    public static class PropertiesBean {

        private String Name;
        /**
         * Primitive fields read as false or 0 when their key is absent from the JSON.
         */
        private boolean Linked;
        private int Type;
        private int UpdateMethod;
        private int Permission;
        private int PropertyControl;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public boolean isLinked() {
            return Linked;
        }

        public void setLinked(boolean Linked) {
            this.Linked = Linked;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getUpdateMethod() {
            return UpdateMethod;
        }

        public void setUpdateMethod(int UpdateMethod) {
            this.UpdateMethod = UpdateMethod;
        }

        public int getPermission() {
            return Permission;
        }

        public void setPermission(int Permission) {
            this.Permission = Permission;
        }

        public int getPropertyControl() {
            return PropertyControl;
        }

        public void setPropertyControl(int PropertyControl) {
            this.PropertyControl = PropertyControl;
        }
    }
}
