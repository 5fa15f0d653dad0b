/*
 * Shows one person's profile and runs the actions offered on it: calls, messaging, group creation,
 * invites, adding or removing a friend, blocking, and home-screen shortcuts. loadArguments reads a
 * Person from the arguments and resolves the matching ServerFriend relation from Realm. It then
 * renders through updateViews and updateStatusView, and subscribes to a Realm query so that
 * onChange redraws when matching records change. When the person's uid is not a valid user id, a
 * uid is looked up in the background, and the stored relation, contact, call logs and
 * conversations are moved onto it. Clicks go through onFuncItemClicked and addFriendClicked, and
 * confirm, settings and verify screens report back through onActivityResult by request code.
 * resetState must run before each reload and when the view is destroyed, so that the Realm
 * listener is detached and per-person state is cleared.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.common.collect.util.CollectionUtils;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.data.FriendsChangedEvent;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.SuggestedContactStore;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.message.Conversation;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.tax.activity.CompanyListActivity;
import com.zenrimex.cyvabex.userstatus.UserStatusManager;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.ShortcutHelper;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * As a ShareSheet callback, a finished invite share calls onShared. As a Realm change listener, it
 * receives updates for serverFriendResults in onChange.
 */
public class InfoFragment extends BaseFragment implements ShareSheet.ShareCallback, OrderedRealmCollectionChangeListener {
    Person person;
    /**
     * Last rendered name, avatar and phone values. updateViews compares new values against them
     * and only touches a view when a value differs. The same fields also feed calls, intents and
     * relation creation.
     */
    String displayName;
    String phoneNumber;
    String secondaryPhoneNumber;
    String avatarUrl;
    /**
     * Presence queries are issued from updateStatusView, and their callbacks write through
     * applyStatus.
     */
    private UserStatusManager presenceLoader = new UserStatusManager();
    @BindView(R.id.iv_photo)
    AvatarView ivPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_add_friend)
    TextView tvAddFriend;
    /**
     * Function buttons get a ripple background in onViewCreated. updateViews sets each button's
     * visibility by its id, and every click lands in onFuncItemClicked.
     */
    @BindViews({R.id.tvShare, R.id.tvGroupNew, R.id.tvRelatedCompany, R.id.tvMessage, R.id.tvVideoCall, R.id.tvVoiceCall, R.id.tvRegularCall, R.id.tvOut, R.id.tvSettings})
    List<TextView> funcItems;
    @BindView(R.id.cardView_function)
    CardView cardViewFunction;

    /**
     * May be null. It is re-resolved in loadArguments and in onChange when records are inserted or
     * deleted. isFriend, isBlocked and most view choices read it.
     */
    private ServerFriend serverFriend;
    /**
     * Live query results for this person's relation. Its change listener is added in loadArguments
     * and removed in resetState.
     */
    private RealmResults<ServerFriend> serverFriendResults;
    /**
     * Read from the arguments and passed as the value of the IM analytics event in openIm.
     */
    private String addFriendScenario;
    /**
     * Name of the launching screen. It selects the analytics prefix in addFriend, and the value
     * "AddYourFriendsActivity" hides the add button and the whole function card.
     */
    private String parentViewName;
    /**
     * Set to "info_button" by callFromInfoButton, cleared by resetState, and handed to
     * CallDelegate.startCall.
     */
    private String source; // 通话来源
    /**
     * Chosen by whichever call button was pressed. launchCall reads it both on a direct click and
     * after a permission grant, so it must stay set across the permission round trip.
     */
    private boolean videoCall;

    /**
     * Adds the label last computed by applyStatus to the shared status fields.
     */
    private static final class StatusInfo extends com.zenrimex.cyvabex.userstatus.StatusInfo {
        public String statusText;
    }

    /**
     * Keyed by uid. An entry is created in updateStatusView before each query. A status reply is
     * only applied while its uid still has an entry, so clearing the map in resetState makes
     * pending replies do nothing.
     */
    HashMap<String, StatusInfo> statusByUid = new HashMap<>();

    /**
     * Copies the queried fields into the cached entry and picks a label by rcsStatus. Example:
     * rcsStatus 2 with lastOnlineTimestamp 1500 shows the online-time string built from the
     * formatted time. rcsStatus 2 with timestamp 0, or any value not listed, keeps the offline
     * label.
     */
    private void applyStatus(String uid, com.zenrimex.cyvabex.userstatus.StatusInfo statusInfo) {
        // A reply missing this uid, where map.get gives null, changes nothing.
        if (statusInfo == null) return;

        StatusInfo status = statusByUid.get(uid);
        // Drops the reply when resetState has cleared the entry or a different uid is showing.
        if (status == null) return;

        status.driveStatus = statusInfo.driveStatus;
        status.rcsStatus = statusInfo.rcsStatus;
        status.lastOnlineTimestamp = statusInfo.lastOnlineTimestamp;

        // Default label. It survives for case 2 with a timestamp of 1000 or less, and for every
        // rcsStatus without a case.
        String statusText = getString(R.string.Account_status_offline);
        switch (statusInfo.rcsStatus) {
            case -1:
                // onFailed sends -1, so a failed query leaves the label on the loading text.
                statusText = getString(R.string.loading);
                break;
            case 2:
                if (statusInfo.lastOnlineTimestamp > 1000) {
                    String time = CallLogFormatter.formatCallTime(getActivity(),
                            statusInfo.lastOnlineTimestamp, false);
                    statusText = getString(R.string.Account_status_online_time, time);
                }
                break;
            case 3:
                // isOnline() decides between the driving and online labels here.
                // callWithDrivingCheck tests the same flag on the cached entry before warning.
                if (statusInfo.isOnline()) {
                    statusText = getString(R.string.Driving);
                } else {
                    statusText = getString(R.string.Account_status_online);
                }
                break;
        }
        status.statusText = statusText;
        tvState.setText(statusText);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied once per view creation. The theme's accent ripple replaces each item's
        // background.
        for (View item : funcItems) {
            ViewCompat.setBackground(item, ThemeManager.accentRippleDrawable());
        }
        // On tablets the root view is cast to LinearLayout and its content centred, so the layout
        // root must stay a LinearLayout.
        if (getResources().getBoolean(R.bool.isPad)) {
            ((LinearLayout) view).setGravity(Gravity.CENTER);
        }
        // Runs after the views are bound, because loadArguments writes straight into the bound
        // views.
        loadArguments(getArguments());
    }

    @Override
    public void onDestroyView() {
        // Removes the Realm listener before the views are released, so onChange can no longer
        // reach them.
        resetState();
        super.onDestroyView();
    }

    public static InfoFragment newInstance(Bundle args) {
        InfoFragment fragment = new InfoFragment();
        // Stores a copy of the caller's bundle, so later puts into the caller's bundle do not
        // change this fragment's arguments.
        fragment.setArguments(new Bundle(args));
        return fragment;
    }

    /**
     * Holds only the person. loadArguments then reads "" for the scenario and parent-view keys, so
     * no analytics prefix is added and no AddYourFriends hiding applies.
     */
    public static Bundle createArguments(Person person) {
        Bundle b = new Bundle();
        b.putParcelable("person", person);
        return b;
    }

    /**
     * Can be called again on a live fragment to switch person. It is skipped when the fragment is
     * not added. args must contain a "person" parcel, or requireNonNull throws.
     */
    public void loadArguments(Bundle args) {
        if (!isAdded()) {
            return;
        }

        // Clears the previous person's listener and status entries before the new person's state
        // is built.
        resetState();

        addFriendScenario = args.getString("add_friend_scenario_type", "");
        parentViewName = args.getString("extra_parent_view_name", "");
        person = NullChecks.requireNonNull(
                (Person) args.getParcelable("person"));
        DebugLog.info("InfoFragment","Get Person data is " + person.toString());
        // The result may be null, and every later use of serverFriend checks for that.
        serverFriend = ServerFriendManager.getOrCreateRelation(
                realm, person.uid, person.uri, false, person.displayName, person.avatarSmall, person.phone, person.cyvaBexId, true);
        DebugLog.info("InfoFragment","Get ServerFriend data is " + (serverFriend != null ? serverFriend.toString() : "null"));
        updateViews();
        updateStatusView();

        // Matches records whose uid equals the person's, or whose phone contains the contact
        // address. When there is no address, the id part of person.uri is used instead. Example:
        // address "12345" also matches a stored phone "+4412345".
        RealmQuery<ServerFriend> q = realm.where(ServerFriend.class).equalTo("uid", person.uid);
        String phone = serverFriend != null && !TextUtils.isEmpty(serverFriend.getContactAddress()) ?
                serverFriend.getContactAddress() : UserIdHelper.getIdFromUri(person.uri);
        // With no usable phone the query stays uid-only.
        if (!TextUtils.isEmpty(phone)) {
            q.or()
                    .beginGroup()
                    .isNotNull("phone")
                    .isNotEmpty("phone")
                    .contains("phone", phone)
                    .endGroup();
        }
        // The results stay live, and the listener added next calls onChange for each change to
        // them.
        serverFriendResults = q.findAll();
        serverFriendResults.addChangeListener(this);

        MtcUserManager.queryMtcUser(person.uid, null, true);
        // A uid that is not a valid user id is wrapped as a "phone" URI and looked up. The
        // returned uid is handed to a RealmTask run by TaskRunner, which moves stored data onto
        // it.
        if (!UserIds.isValidUserId(person.uid)) {
            Person.lookupUid(MtcUser.Mtc_UserFormUriX("phone", person.uid), (uid) ->
                    TaskRunner.run(new RealmTask(uid) {
                        @Override
                        protected final void execute(Object arg) {
                            String uid = (String) arg;
                            // Everything below is one transaction, so the relation, contact, logs
                            // and conversations move together or not at all.
                            realm.beginTransaction();

                            try {
                                // Looks up the relation stored under the old id. If one exists it
                                // is copied, given the new uid, and the old record is deleted.
                                // Otherwise a relation is obtained for the new uid.
                                ServerFriend oldFriend = ServerFriendManager.getOrCreateRelation(
                                        realm, person.uid, person.uri, false, displayName, avatarUrl,
                                        phoneNumber, secondaryPhoneNumber, false);
                                ServerFriend sf = oldFriend != null ?
                                        oldFriend.copy() : ServerFriendManager.getOrCreateRelation(realm,
                                        uid, person.uri, false, displayName, avatarUrl, phoneNumber,
                                        secondaryPhoneNumber, true);
                                if (oldFriend != null) {
                                    sf.setUid(uid);
                                    oldFriend.deleteFromRealm();
                                }
                                // Writes the prepared copy back as a managed object. A null
                                // relation makes requireNonNull throw, which the catch below turns
                                // into a rollback.
                                ServerFriend managed = realm.copyToRealmOrUpdate(NullChecks.requireNonNull(sf));

                                // Finds a contact whose value is the old id but whose uid is not
                                // yet the new one. That contact is repointed to the new uid and
                                // linked to the migrated relation.
                                Contact contact = realm.where(Contact.class)
                                        .isNotEmpty("value")
                                        .equalTo("value", person.uid)
                                        .notEqualTo("uid", uid)
                                        .findFirst();
                                if (contact != null) {
                                    contact.setUid(uid);
                                    contact.setServerFriend(managed);
                                }

                                // Call logs and conversations stored under the contact address are
                                // rekeyed to the friend's uid, so history follows the
                                // migrated record.
                                for (CallLog callLog : realm.where(CallLog.class)
                                        .equalTo("uid", sf.getContactAddress())
                                        .findAll()) {
                                    callLog.setSenderUid(sf.getUid());
                                }

                                for (Conversation conv : realm.where(Conversation.class)
                                        .equalTo("uid", sf.getContactAddress())
                                        .findAll()) {
                                    conv.setUid(sf.getUid());
                                }

                                // Only when the migrated relation is a friend is the joined-friend
                                // message sent through MessageManager.
                                if (sf.isFriend()) {
                                    MessageManager.notifyJoinedFriend(InfoFragment.this.getContext(), realm, sf);
                                }

                                realm.commitTransaction();
                            } catch (Throwable e) {
                                // The exception is swallowed. The write is cancelled only while
                                // still open, so a Realm left mid-transaction is not reused in
                                // that state.
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            } finally {
                                // Runs whether the migration succeeded or threw, so person.uid
                                // always becomes the looked-up uid and later isCyvabexUser()
                                // checks see it.
                                person.uid = uid;
                            }
                        }
                    })
            );
        }
    }

    /**
     * Leaves the display caches as they are. Clearing statusByUid is what stops pending status
     * callbacks from writing to the view.
     */
    private void resetState() {
        if (serverFriendResults != null) {
            serverFriendResults.removeChangeListener(this);
        }
        serverFriend = null;
        statusByUid.clear();
        videoCall = false;
        addFriendScenario = null;
        parentViewName = null;
        source = null;
    }

    /**
     * A valid user gets a live presence query. A non-user who is already a relation-friend is
     * labelled Invited. Anyone else gets no label.
     */
    private void updateStatusView() {
        if (isCyvabexUser()) {
            tvState.setText(R.string.loading);
            tvState.setVisibility(View.VISIBLE);

            final String uid = person.uid;
            // The entry must exist before the query, because both callbacks pass through
            // applyStatus, which drops replies for uids without an entry. Calling this again
            // replaces the entry and its cached label.
            statusByUid.put(uid, new StatusInfo());
            presenceLoader.queryStatus(Collections.singletonList(uid),
                    new UserStatusManager.StatusQueryCallback() {
                        @Override
                        public void onLoaded(HashMap<String, com.zenrimex.cyvabex.userstatus.StatusInfo> map) {
                            // Replies that arrive after the fragment is detached are ignored,
                            // since getString and the views would not be usable.
                            if (!isAdded()) return;
                            if (!statusByUid.containsKey(uid)) return;
                            applyStatus(uid, map.get(uid));
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) return;
                            com.zenrimex.cyvabex.userstatus.StatusInfo statusInfo = new com.zenrimex.cyvabex.userstatus.StatusInfo();
                            // -1 makes applyStatus show the loading label instead of offline.
                            statusInfo.rcsStatus = -1;
                            applyStatus(uid, statusInfo);
                        }
                    });
        } else if (isFriend()) {
            tvState.setText(R.string.Invited);
            tvState.setVisibility(View.VISIBLE);
        } else {
            tvState.setVisibility(View.GONE);
        }
    }

    /**
     * Each section compares with its cached field and only touches views on a change. This keeps
     * repeated calls from onChange cheap.
     */
    private void updateViews() {
        // A non-empty display name from the relation wins over the name in the Person.
        String name = person.displayName;
        if (serverFriend != null && !TextUtils.isEmpty(serverFriend.getDisplayName())) {
            name = serverFriend.getDisplayName();
        }
        if (!TextUtils.equals(this.displayName, name )) {
            this.displayName = name;
            tvName.setText(displayName);
            // With no avatar URL the avatar is redrawn with the new name. The avatar section below
            // only redraws when the URL itself changes.
            if (TextUtils.isEmpty(avatarUrl)) {
                ivPhoto.setAvatar(avatarUrl, null, displayName);
            }
        }

        // The relation's thumbnail is preferred, with the Person's small avatar as the fallback.
        String avatar = serverFriend == null ? null : serverFriend.getThumbnailUrl();
        if (TextUtils.isEmpty(avatar)) {
            avatar = person.avatarSmall;
        }
        if (!TextUtils.equals(this.avatarUrl, avatar)) {
            this.avatarUrl = avatar;
            ivPhoto.setAvatar(avatarUrl, null, displayName);
        }

        // Only the relation's contact address counts as the main phone. An empty address is
        // normalised to null, so that "" and null compare equal.
        String phone = serverFriend == null || TextUtils.isEmpty(serverFriend.getContactAddress()) ?
                null : serverFriend.getContactAddress();
        if (!TextUtils.equals(this.phoneNumber, phone)) {
            this.phoneNumber = phone;
            if (!TextUtils.isEmpty(phoneNumber)) {
                tvPhoneNumber.setText(phoneNumber);
                tvPhoneNumber.setVisibility(View.VISIBLE);
            } else {
                tvPhoneNumber.setText("");
                tvPhoneNumber.setVisibility(View.GONE);
            }
        }

        // The relation's Cyvabex id is shown only while there is no main phone. Example: phone
        // null and id "abc" shows "abc"; a phone "123" keeps "123" on screen.
        String sphone = serverFriend == null || TextUtils.isEmpty(serverFriend.getCyvabexId()) ?
                null : serverFriend.getCyvabexId();
        if (!TextUtils.equals(this.secondaryPhoneNumber, sphone)) {
            this.secondaryPhoneNumber = sphone;
            if (TextUtils.isEmpty(phoneNumber)) {
                if (!TextUtils.isEmpty(secondaryPhoneNumber)) {
                    tvPhoneNumber.setText(secondaryPhoneNumber);
                    tvPhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    tvPhoneNumber.setText("");
                    tvPhoneNumber.setVisibility(View.GONE);
                }
            }
        }

        // The default right margin is 12dp. Only the friend variant below sets it to 0.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvAddFriend.getLayoutParams();
        lp.rightMargin = DensityUtil.dpToPx(12);
        // In the add-your-friends list the button is only hidden; layout and visibility are left alone
        boolean hiddenInAddYourFriends = false;
        // Branch order matters. Blocked wins over everything, then invite or remind for non-users,
        // then the friend variant, then Add. The blocked state also disables the button.
        if (isBlocked()) {
            tvAddFriend.setText(R.string.blocked);
            tvAddFriend.setTextSize(14);
            tvAddFriend.setTextColor(Color.parseColor("#ffaaaaaa"));
            tvAddFriend.setGravity(Gravity.CENTER);
            tvAddFriend.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
            tvAddFriend.setEnabled(false);
        } else if (!isCyvabexUser()) {
            // A non-user who already has a friend relation gets remind instead of Invite.
            // addFriendClicked opens the invite sheet for both.
            tvAddFriend.setText(isFriend() ? R.string.remind : R.string.Invite);
            tvAddFriend.setTextSize(14);
            tvAddFriend.setTextColor(ThemeManager.getPrimaryColor());
            tvAddFriend.setGravity(Gravity.CENTER);
            tvAddFriend.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
            tvAddFriend.setEnabled(true);
        } else if (isFriend()) {
            if ("AddYourFriendsActivity".equals(parentViewName)) {
                tvAddFriend.setVisibility(View.GONE);
                hiddenInAddYourFriends = true;
            } else {
                // Friends see the same escaped character that addFriendClicked sends as a message.
                tvAddFriend.setText("\uD83D\uDC4F");
                tvAddFriend.setTextSize(24);
                tvAddFriend.setGravity(Gravity.END);
                tvAddFriend.setBackgroundResource(0);
                tvAddFriend.setEnabled(true);
                lp.rightMargin = DensityUtil.dpToPx(0);
            }
        } else {
            tvAddFriend.setText(R.string.Add);
            tvAddFriend.setTextSize(14);
            tvAddFriend.setTextColor(ThemeManager.getPrimaryColor());
            tvAddFriend.setGravity(Gravity.CENTER);
            tvAddFriend.setBackgroundDrawable(ThemeManager.createAccentRaisedDrawable());
            tvAddFriend.setEnabled(true);
        }
        // Unless the AddYourFriends branch hid the button, the margin is applied and the button is
        // hidden only on the user's own profile.
        if (!hiddenInAddYourFriends) {
            tvAddFriend.setLayoutParams(lp);
            tvAddFriend.setVisibility(person.isMe() ? View.GONE : View.VISIBLE);
        }

        // From AddYourFriends the whole function card is hidden. On the user's own profile only
        // Share stays visible.
        if ("AddYourFriendsActivity".equals(parentViewName)) {
            cardViewFunction.setVisibility(View.GONE);
        } else if (person.isMe()) {
            for (View v : funcItems) {
                v.setVisibility(v.getId() == R.id.tvShare ? View.VISIBLE : View.GONE);
            }
        } else {
            // For other people, Out, Regular call and Share are always hidden. Settings needs a
            // user, friend or block relation. Group is hidden in the kids channel, and Related
            // company is hidden when the tax user type is "user_company".
            for (View v : funcItems) {
                int id = v.getId();
                if (id == R.id.tvOut) {
                    v.setVisibility(View.GONE);
                } else if (id == R.id.tvRegularCall) {
                    v.setVisibility(View.GONE);
                } else if (id == R.id.tvShare) {
                    v.setVisibility(View.GONE);
                } else if (id == R.id.tvSettings) {
                    v.setVisibility(isCyvabexUser() || isFriend() || isBlocked() ?
                            View.VISIBLE : View.GONE);
                } else if (id == R.id.tvGroupNew) {
                    v.setVisibility(JApplication.isKidsChannel() ? View.GONE : View.VISIBLE);
                } else if(id == R.id.tvRelatedCompany){
                    if(TextUtils.equals(JApplication.instance.getTaxHelper().getUserType(), "user_company"))
                    {
                        v.setVisibility(View.GONE);
                    }else {
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (PermissionHelper.isGranted(grantResults)) {
                    launchCall();
                } else {
                    PermissionHelper.showMicrophoneRationale(getActivity());
                }
                break;
            case 1001:
                // An empty result array is ignored, and nothing is launched or explained.
                if (grantResults.length == 0) {
                    break;
                }
                // Both permissions start as granted, so a permission that was not part of this
                // request does not block the call. Example: only CAMERA requested and denied gives
                // video false and audio true, which shows the video rationale.
                Map<String, Integer> map = new HashMap<>();
                map.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                map.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    // Relies on permissions and grantResults having the same length and order.
                    map.put(permissions[i], grantResults[i]);
                }
                boolean video = map.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean audio = map.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (video && audio) {
                    launchCall();
                } else {
                    PermissionHelper.showVideoCallRationale(getActivity(), video, audio);
                }
                break;
            // This is the code used by the regular-call click when CALL_PHONE is missing, so the
            // dial happens here.
            case 1002:
                if (PermissionHelper.isGranted(grantResults)) {
                    CallDelegate.dialPhoneNumber(phoneNumber);
                } else {
                    PermissionHelper.showCallPhoneRationale(getActivity());
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Uses the phone as the share text, or "" without one. Friends get the "personInfoRemind" tag.
     * Passing this as callback means a completed share reaches onShared.
     */
    private void showInviteDialog() {
        String text = this.phoneNumber == null ? "" : this.phoneNumber;
        ShareSheet.show(getActivity(),
                getString(R.string.Invite) + " " + displayName,
                new ShareInfo.Builder(2, "personInfo" + (isFriend() ? "Remind" : ""),
                        new InviteText.Builder(InviteText.getAddMeTitle(),
                                InviteText.getInviteUrl()).inviteText)
                        .setText(text).shareInfo,
                null, this);
    }

    @Override
    public final void onShared() {
        addFriend(true);
    }

    private void openUserNameEdit(boolean remindUser) {
        UserNameEditActivity.startFromFragment(this, displayName, remindUser);
    }

    /**
     * Maps the launching screen to an analytics prefix and logs the add. Unless this is a reminder
     * for an existing friend, it then resolves a relation record, fills in name, sort key and
     * relation type, and sends the add through MtcUserManager.
     */
    private void addFriend(boolean remindUser) {
        String type = "";
        if ("ContactsFragment".equals(parentViewName)) {
            type = "CyvaBexOutContactList";
        } else if ("MessageFragment".equals(parentViewName)) {
            type = "messageLogList";
        } else if ("MainActivity".equals(parentViewName)) {
            type = "main";
        } else if ("ChooseUserFragment".equals(parentViewName) ||
                "ChooseUserActivity".equals(parentViewName)) {
            type = "chooseUserList";
        } else if ("GroupMemberListActivity".equals(parentViewName)) {
            type = "groupMemberList";
        } else if ("GroupInfoFragment".equals(parentViewName)) {
            type = "groupInfo";
        } else if ("BlackListActivity".equals(parentViewName)) {
            type = "blockList";
        }else if ("CallsFragment".equals(parentViewName)) {
            type = "callLogList";
        } else if ("CallActivity".equals(parentViewName)) {
            type = "call";
        } else if ("MinCallActivity".equals(parentViewName)) {
            type = "minCall";
        } else if ("FindContactsActivity".equals(parentViewName)) {
            type = "contactList";
        } else if ("FindFacebookFriendsActivity".equals(parentViewName)) {
            type = "facebookList";
        } else if ("ScanQRActivity".equals(parentViewName)) {
            type = "QR";
        } else if ("SearchCyvaBexIdActivity".equals(parentViewName)) {
            type = "searchCyvaBexId";
        } else if ("InvokeCallActivity".equals(parentViewName)) {
            type = "invokeCall";
        } else if ("SuggestionsFragment".equals(parentViewName)) {
            type = "suggestedFriendsContacts";
        } else if ("MessageActivity".equals(parentViewName)) {
            type = "im";
        } else if ("NameCardMessage".equals(parentViewName)) {
            type = "nameCard";
        } else if ("FriendsFragment".equals(parentViewName)) {
            type = "friendList";
        } else if ("SearchPhoneActivity".equals(parentViewName)) {
            type = "searchPhone";
        } else if ("AddYourFriendsActivity".equals(parentViewName)) {
            type = "addYourFriendsList";
        } else if ("CyvaBexOutLogList".equals(parentViewName)) {
            type = "CyvaBexOutLogList";
        } else if ("meetingMemberList".equals(parentViewName)) {
            type = "meetingMemberList";
        } else if ("DialpadFragment".equals(parentViewName)) {
            type = "dialpad";
        }
        // Example: "CallsFragment" logs "callLogList.personInfo". An unknown screen logs plain
        // "personInfo", without the dot.
        if (!TextUtils.isEmpty(type)) {
            type = type + ".";
        }
        EventTracker.logAddFriend(getContext(), type + "personInfo", !remindUser);
        // A reminder for an existing friend only records the analytics event.
        if (remindUser && isFriend()) {
            return;
        }
        // A copy of the relation, or null when there is none, goes to resolveAsync. The callback
        // then receives the friend record to edit and send.
        ServerFriend sf = serverFriend == null ? null : serverFriend.copy();
        ServerFriend.resolveAsync(sf, person.uid, person.uri,  displayName, avatarUrl, phoneNumber, null,
                            (friend, isNew) -> {
                                friend.setName(displayName);
                                friend.setSortKey(ServerFriendStorage.toSortKey(displayName));
                                friend.setRelationType(13);

                                // The suggestion is marked read before the add and has its flag
                                // cleared when the add finishes.
                                SuggestedContactStore.markContactRead(friend.getUid());
                                MtcUserManager.addFriend(realm, friend, new MtcUserManager.FriendAddCallback() {
                                    @Override
                                    public void onStart2() {

                                    }

                                    @Override
                                    public void onFinish() {
                                        // FriendsChangedEvent is posted only when hosted in
                                        // InfoActivity.
                                        if (isInInfoActivity()) {
                                            EventBus.getDefault().post(new FriendsChangedEvent());
                                        }
                                        SuggestedContactStore.clearContactFlag(friend.getUid());
                                    }

                                    @Override
                                    public void onFailure(String failedInfo) {
                                        MtcFailedInfo failedInfo1 = InfoHelpers.fromJson(failedInfo, MtcFailedInfo.class);
                                        // For reason key 2007 the record is sent as an update
                                        // instead. Any other failure, or unparsable failure JSON,
                                        // is dropped.
                                        if (failedInfo1 != null && failedInfo1.getMtcBuddyReasonKey() == 2007) {
                                            MtcUserManager.updateFriend(friend, null);
                                        }
                                    }
                                });
                            });
    }

    /**
     * Blocking sets relation type 16 and unblocking sets 15. A new record or one with type 0 is
     * added, any other record is updated, and unblocking removes the relation. Each completed
     * request posts FriendsChangedEvent.
     */
    final void toggleBlock(boolean block) {
        ServerFriend sf = (serverFriend == null) ? null : serverFriend.copy();
        ServerFriend.resolveAsync(sf, person.uid, person.uri, displayName, avatarUrl, phoneNumber,  null,
                            (friend, isNew) -> {
                                int previousRelationType = friend.getRelationType();
                                friend.setRelationType(block ? 16 : 15);
                                if (block) {
                                    if (isNew || previousRelationType == 0) {
                                        MtcUserManager.addFriend(realm, friend, new MtcUserManager.FriendAddCallback() {
                                            @Override
                                            public void onStart2() {

                                            }

                                            @Override
                                            public void onFinish() {
                                                EventBus.getDefault().post(new FriendsChangedEvent());
                                            }

                                            @Override
                                            public void onFailure(String failedInfo) {
                                                MtcFailedInfo failedInfo1 = InfoHelpers.fromJson(failedInfo, MtcFailedInfo.class);
                                                if (failedInfo1 != null && failedInfo1.getMtcBuddyReasonKey() == 2007) {
                                                    MtcUserManager.updateFriend(friend, null);
                                                }
                                            }
                                        });
                                    } else {
                                        MtcUserManager.updateFriend(friend, new MtcUserManager.FriendUpdateCallback() {
                                            @Override
                                            public void onStart2() {

                                            }

                                            @Override
                                            public void onFinish() {
                                                EventBus.getDefault().post(new FriendsChangedEvent());
                                            }
                                        });
                                    }
                                } else {
                                    MtcUserManager.removeFriend(friend.copy(), new MtcUserManager.FriendRemoveCallback() {
                                        @Override
                                        public void onStart2() {

                                        }

                                        @Override
                                        public void onFinish() {
                                            EventBus.getDefault().post(new FriendsChangedEvent());
                                        }
                                    });
                                }
                            });
    }

    /**
     * When NotificationManagerHelper.currentUid already equals this person, it only finishes the
     * activity. Otherwise it opens MessageActivity with the relation's thumbnail, or the Person's
     * avatar when there is no relation, logs the source, and finishes only when hosted in
     * InfoActivity.
     */
    private void openIm() {
        String uid = person.uid;
        if (TextUtils.equals(NotificationManagerHelper.currentUid, uid)) {
            finishActivity();
        } else {
            MessageActivity.launch(getActivity(),
                    Person.createWithAvatar(person.uri, person.uid, displayName,
                            serverFriend == null ? person.avatarSmall : serverFriend.getThumbnailUrl()),
                    "InfoFragment");
            FragmentActivity context = getActivity();
            new EventBuilder().put("ImContactSource", addFriendScenario);
            Analytics.refresh();
            UmengAnalytics.onEvent(context, "ImStartFromContact", addFriendScenario);
            if (isInInfoActivity()) {
                finishActivity();
            }
        }
    }

    /**
     * The result carrying call_type 1 is set before finishActivity, so the caller receives it. The
     * call is placed afterwards through CallDelegate.
     */
    private void callViaCyvabexOut() {
        Analytics2.logEvent(getActivity(), "callphone", new String[]{"action", "justalkout"});
        Intent data = new Intent();
        data.putExtra("call_type", 1);
        setActivityResult(data);
        finishActivity();
        CallDelegate.placeCall(getActivity(), person);
    }

    /**
     * Reads the first cached status entry. When isOnline() is true, a confirm dialog runs before
     * the call, and Call anyway continues with the same call path.
     */
    private void callWithDrivingCheck() {
        Collection<StatusInfo> values = statusByUid.values();
        if (!values.isEmpty() && values.iterator().next().isOnline()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.Peer_is_driving_make_call_format, displayName))
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Call_anyway, (dialog, which) -> callFromInfoButton())
                    .show();
        } else {
            callFromInfoButton();
        }
    }

    /**
     * Tags the call as started from this screen before launching it.
     */
    final void callFromInfoButton() {
        this.source = "info_button";
        launchCall();
    }

    /**
     * Also re-entered from onRequestPermissionsResult, so videoCall and source must still hold the
     * values set by the click.
     */
    private void launchCall() {
        CallDelegate.startCall(this, person, videoCall, source, isInInfoActivity());
    }

    @OnClick
    void onFuncItemClicked(View v) {
        int id = v.getId();
        boolean doJob = false;
        if (!isCyvabexUser()) {
            if (id == R.id.tvVoiceCall) {
                doJob = true;
                BasicConfirmActivity.startFromFragment(this,
                        getString(R.string.title_invite_friend_for_voice_call, displayName),
                        getString(R.string.Invite),
                        4);
            } else if (id == R.id.tvVideoCall) {
                doJob = true;
                BasicConfirmActivity.startFromFragment(this,
                        getString(R.string.title_invite_friend_for_video_call, displayName),
                        getString(R.string.Invite),
                        4);
            } else if (id == R.id.tvMessage) {
                doJob = true;
                BasicConfirmActivity.startFromFragment(this,
                        getString(R.string.title_invite_friend_for_message, displayName),
                        getString(R.string.Invite),
                        4);
            } else if (id == R.id.tvGroupNew) {
                    doJob = true;
                    BasicConfirmActivity.startFromFragment(this,
                            getString(R.string.title_invite_friend_for_group_chat, displayName),
                            getString(R.string.Invite),
                            4);
            }
        } else if(JApplication.isKidsChannel()){
            if(!isFriend()) {
                if (id == R.id.tvVoiceCall) {
                    doJob = true;
                    BasicConfirmActivity.startFromFragmentWithCancel(this,
                            getString(R.string.title_add_friend_for_voice_call, displayName),
                            getString(R.string.OK),
                            false,
                            -1);
                } else if (id == R.id.tvVideoCall) {
                    doJob = true;
                    BasicConfirmActivity.startFromFragmentWithCancel(this,
                            getString(R.string.title_add_friend_for_video_call, displayName),
                            getString(R.string.OK),
                            false,
                            -1);
                } else if (id == R.id.tvMessage) {
                    doJob = true;
                    BasicConfirmActivity.startFromFragmentWithCancel(this,
                            getString(R.string.title_add_friend_for_message, displayName),
                            getString(R.string.OK),
                            false,
                            -1);
                }
            }
        }
        // Reached for a user who is not blocked by the tiers above, and for buttons the tiers do
        // not handle, such as Settings or Share.
        if (!doJob) {
            if (id == R.id.tvVoiceCall) {
                videoCall = false;
                callWithDrivingCheck();
            } else if (id == R.id.tvVideoCall) {
                videoCall = true;
                callWithDrivingCheck();
            } else if (id == R.id.tvMessage) {
                openIm();
            } else if (id == R.id.tvGroupNew) {
                ChooseUserActivity.startNewGroup(getActivity(), "",
                        true, CollectionUtils.asList(new String[]{person.uid}), "personInfo");
                if (isInInfoActivity()) {
                    finishActivity();
                }
            } else if (id == R.id.tvRegularCall) {
                Analytics2.logEvent(getActivity(), "callphone", new String[]{"action", "regularcall"});
                // Without CALL_PHONE the request goes out under 1002, and dialing continues in
                // onRequestPermissionsResult. Only the immediate path finishes the activity.
                boolean hasPermission = PermissionHelper.hasPermission(getContext(), Manifest.permission.CALL_PHONE);
                if (!hasPermission) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            1002);
                }
                if (hasPermission) {
                    CallDelegate.dialPhoneNumber(phoneNumber);
                    finishActivity();
                }
            } else if (id == R.id.tvOut) {
                // With no account user name, the phone is verified first under request 5, which
                // continues in callViaCyvabexOut.
                if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
                    VerifyPhoneActivity.start(this, "infoCyvabexOut", 5);
                } else {
                    callViaCyvabexOut();
                }
            } else if (id == R.id.tvShare) {
                ChooseUserActivity.startSuggestedContacts(getContext(),
                        Person.createWithAvatar(person.uri, person.uid, displayName, avatarUrl));
                if (isInInfoActivity()) {
                    finishActivity();
                }
            } else if (id == R.id.tvSettings) {
                // The current status label text is passed along with the relation flags. The
                // chosen action comes back through onActivityResult.
                InfoSettingsActivity.startForFragment(this,
                        displayName, phoneNumber, tvState.getText().toString(),
                        isFriend(), isFriend(), isBlocked(), isCyvabexUser());
            } else if (id == R.id.tvRelatedCompany) {
                // Opens the company list in related-company mode for this person's main phone,
                // which may be null.
                Intent intent = new Intent(getActivity(), CompanyListActivity.class);
                intent.putExtra("show_type", "type_related_company_list");
                intent.putExtra("phone_number", phoneNumber);
                startActivity(intent);
            }
        }
    }

    @OnClick
    void addFriendClicked() {
        if (!isCyvabexUser()) {
            showInviteDialog();
        } else if (isFriend()) {
            Analytics2.logEvent(getContext(), "clap", new String[]{"from", "personInfo"});
            MessageManager.sendTextMessage(person, "\uD83D\uDC4F");
            openIm();
        } else {
            if (TextUtils.equals(displayName, phoneNumber)) {
                openUserNameEdit(false);
            } else {
                addFriend(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                boolean editName = UserNameEditActivity.isEditExtra(data);
                String name = UserNameEditActivity.getNameExtra(data);
                if (editName) {
                    // The edit-name path needs an existing relation, because serverFriend is
                    // copied without a null check.
                    ServerFriend friend = serverFriend.copy();
                    friend.setName(name);
                    friend.setSortKey(ServerFriendStorage.toSortKey(name));
                    MtcUserManager.updateFriend(friend, null);
                } else {
                    addFriend(false);
                }
            } else if (requestCode == 2) {
                // The removal is confirmed, but only a relation that is still a valid Realm object
                // is removed.
                if (serverFriend != null && serverFriend.isValid()) {
                    MtcUserManager.removeFriend(serverFriend.copy(), new MtcUserManager.FriendRemoveCallback() {
                        @Override
                        public void onStart2() {

                        }

                        @Override
                        public void onFinish() {
                            EventBus.getDefault().post(new FriendsChangedEvent());
                        }
                    });
                }
            } else if (requestCode == 3) {
                toggleBlock(true);
            } else if (requestCode == 4) {
                showInviteDialog();
            } else if (requestCode == 5) {
                callViaCyvabexOut();
            } else if (InfoSettingsActivity.isEditNameAction(data)) {
                // The settings actions are posted to run 100 ms later on the card view's queue,
                // rather than inside the result callback.
                cardViewFunction.postDelayed(() -> openUserNameEdit(true), 100L);
            } else if (InfoSettingsActivity.isRemoveFriendAction(data)) {
                cardViewFunction.postDelayed(() -> BasicConfirmActivity.startFromFragment(this,
                        getString(R.string.title_remove_friend, displayName),
                        getString(R.string.Remove), 2), 100L);
            } else if (InfoSettingsActivity.isRemoveFromBlacklistAction(data) ||
                    InfoSettingsActivity.isAddToBlacklistAction(data)) {
                cardViewFunction.postDelayed(() -> {
                    // One toggle handles both block actions. A blocked person is unblocked at
                    // once, and anyone else first gets a confirm under request 3, which leads to
                    // toggleBlock(true).
                    if (isBlocked()) {
                        toggleBlock(false);
                    } else {
                        BasicConfirmActivity.startFromFragment(this,
                                getString(R.string.title_block, displayName),
                                getString(R.string.Add_to_blacklist), 3);
                    }
                }, 100L);
            } else if (InfoSettingsActivity.isCreateShortcutAction(data)) {
                cardViewFunction.postDelayed(() -> {
                    ShortcutHelper shortcutHelper = new ShortcutHelper(getContext());
                    Person shortcutPerson = Person.createWithAvatar(person.uri, person.uid, displayName, avatarUrl);
                    // Builds a shortcut for this person on a new cached thread pool, using the
                    // current name and avatar.
                    shortcutHelper.new ShortcutTask((byte) 0).executeOnExecutor(Executors.newCachedThreadPool(),
                            new Person[]{shortcutPerson});
                }, 100L);
            }
        }
    }

    private boolean isInInfoActivity() {
        return getActivity() != null && getActivity() instanceof InfoActivity;
    }

    private boolean isCyvabexUser() {
        // Depends on person.uid. After the background lookup replaces the uid, this can turn true
        // for the same person.
        return person != null && UserIds.isValidUserId(person.uid);
    }

    private boolean isFriend() {
        return serverFriend != null && serverFriend.isFriend();
    }

    final boolean isBlocked() {
        // Blocked status comes from the relation's isRequested flag. Without a relation the person
        // is never treated as blocked.
        return serverFriend != null && serverFriend.isRequested();
    }


    @Override
    public final void onChange(Object e, OrderedCollectionChangeSet changeSet) {
        if (changeSet != null && changeSet.getDeletionRanges().length + changeSet.getInsertionRanges().length > 0) {
            serverFriend = ServerFriendManager.getOrCreateRelation(
                    realm, person.uid, person.uri, false, displayName, avatarUrl, phoneNumber, secondaryPhoneNumber, true);
            updateViews();
            updateStatusView();
        }
        if (changeSet != null && changeSet.getChangeRanges().length > 0) {
            updateViews();
            if (!isCyvabexUser()) {
                updateStatusView();
            }
        }
    }

}
