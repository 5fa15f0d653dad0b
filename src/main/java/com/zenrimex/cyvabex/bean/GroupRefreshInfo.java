/*
 * Plain data holder for a group refresh. It holds a full RelationList alongside separate added,
 * updated and removed lists, an IsPartialUpdate flag and two long times. The class only stores
 * these values, and which lists to read for a given flag is left to the caller. Under Gson
 * mapping, as InfoHelpers does, each capitalised field name is its JSON key.
 */
package com.zenrimex.cyvabex.bean;

import java.util.List;

public class GroupRefreshInfo {

    private long UpdateTime;
    private long BaseTime;
    private int RidType;
    private String Rid;
    /**
     * Gson reads the field, not the getter, so the isIsPartialUpdate method name does not change
     * the JSON key IsPartialUpdate.
     */
    private boolean IsPartialUpdate;
    /**
     * List fields stay null, not empty, when their key is missing, so callers must check for null
     * before iterating.
     */
    private List<RelationListBean> RelationList;
    /**
     * Removed entries are bare strings, while added, updated and full-list entries are
     * RelationListBean records.
     */
    private List<String> RemovedRelationList;
    private List<RelationListBean> AddedRelationList;
    private List<RelationListBean> UpdatedRelationList;

    public long getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(long UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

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

    public boolean isIsPartialUpdate() {
        return IsPartialUpdate;
    }

    public void setIsPartialUpdate(boolean IsPartialUpdate) {
        this.IsPartialUpdate = IsPartialUpdate;
    }

    public long getBaseTime() {
        return BaseTime;
    }

    public void setBaseTime(long BaseTime) {
        this.BaseTime = BaseTime;
    }

    public List<RelationListBean> getAddedRelationList() {
        return AddedRelationList;
    }

    public void setAddedRelationList(List<RelationListBean> AddedRelationList) {
        this.AddedRelationList = AddedRelationList;
    }

    public List<RelationListBean> getUpdatedRelationList() {
        return UpdatedRelationList;
    }

    public void setUpdatedRelationList(List<RelationListBean> UpdatedRelationList) {
        this.UpdatedRelationList = UpdatedRelationList;
    }

    public List<String> getRemovedRelationList() {
        return RemovedRelationList;
    }

    public void setRemovedRelationList(List<String> RemovedRelationList) {
        this.RemovedRelationList = RemovedRelationList;
    }

    public List<RelationListBean> getRelationList() {
        return RelationList;
    }

    public void setRelationList(List<RelationListBean> RelationList) {
        this.RelationList = RelationList;
    }

    /**
     * One record type shared by RelationList, AddedRelationList and UpdatedRelationList.
     */
    public static class RelationListBean {

        /**
         * RelationType and RidType are plain ints with no range checks, and they read as 0 when
         * absent.
         */
        private int RelationType;
        private int RidType;
        private String Rid;
        private String DisplayName;
        private String Tag;

        public int getRelationType() {
            return RelationType;
        }

        public void setRelationType(int RelationType) {
            this.RelationType = RelationType;
        }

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

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String DisplayName) {
            this.DisplayName = DisplayName;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String Tag) {
            this.Tag = Tag;
        }
    }
}
