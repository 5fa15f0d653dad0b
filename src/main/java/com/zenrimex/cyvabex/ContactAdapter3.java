/*
 * Feeds a RecyclerView contact list that inserts a block of device contacts after the parent
 * adapter's recent and friend rows and before its trailing rows. setContacts stores the query
 * result and takes a snapshot of its size as headerCount. getItemCount and getItemViewType turn
 * that snapshot and the current size into a "Contacts" header, the snapshot rows, then a "More"
 * header with any rows beyond it. createItemHolder and bindItemHolder handle the header (12) and
 * contact (4, 5) types and hand every other type to ContactAdapter, so all four methods must agree
 * on the same row layout.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;

public final class ContactAdapter3 extends ContactAdapter {

    /**
     * Used for inflating and string lookups; the same Context is also passed to the parent
     * constructor.
     */
    private Context context3;

    private RealmResults<Contact> contacts;
    /**
     * Size of the contact list when setContacts last ran, or 0 without permission or loaded data;
     * it stays fixed until the next setContacts, so rows that appear in the result afterwards are
     * counted into the "More" section.
     */
    private int headerCount = 0;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ContactViewHolder) holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ContactAdapter3(Context context, boolean single, boolean showAlways) {
        super(context, single, true, showAlways);
        this.context3 = context;
    }

    public final void setContacts(RealmResults<Contact> contacts) {
        this.contacts = contacts;
        // Taken after the field is assigned, because getContactCount reads the list back through
        // queryContacts.
        headerCount = getContactCount();
        // A full refresh, since header positions and both section sizes may shift.
        notifyDataSetChanged();
    }

    @Override
    public final RealmResults<Contact> queryContacts() {
        return contacts;
    }

    @Override
    public final ContactViewHolder createItemHolder(ViewGroup parent, int viewType) {
        int resId = 0;
        switch (viewType) {
            case 4:
            case 5: {
                resId = R.layout.item_common_with_action;
                break;
            }
            case 12: {
                resId = R.layout.item_section_header;
                break;
            }
            default: {
                return super.createItemHolder(parent, viewType);
            }
        }
        // Header and contact rows share ContactItemViewHolder, which looks up only the views for
        // the type passed in.
        View view = LayoutInflater.from(context3).inflate(resId, parent, false);
        ContactItemViewHolder holder = new ContactItemViewHolder(view, viewType);
        // The row and its action button both report clicks to this adapter, and the holder is
        // reachable from the row view through its tag.
        view.setTag(holder);
        view.setOnClickListener(this);
        // Needed for header rows, whose holder does not look up a button here.
        if (holder.actionButton != null) {
            holder.actionButton.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public final void bindItemHolder(ContactViewHolder holder, int position) {
        int viewType = holder.viewType;
        // Offset inside the contact block, where 0 is the first header.
        int position_ = position - getRecentsCount() - getFriendsCount();
        if (viewType == 12) {
            // Only the block's first row is titled "Contacts", and only when the snapshot is
            // non-empty; with headerCount 0 the single header at offset 0 reads "More".
            if (headerCount > 0 && position_ == 0) {
                holder.sectionText.setText(context3.getString(R.string.Contacts));
            } else {
                holder.sectionText.setText(context3.getString(R.string.More));
            }
        } else if (viewType == 4 || viewType == 5) {
            // skip the section header rows that precede this item
            if (viewType != 4 && headerCount > 0) {
                // Example with headerCount 3: type 4 offsets 1 to 3 lose one and map to indexes 0
                // to 2, while type 5 offset 5 loses both headers and maps to index 3; with
                // headerCount 0 only the "More" header precedes, so offset 1 maps to index 0.
                position_ = position_ - 1 - 1;
            } else {
                position_--;
            }
            Contact contact = contacts.get(position_);
            if (contact != null) {
                holder.person = Person.fromEntry(contact);

                ServerFriend serverFriend = contact.getServerFriend();
                boolean isFriend = serverFriend != null && serverFriend.isFriend();
                // When a server friend's display name differs from the local contact name, both
                // are shown, contact name on top and server name below; TextUtils.equals also
                // treats two nulls as equal.
                if (isFriend && !TextUtils.equals(contact.getName(), serverFriend.getDisplayName())) {
                    holder.secondaryText.setVisibility(View.VISIBLE);
                    holder.secondaryText.setText(serverFriend.getDisplayName());
                    holder.nameText.setText(contact.getName());
                    holder.avatarView.setAvatar(contact.getFriendDetail(), null, contact.getName());
                } else {
                    // Otherwise a single name is shown, preferring the server display name for
                    // friends, and the second line is hidden so a recycled row keeps no old text.
                    String name = isFriend ? serverFriend.getDisplayName() : contact.getName();
                    holder.nameText.setText(name);
                    holder.avatarView.setAvatar(contact.getFriendDetail(), null, name);
                    holder.secondaryText.setVisibility(View.GONE);
                }
                holder.actionButton.setEnabled(true);
                // The button carries its Contact, so a click on it can be traced back to this
                // row's entry.
                holder.actionButton.setTag(contact);

                // Three outcomes: a valid user id that is already a friend shows the result view
                // instead of a button, a valid id that is not a friend shows "Add", and any other
                // value shows "Invite"; each branch sets both views' visibility because holders
                // are recycled.
                if (UserIds.isValidUserId(contact.getUidOrValue())) {
                    if (isFriend) {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.resultView.setVisibility(View.VISIBLE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
                        holder.actionButton.setTextColor(ThemeManager.getPrimaryColor());
                        holder.actionButton.setText(R.string.Add);
                        holder.resultView.setVisibility(View.GONE);
                    }
                } else {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
                    holder.actionButton.setTextColor(ThemeManager.getPrimaryColor());
                    holder.actionButton.setText(R.string.Invite);
                    holder.resultView.setVisibility(View.GONE);
                }
            }
        } else {
            super.bindItemHolder(holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        // Clamped so that if the live size fell below the snapshot only existing rows count.
        // Example: headerCount 3 with 5 current rows adds 1+3 and 1+2, so 7 rows on top of the
        // parent's count; with 2 current rows it adds 1+2 and no More section.
        int firstSection = Math.min(headerCount, getContactCount());
        if (firstSection > 0) {
            count += 1 /* section header */ + firstSection /* contacts */;
        }
        // With headerCount 0 this is the whole list, shown under a single "More" header.
        int remain = getContactCount() - headerCount;
        if (remain > 0) {
            count += 1 /* section header */ + remain;
        }
        return count + super.getItemCount();
    }

    /**
     * The contact block sits right after the recents and friends, as bindItemHolder reads it: a
     * "Contacts" header (12), headerCount rows (4), then a "More" header and the rest (5). The
     * parent's own trailing rows follow the block.
     */
    @Override
    public final int getItemViewType(int position) {
        int offset = position - getRecentsCount() - getFriendsCount();
        // Rows this class adds, derived from getItemCount so the two methods agree on the layout.
        int contactRows = getItemCount() - super.getItemCount();
        if (offset < 0 || offset >= contactRows) {
            // Positions past the block are shifted back by its size so the parent sees its own
            // numbering.
            return super.getItemViewType(offset < 0 ? position : position - contactRows);
        }
        if (headerCount > 0 && offset <= headerCount) {
            return offset == 0 ? 12 : 4;
        }
        // Example with headerCount 3 and 5 contacts: offsets 0 and 4 are headers, 1 to 3 are type
        // 4 and 5 to 6 are type 5; with headerCount 0 the "More" header is offset 0.
        int moreHeader = headerCount > 0 ? headerCount + 1 : 0;
        return offset == moreHeader ? 12 : 5;
    }

    private int getContactCount() {
        // Zero when no result is set, the query has not loaded yet, or READ_CONTACTS is not
        // granted; the check uses the context inherited from the parent.
        boolean permission = queryContacts() != null && queryContacts().isLoaded() && PermissionHelper.hasPermission(context, "android.permission.READ_CONTACTS");
        return permission ? contacts.size() : 0;
    }

    /**
     * Looks up only the views its type uses. For a header (12) only sectionText is set, and for
     * types 4 and 5 sectionText is not looked up.
     */
    public static final class ContactItemViewHolder extends ContactAdapter.ContactViewHolder {

        public ContactItemViewHolder(View view, int viewType) {
            super(view, viewType);
            switch (viewType) {
                case 4:
                case 5: {
                    nameText = (TextView) view.findViewById(R.id.text_primary);
                    actionButton = (TextView) view.findViewById(R.id.button);
                    avatarView = (AvatarView) view.findViewById(R.id.avatar);
                    secondaryText = (TextView) view.findViewById(R.id.text_secondary);
                    resultView = view.findViewById(R.id.text_result);
                    // Only contact rows get the accent ripple background; header rows keep their
                    // layout's own.
                    view.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    break;
                }
                case 12: {
                    sectionText = (TextView) view.findViewById(R.id.text);
                    break;
                }
            }
        }
    }
}
