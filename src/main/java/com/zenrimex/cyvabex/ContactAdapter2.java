/*
 * Extends ContactAdapter with a block of Realm contacts placed right after the parent's recents
 * and friends rows: a section header of view type 11, then one type-3 row per contact.
 * getItemCount adds the block's rows. getItemViewType and bindItemHolder move any position past
 * the block back by its size, so the parent keeps its own position numbering. setContacts swaps in
 * a new result set and forces a full rebind, and both view holder paths go through
 * createItemHolder.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;

public final class ContactAdapter2 extends ContactAdapter {

    /**
     * Kept for inflating this adapter's own row layouts in createItemHolder.
     */
    private Context context2;
    public ContactAdapter2(Context context, boolean showCheckBox, boolean displaySectionHeader) {
        super(context, showCheckBox, false, displaySectionHeader);
        this.context2 = context;
    }

    private RealmResults<Contact> contacts;

    /**
     * Passing null is allowed: getContactRows then counts zero and the block disappears.
     * notifyDataSetChanged rebinds everything, since every position after the block shifts too.
     */
    public final void setContacts(RealmResults<Contact> realmResults) {
        contacts = realmResults;
        notifyDataSetChanged();
    }

    @Override
    public final RealmResults<Contact> queryContacts() {
        return contacts;
    }

    /**
     * The contact block sits right after the recents and friends, as bindItemHolder reads it: one
     * header (11), then a row (3) per contact. The parent's own trailing rows follow it.
     */
    private int getContactRows() {
        // Example: 5 contacts give 6 rows, while null or an empty result gives 0, so no header
        // appears either.
        return contacts == null || contacts.isEmpty() ? 0 : contacts.size() + 1;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount() + getContactRows();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example with 2 recents, 3 friends and 4 contacts (5 block rows): position 5 gives offset
        // 0, the header, and positions 6 to 9 are contacts. Position 10 gives offset 5, outside
        // the block, so the parent is asked about 10 - 5 = 5. Positions 0 to 4 pass through
        // unchanged.
        int offset = position - getRecentsCount() - getFriendsCount();
        if (offset < 0 || offset >= getContactRows()) {
            return super.getItemViewType(offset < 0 ? position : position - getContactRows());
        }
        return offset == 0 ? 11 : 3;
    }

    @Override
    public final ContactAdapter.ContactViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View itemView;
        final int itemLayoutId;
        switch (viewType) {
            case 3:
                itemLayoutId = R.layout.item_choose_contact;
                break;
            case 11:
                itemLayoutId = R.layout.item_section_header;
                break;
            default:
                return super.createItemHolder(parent, viewType);
        }
        itemView = LayoutInflater.from(context2).inflate(itemLayoutId, parent, false);
        final ChooseContactViewHolder vh = new ChooseContactViewHolder(itemView, viewType);
        // The holder is stored as the tag so the shared click listener (this adapter) and
        // avatarClickListener can recover it from the clicked view.
        itemView.setTag(vh);
        itemView.setOnClickListener(this);
        final AvatarView avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
        // Header layouts may lack an avatar, hence the null check.
        if (avatarView != null) {
            avatarView.setTag(vh); // share itemView's tag
            avatarView.setOnClickListener(avatarClickListener);
        }
        return vh;
    }

    @Override
    public final void bindItemHolder(ContactAdapter.ContactViewHolder vh, int position) {
        switch (vh.viewType) {
            case 3:
                // Subtracts one for the header; with the counts above, position 6 maps to contact
                // 0.
                final int contactsPosition = position - getRecentsCount() - getFriendsCount() - 1;
                // contacts may not have been set yet
                if (contacts != null) {
                    final Contact entry = contacts.get(contactsPosition);
                    if (entry != null) {
                        final ServerFriend friend = entry.getServerFriend();
                        // A linked server friend's display name is used only when isFriend() is
                        // true; otherwise the contact's own name is shown.
                        final boolean friendEntry = friend != null && friend.isFriend();
                        vh.secondaryText.setVisibility(View.GONE);
                        vh.person = Person.fromEntry(entry);
                        vh.person.displayName = friendEntry ? friend.getDisplayName() : entry.getName();
                    }
                }
                break;
            case 11:
                // Headers return early, so the parent never binds them.
                vh.sectionText.setText(R.string.Contacts);
                return;
            default:
                // Same shift as getItemViewType: rows after the block are bound by the parent at
                // their position minus the block size.
                if (position - getRecentsCount() - getFriendsCount() >= getContactRows()) {
                    position -= getContactRows();
                }
                break;
        }
        super.bindItemHolder(vh, position);
    }

    /**
     * Which views are looked up depends on viewType. Header holders have only sectionText, so
     * contact fields stay unset for them.
     */
    public static final class ChooseContactViewHolder extends ContactAdapter.ContactViewHolder {

        public ChooseContactViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            switch (viewType) {
                case 3:
                    // Contact rows get the accent ripple background before their views are looked
                    // up.
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
                    secondaryText = (TextView) itemView.findViewById(R.id.text_secondary);
                    nameText = (TextView) itemView.findViewById(R.id.text_primary);
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                    break;
                case 11:
                    sectionText = (TextView) itemView.findViewById(R.id.text);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = createItemHolder(parent, viewType);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItemHolder((ContactAdapter.ContactViewHolder) holder, position);
    }
}
