/*
 * Shows the call log as a Realm-backed list, and in two-pane layouts a right pane with details of
 * the selected entry. Data changes reach onChanged, which toggles the empty state and schedules
 * updateRightFragment through the handler. That method resolves the selection by user id and
 * creates or reloads the detail fragment, and defers itself while the fragment is stopped. Row
 * clicks mark the entry's calls read, then select the row, show a prompt or start a call, and long
 * clicks offer deletion. Calls started here remember their contact and source so that a permission
 * grant can retry them.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.TypefaceCache;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallConversation;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.message.CallLogManager2;
import com.zenrimex.cyvabex.message.ConversationManager2;
import com.zenrimex.cyvabex.notify.MissedCallNotifier;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenteredImageSpan;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.ThemeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click and long-click listener for every row and avatar, telling them apart by view
 * id, and as the adapter's change listener.
 */
public class CallsFragment extends BaseTabFragment implements View.OnClickListener, View.OnLongClickListener, RealmRecyclerAdapter.ChangeListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Absent in single-pane layouts, so it stays null and twoPane is false.
     */
    @BindView(R.id.right_fragment)
    View mRightFragmentContainer;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private CallLogAdapter adapter;

    private boolean twoPane;
    private InfoFragment infoFragment;

    /**
     * Elapsed-realtime timestamp of the last resume, which onPause uses to skip marking calls read
     * on a pause within 100 ms.
     */
    private long resumeTime;
    /**
     * User id of the selected row in two-pane mode; empty means the first row is selected.
     */
    private String selectedUid = "";
    /**
     * Starts at -1 so that the first updateRightFragment call always sees a change and loads the
     * pane.
     */
    private int selectedPosition = -1;
    private boolean stopped;
    /**
     * Set when updateRightFragment runs while the fragment is stopped, so that onStart can replay
     * the update.
     */
    private boolean pendingRefresh;
    /**
     * Delivers STATUS_QUERY_DATA to updateRightFragment and also runs the delayed mark-read task
     * from onClick.
     */
    private CallsHandler handler = new CallsHandler(this);

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_call_logs;
    }

    @Override
    public final RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter = new CallLogAdapter(realm));
        adapter.setChangeListener(this);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations means a row that is rebound after an update is not
        // cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);

        // Must be set before refreshThemeDots, which only adjusts widths in two-pane mode.
        twoPane = mRightFragmentContainer != null;

        refreshThemeDots();
        setupToolbarMenu(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        // Replays an update that was requested while the fragment was stopped.
        if (pendingRefresh) {
            updateRightFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onDestroyView() {
        // Detached before the views are released, so that no later data change reaches onChanged,
        // which touches tvEmpty and the right pane container.
        adapter.setChangeListener(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Rows and avatars carry their conversation as a tag, set in onBindViewHolder; a missing
        // tag or a deleted (invalid) Realm object ends the click.
        final CallConversation conversation = view.getTag() instanceof CallConversation ? (CallConversation) view.getTag() : null;
        if (conversation == null || !conversation.isValid()) {
            return;
        }
        boolean video = conversation.isVideo();
        String source = "call_log_item";
        if (id == R.id.rlCallLog) {
            // The uid and user id are read when the task runs 300 ms later, not at click time.
            handler.postDelayed(() -> {
                String uid = conversation.getUid();
                String userId = conversation.getUserId();
                CallLogManager2.getInstance().markCallsRead(uid, userId);
            }, 300);

            // Select item in two pane layout
            if (twoPane && !ActionBarUtils.isPortrait(getActivity())) {
                // In landscape two-pane mode a click only selects the row for the detail pane and
                // never starts a call.
                selectedUid = conversation.getUserId();
                updateRightFragment();
                return;
            }

            // In the kids channel a call to anyone who is not a friend is replaced by a confirm
            // screen asking the user to add them first, with different text for video and voice.
            if (JApplication.isKidsChannel() && (conversation.getRelation() == null || !conversation.getRelation().isFriend())) {
                String title;
                if (video) {
                    title = getString(R.string.title_add_friend_for_video_call, ConversationManager2.getConversationId(conversation));
                } else {
                    title = getString(R.string.title_add_friend_for_voice_call, ConversationManager2.getConversationId(conversation));
                }
                BasicConfirmActivity.startFromFragmentWithCancel(this, title, getString(R.string.OK), false, -1);
            } else if (conversation.getCallType() == 100) {
                CallDelegate.placeCall(getActivity(), Person.fromCallConversation(conversation));
            } else {
                startCall(Person.fromCallConversation(conversation), video, source);
            }
        } else if (id == R.id.call_log_item_avatar) {
            // An avatar click opens the contact's info screen instead of calling.
            InfoActivity.start((Context) getActivity(), Person.fromCallConversation(conversation), "call_log", "CallsFragment");
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setItems(new String[]{getResources().getString(R.string.Delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Object tag = view.getTag();
                // Checked again when the item is picked, because the row may have been deleted
                // while the dialog was open.
                if (tag instanceof CallConversation && ((CallConversation) tag).isValid()) {
                    deleteCallLog((CallConversation) tag);
                }
            }
        });
        dialog.create().show();
        // Returning true consumes the long press, so the row's click listener does not fire as
        // well.
        return true;
    }

    /**
     * The missed-call notification goes at once, then the Realm row is deleted in a task by uid. Only the
     * key is handed over, because Realm objects are tied to the thread that loaded them.
     */
    private void deleteCallLog(CallConversation conversation) {
        MissedCallNotifier.cancelMissedCall(conversation.getUid());
        TaskRunner.run(new RealmTask(getContext(), conversation.getUid()) {
            @Override
            protected void execute(Object key) {
                String conversationId = (String) key;
                CallConversation conversation = realm.where(CallConversation.class)
                        .equalTo("uid", conversationId)
                        .findFirst();
                if (conversation != null) {
                    realm.beginTransaction();
                    try {
                        conversation.deleteFromRealm();
                        realm.commitTransaction();
                    } catch (Throwable t) {
                        // On failure an open transaction is cancelled so that the task's realm is
                        // not left mid-transaction; the error itself goes no further.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        // Marks everything read only when the tab is visible and was resumed more than 100 ms ago;
        // for example, a resume at 5000 ms and a pause at 5080 ms skip it.
        if (getUserVisibleHint() && SystemClock.elapsedRealtime() > resumeTime + 100) {
            CallLogManager2.getInstance().markAllRead();
        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshThemeDots();
    }

    /**
     * In two-pane mode the list fills the width in portrait and takes the fixed left-pane width in
     * landscape; called after twoPane is known and again on every configuration change.
     */
    private void refreshThemeDots() {
        // Layout params depend on configuration
        if (twoPane && mRecyclerView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
            if (ActionBarUtils.isPortrait(getActivity())) {
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = getResources().getDimensionPixelSize(R.dimen.left_fragment_width);
            }
            mRecyclerView.setLayoutParams(lp);
        }

    }

    @Override
    public final void onChanged() {
        int count = adapter.getDataCount();

        // Update empty view
        if (count > 0) {
            tvEmpty.setVisibility(View.GONE);
            // Removing the message before sending debounces bursts: changes less than 200 ms apart
            // give one updateRightFragment call, 200 ms after the last change.
            handler.removeMessages(STATUS_QUERY_DATA);
            handler.sendMessageDelayed(Message.obtain(handler, STATUS_QUERY_DATA), 200);
        } else {
            // The empty text is built only while the view has no text yet; each "##" in the format
            // string becomes a tinted call-icon span over those two characters.
            if (TextUtils.isEmpty(tvEmpty.getText())) {
                String emptyText = getString(R.string.No_records_description_format);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(emptyText);
                Pattern p = Pattern.compile("##");
                Matcher m = p.matcher(emptyText);
                while (m.find()) {
                    Drawable drawable = DrawableTint.tintDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_start_new_call), Color.parseColor("#262626"));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spannableStringBuilder.setSpan(new CenteredImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvEmpty.setText(spannableStringBuilder);
            }
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
                    ThemeManager.createLayeredDrawable(R.drawable.ic_calllog_empty_white, R.drawable.ic_calllog_empty_mask),
                    null, null);
            handler.removeMessages(STATUS_QUERY_DATA);
            // With no data the update runs without delay, so the pane is hidden at once.
            handler.sendMessage(Message.obtain(handler, STATUS_QUERY_DATA));
        }
        if (mRightFragmentContainer != null) {
            // The right pane is shown only while the list has entries.
            mRightFragmentContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void updateRightFragment() {
        if (!twoPane) {
            return;
        }

        // In case pending update after stop
        if (stopped) {
            // onStart calls this again when pendingRefresh is set.
            pendingRefresh = true;
            return;
        }

        // Find selected item by uid or first item
        int index = 0;
        // Falls back to index 0 when the selected user is no longer listed; for example, with
        // selection b and rows [a, b, c] the index is 1, and after b is deleted it becomes 0,
        // selecting a.
        if (!TextUtils.isEmpty(selectedUid)) {
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (TextUtils.equals(NullChecks.requireNonNull(adapter.getItem(i)).getUserId(), selectedUid)) {
                    index = i;
                    break;
                }
            }
        }
        // An empty list leaves index 0 with no item behind it, so uid becomes empty.
        String uid = index < adapter.getDataCount() ? NullChecks.requireNonNull(adapter.getItem(index)).getUserId() : "";
        // Nothing is reloaded when both the user id and the position are unchanged.
        if (!TextUtils.equals(selectedUid, uid) || selectedPosition != index) {
            selectedUid = uid;
            selectedPosition = index;
            if (selectedPosition < adapter.getDataCount()) {
                Person person = Person.fromCallConversation(adapter.getItem(selectedPosition));
                Bundle bundle = InfoFragment.createArguments(person);
                // The detail fragment is added once and afterwards reused by loading new arguments
                // into it.
                if (infoFragment == null) {
                    infoFragment = InfoFragment.newInstance(bundle);
                    getChildFragmentManager().beginTransaction().add(R.id.right_fragment, infoFragment).commitAllowingStateLoss();
                } else {
                    infoFragment.loadArguments(bundle);
                }
                setRightFragmentVisible(true);
            } else {
                // With an empty list the pane is hidden but the fragment is kept for later reuse.
                setRightFragmentVisible(false);
            }
            pendingRefresh = false;
        } else {
            pendingRefresh = false;
        }
    }

    /**
     * Callers pass true only after updateRightFragment has created infoFragment; show or hide is
     * skipped if the fragment is already in that state, and the transaction is committed either
     * way.
     */
    private void setRightFragmentVisible(boolean visible) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (visible) {
            if (infoFragment.isHidden()) {
                fragmentTransaction.show(infoFragment);
            }
        } else {
            if (infoFragment != null && !infoFragment.isHidden()) {
                fragmentTransaction.hide(infoFragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Contact and source of the last startCall, reused when a permission result in
     * onRequestPermissionsResult allows a retry.
     */
    private Person pendingContact;
    private String pendingSource;

    private void startCall(Person contact, boolean video, String source) {
        pendingContact = contact;
        pendingSource = source;
        CallDelegate.startCall(this, contact, video, source);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request 1000 retries a voice call after the microphone permission result.
            case 1000: {
                if (PermissionHelper.isGranted(grantResults)) {
                    startCall(pendingContact, false, pendingSource);
                } else {
                    PermissionHelper.showMicrophoneRationale(getActivity());
                }
                break;
            }
            case 1001: {
                // An empty result means the request was interrupted, so nothing is retried or
                // explained.
                if (grantResults.length == 0) {
                    break;
                }
                // Both permissions default to granted, so one that is missing from the result
                // counts as granted; for example, a result holding only a granted CAMERA still
                // starts the video call.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                boolean cameraAccepted = perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean recordAudioAccepted = perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted && recordAudioAccepted) {
                    startCall(pendingContact, true, pendingSource);
                } else {
                    PermissionHelper.showVideoCallRationale(getActivity(), cameraAccepted, recordAudioAccepted);
                }
                break;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Row views are bound by ButterKnife, and the fragment listens to both row and avatar clicks,
     * which onClick tells apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.call_log_item_name)
        TextView mTextViewName;
        @BindView(R.id.call_log_item_time)
        TextView mTextViewDuration;
        @BindView(R.id.call_log_item_date)
        TextView mTextViewDate;
        @BindView(R.id.call_log_item_type)
        ImageView mImageViewType;
        @BindView(R.id.call_log_item_avatar)
        AvatarView mImageViewAvatar;
        @BindView(R.id.call_log_unread_count)
        TextView mTextViewUnread;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mTextViewUnread.setTypeface(TypefaceCache.getTypeface(TypefaceCache.TypefaceType.TYPEFACE_ROBOTO_BOLD));
            mImageViewAvatar.setOnClickListener(CallsFragment.this);
            itemView.setOnClickListener(CallsFragment.this);
            itemView.setOnLongClickListener(CallsFragment.this);
            itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        }
    }

    /**
     * Message code that asks the handler to refresh the right pane.
     */
    private static final int STATUS_QUERY_DATA = 1001;

    /**
     * Dispatches messages to the fragment it was built with; message types other than
     * STATUS_QUERY_DATA are ignored.
     */
    private static final class CallsHandler extends WeakHandler {

        public CallsHandler(CallsFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg, Object reference) {
            CallsFragment r = (CallsFragment) reference;
            switch (msg.what) {
                case STATUS_QUERY_DATA:
                    r.updateRightFragment();
                    break;
            }
        }
    }

    /**
     * Lists the conversations from queryConversations, and its change notifications reach
     * onChanged through setChangeListener.
     */
    private final class CallLogAdapter extends RealmRecyclerAdapter<CallConversation, RecyclerView.ViewHolder> {

        CallLogAdapter(io.realm.Realm realm) {
            super(ConversationManager2.queryConversations(realm), true, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a spacer row with no data; every other type inflates a call-log row.
            switch (viewType) {
                case 1:
                    return new ClickViewHolder.SpaceViewHolder(parent);
                default:
                    return new ViewHolder(LayoutInflater.from(CallsFragment.this.getContext())
                            .inflate(R.layout.item_call_log, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderIn, int position) {
            int viewType = getItemViewType(position);
            // Only type 2 rows are bound, and their data index is one less than the adapter
            // position.
            if (viewType == 2) {
                ViewHolder holder = (CallsFragment.ViewHolder) holderIn;
                CallConversation conversation = NullChecks.requireNonNull(getItem(position - 1));
                CharSequence conversationId = ConversationManager2.getConversationId(conversation);
                // Group ids get a colored avatar with the group placeholder drawable.
                if (MtcGroup.Mtc_GroupIsValidGroupId(conversation.getUid())) {
                    holder.mImageViewAvatar.setAvatarWithColor(conversation.getAvatarUrl(), null, conversationId.toString(), -1, R.drawable.avatar_group);
                } else {
                    holder.mImageViewAvatar.setAvatar(conversation.getAvatarUrl(), null, conversationId.toString());
                }
                holder.mTextViewName.setText(conversationId);
                // Name colors are loaded once and cached
                if (CallLogFormatter.firstFlag == 0) {
                    // A zero in the first color field stands for colors not yet loaded.
                    Resources resources = JApplication.instance.getResources();
                    CallLogFormatter.firstFlag = resources.getColor(R.color.call_log_item_name_missed_text_color);
                    CallLogFormatter.secondFlag = resources.getColor(R.color.call_log_item_name_text_color);
                }
                // State 3 is a missed call
                holder.mTextViewName.setTextColor(conversation != null && conversation.getState() == 3
                        ? CallLogFormatter.firstFlag : CallLogFormatter.secondFlag);
                holder.mTextViewUnread.setText(String.valueOf(conversation.getUnreadCount()));
                // INVISIBLE keeps the badge's space reserved, so rows without unread calls lay out
                // the same way.
                holder.mTextViewUnread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                holder.mTextViewDate.setText(CallLogFormatter.formatCallTime(CallsFragment.this.getContext(), conversation.getTime(), false));
                int typeIcon;
                if (conversation == null) {
                    typeIcon = R.drawable.ic_voice_out;
                } else if (conversation.getCallType() == 100) {
                    typeIcon = R.drawable.ic_calls_out;
                } else if (conversation.isIncoming()) {
                    typeIcon = conversation.getCallType() == 1 ? R.drawable.ic_video_in : R.drawable.ic_voice_in;
                } else {
                    typeIcon = conversation.getCallType() == 1 ? R.drawable.ic_video_out : R.drawable.ic_voice_out;
                }
                holder.mImageViewType.setImageDrawable(ThemeManager.createColorDrawable(typeIcon, R.color.text_color_secondary));
                String timingText;
                if (conversation == null) {
                    timingText = "";
                } else if (conversation.getCallType() == 2) {
                    timingText = conversation.getDescription();
                } else if (conversation.getState() == 0) {
                    timingText = "";
                } else {
                    Resources resources = JApplication.instance.getResources();
                    int state = conversation.getState();
                    if (state == 3) {
                        timingText = resources.getString(R.string.Missed);
                    } else if (state == 2) {
                        // Failed call, text depends on the reason
                        switch (conversation.getFailReason()) {
                            // Reasons 1 and 2 both show Busy, and any reason outside 1 to 5 shows
                            // Canceled.
                            case 1:
                            case 2:
                                timingText = resources.getString(R.string.Busy);
                                break;
                            case 3:
                                timingText = resources.getString(R.string.No_answer);
                                break;
                            case 4:
                                // Reason 4 puts the app label into the not-installed message.
                                timingText = String.format(resources.getString(R.string.app_label_hasnot_been_installed),
                                        LoginManager.getAppLabel());
                                break;
                            case 5:
                                timingText = resources.getString(R.string.Offline);
                                break;
                            default:
                                timingText = resources.getString(R.string.Canceled);
                                break;
                        }
                    } else {
                        // State 4 is an ongoing call and state 200 shows nothing; any other state
                        // shows the length in whole seconds, so a start of 10000 ms and an end of
                        // 75000 ms give 65.
                        timingText = state == 4 ? resources.getString(R.string.Talking)
                                : state == 200 ? "" : CallLogFormatter.formatDuration((conversation.getEndTime() - conversation.getStartTime()) / 1000L);
                    }
                }
                holder.mTextViewDuration.setText(timingText);
                // Both tags feed onClick and onLongClick, which read the conversation back from
                // the clicked view.
                holder.mImageViewAvatar.setTag(conversation);
                holder.itemView.setTag(conversation);
            }
        }
    }
}
