/*
 * Realm model of a web call entry that can also travel in a Parcel. It holds link, type, password,
 * name, thumbnails, label, description, a list of WebCallLog rows, a removed flag, a timestamp and
 * an isSaved flag. Public getters and setters wrap realmGet$ and realmSet$ accessors, and most
 * setters return this so calls can be chained. The FIELD_ constants name the fields for
 * string-based queries. writeToParcel and the Parcel constructor move every field except logs in
 * one fixed order.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.bs;
import io.realm.annotations.PrimaryKey;

public class WebCall extends RealmObject implements Parcelable, bs {

    /**
     * Builds instances through the Parcel constructor below.
     */
    public static final Creator<WebCall> CREATOR = new Creator<WebCall>() {
        @Override
        public WebCall createFromParcel(Parcel in) {
            return new WebCall(in);
        }

        @Override
        public WebCall[] newArray(int size) {
            return new WebCall[size];
        }
    };

    public static final int TYPE_VOICE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 4;

    public static final String TABLE_NAME = "WebCall";

    /**
     * Field names for string-based queries; each must match the field it names below, or queries
     * using it no longer find that field.
     */
    public static final String FIELD_WID = "wid";
    public static final String FIELD_URL = "url";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PWD = "pwd";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_THUMBNAIL = "thumbnail";
    public static final String FIELD_THUMBNAIL_LOCAL = "thumbnailLocal";
    public static final String FIELD_LABEL = "label";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_LOGS = "logs";
    public static final String FIELD_REMOVED = "removed";
    public static final String FIELD_TIMESTAMP = "timestamp";

    @PrimaryKey private String wid; // id
    private String url; // 网页链接
    private int type; // 类型
    private String pwd; // 密码
    private String name; // 链接名称
    private String thumbnail; // 缩略图
    private String thumbnailLocal; // 缩略图本地
    private String label; // 标签
    private String description; // 描述
    /**
     * Not written to a Parcel, so an unparceled copy has null logs.
     */
    private RealmList<WebCallLog> logs; // 呼叫历史
    private boolean removed; // 删除标志
    private long timestamp; // 数据时间戳
    /**
     * Read and written directly rather than through a realmGet$/realmSet$ pair like the other
     * fields; carried in a Parcel as its last byte.
     */
    private boolean isSaved; // 是否已被保存

    public String getWid() {
        return realmGet$wid();
    }

    public WebCall setWid(String wid) {
        realmSet$wid(wid);
        return this;
    }

    public String getUrl() {
        return realmGet$url();
    }

    public WebCall setUrl(String url) {
        realmSet$url(url);
        return this;
    }

    public int getType() {
        return realmGet$type();
    }

    public WebCall setType(int type) {
        realmSet$type(type);
        return this;
    }

    public String getPwd() {
        return realmGet$pwd();
    }

    public WebCall setPwd(String pwd) {
        realmSet$pwd(pwd);
        return this;
    }

    public String getName() {
        return realmGet$name();
    }

    public WebCall setName(String name) {
        realmSet$name(name);
        return this;
    }

    public String getThumbnail() {
        return realmGet$thumbnail();
    }

    public WebCall setThumbnail(String thumbnail) {
        realmSet$thumbnail(thumbnail);
        return this;
    }

    public String getThumbnailLocal() {
        return realmGet$thumbnailLocal();
    }

    public WebCall setThumbnailLocal(String thumbnailLocal) {
        realmSet$thumbnailLocal(thumbnailLocal);
        return this;
    }

    public String getLabel() {
        return realmGet$label();
    }

    public WebCall setLabel(String label) {
        realmSet$label(label);
        return this;
    }

    public String getDescription() {
        return realmGet$description();
    }

    public WebCall setDescription(String description) {
        realmSet$description(description);
        return this;
    }

    public RealmList<WebCallLog> getLogs() {
        return realmGet$logs();
    }

    public WebCall setLogs(RealmList<WebCallLog> logs) {
        realmSet$logs(logs);
        return this;
    }

    public boolean isRemoved() {
        return realmGet$removed();
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setRemoved(boolean removed) {
        realmSet$removed(removed);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public WebCall setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
        return this;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public WebCall setSaved(boolean saved) {
        isSaved = saved;
        return this;
    }

    /**
     * logs is printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "WebCall{" +
                "wid='" + realmGet$wid() + '\'' +
                ", url='" + realmGet$url() + '\'' +
                ", type=" + realmGet$type() +
                ", pwd='" + realmGet$pwd() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", thumbnail='" + realmGet$thumbnail() + '\'' +
                ", thumbnailLocal='" + realmGet$thumbnailLocal() + '\'' +
                ", label='" + realmGet$label() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", logs=" + realmGet$logs() +
                ", removed=" + realmGet$removed() +
                ", timestamp=" + realmGet$timestamp() +
                ", isSaved=" + isSaved +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field except logs in a fixed order, with booleans as one byte, 1 for true and 0
     * for false. WebCall(Parcel) must read in exactly this order, so a change to one side needs
     * the same change to the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$wid());
        dest.writeString(realmGet$url());
        dest.writeInt(realmGet$type());
        dest.writeString(realmGet$pwd());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$thumbnail());
        dest.writeString(realmGet$thumbnailLocal());
        dest.writeString(realmGet$label());
        dest.writeString(realmGet$description());
        dest.writeByte((byte) (realmGet$removed() ? 1 : 0));
        dest.writeLong(realmGet$timestamp());
        dest.writeByte((byte) (isSaved ? 1 : 0));
    }

    /**
     * Realm needs a public no-argument constructor to create instances; all fields start at their
     * Java defaults.
     */
    public WebCall() {

    }

    /**
     * Reads back in writeToParcel's order, treating any nonzero byte as true; logs stays null.
     */
    protected WebCall(Parcel in) {
        realmSet$wid(in.readString());
        realmSet$url(in.readString());
        realmSet$type(in.readInt());
        realmSet$pwd(in.readString());
        realmSet$name(in.readString());
        realmSet$thumbnail(in.readString());
        realmSet$thumbnailLocal(in.readString());
        realmSet$label(in.readString());
        realmSet$description(in.readString());
        realmSet$removed(in.readByte() != 0);
        realmSet$timestamp(in.readLong());
        isSaved = in.readByte() != 0;
    }

    /**
     * These realmGet$ and realmSet$ methods read and write the fields directly.
     */
    @Override
    public String realmGet$wid() {
        return wid;
    }

    public void realmSet$wid(String wid) {
        this.wid = wid;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public String realmGet$pwd() {
        return pwd;
    }

    @Override
    public void realmSet$pwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }

    @Override
    public void realmSet$thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String realmGet$thumbnailLocal() {
        return thumbnailLocal;
    }

    @Override
    public void realmSet$thumbnailLocal(String thumbnailLocal) {
        this.thumbnailLocal = thumbnailLocal;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public RealmList realmGet$logs() {
        return logs;
    }

    public void realmSet$logs(RealmList logs) {
        this.logs = logs;
    }

    @Override
    public boolean realmGet$removed() {
        return removed;
    }

    @Override
    public void realmSet$removed(boolean removed) {
        this.removed = removed;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
