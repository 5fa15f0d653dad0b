/*
 * Plain data holder for a group id, update and base times, and a nested PropertiesBean. When it is
 * mapped with Gson, as InfoHelpers does, JSON keys match field names. No field here carries a
 * naming annotation, so these capitalised names must equal the keys exactly, and renaming a field
 * leaves it at its default value. Accessors only read and write fields and do no checking.
 */
package com.zenrimex.cyvabex.bean;

public class GroupCreateInfo {

    /**
     * RidType and Rid are stored separately with no link enforced between them.
     */
    private int RidType;
    private String Rid;
    private PropertiesBean Properties;
    /**
     * Both times are long, so values beyond int range are held without overflow.
     */
    private long UpdateTime;
    private long BaseTime;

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

    public long getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(long UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public long getBaseTime() {
        return BaseTime;
    }

    public void setBaseTime(long BaseTime) {
        this.BaseTime = BaseTime;
    }

    /**
     * A nested type distinct from GroupGetPropertiesInfo.PropertiesBean even though its fields are
     * the same, so a value of one cannot be assigned to the other.
     */
    public static class PropertiesBean {

        /**
         * Unset fields keep Java defaults (null, false or 0), so a 0 here cannot be told apart
         * from a missing key.
         */
        private String Name;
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
