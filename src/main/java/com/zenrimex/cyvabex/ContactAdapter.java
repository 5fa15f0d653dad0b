/*
 * Feeds a RecyclerView with recent conversations and server friends, each block under its own
 * section header, followed by optional load-contacts, loading and trailing rows. When both lists
 * are empty it shows one placeholder row, or a pending-contact row ahead of one. Setters store
 * data or flags and call notifyDataSetChanged. getItemCount and getItemViewType then derive the
 * rows from the same fields, createItemHolder inflates a layout per view type, and bindItemHolder
 * maps each position back into recents or friends. Taps reach the select, click and invite
 * listeners through the holder kept as the view tag. getItemCount and getItemViewType must be
 * changed together.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.ChooseUserFragment.PendingContact;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Looks up only the child views that its view type's layout uses, so fields for other types
     * stay null. Types 1, 2 and 7 share the contact-row views, 9 and 10 the section text, and
     * types 0, 14 and 15 get none. viewType is kept so bindItemHolder can switch on it, and person
     * stays Person.EMPTY until a bind sets it.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public int viewType;
        public Person person = Person.EMPTY;
        public String label;
        public AvatarView avatarView;
        public TextView nameText;
        public TextView secondaryText;
        public TextView hintText;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView thumbView;
        public TextView addFriendsText;
        public TextView sectionText;
        public CheckBox checkBox;
        public View divider;
        public TextView actionButton;
        public View resultView;

        public ContactViewHolder(View itemView, int viewType) {
            super(itemView);

            this.itemView = itemView;
            this.viewType = viewType;
            switch (viewType) {
                case 2:
                case 1:
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
                    secondaryText = (TextView) itemView.findViewById(R.id.text_secondary);
                    nameText = (TextView) itemView.findViewById(R.id.text_primary);
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                    break;
                case 7:
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
                    secondaryText = (TextView) itemView.findViewById(R.id.text_secondary);
                    nameText = (TextView) itemView.findViewById(R.id.text_primary);
                    checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                    break;
                case 9:
                case 10:
                    sectionText = (TextView) itemView.findViewById(R.id.text);
                    break;
                case 16:
                    thumbView = (ImageView) itemView.findViewById(R.id.thumb);
                    addFriendsText = (TextView) itemView.findViewById(R.id.text_primary);
                    itemView.findViewById(R.id.overflow_unread_count).setVisibility(View.GONE);
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    break;
                case 8: {
                    Drawable loadContacts = ThemeManager.createColorDrawable(R.drawable.ic_empty_contacts, R.color.contacts_icon_tint_color);
                    ((ImageView) itemView.findViewById(R.id.icon_contacts)).setImageDrawable(loadContacts);
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                }
            }
        }

    }

    final Context context;
    /**
     * Holds the list passed to setFriends itself rather than a copy, and is never null because
     * setFriends swaps null for an empty list.
     */
    private List<ServerFriend> friends = Collections.emptyList();
    /**
     * Owned list that setRecents refills with only the conversations passing its id filter.
     */
    private List<Conversation> recents = new ArrayList<>();
    /**
     * Taps on rows with these uids do nothing in onClick. A uid that is both here and in
     * selectedMap also gets a disabled checkbox in bindItemHolder.
     */
    List<String> excludedIds = Collections.emptyList();

    /**
     * Selected people keyed by uid. A key here checks the row's box and counts toward the
     * 15-selection cap in onClick.
     */
    private Map<String, Person> selectedMap = new HashMap<>();

    /**
     * When set and either list is non-empty, getItemCount adds one trailing row, which
     * getItemViewType resolves to type 14.
     */
    private boolean loading;

    /**
     * Adds the load-contacts row (type 8) after the lists, or makes it the placeholder when both
     * lists are empty.
     */
    private boolean showLoadContacts;

    /**
     * Adds the loading row (type 15) after the load-contacts row, or makes it the placeholder when
     * both lists are empty.
     */
    private boolean showLoadingItem;

    /**
     * Pending contact shown as the type-7 row when both lists are empty. That row appears only
     * when selectable is set and the contact is resolved.
     */
    private PendingContact headerInfo;

    /**
     * Chooses the empty-list layout. When false, the single row is add-friends (type 16) unless a
     * load-contacts or loading row takes its place. When true, the pending-contact row can appear.
     */
    boolean hasHeaderSection = false;

    /**
     * Shows each contact row's checkbox and lets taps toggle it. The pending-contact row also
     * needs it.
     */
    private boolean selectable = false;

    private boolean showCheckbox = false;

    /**
     * When set, setRecents keeps group conversations that have a default group record instead of
     * dropping every group id.
     */
    private boolean requireGroupRecord;

    public ContactAdapter(Context context,
                          boolean selectable, boolean showCheckbox, boolean requireGroupRecord) {
        this.context = context;
        this.selectable = selectable;
        this.showCheckbox = showCheckbox;
        this.requireGroupRecord = requireGroupRecord;
    }

    public final void setFriends(List<ServerFriend> friends) {
        this.friends = friends == null ? Collections.emptyList() : friends;
        notifyDataSetChanged();
    }

    public final void setRecents(List<Conversation> recents) {
        // The list is rebuilt in place, so a null argument simply empties it.
        this.recents.clear();
        for (int i = 0; recents != null && i < recents.size(); i ++) {
            // A conversation is kept only if its uid passes UserIds.isValidUserId. A group id is
            // dropped as well, unless requireGroupRecord is set and GroupRepository finds a
            // default record for it.
            if (!(MtcGroup.Mtc_GroupIsValidGroupId(recents.get(i).getUid())
                && !(requireGroupRecord && GroupRepository.findGroupDefault(recents.get(i).getUid()) != null))
                && UserIds.isValidUserId(recents.get(i).getUid())) {
                this.recents.add(recents.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public final void setSelectedMap(Map<String, Person> selectedMap) {
        // Stored as given and read on every bind and tap, so later changes the caller makes to the
        // map take effect on the next bind or tap.
        this.selectedMap = selectedMap;
        notifyDataSetChanged();
    }

    public final void setLoading(boolean loading) {
        // Notifies only when the flag actually changes, so repeated calls with the same value cost
        // no full rebind.
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    public final void dismissLoadContacts() {
        // Can only clear the flag; once it is cleared, further calls do nothing.
        if (showLoadContacts) {
            showLoadContacts = false;
            notifyDataSetChanged();
        }
    }

    public final void setShowLoadingItem(boolean showLoadingItem) {
        if (this.showLoadingItem != showLoadingItem) {
            this.showLoadingItem = showLoadingItem;
            notifyDataSetChanged();
        }
    }

    public final void setHeaderInfo(PendingContact info) {
        this.headerInfo = info;
        // Writes the number into an empty display name on the passed object itself, so the
        // caller's PendingContact changes too. Example: no name and number 123 leave displayName
        // as 123.
        if (this.headerInfo != null && TextUtils.isEmpty(this.headerInfo.displayName)) {
            this.headerInfo.displayName = this.headerInfo.number;
        }
        notifyDataSetChanged();
    }

    public abstract RealmResults<Contact> queryContacts();

    /**
     * Types 1, 2 and 7 share the contact-row layout and 9 and 10 share the section header. The
     * holder constructor then picks the views by type.
     */
    public ContactViewHolder createItemHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_no_results;
                break;
            case 16:
                layoutId = R.layout.item_add_friend;
                break;
            case 7:
                layoutId = R.layout.item_choose_contact;
                break;
            case 1:
                layoutId = R.layout.item_choose_contact;
                break;
            case 8:
                layoutId = R.layout.item_load_contacts;
                break;
            case 2:
                layoutId = R.layout.item_choose_contact;
                break;
            case 9:
                layoutId = R.layout.item_section_header;
                break;
            case 10:
                layoutId = R.layout.item_section_header;
                break;
            case 15:
                layoutId = R.layout.item_loading;
                break;
            case 14:
                layoutId = R.layout.item_choose_empty;
        }
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ContactViewHolder holder = new ContactViewHolder(itemView, viewType);
        // Only contact rows (types 1 to 7) react to clicks
        if (viewType > 0 && viewType <= 7) {
            // The tag lets onClick and avatarClickListener get back from the clicked view to the
            // holder and its person.
            itemView.setTag(holder);
            itemView.setOnClickListener(this);
            AvatarView avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            // The avatar gets its own listener, so a tap on it goes to contactClickListener rather
            // than through the row's selection handling in onClick.
            if (avatarView != null) {
                avatarView.setTag(holder);
                avatarView.setOnClickListener(avatarClickListener);
            }
        }
        return holder;
    }

    /**
     * Fills the holder from the data behind its position, then runs the shared name, avatar and
     * checkbox code for contact types 1, 2 and 7. Every other type returns early, which matters
     * because only those three have a checkbox.
     */
    public void bindItemHolder(final ContactViewHolder holder, int position) {
        switch (holder.viewType) {
            case 0:
            case 14:
                return;
            case 1: {
                // Position 0 is the recents header, so recents start at position 1.
                Conversation recent = recents.get(position - 1);
                DebugLog.info("ChooseUserAdapter", "bindRecents " + recent);
                holder.secondaryText.setVisibility(View.GONE);
                holder.person = Person.fromContact(recent);
                holder.label = recent.getDisplayName();
                break;
            }
            case 7: {
                PendingContact info = headerInfo;
                // Since setHeaderInfo copies the number into an empty name, this branch runs only
                // when both are empty or the name was cleared afterwards.
                if (TextUtils.isEmpty(info.displayName)) {
                    holder.label = info.number;
                    holder.person = Person.fromPendingContact(info);
                    holder.secondaryText.setVisibility(View.GONE);
                } else {
                    holder.label = info.displayName;
                    holder.person = Person.fromPendingContact(info);
                    holder.secondaryText.setText(info.number);
                    holder.secondaryText.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                // getRecentsCount includes the recents header. Example: 3 recents give 4, the
                // friends header sits at position 4, and position 5 maps to friend 5 - 4 - 1 = 0.
                ServerFriend friend = friends.get(position - getRecentsCount() - 1);
                holder.secondaryText.setVisibility(View.GONE);
                holder.label = friend.getDisplayName();
                holder.person = Person.fromServerFriend(friend);
                break;
            }
            case 8: {
                // Swallows clicks on the row without any action
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                return;
            }
            case 9: {
                holder.sectionText.setText(R.string.Recents_contact);
                return;
            }
            case 10: {
                holder.sectionText.setText(R.string.Friends);
                return;
            }
            case 15:
                return;
            case 16: {
                holder.thumbView.setBackgroundDrawable(ThemeManager.createAccentDrawable());
                holder.addFriendsText.setText(context.getString(R.string.Add_friends));
                holder.addFriendsText.setTextColor(ThemeManager.getPrimaryColor());
                // Each bind sets a fresh listener that starts AddFriendsActivity with scenario 2.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(context, AddFriendsActivity.class);
                        intent.putExtra("scenario", 2);
                        context.startActivity(intent);
                    }
                });
                return;
            }

        }
        if (holder.titleText != null) {
            holder.titleText.setTextColor(ThemeManager.getPrimaryColor());
        }
        if (holder.nameText != null) {
            holder.nameText.setText(holder.person.displayName);
        }

        if (holder.avatarView != null) {
            holder.avatarView.setAvatar(holder.person.avatarSmall, null, holder.person.displayName);
        }
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Checked for the current user's own uid or for any uid in selectedMap.
        holder.checkBox.setChecked(TextUtils.equals(holder.person.uid, UserIdHelper.getUid()) || selectedMap.containsKey(holder.person.uid));
        // Disabled for the current user and for a uid that is both selected and excluded. Every
        // other contact row stays enabled.
        holder.checkBox.setEnabled(!(TextUtils.equals(holder.person.uid, UserIdHelper.getUid())) && (!selectedMap.containsKey(holder.person.uid) || !excludedIds.contains(holder.person.uid)));

        // The row's enabled state follows the checkbox.
        holder.itemView.setEnabled(holder.checkBox.isEnabled());
    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o instanceof ContactViewHolder) {
            ContactViewHolder holder = (ContactViewHolder) o;

            if ((excludedIds.contains(holder.person.uid))) {
                return;
            }
            if (selectListener != null) {
                // Toggles the box only while fewer than 15 people are selected, or when
                // unchecking. Example: with 15 selected, a tap on an unchecked row leaves it
                // unchecked, yet selectListener is still called below with the unchanged box.
                if (selectable && ((selectedMap.size() < 15) || holder.checkBox.isChecked())) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    }
                }
                selectListener.onContactSelect(holder.checkBox, holder.person, holder.getLayoutPosition());
            }
        } else if (o instanceof Contact) {
            Contact contact = (Contact) o;
            // On a Button, a contact whose uid or value is a valid user id goes straight to
            // inviteListener. Any other contact gets a share sheet built from the invite title,
            // the invite URL and the contact's value, with a callback that forwards to
            // inviteListener.
            if (v instanceof Button) {
                if (UserIds.isValidUserId(contact.getUidOrValue())) {
                    if (inviteListener != null) {
                        this.inviteListener.onInviteClick(contact);
                    }
                } else {
                    ShareSheet.show(((Activity)context), context.getString(R.string.Invite) + " " + contact.getDisplayName(), new ShareInfo.Builder(2, "friendsSearch", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).setText(contact.getValue()).shareInfo, null, () -> {
                        if (inviteListener != null) {
                            this.inviteListener.onInviteClick(contact);
                        }
                    });
                }
            } else {
                // Any other view tagged with a Contact opens InfoActivity for that contact.
                InfoActivity.start(context, Person.fromEntry(contact), "contacts_list", "ChooseUserFragment");
            }
        }
    }

    /**
     * Reports the tapped row's person to contactClickListener. Taps are dropped while no listener
     * is set.
     */
    protected View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object o = view.getTag();
            if (o instanceof ContactViewHolder && contactClickListener != null) {
                contactClickListener.onContactClick(view, ((ContactViewHolder) o).person);
            }
        }
    };

    /**
     * Each of the three listener fields stays null until assigned, and every use checks for null
     * first.
     */
    OnContactClickListener contactClickListener;

    OnContactSelectListener selectListener;

    ContactAdapter.OnInviteClickListener inviteListener;

    @Override
    public int getItemCount() {
        int friendSize = friends.size();
        int recentSize = recents.size();
        int itemSize;
        if (friendSize == 0 && recentSize == 0) {
            if (!hasHeaderSection) {
                // All three choices give 1, because the single row is add-friends, load-contacts
                // or loading.
                itemSize = showLoadContacts ? 1 : (showLoadingItem ? 1 : 1);
            } else if (showLoadContacts) {
                itemSize = selectable && headerInfo != null && headerInfo.resolved ? 2 : 1;
            } else if (showLoadingItem) {
                itemSize = selectable && headerInfo != null && headerInfo.resolved ? 2 : 1;
            } else {
                 itemSize = 1;
            }
        } else {
            // Example: 3 recents, 2 friends and loading set give 3 + 2 + 1 + 1 + 1 = 8 rows.
            itemSize = friendSize + recentSize + (friendSize > 0 ? 1 : 0)
                    + (recentSize > 0 ? 1 : 0) + (loading ? 1 : 0) + (showLoadContacts ? 1 : 0) + (showLoadingItem ? 1 : 0);
        }
        return itemSize;
    }

    protected final int  getFriendsCount() {
        // Rows the friends block takes, header included, or 0 when there are no friends.
        return friends.size() + (friends.size() > 0 ? 1 : 0);
    }

    protected final int getRecentsCount() {
        // Rows the recents block takes, header included. bindItemHolder subtracts this to find a
        // friend's index.
        return recents.size() + (recents.size() > 0 ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {
        int friendSize = friends.size();
        int recentSize = recents.size();
        if ((friendSize == 0 && recentSize == 0)) {
            if (!hasHeaderSection) {
                int viewType = 16;
                if (showLoadContacts) {
                    viewType = 8;
                } else if (showLoadingItem) {
                    viewType = 15;
                }
                return viewType;
            } else if (showLoadContacts) {
                int viewType = 7;
                // Position 0 is the pending contact only when it is selectable and resolved.
                // Otherwise the sole or following row is load-contacts.
                if (selectable && headerInfo != null && headerInfo.resolved) {
                    if (position != 0) {
                        viewType = 8;
                    }
                } else {
                    viewType = 8;
                }
                return viewType;
            } else if (showLoadingItem) {
                int viewType = 7;
                // Same rule as the load-contacts case, with the loading row in place of
                // load-contacts.
                if (selectable && headerInfo != null && headerInfo.resolved) {
                    if (position != 0) {
                        viewType = 15;
                    }
                } else {
                    viewType = 15;
                }
                return viewType;
            } else {
                 // A no-results row (type 0) unless a selectable, resolved pending contact can be
                 // shown.
                 int viewType = selectable && headerInfo != null && headerInfo.resolved ? 7 : 0;
                return viewType;
            }
        }

        int index = position;
        if (recentSize > 0) {
            if (index <= 0) {
                return 9;
            }
            // The pre-decrement steps past the header. Example: with 3 recents, positions 1 to 3
            // give index 0 to 2 and are recent rows, while position 4 leaves index 0 for the
            // friends header.
            if (--index < recentSize) {
                return 1;
            } else {
                index -= recentSize;
            }
        }
        if (friendSize > 0) {
            if (index <= 0) {
                return 10;
            }
            if (--index < friendSize) {
                return 2;
            } else {
                index -= friendSize;
            }
        }
        if (showLoadContacts) {
            if (index <= 0) {
                return 8;
            } else {
                index--;
            }
        }
        if (showLoadingItem) {
            if (index <= 0) {
                return 15;
            } else {
                index--;
            }
        }
        // With loading set, the extra row getItemCount adds lands here. Example: 3 recents, 2
        // friends and loading, and position 7 reaches index 0 and gets type 14.
        if (index == 0) {
            return 14;
        }
        throw new IllegalArgumentException("invalid position");
    }


    /**
     * Called when a contact row's avatar is tapped, with the avatar view and the row's person.
     */
    public interface OnContactClickListener {
        public void onContactClick(View view, Person person);
    }

    /**
     * Called on each row tap that passes the excluded check, with the row's checkbox, its person
     * and its layout position.
     */
    public interface OnContactSelectListener {
        public void onContactSelect(View view, Person person, int position);
    }

    /**
     * Called for invite taps on Contact-tagged buttons, either directly or from the share sheet
     * callback.
     */
    public interface OnInviteClickListener {
        void onInviteClick(Contact contact);
    }
}
