/*
 * Shows the conversation list tab from a Realm query, with an optional right pane for details of
 * the selected conversation on layouts that include one. CallLogAdapter renders each conversation
 * row and reports data changes to onChanged. onChanged toggles the empty-state text and queues a
 * right-pane refresh through the weak handler. Row clicks either open MessageActivity or select
 * the conversation for the right pane, avatar clicks open group or contact info, and a long press
 * offers deletion through MessageFragment$1. Right-pane refreshes requested while the fragment is
 * stopped are held in pendingRefresh and replayed in onStart.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.TypefaceCache;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data.StringHolder;
import com.zenrimex.cyvabex.data2.RealmTaskRunner;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.group.meeting.GroupCallNotifications;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.widget.StatusView;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.conversation.boot.BootManagerFactory;
import com.zenrimex.cyvabex.notify.UnreadMessageNotifier;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.ui.group.GroupInfoFragment;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.zenrimex.cyvabex.util.NullChecks.requireNonNull;

public class MessageFragment extends BaseTabFragment implements View.OnClickListener, View.OnLongClickListener, RealmRecyclerAdapter.ChangeListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.right_fragment)
    View mRightFragmentContainer;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Created in onViewCreated from the fragment's realm; its data count drives both the empty
     * state and the right-pane selection.
     */
    private CallLogAdapter adapter;

    /**
     * True only when the layout contains the right pane container, which
     * MessageFragment_ViewBinding binds as optional.
     */
    private boolean hasRightPane;

    /**
     * The child fragment last placed in the right pane, kept so it can be removed when the
     * selection disappears.
     */
    private Fragment rightFragment;

    /**
     * Set when refreshRightFragment is called while stopped; onStart replays the refresh, and each
     * refresh that gets past the stopped check clears it again.
     */
    private boolean pendingRefresh;

    /**
     * True between onStop and onStart, while right-pane fragment transactions are postponed.
     */
    private boolean stopped;

    /**
     * Data index of the conversation shown in the right pane; -1 never matches a real index, so
     * the next refresh always rebuilds the pane.
     */
    private int selectedIndex = -1;

    /**
     * Uid of the conversation chosen for the right pane, group or not; refreshRightFragment
     * searches the list for it and falls back to the first conversation.
     */
    private String selectedGroupId;

    /**
     * Carries the delayed mark-read and right-pane refresh messages; handleMessage receives this
     * fragment back as its reference.
     */
    private MessageFragmentHandler handler = new MessageFragmentHandler(this);

    /**
     * The only message code handleMessage acts on.
     */
    private static final int MSG_REFRESH_RIGHT_FRAGMENT = 1001;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_message_logs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CallLogAdapter(realm);
        mRecyclerView.setAdapter(adapter);

        // Registering the listener makes every adapter data change call onChanged, which updates
        // the empty state and the right pane.
        adapter.setChangeListener(this);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, an updated row is redrawn in place instead of cross-fading
        // between its old and new content.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);

        // Must follow view binding, since the container field stays null when the layout has no
        // right pane.
        hasRightPane = mRightFragmentContainer != null;
        updateRightPaneWidth();
        setupToolbarMenu(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        stopped = false;

        // A refresh skipped while stopped runs now that child fragment transactions can go ahead.
        if (pendingRefresh) {
            refreshRightFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        stopped = true;
    }

    @Override
    public void onDestroyView() {
        // Detached before the views are destroyed, so a late data change cannot call onChanged
        // against views that are going away.
        adapter.setChangeListener(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerGroupDeleted(StringHolder event) {
        // 当删除你所在页面的当前选中的群之后，我们需要重新选中一个群。
        if (selectedGroupId != null && MtcGroup.Mtc_GroupIsValidGroupId(selectedGroupId)
                && TextUtils.equals(selectedGroupId, event.name)) {
            // Resetting the index forces refreshRightFragment past its no-change check; if the
            // deleted group is gone from the list, the search falls back to index 0, the first
            // conversation.
            selectedIndex = -1;
            refreshRightFragment();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tags are set in onBindViewHolder; a view without a Conversation tag, or with one whose
        // Realm object is no longer valid, is ignored.
        if (!(v.getTag() instanceof Conversation)) {
            return;
        }
        Conversation conversation = (Conversation) v.getTag();
        if (!conversation.isValid()) {
            return;
        }
        if (id == R.id.rlCallLog) {
            // Mark-read is posted through the handler to run 300 ms later rather than inline.
            handler.postDelayed(() -> MessageManager.markRead(conversation.getUid(), conversation.getUri()), 300);
            // Without a right pane, or when ActionBarUtils reports a tablet, the conversation
            // opens in MessageActivity instead of the pane.
            if (!hasRightPane || ActionBarUtils.isTablet(getActivity())) {
                MessageActivity.launch(getActivity(), Person.fromContact(conversation), "MessageFragment");
                return;
            }
            selectedGroupId = conversation.getUid();
            refreshRightFragment();
        } else if (id == R.id.call_log_item_avatar) {
            String uid = conversation.getUid();
            // Group uids open the group info screen and other uids open the contact info screen;
            // for the fixed uid "0_1" the click does nothing.
            if (MtcGroup.Mtc_GroupIsValidGroupId(uid)) {
                GroupInfoActivity.startGroupInfo(getContext(), uid);
            } else {
                if ("0_1".equals(uid)) {
                    return;
                }
                InfoActivity.start((Context) getActivity(), Person.fromContact(conversation), "call_log", "MessageFragment");
            }
        }
    }

    private static final class MessageFragmentHandler extends WeakHandler {

        public MessageFragmentHandler(MessageFragment ref) {
            super(ref);
        }

        @Override
        public final void handleMessage(Message message, Object ref) {
            MessageFragment fragment = (MessageFragment) ref;
            switch (message.what) {
                case MSG_REFRESH_RIGHT_FRAGMENT:
                    fragment.refreshRightFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row holder whose avatar and row both report to the fragment; onClick tells them apart by
     * view id, and the row also takes long clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.call_log_item_avatar)
        AvatarView mImageViewAvatar;

        @BindView(R.id.call_log_item_name)
        TextView mTextViewName;

        @BindView(R.id.call_log_unread_count)
        TextView mTextViewUnread;

        @BindView(R.id.call_log_item_time)
        TextView mTextViewDuration;

        @BindView(R.id.call_log_item_date)
        TextView mTextViewDate;

        @BindView(R.id.sv_state)
        StatusView mStatusView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mTextViewUnread.setTypeface(TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_ROBOTO_BOLD));
            mImageViewAvatar.setOnClickListener(MessageFragment.this);
            itemView.setOnClickListener(MessageFragment.this);
            itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
            itemView.setOnLongClickListener(MessageFragment.this);
        }
    }

    @Override
    public final RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public boolean onLongClick(final View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setItems(new String[]{getResources().getString(R.string.Delete)}, (dialogInterface, which) -> deleteConversation(v));
        dialog.create().show();
        return true;
    }

    void deleteConversation(View view) {
        Object tag = view.getTag();
        // The tag is checked again because the row may have been rebound, or the conversation
        // deleted, while the dialog was open.
        if (tag instanceof Conversation && ((Conversation) tag).isValid()) {
            Conversation conversation = (Conversation) tag;
            GroupCallNotifications.cancelNotification(conversation.getUid());
            UnreadMessageNotifier.cancelUnreadMessage(conversation.getUid());
            // Its notifications go first. The Realm deletion then runs as a separate task.
            RealmTaskRunner.run(new MessageFragment$1(this, getContext(), conversation.getUid()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pane width depends on ActionBarUtils.isTablet, so it is recomputed for the new
        // configuration.
        updateRightPaneWidth();
    }

    private void updateRightPaneWidth() {
        // Without a right pane the list keeps its layout width; the null check covers calls made
        // when no views are bound.
        if (!hasRightPane || mRecyclerView == null) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // Assumes the recycler view sits in a RelativeLayout; other layout params would fail this
        // cast.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) layoutParams;
        // On tablets the list takes the full width; otherwise it is narrowed to
        // left_fragment_width and the rest is left to the right pane.
        if (ActionBarUtils.isTablet(getActivity())) {
            llp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            llp.width = getResources().getDimensionPixelSize(R.dimen.left_fragment_width);
        }
        mRecyclerView.setLayoutParams(llp);
    }

    private void refreshRightFragment() {
        if (!hasRightPane) {
            return;
        }

        // Child fragment transactions are not run while stopped, so the request is remembered and
        // replayed in onStart.
        if (stopped) {
            pendingRefresh = true;
            return;
        }

        // Finds the data index of selectedGroupId and keeps index 0 when the id is empty or not
        // found. For example, with conversations [A, B, C] and B selected the index is 1; once the
        // list is [A, C], it falls back to 0 and shows A.
        int index = 0;
        if (!TextUtils.isEmpty(selectedGroupId)) {
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (TextUtils.equals(requireNonNull(adapter.getItem(i)).getUid(), selectedGroupId)) {
                    index = i;
                    break;
                }
            }
        }

        // For an empty list index 0 is out of range, so uid stays empty and the else branch below
        // removes the pane's fragment.
        String uid = "";
        if (index < adapter.getDataCount()) {
            uid = requireNonNull(adapter.getItem(index)).getUid();
        }
        // Same conversation at the same position as last time, so the current pane is kept.
        if (TextUtils.equals(selectedGroupId, uid) && selectedIndex == index) {
            pendingRefresh = false;
            return;
        }

        selectedGroupId = uid;
        selectedIndex = index;

        if (selectedIndex < adapter.getDataCount()) {
            Person person = Person.fromContact(adapter.getItem(selectedIndex));
            // A group uid with no group in the repository leaves the pane empty instead of opening
            // an info screen for it.
            if (MtcGroup.Mtc_GroupIsValidGroupId(person.uid)) {
                if (GroupRepository.findGroup(realm, person.uid) == null) {
                    // 群已经不存在了
                    if (rightFragment != null) {
                        // commitNowAllowingStateLoss runs synchronously and is allowed after the
                        // state has been saved, so the pane changes before this method returns.
                        getChildFragmentManager().beginTransaction().remove(rightFragment).commitNowAllowingStateLoss();
                    }
                    pendingRefresh = false;
                    return;
                }
                // Groups show GroupInfoFragment; all other conversations show InfoFragment built
                // from the Person's arguments.
                rightFragment = GroupInfoFragment.newInstance(person.uid, false);
            } else {
                Bundle args = InfoFragment.createArguments(person);
                rightFragment = InfoFragment.newInstance(args);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.right_fragment, rightFragment).commitNowAllowingStateLoss();
        } else {
            if (rightFragment != null) {
                getChildFragmentManager().beginTransaction().remove(rightFragment).commitNowAllowingStateLoss();
            }
        }
        pendingRefresh = false;
    }

    @Override
    public final void onChanged() {
        // Called by the adapter on each data change.
        int dataCount = adapter.getDataCount();
        if (dataCount <= 0) {
            // The empty text is built once and reused while tvEmpty still holds it.
            if (TextUtils.isEmpty(tvEmpty.getText())) {
                final String formatStr = getString(R.string.No_messages_description_format);
                final SpannableStringBuilder ssb = new SpannableStringBuilder(formatStr);
                // Each "##" in the format string is covered by an image span drawing the
                // add-message icon tinted #262626, so those two characters show as the icon.
                final Matcher matcher = Pattern.compile("##").matcher(formatStr);
                while (matcher.find()) {
                    Drawable drawable = android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_add_new_message);
                    int tintColor = Color.parseColor("#262626");
                    drawable = DrawableTint.tintDrawable(drawable, tintColor);
                    // The bounds give the span the drawable's intrinsic size to draw at.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    CenteredImageSpan newImageSpan = new CenteredImageSpan(drawable);
                    ssb.setSpan(newImageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvEmpty.setText(ssb);
            }
            tvEmpty.setVisibility(View.VISIBLE);
            final Drawable top = ThemeManager.createLayeredDrawable(R.drawable.ic_message_empty_white, R.drawable.ic_message_empty_mask);
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            // With no conversations the refresh is sent at once so the stale pane fragment is
            // removed; clearing queued messages first leaves only one refresh pending.
            handler.removeMessages(MSG_REFRESH_RIGHT_FRAGMENT);
            handler.sendMessage(Message.obtain(handler, MSG_REFRESH_RIGHT_FRAGMENT));
        } else {
            tvEmpty.setVisibility(View.GONE);
            // 如果此时当前页有右半页面，那么我们就需要重新选群
            handler.removeMessages(MSG_REFRESH_RIGHT_FRAGMENT);
            // The 200 ms delay merges bursts of data changes into one refresh, since each change
            // removes the previously queued message.
            handler.sendMessageDelayed(Message.obtain(handler, MSG_REFRESH_RIGHT_FRAGMENT), 200);
        }
        if (mRightFragmentContainer != null) {
            // The right pane is hidden whenever the list is empty.
            mRightFragmentContainer.setVisibility(dataCount <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Conversation rows backed by ConversationManager3.queryConversations on the given realm.
     */
    private final class CallLogAdapter extends RealmRecyclerAdapter<Conversation, RecyclerView.ViewHolder> {

        CallLogAdapter(Realm realm) {
            super(ConversationManager3.queryConversations(realm), true, null);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;
            switch (viewType) {
                // View type 1 is a spacer; every other type inflates a conversation row.
                case 1:
                    holder = new ClickViewHolder.SpaceViewHolder(parent);
                    break;
                default:
                    final View view = LayoutInflater.from(getContext()).inflate(R.layout.row_item_call_log_message, parent, false);
                    holder = new ViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only view type 2 holds a conversation, and its data sits at position - 1, so adapter
            // position 1 shows data index 0.
            if (getItemViewType(position) != 2) {
                return;
            }
            ViewHolder viewHolder = (ViewHolder) holder;
            final Conversation conversation = requireNonNull(getItem(position - 1));
            final CharSequence name = ConversationManager3.getDisplayName(conversation);
            // Groups get a coloured avatar with the group placeholder, the uid "0_1" gets a fixed
            // drawable resource, and every other uid gets an avatar from its server name.
            if (MtcGroup.Mtc_GroupIsValidGroupId(conversation.getUid())) {
                viewHolder.mImageViewAvatar.setAvatarWithColor(conversation.getServerName(), null, name.toString(), -1, R.drawable.avatar_group);
            } else if ("0_1".equals(conversation.getUid())) {
                viewHolder.mImageViewAvatar.setAvatarResource(R.drawable.cyvabex_team);
            } else {
                viewHolder.mImageViewAvatar.setAvatar(conversation.getServerName(), null, name.toString());
            }
            viewHolder.mTextViewName.setText(name);
            viewHolder.mTextViewName.setTextColor(getResources().getColor(R.color.call_log_item_name_text_color));

            // A conversation without a positive timestamp hides the preview line and the status
            // view.
            if (conversation.getTimestamp() <= 0) {
                viewHolder.mTextViewDuration.setVisibility(View.GONE);
                viewHolder.mStatusView.setVisibility(View.GONE);
            } else {
                viewHolder.mTextViewDuration.setVisibility(View.VISIBLE);
                viewHolder.mStatusView.setConversation(conversation);
            }
            viewHolder.mTextViewUnread.setText(String.valueOf(conversation.getUnreadCount()));
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            viewHolder.mTextViewUnread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.mTextViewDate.setText(CallLogFormatter.formatCallTime(getContext(), conversation.getTimestamp(), false));

            Context context = MessageFragment.this.getContext();
            String displayText;
            if (conversation == null) {
                displayText = "";
            } else {
                String senderPrefix = "";
                // Only group conversations with a known sender get the "name: " prefix.
                if (MtcGroup.Mtc_GroupIsValidGroupId(conversation.getUid()) && !TextUtils.isEmpty(conversation.getSenderName())) {
                    senderPrefix = conversation.getSenderName() + ": ";
                }
                // A draft takes priority over the last message, and only its first line is shown.
                // For "hi\nthere" the newline is at 2, substring(0, 3) gives "hi\n", and the
                // newline becomes "...", giving "hi...".
                if (!TextUtils.isEmpty(conversation.getDraft())) {
                    String draft;
                    int indexOf = conversation.getDraft().indexOf("\n");
                    if (indexOf >= 0) {
                        // 草稿只显示第一行
                        draft = conversation.getDraft().substring(0, indexOf + 1).replace("\n", "...");
                    } else {
                        draft = conversation.getDraft();
                    }
                    displayText = "[" + JApplication.instance.getString(R.string.Draft) + "] " + draft;
                } else if (conversation.getMessageType() == 2) {
                    displayText = senderPrefix + conversation.getContent();
                } else if (conversation.getMessageType() == 5) {
                    displayText = senderPrefix + MtcUserManager.formatDisplayName(conversation.getContent());
                } else if (conversation.getMessageType() == 6) {
                    displayText = senderPrefix + "[" + JApplication.instance.getString(R.string.image) + "]";
                } else if (conversation.getMessageType() == 8) {
                    displayText = senderPrefix + "[" + JApplication.instance.getString(R.string.video) + "]";
                } else if (conversation.getMessageType() == 15) {
                    displayText = senderPrefix + "[" + JApplication.instance.getString(R.string.voice) + "]";
                } else if (conversation.getMessageType() == 4) {
                    // Types 4 and 12 parse the JSON content into a bean, and type 13 looks up an
                    // entry by name, each taking its text from the result.
                    displayText = requireNonNull(InfoHelpers.fromJson(conversation.getContent(), MeetingInfo.class)).getText();
                } else if (conversation.getMessageType() == 7) {
                    displayText = conversation.isIncoming()
                            ? context.getString(R.string.friend_request_incoming, conversation.getName())
                            : context.getString(R.string.friend_request_outgoing, conversation.getName());
                } else if (conversation.getMessageType() == 9) {
                    displayText = context.getString(R.string.message_content_group_new, conversation.getContent());
                } else if (conversation.getMessageType() == 10) {
                    displayText = context.getString(R.string.message_content_friend_invite, conversation.getName());
                } else if (conversation.getMessageType() == 11) {
                    displayText = context.getString(R.string.message_content_friend_registered, conversation.getName());
                } else if (conversation.getMessageType() == 12) {
                    displayText = requireNonNull(InfoHelpers.fromJson(conversation.getContent(), ImSystemInfo.MtcImParametersKeyBean.class)).getTitle();
                } else if (conversation.getMessageType() == 13) {
                    displayText = requireNonNull(BootManagerFactory.findByName(context, conversation.getContent())).getSummary();
                } else {
                    String callText;
                    // Any other type is treated as a call. States 0 and 200 give no text, 3 gives
                    // missed, 2 gives a failure reason, 4 gives talking, and any other state gives
                    // the call length.
                    if (conversation.getCallState() == 0) {
                        callText = "";
                    } else {
                        Resources resources = JApplication.instance.getResources();
                        int callState = conversation.getCallState();
                        if (callState == 3) {
                            callText = resources.getString(R.string.Missed);
                        } else if (callState == 2) {
                            // Fail reasons 1 and 2 both read as busy, 4 names the app label as not
                            // installed, and unknown reasons read as canceled.
                            switch (conversation.getFailReason()) {
                                case 1:
                                case 2:
                                    callText = resources.getString(R.string.Busy);
                                    break;
                                case 3:
                                    callText = resources.getString(R.string.No_answer);
                                    break;
                                case 4:
                                    callText = String.format(resources.getString(R.string.app_label_hasnot_been_installed),
                                            LoginManager.getAppLabel());
                                    break;
                                case 5:
                                    callText = resources.getString(R.string.Offline);
                                    break;
                                default:
                                    callText = resources.getString(R.string.Canceled);
                                    break;
                            }
                        } else {
                            // The length is end minus start divided by 1000, so start 1000 and end
                            // 66000 pass 65 to formatDuration.
                            callText = callState == 4 ? resources.getString(R.string.Talking)
                                    : callState == 200 ? "" : CallLogFormatter.formatDuration((conversation.getEndTime() - conversation.getStartTime()) / 1000L);
                        }
                    }
                    displayText = senderPrefix + callText;
                }
            }
            viewHolder.mTextViewDuration.setText(displayText);

            // The tags carry the conversation to onClick, onLongClick and deleteConversation.
            viewHolder.mImageViewAvatar.setTag(conversation);
            viewHolder.itemView.setTag(conversation);
        }

    }

}
