/*
 * Shows the messages exchanged with one person or group as a RecyclerView list, backed by a Realm
 * query sorted oldest first. getItemViewType packs a message's type and direction into one view
 * type, and onCreateViewHolder turns that view type into a layout and a holder. onBindViewHolder
 * binds the row, then sets its date, avatar, name, delivered label and top margin by comparing it
 * with its neighbours. The realm and contact given to the constructor stay in fields and are used
 * on every bind to look up group senders.
 */
package com.zenrimex.cyvabex.im;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.im.viewholder.CallLogMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.GuideFixedHolder;
import com.zenrimex.cyvabex.im.viewholder.ImageMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.InfoMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.LinkHolder;
import com.zenrimex.cyvabex.im.viewholder.MessageHolder;
import com.zenrimex.cyvabex.im.viewholder.NameCardMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.TextMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.VideoMessageHolder;
import com.zenrimex.cyvabex.im.viewholder.VoiceMessageHolder;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.util.NullChecks;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public final class MessageAdapter extends RealmRecyclerAdapter {

    /**
     * Used while binding to look up a group sender's Person when no member record is found, so it
     * must be open whenever rows bind.
     */
    Realm realm;

    /**
     * Decides the group-only rules below; in a one-to-one chat every row's avatar and name come
     * from it.
     */
    Person contact;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder messageHolder = (MessageHolder) holder;
        // prev is null for the first row and next is null for the last; rows are in ascending
        // timestamp order from queryMessages.
        final CallLog prev = position == 0 ? null : (CallLog) getItem(position - 1);
        CallLog message = (CallLog) getItem(position);
        final CallLog next = position == getItemCount() - 1 ? null : (CallLog) getItem(position + 1);

        boolean showAsGuide = "0_1".equals(message.getExtra());
        // Gaps are in milliseconds and compared against 180000: a message 180001 ms after the
        // previous one gets a date header, and one exactly 180000 ms after does not.
        boolean needShowDate = prev == null || message.getTimestamp() - prev.getTimestamp() > 3 * 60 * 1000;
        // Only guide rows of message type 12 or 13 count as fixed; they never show an avatar and
        // do not keep its space.
        boolean fixedHolder = showAsGuide && (message.getType() == 12 || message.getType() == 13);
        // Besides the annotated cases, a next row of type 4 or 7 also ends the run, as does a next
        // row of type 12 or 13 when this row is a guide.
        boolean needShowAvatar = !fixedHolder && message.isIncoming() &&
                (next == null || next.getTimestamp() - message.getTimestamp() > 3 * 60 * 1000 //下一条超过三分钟，显示头像
                        || !TextUtils.equals(message.getSenderUid(), next.getSenderUid()) //下一条不是同一个人发的，显示头像
                        || !(contact.isGroup() || next.isIncoming())  //不是群消息，下一条也不是incoming消息，显示头像
                        || next.getType() == 4 || next.getType() == 7
                        || showAsGuide && (next.getType() == 12 || next.getType() == 13));

        // When prev is null, needShowDate is already true, so prev is never dereferenced for the
        // first row; the result only picks the top margin below.
        boolean needShowNickname = needShowDate || !TextUtils.equals(prev.getSenderUid(), message.getSenderUid())
                || message.getType() == 4 || message.getType() == 7;
        boolean canShowDelivered = false;
        if (message.getCode() == 104) {  //遍历找到最后一条已投递的消息
            // With code-104 rows at positions 3 and 7, the scan from the end stops at 7, so only
            // position 7 shows the label.
            for (int i = getItemCount() - 1; i >= 0; i--) {
                CallLog item = (CallLog) NullChecks.requireNonNull(getItem(i));
                if (item.getCode() != 104) {
                    continue;
                }
                canShowDelivered = item.getLogId() == message.getLogId();
                break;
            }
        }

        // Visibility is set after bind, so these calls decide the final state of the date, avatar
        // and delivered views.
        messageHolder.bind(message);

        messageHolder.tvDate.setVisibility(needShowDate ? View.VISIBLE : View.GONE);
        if (messageHolder.ivAvatar != null) {
            // INVISIBLE keeps the avatar's space for rows inside a run; fixed rows use GONE and
            // keep no space.
            messageHolder.ivAvatar.setVisibility(needShowAvatar ? View.VISIBLE : (fixedHolder ? View.GONE : View.INVISIBLE));
        }
        if (messageHolder.tvDelivered != null) {
            messageHolder.tvDelivered.setVisibility(canShowDelivered ? View.VISIBLE : View.GONE);
        }

        Person person = null;
        // In a group, the sender comes from the message's member record, using its server friend's
        // uid when there is one; otherwise it comes from Realm by sender uid and name. One-to-one
        // rows always use contact.
        if (contact.isGroup()) {
            ServerMember member = message.findGroupRecord();
            if (member != null) {
                person = Person.createWithAvatar(member.getServerFriend() != null ? member.getServerFriend().getUid() : null, member.getUid(), member.getDisplayName(), member.getAvatarUri());
            } else {
                person = Person.fromRealmWithName(realm, message.getSenderUid(), message.getName());
            }
        } else {
            person = contact;
        }
        messageHolder.setAvatar(person);
        messageHolder.setName(person.displayName);

        // The sender name shows only for incoming group rows that start a run, by the same
        // date-or-new-sender test as needShowNickname but without the type 4 and 7 cases.
        boolean showName = contact.isGroup()
                && message.isIncoming()
                && (needShowDate || !TextUtils.equals(prev.getSenderUid(), message.getSenderUid()));
        if (messageHolder.tvName != null) {
            messageHolder.tvName.setVisibility(showName ? View.VISIBLE : View.GONE);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) messageHolder.itemView.getLayoutParams();
        // A row that starts a run gets the larger cornerRadius gap above it and the rest get
        // smallCornerRadius; the item's layout params are cast to margin params.
        params.topMargin = needShowNickname ? MessageHolder.cornerRadius : MessageHolder.smallCornerRadius;
        messageHolder.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        MessageHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types come from getItemViewType as type*2 for incoming and type*2+1 for outgoing.
        // So 4 and 5 are message type 2, 12 and 13 are type 6, 24 and 25 are type 12, and
        // incoming-only 26 is type 13. Any view type not listed, such as outgoing type 13 (27),
        // throws.
        switch (viewType) {
            case 4:
                view = inflater.inflate(R.layout.row_item_message_text_in, parent, false);
                holder = new TextMessageHolder(view, viewType);
                break;
            case 5:
                view = inflater.inflate(R.layout.row_item_message_text_out, parent, false);
                holder = new TextMessageHolder(view, viewType);
                break;
            case 12:
                view = inflater.inflate(R.layout.row_item_message_image_in, parent, false);
                holder = new ImageMessageHolder(view, viewType);
                break;
            case 13:
                view = inflater.inflate(R.layout.row_item_message_image_out, parent, false);
                holder = new ImageMessageHolder(view, viewType);
                break;
            case 16:
                view = inflater.inflate(R.layout.row_item_message_video_in, parent, false);
                holder = new VideoMessageHolder(view, viewType);
                break;
            case 17:
                view = inflater.inflate(R.layout.row_item_message_video_out, parent, false);
                holder = new VideoMessageHolder(view, viewType);
                break;
            case 30:
                view = inflater.inflate(R.layout.row_item_message_voice_in, parent, false);
                holder = new VoiceMessageHolder(view, viewType);
                break;
            case 31:
                view = inflater.inflate(R.layout.row_item_message_voice_out, parent, false);
                holder = new VoiceMessageHolder(view, viewType);
                break;
            // 0, 2 and 200 are incoming message types 0, 1 and 100; the next case holds their odd,
            // outgoing partners.
            case 0:
            case 2:
            case 200:
                view = inflater.inflate(R.layout.row_item_message_call_in, parent, false);
                holder = new CallLogMessageHolder(view, viewType);
                break;
            case 1:
            case 3:
            case 201:
                view = inflater.inflate(R.layout.row_item_message_call_out, parent, false);
                holder = new CallLogMessageHolder(view, viewType);
                break;
            case 10:
                view = inflater.inflate(R.layout.row_item_message_name_card_in, parent, false);
                holder = new NameCardMessageHolder(view, viewType);
                break;
            case 11:
                view = inflater.inflate(R.layout.row_item_message_name_card_out, parent, false);
                holder = new NameCardMessageHolder(view, viewType);
                break;
            case 24:
                view = inflater.inflate(R.layout.row_item_message_link_in, parent, false);
                holder = new LinkHolder(view, viewType);
                break;
            case 25:
                view = inflater.inflate(R.layout.row_item_message_link_out, parent, false);
                holder = new LinkHolder(view, viewType);
                break;
            // Both directions of types 4 and 7, outgoing types 9 and 10, and incoming type 11
            // share the info layout.
            case 8:
            case 9:
            case 14:
            case 15:
            case 19:
            case 21:
            case 22:
                view = inflater.inflate(R.layout.row_item_message_info, parent, false);
                holder = new InfoMessageHolder(view, viewType);
                break;
            case 26:
                view = inflater.inflate(R.layout.row_item_message_guide, parent, false);
                holder = new GuideFixedHolder(view, viewType);
                break;
            default:
                throw new IllegalArgumentException("MessageHolderFactory.create invalid type : " + viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        CallLog item = (CallLog) NullChecks.requireNonNull(getItem(position));
        final int type = item.getType();
        int offset = item.isIncoming() ? 0 : 1;
        // Shifting left by one doubles the type and leaves bit 0 for direction: outgoing type 6
        // gives 12 | 1 = 13, while incoming type 6 gives 12.
        int viewType = type << 1; // even view types for incoming messages
        viewType |= offset; // odd view types for outgoing messages
        return viewType;
    }

    MessageAdapter(Realm realm, RecyclerView recyclerView, Person contact) {
        // The result set is built from the arguments in the super call, before realm and contact
        // are stored.
        super(queryMessages(realm, contact), recyclerView);
        this.realm = realm;
        this.contact = contact;
    }

    /**
     * Matches rows whose uid equals the person's uid, or whose uri is non-null and equals the
     * person's uri, so a null person.uri does not pull in rows without a uri. The ascending sort
     * makes position 0 the oldest row.
     */
    static RealmResults<CallLog> queryMessages(Realm realm, Person person) {
        return realm.where(CallLog.class)
                .equalTo("uid", person.uid)
                .or().beginGroup().isNotNull("uri")
                .equalTo("uri", person.uri)
                .endGroup()
                .findAllSorted("timestamp", Sort.ASCENDING);
    }
}
