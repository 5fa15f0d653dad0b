/*
 * Realm-stored record for one phone number from the device address book, keyed by the formatted
 * number in value. It holds the Android contact id, the name and its length, the number's length,
 * a sort key, the server uid once found, a linked ServerFriend and an upload flag. The display
 * helpers prefer data from the linked ServerFriend and fall back to local fields. equals and
 * hashCode look only at value, so two instances with the same number compare equal whatever their
 * other fields hold.
 */
package com.zenrimex.cyvabex.contact;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.cyvabex.cloud.lemon.MtcUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Contact extends RealmObject implements io.realm.j {

    /**
     * Primary key: copyToRealmOrUpdate during sync replaces the stored row that has the same
     * value.
     */
    @PrimaryKey private String value;

    private long androidContactId;

    private int type;

    private String name;

    private int valueLength;

    private int nameLength;

    private String nameSortKey;

    private String uid;

    private ServerFriend serverFriend;

    private boolean isUploaded;

    /**
     * Starts from the local name and swaps in the ServerFriend's name only when that name is
     * non-empty; e.g. a name of "Mum" with a linked friend whose name is "" still yields "Mum".
     */
    public String getDisplayName() {
        String ret = j();
        if (o() != null && !TextUtils.isEmpty(o().getName())) {
            ret = o().getName();
        }
        return ret;
    }

    public String getFriendDetail() {
        return o() == null ? null : o().getThumbnailUrl();
    }

    /**
     * Resolution order is own uid, then the linked friend's uid, then the phone value itself, so a
     * contact with no uid and no friend returns its number.
     */
    public String getUidOrValue() {
        String ret = n();
        if (TextUtils.isEmpty(ret) && o() != null) {
            ret = o().getUid();
        }
        return TextUtils.isEmpty(ret) ? g() : ret;
    }

    /**
     * Builds a "phone" URI from value through MtcUser; these URIs are the keys of the uid map that
     * ContactSaveTransaction reads after the server lookup.
     */
    public String getPhoneUri() {
        return MtcUser.Mtc_UserFormUriX("phone", g());
    }

    public boolean isFriend() {
        return o() != null && o().isFriend();
    }

    @Override
    public String toString() {
        return "Contact{" +
                "value='" + g() + '\'' +
                ", androidContactId=" + h() +
                ", type=" + i() +
                ", name='" + j() + '\'' +
                ", valueLength=" + k() +
                ", nameLength=" + l() +
                ", nameSortKey='" + m() + '\'' +
                ", uid='" + n() + '\'' +
                ", serverFriend=" + o() +
                ", isUploaded=" + p() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Equality by value alone; SyncTask relies on this to remove an unmanaged copy from a list
        // by passing the managed original.
        return g() != null ? g().equals(contact.g()) : contact.g() == null;
    }

    @Override
    public int hashCode() {
        return g() != null ? g().hashCode() : 0;
    }

    /**
     * Builds a new unmanaged Contact field by field and copies the ServerFriend through its own
     * copy(), so the result can still be read after its Realm is closed.
     */
    public Contact copy() {
        Contact temp = new Contact();
        temp.setValue(g());
        temp.a(h());
        temp.a(i());
        temp.b(j());
        temp.b(k());
        temp.c(l());
        temp.c(m());
        temp.d(n());
        temp.a(o() == null ? null : o().copy());
        temp.a(p());
        return temp;
    }

    // Named accessors, each over the proxy accessor of the same field.
    public String getValue() { return g(); }
    public String getAddress() { return g(); }
    public String getName() { return j(); }
    public void setName(String name) { b(name); }
    public String getNameSortKey() { return m(); }
    public String getUid() { return n(); }
    public void setUid(String uid) { d(uid); }
    public ServerFriend getServerFriend() { return o(); }
    public void setServerFriend(ServerFriend serverFriend) { a(serverFriend); }
    public void setUploaded(boolean isUploaded) { a(isUploaded); }

    /**
     * These setters and the getters g to p below are one-line field accessors that are told apart
     * by parameter type: a(int) sets type, a(long) sets androidContactId, b(int) sets valueLength
     * and b(String) sets name.
     */
    @Override
    public void a(int type) {
        this.type = type;
    }

    @Override
    public void a(long androidContactId) {
        this.androidContactId = androidContactId;
    }

    @Override
    public void a(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void a(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    @Override
    public void b(int valueLength) {
        this.valueLength = valueLength;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public void c(int nameLength) {
        this.nameLength = nameLength;
    }

    @Override
    public void c(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    @Override
    public void d(String uid) {
        this.uid = uid;
    }

    @Override
    public String g() {
        return value;
    }

    @Override
    public long h() {
        return androidContactId;
    }

    @Override
    public int i() {
        return type;
    }

    @Override
    public String j() {
        return name;
    }

    @Override
    public int k() {
        return valueLength;
    }

    @Override
    public int l() {
        return nameLength;
    }

    @Override
    public String m() {
        return nameSortKey;
    }

    @Override
    public String n() {
        return uid;
    }

    @Override
    public ServerFriend o() {
        return serverFriend;
    }

    @Override
    public boolean p() {
        return isUploaded;
    }
}
