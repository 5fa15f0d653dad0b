/*
 * Realm row for one group: id as primary key, name, sort key, relation type, member list, version
 * and last-updated time. These are read and written through short accessors that the named getters
 * and setters wrap. Equality and hash code use only the id, so two instances with the same id are
 * equal whatever their other fields hold. A Parcel carries just the id and the name. Version
 * starts at -1 and is changed through setVersionIfChanged.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.UserIdHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.bk;
import io.realm.annotations.PrimaryKey;

public class GroupEntity extends RealmObject implements Parcelable, bk {

    /**
     * Rebuilds instances through the Parcel constructor below.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    @PrimaryKey private String id;
    private String name;
    private String sortKey;
    private int relationType;
    /**
     * Member rows of this group; GroupRepository deletes them through this list before deleting
     * the group itself.
     */
    private RealmList<ServerMember> members;
    private long version;
    private long lastUpdated;

    public GroupEntity() {
        // -1 stays the version until a real one is set; GroupChangeListener passes h() on to
        // fetchAllGroups.
        b(-1L);
    }

    /**
     * Writes only when the value differs. With stored 5, ver 5 leaves the row untouched, while ver
     * 6 stores 6.
     */
    public final void setVersionIfChanged(long ver) {
        if (h() != ver) {
            b(ver);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupEntity that = (GroupEntity) o;

        // Two groups whose ids are both null count as equal.
        if (c() != null) {
            return c().equals(that.c());
        } else return that.c() == null;

    }

    @Override
    public int hashCode() {
        int result;
        // Matches equals: it hashes the id alone, or gives 0 for a null id.
        result = c() != null ? c().hashCode() : 0;
        return result;
    }

    public final ServerMember findRelation() {
        // Returns the first member in this group's list whose relationType is 257, or null when
        // none has it.
        return (ServerMember) g().where().equalTo("relationType", 257).findFirst();
    }

    public final ServerMember findSelfRelation() {
        // Finds the current user's row in this group's member list by uid; null if the user is not
        // in it.
        return (ServerMember) g().where().equalTo("uid", UserIdHelper.getUid()).findFirst();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id then name are written, and the Parcel constructor must read them in this same
        // order.
        dest.writeString(c());
        dest.writeString(d());
    }

    protected GroupEntity(Parcel in) {
        // After unparceling, version is back at -1, and sortKey, relationType, members and
        // lastUpdated stay unset.
        b(-1L);
        setId(in.readString());
        b(in.readString());
    }

    // Named accessors, each over the proxy accessor of the same field.
    public String getId() { return c(); }
    /**
     * Returns the same value as getId.
     */
    public String getGroupId() { return c(); }
    public String getName() { return d(); }
    public void setName(String name) { b(name); }
    public void setSortKey(String sortKey) { c(sortKey); }
    public RealmList<ServerMember> getMembers() { return g(); }
    public long getLastUpdated() { return i(); }

    @Override
    public void a(int relationType) {
        this.relationType = relationType;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void b(long version) {
        this.version = version;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public String c() {
        return id;
    }

    @Override
    public void c(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public void c(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public String d() {
        return name;
    }

    @Override
    public String e() {
        return sortKey;
    }

    @Override
    public int f() {
        return relationType;
    }

    @Override
    public RealmList g() {
        return members;
    }

    @Override
    public long h() {
        return version;
    }

    @Override
    public long i() {
        return lastUpdated;
    }
}
