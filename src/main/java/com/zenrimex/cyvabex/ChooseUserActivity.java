/*
 * Lets the user pick contacts from a ChooseUserFragment and then acts on the pick according to an
 * integer mode carried in the launching Intent. The static start helpers write the mode and its
 * extras. onCreate reads them back, turns a system ACTION_SEND share into share mode, picks a
 * fragment factory for the mode and places the fragment in the content area. The fragment reports
 * through onSelectionChanged, which either acts at once (open a chat, start a call, return a
 * result, share) or refreshes the title and the bottom panel. onClick then reads the fragment's
 * selectedMembers map to send contacts, create groups, add group members or start calls.
 * selectedUser, callId and callSource are set during selection and read later by startVoiceCall
 * and startVideoCall.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zenrimex.conf.jccomponent.multicall.MultiCallManager;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.GroupManager;
import com.zenrimex.cyvabex.cloud.GroupRelations2Notify;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageSendHelper;
import com.zenrimex.cyvabex.im.ResendMessageRunnable;
import com.zenrimex.cyvabex.im.SendMessageRunnable;
import com.zenrimex.cyvabex.im.ShareVideoRunnable;
import com.zenrimex.cyvabex.ui.group.GroupNewActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UriUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseUserActivity extends BaseActionBarActivity implements View.OnClickListener, ChooseUserFragment.Host {

    /**
     * Keys for the Intent extras that the start helpers write and onCreate reads back; MODE
     * decides which fragment and which selection handling the screen uses.
     */
    private static final String MODE = "mode";
    private static final String TITLE_RES_ID = "title_res_id";
    private static final String ID = "id";
    private static final String SHOW_GROUP = "extra_show_group";

    private static final String UIDS = "uids";
    private static final String IS_VIDEO = "is_video";

    /**
     * Values stored under MODE. An Intent without MODE reads as 0, which is MODE_SEND_INVITE.
     * onCreate finishes the activity at once for any value it doesn't map to a fragment.
     */
    private static final int MODE_SEND_INVITE = 0;
    private static final int MODE_COUNTRY_USER = 1;
    private static final int MODE_SEARCH_USER = 2;
    private static final int MODE_ADD_MEMBERS = 3;
    private static final int MODE_SUGGESTED_CONTACTS = 4;
    private static final int MODE_NAME_CARD = 5;
    private static final int MODE_SEND_INVITE_GROUP = 6;
    private static final int MODE_SHARE = 7;
    private static final int MODE_NEW_GROUP = 8;
    private static final int MODE_ADD_GROUP_MEMBERS = 9;
    private static final int MODE_NOTIFY_LOGOUT = 11;
    private static final int MODE_IM = 12;
    private static final int MODE_VIDEOCHAT = 13;

    /**
     * Display names keyed by uid, recorded only for uids that were already in selectedUids when
     * the screen opened. confirmRemoveMembers reads it to list, by name, the members the user
     * deselected.
     */
    private HashMap<String, String> memberNames = new HashMap<>();

    /**
     * IM mode: picking a single contact opens the chat with that contact and closes this screen.
     */
    public static void startIm(Context context) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_IM);
        context.startActivity(intent);
    }

    /**
     * labelRes is stored under ID and read back as targetId; when a contact is picked in this mode
     * it becomes callId for the call that follows.
     */
    public static void startSendInvite(Context context, int labelRes) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_SEND_INVITE);
        intent.putExtra(ID, labelRes);
        context.startActivity(intent);
    }

    /**
     * Country-user mode. Picking 1–3 contacts shows the voice/video/message row; 4 or more shows
     * the single call button, and a group is then created.
     */
    public static void startCountryUser(Context context) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_COUNTRY_USER);
        context.startActivity(intent);
    }

    /**
     * Search mode: picking a contact opens that person's info screen.
     */
    public static void startSearchUser(Context context) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_SEARCH_USER);
        context.startActivity(intent);
    }

    /**
     * Returns the chosen people to the caller under "picked_persons" with RESULT_OK when the send
     * button is pressed. The title comes from labelRes, and groups are shown in the list.
     */
    public static void startSendInviteGroupForResult(Activity activity, int reqCode, int labelRes) {
        Intent intent = new Intent(activity, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_SEND_INVITE_GROUP);
        intent.putExtra(TITLE_RES_ID, labelRes);
        intent.putExtra(SHOW_GROUP, true);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * fromPerson is read back as fromUser; on confirm, a contact message about fromUser goes to
     * each selected person.
     */
    public static void startSuggestedContacts(Context context, Person fromPerson) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_SUGGESTED_CONTACTS);
        intent.putExtra("from", fromPerson);
        intent.putExtra(SHOW_GROUP, true);
        context.startActivity(intent);
    }

    /**
     * toPerson is read back as toUser; picking a contact opens ShareNameCardActivity with the
     * picked contact and toUser.
     */
    public static void startNameCard(Context context, Person toPerson) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_NAME_CARD);
        intent.putExtra("to", toPerson);
        context.startActivity(intent);
    }

    /**
     * The List is cast to ArrayList, so callers must pass an ArrayList or the cast throws
     * ClassCastException. These uids are the members already in the call. The result always comes
     * back under request code 6.
     */
    public static void startAddMembersForResult(Activity activity, List<String> uris, boolean isVideo) {
        Intent intent = new Intent(activity, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_ADD_MEMBERS);
        intent.putStringArrayListExtra(UIDS, (ArrayList<String>) uris);
        intent.putExtra(IS_VIDEO, isVideo);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * uids are written only when the list is non-empty; otherwise onCreate falls back to an empty
     * selectedUids. groupNameSet decides whether onClick creates the group at once or hands off to
     * GroupNewActivity.
     */
    public static void startNewGroup(Activity activity, String groupName, boolean groupNameSet,
                                     List<String> selected, String from) {
        Intent intent = new Intent(activity, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_NEW_GROUP);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupNameSet", groupNameSet);
        if (selected != null && selected.size() > 0) {
            intent.putStringArrayListExtra(UIDS, (ArrayList<String>) selected);
        }
        intent.putExtra(ChooseUserActivity.EXTRA_AS_FROM, from);
        activity.startActivity(intent);
    }

    /**
     * uris are the group's current members; they must be an ArrayList because of the cast. onClick
     * sends only the newly picked uids to the server for groupId.
     */
    public static void startAddGroupMembers(Context context, String groupId, List<String> uris) {
        Intent intent = new Intent(context, ChooseUserActivity.class);
        intent.putExtra(MODE, MODE_ADD_GROUP_MEMBERS);
        intent.putExtra(ChooseUserActivity.GROUP_ID, groupId);
        intent.putStringArrayListExtra(UIDS, (ArrayList<String>) uris);
        context.startActivity(intent);
    }

    /**
     * Tells group-creation analytics which screen started the flow.
     */
    private static final String EXTRA_AS_FROM = "extra_as_from";

    private static final String GROUP_ID = "groupId";

    /**
     * Bottom panel states: nothing shown, the row of voice/video/message buttons (callButtons), or
     * the single callButton. setPanelState moves between them.
     */
    private static final int PANEL_STATE_CLOSED = 0;
    private static final int PANEL_STATE_RECORDERS = 1;
    private static final int PANEL_STATE_CALL_BUTTON = 2;

    /**
     * Copied from the Intent in onCreate and fixed for the life of the activity.
     */
    private int mode;
    private int titleResId;
    private View callButtons;
    private View callButton;
    private ImageView voiceCallButton;
    private ImageView videoCallButton;
    private ImageView callButtonVoiceIcon;
    private ImageView messageButton;

    private ChooseUserFragment userListFragment;
    private int panelState = PANEL_STATE_CLOSED;
    private Person selectedUser;
    /**
     * callId, callSource and videoRequested describe the pending one-to-one call;
     * onSelectionChanged and callMembersVoice/Video overwrite them, and
     * startVoiceCall/startVideoCall read them.
     */
    private int callId;
    private String callSource;
    private boolean videoRequested;
    private int targetId;
    private Person fromUser;
    private Person toUser;
    /**
     * Uids the screen was opened with. Set to an empty list when absent, so it is non-null once
     * onCreate gets past the mode checks.
     */
    private List<String> selectedUids;
    /**
     * Distance in pixels the panels travel in slideInView and slideOutView, so they start or end
     * fully below the screen.
     */
    private int screenHeight;
    private String groupId;
    private boolean isVideo;

    @Override
    protected final String getPageName() {
        return "ChooseUserActivity";
    }

    /**
     * Sets up the layout, reads the mode and its extras, fixes the panel icon for the mode and
     * installs the matching fragment. An unknown mode ends the activity before any fragment is
     * added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupVolumeControl();
        setContentView(R.layout.activity_choose_user);
        ActionBarUtils.setup(this);
        // 判断是否系统分享过来
        final Intent intent = getIntent();
        // A system share is turned into MODE_SHARE by writing extras into the same Intent, which
        // getIntent below returns again. This happens only when the text or stream payload is
        // present; otherwise the Intent keeps whatever MODE it had, which for a bare system share
        // is none, so 0.
        final String action = intent.getAction();
        final String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    intent.putExtra(MODE, MODE_SHARE);
                    intent.putExtra(TITLE_RES_ID, R.string.Share);
                    intent.putExtra(SHOW_GROUP, true);
                }
            } else if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    intent.putExtra(MODE, MODE_SHARE);
                    intent.putExtra(TITLE_RES_ID, R.string.Share);
                    intent.putExtra(SHOW_GROUP, true);
                }
            } else if (type.startsWith("video/")) {
                Uri shareVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (shareVideoUri != null) {
                    intent.putExtra(MODE, MODE_SHARE);
                    intent.putExtra(TITLE_RES_ID, R.string.Share);
                    intent.putExtra(SHOW_GROUP, true);
                }
            }
        }

        // Measured once here; the slide animations use it later.
        screenHeight = ActionBarUtils.getScreenHeight(this);

        Intent intentActivity = getIntent();
        // Every later branch depends on mode; a missing extra gives 0 (MODE_SEND_INVITE), and a
        // missing title gives 0.
        mode = intentActivity.getIntExtra(MODE, 0);
        titleResId = intentActivity.getIntExtra(TITLE_RES_ID, 0);
        targetId = intentActivity.getIntExtra(ID, 0);
        boolean showGroup = intentActivity.getBooleanExtra(SHOW_GROUP, false);
        fromUser = intentActivity.getParcelableExtra("from");
        toUser = intentActivity.getParcelableExtra("to");
        groupId = intentActivity.getStringExtra(GROUP_ID);
        isVideo = intentActivity.getBooleanExtra(IS_VIDEO, false);

        voiceCallButton = (ImageView) findViewById(R.id.start_voice_call);
        voiceCallButton.setOnClickListener(this);
        videoCallButton = (ImageView) findViewById(R.id.start_video_call);
        videoCallButton.setOnClickListener(this);
        messageButton = (ImageView) findViewById(R.id.start_message);
        messageButton.setOnClickListener(this);
        callButtons = findViewById(R.id.call_buttons);
        callButton = findViewById(R.id.call_button);
        // The single call button contains its own view with the id start_voice_call. onClick
        // therefore sees the same id for it and for voiceCallButton, and the per-mode confirm
        // actions hang off that id.
        callButtonVoiceIcon = (ImageView) callButton.findViewById(R.id.start_voice_call);
        callButtonVoiceIcon.setOnClickListener(this);
        ViewBackgrounds.applyDefaultBackground(voiceCallButton);
        ViewBackgrounds.applyDefaultBackground(videoCallButton);
        ViewBackgrounds.applyDefaultBackground(messageButton);
        ViewBackgrounds.applyDefaultBackground(callButtonVoiceIcon);

        // The single button's icon shows what confirming does in each mode: a video or voice call
        // when adding call members, send for contact sharing, OK for group membership.
        if (mode == MODE_ADD_MEMBERS) {
            if (isVideo) {
                callButtonVoiceIcon.setImageResource(R.drawable.ic_cyvabex_video_call);
            } else {
                callButtonVoiceIcon.setImageResource(R.drawable.ic_cyvabex_voice_call);
            }
        } else if (mode == MODE_SUGGESTED_CONTACTS || mode == MODE_SEND_INVITE_GROUP) {
            callButtonVoiceIcon.setImageResource(R.drawable.ic_cyvabex_send);
        } else if (mode == MODE_NEW_GROUP || mode == MODE_ADD_GROUP_MEMBERS) {
            callButtonVoiceIcon.setImageResource(R.drawable.ic_cyvabex_ok);
        }

        // Both panels start hidden to match the initial PANEL_STATE_CLOSED; updateCallButtons
        // reveals them as the selection grows.
        callButtons.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);

        // Each mode gets a different fragment factory. Only the add-member and new-group modes
        // pass the preselected uids, which also become selectedUids here.
        if (mode == MODE_COUNTRY_USER) {
            userListFragment = ChooseUserFragment.newContactsInstance(showGroup);
        } else if (mode == MODE_SEND_INVITE || mode == MODE_IM || mode == MODE_NOTIFY_LOGOUT
                || mode == MODE_SHARE || mode == MODE_VIDEOCHAT) {
            userListFragment = ChooseUserFragment.newInstance(showGroup);
        } else if (mode == MODE_SEARCH_USER) {
            userListFragment = ChooseUserFragment.newVideoInstance(showGroup);
        } else if (mode == MODE_ADD_MEMBERS) {
            selectedUids = intentActivity.getStringArrayListExtra(UIDS);
            userListFragment = ChooseUserFragment.newInstanceWithUids(selectedUids, showGroup, isVideo);
        } else if (mode == MODE_SUGGESTED_CONTACTS) {
            userListFragment = ChooseUserFragment.newSearchInstance(showGroup);
        } else if (mode == MODE_NAME_CARD) {
            userListFragment = ChooseUserFragment.newCallInstance(showGroup);
        } else if (mode == MODE_SEND_INVITE_GROUP) {
            userListFragment = ChooseUserFragment.newGroupInstance(showGroup);
        } else if (mode == MODE_NEW_GROUP) {
            selectedUids = intentActivity.getStringArrayListExtra(UIDS);
            userListFragment = ChooseUserFragment.newInstanceWithUidsForMessage(selectedUids, showGroup);
        } else if (mode == MODE_ADD_GROUP_MEMBERS) {
            selectedUids = intentActivity.getStringArrayListExtra(UIDS);
            userListFragment = ChooseUserFragment.newInstanceWithUidsAndVideo(selectedUids, showGroup);
        } else {
            // Modes without a fragment (10, or anything else) end the screen. Returning here skips
            // the fragment transaction, which needs a non-null fragment.
            finish();
            return;
        }
        // Later code calls contains and size on selectedUids without null checks, so it must never
        // stay null.
        if (selectedUids == null) {
            selectedUids = new ArrayList<>();
        }
        // commitAllowingStateLoss lets the transaction go through even if state was already saved,
        // at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, userListFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSelectionChanged(String tag, Object[] param) {
        if ("selected_changed".equals(tag)) {
            if (mode == MODE_NAME_CARD) {
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    Person toContact = (Person) param[0];
                    ShareNameCardActivity.start(this, toContact, toUser, "im");
                    updateTitle();
                }
            } else if (mode == MODE_COUNTRY_USER || mode == MODE_SUGGESTED_CONTACTS
                    || mode == MODE_SEND_INVITE_GROUP || mode == MODE_NEW_GROUP) {
                // Multi-select modes wait for the confirm button; only the visible state changes
                // here.
                updateTitle();
                updateCallButtons();
            } else if (mode == MODE_SEND_INVITE || mode == MODE_IM) {
                // Store the pick and call details for startVoiceCall/startVideoCall. callId comes
                // from the ID extra, e.g. the labelRes given to startSendInvite. videoRequested is
                // set true here, so the audio-video permission path below is the one taken.
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    selectedUser = (Person) param[0];
                    videoRequested = true;
                    callId = targetId;
                    callSource = "offline";

                    // In the kids channel, a call or chat needs a friend relation. When
                    // getOrCreateRelation gives null, a confirm screen opens with request 9002 and
                    // nothing else happens. The realm is closed in finally on both paths.
                    if (JApplication.isKidsChannel()) {
                        io.realm.Realm realm = RealmManager.getDefaultRealm();
                        try {
                            Person person = selectedUser;
                            int i = ServerFriendManager.getOrCreateRelation(realm, person.uid, person.uri, true, person.displayName, person.avatarSmall, false) == null ? 0 : 1;
                            if (i == 0) {
                                BasicConfirmActivity.startFromActivity(this, getString(R.string.title_add_friend_for_video_call, selectedUser.displayName), getString(R.string.OK), 9002);
                                return;
                            }
                        } finally {
                            realm.close();
                        }
                    }

                    if (mode == MODE_SEND_INVITE) {
                        if (videoRequested) {
                            ChooseUserPermissions.startAudioVideoAction(this);
                        } else {
                            ChooseUserPermissions.startAudioAction(this);
                        }
                    } else {
                        // IM mode opens the chat directly with the picked person, without the
                        // permission step.
                        MessageActivity.launch(this, selectedUser, "ChooseUserActivity");
                        finish();
                    }
                }
            } else if (mode == MODE_SEARCH_USER) {
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    // Copies the person before handing it to the info screen, so the fragment's
                    // instance isn't passed on.
                    InfoActivity.start((Context) this, Person.copyOf((Person) param[0]), "search_user", "ChooseUserActivity");
                }
            } else if (mode == MODE_ADD_MEMBERS || mode == MODE_ADD_GROUP_MEMBERS) {
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    Person toContact = (Person) param[0];
                    String uid = toContact.uid;
                    // Keep the first name seen for each preselected member so a later removal
                    // dialog can show it. Newly picked uids aren't recorded because they can't be
                    // "removed".
                    if (selectedUids.contains(uid) && !memberNames.containsKey(uid)) {
                        memberNames.put(uid, toContact.displayName);
                    }
                    updateTitle();
                    updateCallButtons();
                }
            } else if (mode == MODE_NOTIFY_LOGOUT) {
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    Person toContact = (Person) param[0];
                    // A contact with no uri can't be called, so the tap is ignored.
                    if (!TextUtils.isEmpty(toContact.uri)) {
                        CallDelegate.placeCall(this, toContact);
                    }
                }
            } else if (mode == MODE_SHARE) {
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    Person toContact = (Person) param[0];
                    // The MIME type of the original share decides how the payload is sent. Text is
                    // sent here, while image and video go through ChooseUserPermissions.
                    String intentType = getIntent().getType();
                    if (intentType != null) {
                        if (intentType.startsWith("text/")) {
                            String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                            if (sharedText != null) {
                                // When not logged in, the text is resent 5000 ms later on the
                                // login handler instead of now.
                                if (!LoginManager.isLoggedIn()) {
                                    LoginManager.handler.postDelayed(ResendMessageRunnable.create(sharedText, toContact), 5000L);
                                } else {
                                    MessageSendHelper.resendMessage(sharedText, toContact);
                                }
                                // The chat is opened only when no call or meeting is in progress,
                                // so an ongoing call isn't covered. The screen closes and the
                                // share is logged either way.
                                if (!CallDelegate.isCallActivityActive() &&
                                        !MinCallActivity.isCallActive() &&
                                        !MeetingManager.isInCall()) {
                                    MainActivity.startDefault(this);
                                    MessageActivity.launch(this, toContact, "im_share");
                                }
                                finish();
                                Analytics2.logEvent(this, "shareFromSystem", new String[]{"type", "text"});
                            }
                        } else if (intentType.startsWith("image/")) {
                            ChooseUserPermissions.addContact(this, toContact);
                        } else if (intentType.startsWith("video/")) {
                            ChooseUserPermissions.removeContact(this, toContact);
                        }
                    }
                }
            } else if (mode == MODE_VIDEOCHAT) {
                // Same friend-relation check as above, then the one picked person is returned
                // under "picked_persons" with RESULT_OK.
                if (param != null && param.length == 1 && param[0] instanceof Person) {
                    Person person = (Person) param[0];
                    if (JApplication.isKidsChannel()) {
                        io.realm.Realm realm = RealmManager.getDefaultRealm();
                        try {
                            int i = ServerFriendManager.getOrCreateRelation(realm, person.uid, person.uri, true, person.displayName, person.avatarSmall, false) == null ? 0 : 1;
                            if (i == 0) {
                                BasicConfirmActivity.startFromActivity(this, getString(R.string.title_add_friend_for_video_call, person.displayName), getString(R.string.OK), 9002);
                                return;
                            }
                        } finally {
                            realm.close();
                        }
                    }

                    ArrayList<Person> personList = new ArrayList<>();
                    personList.add(person);
                    Intent ret = new Intent();
                    ret.putParcelableArrayListExtra("picked_persons", personList);
                    setResult(RESULT_OK, ret);
                    finish();
                }
            }
        } else if ("init_title".equals(tag)) {
            updateTitle();
        }
    }

    /**
     * Handles the panel buttons. It copies the fragment's selection into a list, runs the per-mode
     * confirm action for the start_voice_call id, and otherwise compares the selection with
     * selectedUids to start calls or chats.
     */
    @Override
    public void onClick(View v) {
        // Without a fragment or a network connection there is nothing to act on, so the screen
        // closes.
        if (userListFragment == null) {
            finish();
            return;
        }
        if (!CallDelegate.checkNetworkAvailable(this)) {
            finish();
            return;
        }
        final int viewId = v.getId();
        // selected holds the map's values in the map's key order; both the map and the list are
        // used below, since some branches need the uids.
        Map<String, Person> personMap = userListFragment.selectedMembers;
        final ArrayList<Person> selected = new ArrayList<>();
        for (String key : personMap.keySet()) {
            selected.add(personMap.get(key));
        }
        if (viewId == R.id.start_voice_call) {
            // Sends a contact message about fromUser to every selected person, then closes.
            if (mode == MODE_SUGGESTED_CONTACTS) {
                for (Person sharePerson : selected) {
                    SuggestedContactHelper.sendContactMessage(fromUser, sharePerson);
                }
                finish();
                return;
            } else if (mode == MODE_SEND_INVITE_GROUP) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("picked_persons", selected);
                setResult(RESULT_OK, intent);
                finish();
                return;
            } else if (mode == MODE_NEW_GROUP) {
                final String asFrom = getIntent().getStringExtra(EXTRA_AS_FROM);
                final String groupName = getIntent().getStringExtra("groupName");
                if (getIntent().getBooleanExtra("groupNameSet", false)) {
                    GroupManager.createGroup(groupName, selected, new GroupManager.GroupCreateCallback() {
                        ProgressDialog progressDialog;

                        @Override
                        public void onFailed() {
                            reportCreateGroup(ChooseUserActivity.this, asFrom, TextUtils.isEmpty(groupName), selected.size() + 1, false);
                            Toasts.showToast2(ChooseUserActivity.this, R.string.create_group_failed);
                        }

                        @Override
                        public void onCreated(final GroupEntity group) {
                            reportCreateGroup(ChooseUserActivity.this, asFrom, TextUtils.isEmpty(group.getName()), selected.size() + 1, true);
                            MessageActivity.launch(ChooseUserActivity.this, Person.createWithAvatar(null, group.getGroupId(), group.getName(), null), "ChooseUserActivity");
                            finish();
                        }

                        @Override
                        public void onFinish() {
                            // onFinish dismisses the dialog made in onStart2, so it relies on
                            // onStart2 having run first.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onStart2() {
                            progressDialog = ProgressDialog.show(ChooseUserActivity.this, "", getString(R.string.create_group_ing));
                        }
                    });
                } else {
                    GroupNewActivity.start(this, selected, asFrom);
                }
                return;
            } else if (mode == MODE_ADD_GROUP_MEMBERS) {
                // Only people picked now and not already in the group (not in selectedUids) are
                // sent, each as a ServerMember with relation type 259.
                List<ServerMember> relations = new ArrayList<>();
                for (String key : personMap.keySet()) {
                    if (!selectedUids.contains(key)) {
                        Person p = personMap.get(key);
                        ServerMember relation = new ServerMember();
                        relation.setUid(p.uid);
                        relation.setName(p.displayName);
                        relation.setRelationType(259);
                        relations.add(relation);
                    }
                }

                String groupId = this.groupId;
                GroupManager.GroupRelationsCallback2 callback = new GroupManager.GroupRelationsCallback2() {
                    ProgressDialog progressDialog;

                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        Toasts.showToast2(ChooseUserActivity.this, R.string.add_group_members_failed);
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onStart2() {
                        progressDialog = ProgressDialog.show(ChooseUserActivity.this, "", getString(R.string.add_group_members_ing));
                    }
                };

                // This callback is driven by hand, so onStart2 runs first and the dialog exists
                // before any onFinish below.
                callback.onStart2();

                // Not logged in counts as failure: toast, dismiss the dialog, and stay on the
                // screen.
                if (!LoginManager.isLoggedIn()) {
                    callback.onFailure();
                    callback.onFinish();
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    // The members go under "ListToAdd"; a JSON error ends the attempt through the
                    // same failure path.
                    object.put("ListToAdd", GroupManager.toRelationArray(relations.toArray(new ServerMember[0])));
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.getMessage();
                    callback.onFailure();
                    callback.onFinish();
                    return;
                }

                // The call returns ZOK only if the request was accepted. On any other result the
                // failure is reported here; otherwise the completion is handled through
                // GroupRelations2Notify.
                int ret = MtcGroup.Mtc_GroupSetRelations(MtcNotify.addCallback(new GroupRelations2Notify(groupId, callback)), groupId, object.toString());
                if (ret != MtcConstants.ZOK) {
                    callback.onFailure();
                    callback.onFinish();
                }
                return;
            }
        }

        // Compare the current selection with the preselected uids. Example: selectedUids [a, b]
        // and selection {b, c} give removed [a] and addPerson {c}, which leads to the removal
        // confirm dialog.
        if (viewId == R.id.start_video_call || viewId == R.id.start_voice_call) {
            boolean video = viewId == R.id.start_video_call;
            ArrayList<String> removed = new ArrayList<>();
            for (String mem : selectedUids) {
                if (!personMap.containsKey(mem)) {
                    removed.add(mem);
                }
            }

            Map<String, Person> addPerson = new HashMap<>();
            for (String mem : personMap.keySet()) {
                if (!selectedUids.contains(mem)) {
                    addPerson.put(mem, personMap.get(mem));
                }
            }

            if (removed.size() > 0) {
                confirmRemoveMembers(removed, addPerson, video);
                return;
            } else if (mode == MODE_COUNTRY_USER && selected.size() > 1) {
                if (selected.size() >= 4) {
                    createImGroup(selected);
                } else {
                    if (video) {
                        ChooseUserPermissions.removeContacts(this, selected);
                    } else {
                        ChooseUserPermissions.addContacts(this, selected);
                    }
                }
            } else {
                // A single pick, or any other mode, calls only the newly added people through
                // callMembers.
                callMembers(video, addPerson);
            }
        } else if (viewId == R.id.start_message) {
            // More than one pick in country-user mode creates a group chat. Otherwise the first
            // pick's chat opens, which needs at least one selection because get(0) throws on an
            // empty list.
            if (mode == MODE_COUNTRY_USER && selected.size() > 1) {
                createImGroup(selected);
            } else {
                MessageActivity.launch(this, Person.copyOf(selected.get(0)), "CountryUserActivity");
                finish();
            }
        }
        // Reached only by the call and message branches; the other paths return earlier.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9000: {
                finish();
                return;
            }
            case 9001: {
                GroupEntity group = data.getParcelableExtra("extra_server_group");
                MessageActivity.launch(this, Person.createWithAvatar(null, group.getGroupId(), group.getName(), null), "GroupInfoFragment");
                finish();
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChooseUserPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Creates a group from the picks and opens its chat on success. In country-user mode
     * startCountryUser sets no "groupName", so groupName is null and is reported as no name.
     */
    private void createImGroup(final ArrayList<Person> selected) {
        final String groupName = getIntent().getStringExtra("groupName");
        GroupManager.createGroup(groupName, selected, new GroupManager.GroupCreateCallback() {
            ProgressDialog progressDialog;

            @Override
            public void onFailed() {
                reportCreateGroup(ChooseUserActivity.this, "selectIm", TextUtils.isEmpty(groupName), selected.size() + 1, false);
                Toasts.showToast2(ChooseUserActivity.this, R.string.operation_failed);
            }

            @Override
            public void onCreated(final GroupEntity group) {
                reportCreateGroup(ChooseUserActivity.this, "selectIm", TextUtils.isEmpty(group.getName()), selected.size() + 1, true);
                MessageActivity.launch(ChooseUserActivity.this, Person.createWithAvatar(null, group.getGroupId(), group.getName(), null), "GroupInfoFragment");
                finish();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            @Override
            public void onStart2() {
                progressDialog = ProgressDialog.show(ChooseUserActivity.this, "", getString(R.string.loading));
            }
        });
    }

    //统计
    public static void reportCreateGroup(Context context, String from, boolean noName, int members,
                                         boolean result) {
        // Logs one "createGroup" event. Example: from "selectIm", no name, 4 members, success
        // gives the pairs from=selectIm, name=0, members=4, result=ok.
        Analytics2.logEvent(context, "createGroup", new String[]{"from", from, "name", noName ? "0" : "1",
                "members", String.valueOf(members),
                "result", result ? "ok" : "fail"});
    }

    /**
     * Creates a group and then starts a voice group call in it. If a meeting is already running
     * for another group, a dialog is shown instead; if it is running for this group, that call is
     * resumed.
     */
    public final void createVoiceGroup(final ArrayList<Person> selected) {
        final String groupName = getIntent().getStringExtra("groupName");
        GroupManager.createGroup(groupName, selected, new GroupManager.GroupCreateCallback() {
            ProgressDialog progressDialog;

            @Override
            public void onFailed() {
                reportCreateGroup(ChooseUserActivity.this, "selectVoice", TextUtils.isEmpty(groupName), selected.size() + 1, false);
                Toasts.showToast2(ChooseUserActivity.this, R.string.operation_failed);
            }

            @Override
            public void onCreated(final GroupEntity group) {
                reportCreateGroup(ChooseUserActivity.this, "selectVoice", TextUtils.isEmpty(group.getName()), selected.size() + 1, true);
                new TaskRunner() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The background step only passes the group id through. The realm lookup
                        // and the call start happen in onPostExecute, after the create callback
                        // has returned.
                        return ((String[]) params)[0];
                    }

                    @Override
                    protected void onPostExecute(Object param) {
                        String groupId = (String) param;
                        super.onPostExecute(groupId);
                        io.realm.Realm realm = RealmManager.getDefaultRealm();
                        try {
                            // A group that isn't found in the local realm yet ends the flow with
                            // no call; the realm is closed in finally on every return.
                            GroupEntity group = GroupRepository.findGroup(realm, groupId);
                            if (group == null) {
                                return;
                            }
                            // Only one meeting may run at a time: a different group shows a
                            // dialog, and the same group closes this screen and resumes the
                            // existing call.
                            if (MeetingManager.isInCall()) {
                                if (!TextUtils.equals(group.getGroupId(), MeetingManager.getGroupId())) {
                                    showAlreadyInMeetingDialog();
                                    return;
                                }
                                ChooseUserActivity.this.finish();
                                MultiCallManager.getInstance().resumeCall();
                                return;
                            }
                            // The second argument false makes this a voice group call; the member
                            // list is copied into a new ArrayList from the stored group.
                            CallDelegate.startGroupCall(Person.create("", group.getGroupId(), group.getName()), false, true, new ArrayList<ServerMember>(group.getMembers()));
                            ChooseUserActivity.this.finish();
                        } finally {
                            realm.close();
                        }
                    }
                }.execute(new String[]{group.getGroupId()});
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            @Override
            public void onStart2() {
                progressDialog = ProgressDialog.show(ChooseUserActivity.this, "", getString(R.string.loading));
            }
        });
    }

    /**
     * Same flow as createVoiceGroup, except the group call is started with video.
     */
    public final void createVideoGroup(final ArrayList<Person> selected) {
        final String groupName = getIntent().getStringExtra("groupName");
        GroupManager.createGroup(groupName, selected, new GroupManager.GroupCreateCallback() {
            ProgressDialog progressDialog;

            @Override
            public void onFailed() {
                reportCreateGroup(ChooseUserActivity.this, "selectVideo", TextUtils.isEmpty(groupName), selected.size() + 1, false);
                Toasts.showToast2(ChooseUserActivity.this, R.string.operation_failed);
            }

            @Override
            public void onCreated(final GroupEntity group) {
                reportCreateGroup(ChooseUserActivity.this, "selectVideo", TextUtils.isEmpty(group.getName()), selected.size() + 1, true);
                new TaskRunner() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return ((String[]) params)[0];
                    }

                    @Override
                    protected void onPostExecute(Object param) {
                        String groupId = (String) param;
                        super.onPostExecute(groupId);
                        io.realm.Realm realm = RealmManager.getDefaultRealm();
                        try {
                            GroupEntity group = GroupRepository.findGroup(realm, groupId);
                            if (group == null) {
                                return;
                            }
                            if (MeetingManager.isInCall()) {
                                if (!TextUtils.equals(group.getGroupId(), MeetingManager.getGroupId())) {
                                    showAlreadyInMeetingDialog();
                                    return;
                                }
                                ChooseUserActivity.this.finish();
                                MultiCallManager.getInstance().resumeCall();
                                return;
                            }
                            // true as the second argument is the only difference from the voice
                            // path.
                            CallDelegate.startGroupCall(Person.create("", group.getGroupId(), group.getName()), true, true, new ArrayList<ServerMember>(group.getMembers()));
                            ChooseUserActivity.this.finish();
                        } finally {
                            realm.close();
                        }
                    }
                }.execute(new String[]{group.getGroupId()});
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }

            @Override
            public void onStart2() {
                progressDialog = ProgressDialog.show(ChooseUserActivity.this, "", getString(R.string.loading));
            }
        });
    }

    /**
     * Plain dismissible notice shown when a different group's meeting is already in progress.
     */
    private void showAlreadyInMeetingDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.Already_in_meeting_description);
        builder.setPositiveButton(R.string.OK, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Starts a voice call for each entry; the fields are overwritten each time, so after the loop
     * they describe the last entry. finish runs inside the loop, once per entry. A null map does
     * nothing.
     */
    public final void callMembersVoice(Map<String, Person> selected) {
        if (selected == null) {
            return;
        }
        for (Map.Entry<String, Person> entry : selected.entrySet()) {
            // A fresh Person is built from uri, uid and name, so the map's instance isn't passed
            // to the call.
            selectedUser = Person.create(entry.getValue().uri, entry.getValue().uid, entry.getValue().displayName);
            videoRequested = false;
            callId = 0;
            callSource = "choose_user_button";
            CallDelegate.startCallWithData(selectedUser, false, callId, callSource);
            finish();
        }
    }

    /**
     * Like callMembersVoice but with video; the screen closes only when startCallIfPermitted
     * returns true, so a refused call leaves it open.
     */
    public final void callMembersVideo(Map<String, Person> selected) {
        if (selected == null) {
            return;
        }
        for (Map.Entry<String, Person> entry : selected.entrySet()) {
            selectedUser = Person.create(entry.getValue().uri, entry.getValue().uid, entry.getValue().displayName);
            videoRequested = true;
            callId = 0;
            callSource = "choose_user_button";
            if (CallDelegate.startCallIfPermitted(this, selectedUser, videoRequested, callId, callSource)) {
                finish();
            }
        }
    }

    /**
     * Sends the shared image stream to the contact, waiting 5000 ms first if not logged in. A file
     * inside the app's own data directory is not sent. Any exception while resolving or sending
     * shows a toast and returns without closing the screen.
     */
    public final void shareImageToContact(Person contact) {
        Uri shareImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (shareImageUri != null) {
            try {
                final String shareImagePath = UriUtils.getPath(this, shareImageUri);
                // Files resolved inside this app's private data directory are skipped, but the
                // chat still opens and the share is still logged below.
                if (!isInAppDataDir(shareImagePath)) {
                    if (!LoginManager.isLoggedIn()) {
                        LoginManager.handler.postDelayed(SendMessageRunnable.create(shareImagePath, contact), 5000L);
                    } else {
                        MessageSendHelper.sendMessage(shareImagePath, contact);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toasts.showToast2(this, R.string.operation_failed);
                return;
            }
        }

        // The chat is opened only when no call or meeting is active; the screen closes either way.
        if (!CallDelegate.isCallActivityActive() &&
                !MinCallActivity.isCallActive() &&
                !MeetingManager.isInCall()) {
            MainActivity.startDefault(this);
            MessageActivity.launch(this, contact, "im_share");
        }
        finish();
        Analytics2.logEvent(this, "shareFromSystem", new String[]{"type", "image"});
    }

    /**
     * Same as shareImageToContact for a video stream, using ShareVideoRunnable and
     * MessageSendHelper.shareVideo, and logged as type "video".
     */
    public final void shareVideoToContact(Person contact) {
        Uri shareVideoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (shareVideoUri != null) {
            try {
                final String shareVideoPath = UriUtils.getPath(this, shareVideoUri);
                if (!isInAppDataDir(shareVideoPath)) {
                    if (!LoginManager.isLoggedIn()) {
                        LoginManager.handler.postDelayed(ShareVideoRunnable.create(shareVideoPath, contact), 5000L);
                    } else {
                        MessageSendHelper.shareVideo(shareVideoPath, contact);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toasts.showToast2(this, R.string.operation_failed);
                return;
            }
        }

        if (!CallDelegate.isCallActivityActive() &&
                !MinCallActivity.isCallActive() &&
                !MeetingManager.isInCall()) {
            MainActivity.startDefault(this);
            MessageActivity.launch(this, contact, "im_share");
        }
        finish();
        Analytics2.logEvent(this, "shareFromSystem", new String[]{"type", "video"});
    }

    /**
     * True when path resolves to the app data directory or somewhere under it. Example: data dir
     * /data/user/0/app and path /data/user/0/app/../app/files/x → canonical
     * /data/user/0/app/files/x → true. The separator check keeps /data/user/0/appx from matching.
     * A null path gives false; an IOException gives true, so the file isn't sent.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Uses the person and call details stored during selection, so it must run after
     * onSelectionChanged has set selectedUser.
     */
    public final void startVoiceCall() {
        CallDelegate.startCallInternal(selectedUser, false, callId, callSource, this, true);
    }

    /**
     * Video counterpart of startVoiceCall, using the same stored fields.
     */
    public final void startVideoCall() {
        CallDelegate.startCallInternal(selectedUser, true, callId, callSource, this, true);
    }

    /**
     * Asks the user to confirm dropping deselected members. The message lists their names from
     * memberNames joined by commas, e.g. uids [u1, u2] named A and B give "A,B". On OK it returns
     * "removed_uris" with RESULT_OK, finishes, then calls the added people. The dialog can't be
     * dismissed by back or an outside tap.
     */
    private void confirmRemoveMembers(final ArrayList<String> removes, final Map<String, Person> addMap, final boolean video) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < removes.size(); i++) {
            String member = removes.get(i);
            builder.append(memberNames.get(member));
            if (i != removes.size() - 1) {
                builder.append(",");
            }
        }

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.Remove_member_dialog, builder.toString()))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("removed_uris", removes);
                        ChooseUserActivity.this.setResult(RESULT_OK, data);
                        ChooseUserActivity.this.finish();
                        callMembers(video, addMap);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .setCancelable(false)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * The video flag picks ChooseUserPermissions.removeContactMap, and voice picks addContactMap,
     * with the newly added people.
     */
    private void callMembers(boolean video, Map<String, Person> addMap) {
        if (video) {
            ChooseUserPermissions.removeContactMap(this, addMap);
        } else {
            ChooseUserPermissions.addContactMap(this, addMap);
        }
    }

    /**
     * Sets the action bar title from the mode; share, send-invite-group and video-chat modes use
     * the title id passed in the Intent. Nothing happens without an action bar.
     */
    private void updateTitle() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (mode == MODE_SEND_INVITE) {
                bar.setTitle(R.string.Start_call);
            } else if (mode == MODE_COUNTRY_USER) {
                bar.setTitle(R.string.app_name_title);
            } else if (mode == MODE_ADD_MEMBERS) {
                bar.setTitle(R.string.Add_call);
            } else if (mode == MODE_SEARCH_USER) {
                bar.setTitle(R.string.Search);
            } else if (mode == MODE_SUGGESTED_CONTACTS) {
                bar.setTitle(R.string.Share_to);
            } else if (mode == MODE_NAME_CARD) {
                bar.setTitle(R.string.Select_contact_card);
            } else if (mode == MODE_SEND_INVITE_GROUP || mode == MODE_SHARE || mode == MODE_VIDEOCHAT) {
                bar.setTitle(titleResId);
            } else if (mode == MODE_NEW_GROUP || mode == MODE_ADD_GROUP_MEMBERS) {
                bar.setTitle(R.string.title_group_add_members);
            } else if (mode == MODE_NOTIFY_LOGOUT) {
                bar.setTitle(R.string.Out_call);
            } else if (mode == MODE_IM) {
                bar.setTitle(R.string.start_message);
            }
        }
    }

    /**
     * In modes with preselected members, the single button appears only once the selection is at
     * least one larger than selectedUids, e.g. 2 preselected need 3 selected. Elsewhere 0 picks
     * hide the panel, 1–3 show the button row and 4 or more show the single button.
     */
    private void updateCallButtons() {
        final int size = userListFragment == null ? 0 : userListFragment.selectedMembers.size();
        if (mode == MODE_ADD_MEMBERS || mode == MODE_SUGGESTED_CONTACTS || mode == MODE_SEND_INVITE_GROUP ||
                mode == MODE_NEW_GROUP || mode == MODE_ADD_GROUP_MEMBERS || mode == MODE_NOTIFY_LOGOUT ||
                mode == MODE_SHARE || mode == MODE_VIDEOCHAT) {
            if (size < selectedUids.size() + 1) {
                setPanelState(PANEL_STATE_CLOSED);
            } else {
                setPanelState(PANEL_STATE_CALL_BUTTON);
            }
        } else if (size == 0) {
            setPanelState(PANEL_STATE_CLOSED);
        } else if (size < 4) {
            setPanelState(PANEL_STATE_RECORDERS);
        } else {
            setPanelState(PANEL_STATE_CALL_BUTTON);
        }
    }

    /**
     * Starts one screenHeight below and moves up into place over 200 ms, slowing at the end; the
     * view is made visible first so the animation can be seen.
     */
    private void slideInView(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, screenHeight, 0);
        anim.setDuration(200L);
        anim.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(anim);
    }

    /**
     * Slides down by screenHeight over 400 ms. At the end the view is hidden only if panelState,
     * already set to the new state by setPanelState, no longer shows a panel.
     */
    private void slideOutView(final View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, screenHeight);
        anim.setDuration(400L);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(panelState == PANEL_STATE_RECORDERS || panelState == PANEL_STATE_CALL_BUTTON ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Switches the bottom panel. Only the panel that was visible animates out; the other is hidden
     * at once. panelState is updated after the switch so slideOutView's end listener sees the new
     * state. Setting the same state again does nothing.
     */
    private void setPanelState(int state) {
        if (panelState == state) {
            return;
        }
        switch (state) {
            case PANEL_STATE_CLOSED:
                if (panelState == PANEL_STATE_RECORDERS) {
                    slideOutView(callButtons);
                } else {
                    callButtons.setVisibility(View.GONE);
                }
                if (panelState == PANEL_STATE_CALL_BUTTON) {
                    slideOutView(callButton);
                } else {
                    callButton.setVisibility(View.GONE);
                }
                break;
            case PANEL_STATE_RECORDERS:
                callButton.setVisibility(View.GONE);
                slideInView(callButtons);
                break;
            case PANEL_STATE_CALL_BUTTON:
                callButtons.setVisibility(View.GONE);
                slideInView(callButton);
                break;
        }
        panelState = state;
    }

}
