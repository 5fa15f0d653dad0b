/*
 * Opens a chat from the person fields in its intent, lists the messages in a RecyclerView, and
 * sends text, gallery images, camera photos and videos, and held-down voice recordings. Taps and
 * long presses on rows reach it through EventBus between onStart and onStop; each opens a dialog
 * whose listener calls back into resend, openMedia or one of the option methods. For a group it
 * listens to MeetingManager from onCreate until onDestroy and shows the call strip while the group
 * call has connected members. A message picked for forwarding waits in a field for the chooser's
 * answer, and a failed image that is sent again records its state through a RealmTask.
 */
package com.zenrimex.cyvabex.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.ImagePreviewActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.cloud.SendVoiceTask;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.emojikeyboard.EmojiSoftInputHelper;
import com.zenrimex.cyvabex.group.meeting.MeetingManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.notify.NotificationManagerHelper;
import com.zenrimex.cyvabex.ui.group.GroupInfoActivity;
import com.zenrimex.cyvabex.ui.media.VideoPlaybackActivity;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UriUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat with one friend or group: its messages, oldest first, over the input bar. While the
 * screen is in front, NotificationManagerHelper.currentUid holds the chat's uid, so its incoming
 * messages are not notified. For a group, the strip on top offers to join a running group call.
 */
public class MessageActivity extends BaseActivity implements BottomActionPanel.ActionListener,
        EmojiSoftInputHelper.SoftInputListener, MeetingManager.GroupListener {

    // CameraActivity.launch answers with request code 9001.
    private static final int REQUEST_CAMERA = 9001;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the answers apart by code
     * alone, so these must differ from each other and from REQUEST_CAMERA.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_FORWARD = 2;
    private static final int REQUEST_GROUP_INFO = 3;

    /**
     * None of these views is assigned in this class; onCreate uses mRecyclerView and
     * mBottomActionPanel right after super.onCreate, so they must be set by then.
     */
    LinearLayout mLlNotification;
    LinearLayout mLlNotificationContent;
    TextView mTvMessage;
    ImageView mIvNotificationCall;
    ImageView mIvArrow;
    RecyclerView mRecyclerView;
    BottomActionPanel mBottomActionPanel;

    /**
     * Stays null when onCreate sends the user to the main screen, and the lifecycle methods check
     * it for that reason.
     */
    Person contact;
    MessageAdapter adapter;
    // The message picked for forwarding, kept until the chooser answers.
    private CallLog forwardMessage;
    // The voice message recorded while the voice button is held, and its file.
    private MediaRecorder recorder;
    /**
     * Set by startVoiceRecord and read by stopVoiceRecord, which either sends this file or deletes
     * it.
     */
    File voiceFile;

    /**
     * Adds no task flags, so it is meant for an activity context; launchNewTask adds the flag that
     * a non-activity context needs.
     */
    public static void launch(Context context, Person person, String from) {
        context.startActivity(createIntent(context, person, from));
    }

    /**
     * For callers outside an activity, such as the notification service.
     */
    public static void launchNewTask(Context context, Person person, String from) {
        Intent intent = createIntent(context, person, from);
        // With CLEAR_TOP, if a MessageActivity is already in the task, the activities above it are
        // closed rather than another chat being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The extras are those that ShortcutHelper writes into a home screen shortcut.
     */
    private static Intent createIntent(Context context, Person person, String from) {
        // extra_logged_uid is not set here, so chats opened through launch or launchNewTask skip
        // the account check in onCreate.
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("extra_uid", person.uid);
        intent.putExtra("extra_uri", person.uri);
        intent.putExtra("extra_display_name", person.displayName);
        intent.putExtra("extra_avatar_small", person.avatarSmall);
        intent.putExtra("extra_from", from);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected String getToolbarTitle() {
        return getIntent().getStringExtra("extra_display_name");
    }

    @Override
    protected String getPageName() {
        return "MessageActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A shortcut made under another account, or with nobody logged in, opens the main screen
        // instead of a chat.
        String loggedUid = intent.getStringExtra("extra_logged_uid");
        // hasExtra comes first because an absent extra also reads as null. With no extra the chat
        // opens. An extra of "a" with the logged-in uid "b" redirects. So does any non-null extra
        // while getUid() returns null.
        if (intent.hasExtra("extra_logged_uid") && !TextUtils.equals(loggedUid, UserIdHelper.getUid())) {
            MainActivity.startDefault(this);
            finish();
            // contact stays null on this path, so onStart, onStop, onResume, onPause, onDestroy
            // and onBackPressed skip their work.
            return;
        }
        // createWithAvatar takes the uri before the uid, the reverse of the order in which the
        // extras are written.
        contact = Person.createWithAvatar(intent.getStringExtra("extra_uri"), intent.getStringExtra("extra_uid"),
                intent.getStringExtra("extra_display_name"), intent.getStringExtra("extra_avatar_small"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setOnClickListener(MessageNameClickListener.create(this));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd keeps a short list against the bottom, just above the input bar, and opens
        // a long one at its newest message.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // realm is inherited from BaseActivity; the adapter and the delete options below share it.
        adapter = new MessageAdapter(realm, mRecyclerView, contact);
        mRecyclerView.setAdapter(adapter);

        mBottomActionPanel.setListener(this);
        // A tap on the voice button calls; holding it records a voice message, sent when let go.
        mBottomActionPanel.ivVoice.setOnLongClickListener(v -> {
            MessagePermissions.requestRecordPermission(this);
            return true;
        });
        // Returning false leaves the event to the button, so its click and long press still work.
        // Up or cancel ends a recording, and stopVoiceRecord does nothing when none is running.
        mBottomActionPanel.ivVoice.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopVoiceRecord();
            }
            return false;
        });
        mBottomActionPanel.initEmojiPanel(this, mRecyclerView, this);

        // The strip starts hidden, and only onMembersUpdated shows it. The listener is added
        // before the query, so an update that comes from the query can reach this screen.
        mLlNotification.setVisibility(View.GONE);
        if (contact.isGroup()) {
            MeetingManager.addListener(this);
            MeetingManager.queryMeeting(contact.uid);
        }
    }

    /**
     * Row taps reach only the chat in view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (contact != null) {
            // register and unregister sit behind the same contact check, so a screen that was
            // redirected in onCreate never registers and never unregisters.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (contact != null) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contact == null) {
            return;
        }
        // Set on every resume, so coming back to this chat takes the uid back from any other chat
        // that set it in the meantime.
        NotificationManagerHelper.currentUid = contact.uid;
        MessageManager.markRead(contact.uid, contact.uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the chat that set it clears it; another chat may already be in front.
        if (contact != null && TextUtils.equals(NotificationManagerHelper.currentUid, contact.uid)) {
            NotificationManagerHelper.currentUid = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (contact != null) {
            MeetingManager.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While hideEmojiPanel reports that it closed the panel, the back press only does that and
        // the screen stays.
        if (contact != null && mBottomActionPanel.hideEmojiPanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MessagePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera answer is handled for any result code as long as data is present. Codes other
        // than 101 and 102 send nothing.
        if (requestCode == REQUEST_CAMERA && data != null) {
            // 101 brings a photo and 102 a video, both under "taken_path".
            String path = data.getStringExtra("taken_path");
            if (resultCode == 101) {
                MessageSendHelper.sendMessage(path, contact);
            } else if (resultCode == 102) {
                MessageSendHelper.shareVideo(path, contact);
            }
        } else if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            // The gallery answers with a content Uri. UriUtils turns it into a file path, and an
            // empty path sends nothing.
            String path = UriUtils.getPath(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                MessageSendHelper.sendMessage(path, contact);
            }
        } else if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && data != null && forwardMessage != null) {
            List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
            ForwardManager.forward(persons, forwardMessage);
            forwardMessage = null;
        } else if (requestCode == REQUEST_GROUP_INFO && resultCode == RESULT_OK && data != null
                && TextUtils.equals(data.getStringExtra("extra_drop_out_group_id"), contact.uid)) {
            // The user left the group from its info screen.
            finish();
        }
    }

    @Override
    public void onActionClicked(View v) {
        int id = v.getId();
        // Text made only of whitespace is not sent, but other text is sent untrimmed: "  hi " goes
        // out with its spaces.
        if (id == R.id.ib_send_text) {
            String text = mBottomActionPanel.getInputText();
            if (!TextUtils.isEmpty(text.trim())) {
                MessageManager.sendTextMessage(contact, text);
                mBottomActionPanel.clearInput();
            }
        } else if (id == R.id.iv_image) {
            // ACTION_PICK on the external images collection lets the user choose one image; the
            // pick comes back under REQUEST_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_IMAGE);
        } else if (id == R.id.iv_camera) {
            // Only the camera permission is requested here; no camera screen is started from this
            // method.
            MessagePermissions.requestCameraPermission(this);
        } else if (id == R.id.iv_voice) {
            // In a group the voice button asks for the audio permission. With a friend it first
            // shows a dialog with the friend's name, and only its Call button goes on.
            if (contact.isGroup()) {
                MessagePermissions.requestAudioPermission(this);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(contact.displayName)
                        .setNegativeButton(R.string.Cancel, null)
                        .setPositiveButton(R.string.Call, MessageSimpleClickListener.create(this))
                        .show();
            }
        } else if (id == R.id.iv_nameCard) {
            ChooseUserActivity.startNameCard(this, contact);
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean opened) {
        // Keeps the emoji button's checked state in step with the panel, however the panel was
        // opened or closed.
        mBottomActionPanel.setEmojiButtonChecked(opened);
    }

    /**
     * The title opens the group's info, or the friend's profile.
     */
    void onClickName(View v) {
        if (contact.isGroup()) {
            // Started with REQUEST_GROUP_INFO so that onActivityResult can close this chat when
            // the answer says the user left this group.
            GroupInfoActivity.startGroupInfoForResult(this, contact.uid, true, REQUEST_GROUP_INFO);
        } else {
            InfoActivity.start(this, contact, "im", "MessageActivity");
        }
    }

    void onClickNotification(View v) {
        MessagePermissions.requestAudioPermission(this);
    }

    /**
     * Joins the group's call, or starts one.
     */
    void startGroupCall() {
        CallDelegate.startGroupCall(contact, false, true, null);
    }

    void startAudioCallWithoutVoice() {
        CallDelegate.startCall(this, contact, false, "im_entry");
    }

    void startVoiceRecord() {
        // mkdirs creates the folder of the new audio path if it is missing. Its result is ignored,
        // so a folder that still cannot be made shows up only as a recorder failure below.
        voiceFile = new File(MediaPaths.newDcimAudioPath());
        voiceFile.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any failure the recorder is released and nulled, so the stopVoiceRecord that runs
            // when the button is let go returns at once and sends nothing.
            recorder.release();
            recorder = null;
        }
    }

    private void stopVoiceRecord() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, as when the button
            // is let go right after recording starts. The file is then deleted and nothing is
            // sent.
            recorder.stop();
            new SendVoiceTask(voiceFile.getAbsolutePath(),
                    CallLog.createOutgoingCall(contact.uid, contact.uri, contact.displayName, 15, null)).execute();
        } catch (RuntimeException e) {
            voiceFile.delete();
        }
        // Released whether or not stop succeeded, so the microphone is freed on both paths, and
        // nulled so a second ACTION_UP does nothing.
        recorder.release();
        recorder = null;
    }

    @Override
    public void onMembersUpdated(String groupId, List<ServerMember> connectedMembers, List<ServerMember> pendingMembers) {
        // Updates for any group other than this chat's are ignored.
        if (!TextUtils.equals(groupId, contact.uid)) {
            return;
        }
        // Only connected members count, so a call whose members are all still pending keeps the
        // strip hidden.
        if (connectedMembers.isEmpty()) {
            mLlNotification.setVisibility(View.GONE);
        } else {
            mTvMessage.setText(R.string.Join_the_meeting);
            mLlNotification.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMeetingChanged() {
        // Any meeting change is answered with a new query for this chat's group only.
        MeetingManager.queryMeeting(contact.uid);
    }

    /**
     * A tap on a failed message's status asks before sending it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResendClicked(MessageWrappers.MessageWrapper wrapper) {
        // A Realm object turns invalid once its row is deleted, so a tap on a status whose message
        // was removed does nothing.
        if (wrapper.message == null || !wrapper.message.isValid()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.Resend_this_message)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Resend, MessageFourthOptionClickListener.create(this, wrapper.message))
                .show();
    }

    /**
     * A long press lists what can be done with the message; the items depend on its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageLongClicked(MessageWrappers.MessageBoxWrapper wrapper) {
        CallLog message = wrapper.message;
        if (message == null || !message.isValid()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each list's item order must match the index tests in its option method. For type 2,
        // onTextOption reads 0 as copy, 1 as forward and anything else as delete.
        switch (message.getType()) {
            case 2:
                builder.setItems(new String[]{getString(R.string.Copy), getString(R.string.Forward), getString(R.string.Delete)},
                        MessageOptionClickListener.create(this, message));
                break;
            case 6:
            case 8:
                builder.setItems(new String[]{getString(R.string.Open), getString(R.string.Forward), getString(R.string.Delete)},
                        MessageAltOptionClickListener.create(this, message));
                break;
            case 5:
            case 12:
                builder.setItems(new String[]{getString(R.string.Forward), getString(R.string.Delete)},
                        MessageSecondOptionClickListener.create(this, message));
                break;
            // Types without a case of their own get only Delete.
            default:
                builder.setItems(new String[]{getString(R.string.Delete)},
                        MessageThirdOptionClickListener.create(this, message));
                break;
        }
        builder.show();
    }

    // Text: copy, forward, delete.
    void onTextOption(CallLog message, int which) {
        // Any index other than 0 or 1 falls through to delete.
        if (which == 0) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
            Toasts.showToast2(this, R.string.Copy_successfully);
        } else if (which == 1) {
            forward(message);
        } else {
            MessageManager.deleteMessage(realm, message);
        }
    }

    // Image or video: open, forward, delete.
    void onMediaOption(CallLog message, int which) {
        if (which == 0) {
            // Opening goes through the storage permission request, with the message passed along
            // with it.
            MessagePermissions.requestStoragePermission(this, message);
        } else if (which == 1) {
            forward(message);
        } else {
            MessageManager.deleteMessage(realm, message);
        }
    }

    // Name card or link: forward, delete.
    void onForwardOption(CallLog message, int which) {
        if (which == 0) {
            forward(message);
        } else {
            MessageManager.deleteMessage(realm, message);
        }
    }

    // Any other message: delete.
    void onDeleteOption(CallLog message, int which) {
        // which is not read, because the only item offered is Delete.
        MessageManager.deleteMessage(realm, message);
    }

    private void forward(CallLog message) {
        // Kept in a field because the chosen people arrive later, in onActivityResult under
        // REQUEST_FORWARD.
        forwardMessage = message.copy();
        ChooseUserActivity.startSendInviteGroupForResult(this, REQUEST_FORWARD, R.string.Forward);
    }

    /**
     * Sends a failed message again, by its type as MessageManager.resendPendingMessages does.
     */
    void resend(CallLog message) {
        if (!message.isValid()) {
            return;
        }
        // Only types 2, 5, 6 and 8 are resent; any other type is left as it is. Type 6 sends its
        // stored file again through openCallRecord.
        switch (message.getType()) {
            case 2:
                MessageManager.resendTextMessage(message);
                break;
            case 5:
                SuggestedContactHelper.sendMessage(message.copy());
                break;
            case 6:
                openCallRecord(realm, message.copy());
                break;
            case 8:
                MtcUserManager.sendVideoMessage(message.copy());
                break;
        }
    }

    /**
     * Shows an image or video message in its viewer.
     */
    void openMedia(CallLog message) {
        if (!message.isValid()) {
            return;
        }
        try {
            // The content is JSON. If parsing fails, the stack trace is printed and no viewer
            // opens.
            JSONObject json = new JSONObject(message.getContent());
            // A missing thumbnail size reads as 0 through optInt; the dp sizes are turned into
            // pixels before computeSize.
            int[] size = ImageLoader.computeSize(DensityUtil.dpToPx(json.optInt("thumbnailWidth")),
                    DensityUtil.dpToPx(json.optInt("thumbnailHeight")));
            if (message.getType() == 8) {
                String path = json.optString("videoCompressedLocalPath");
                // length() is 0 both for an empty file and for one that does not exist, so the
                // compressed copy is used only when it exists and holds data; otherwise
                // videoLocalPath is played.
                if (new File(path).length() == 0) {
                    path = json.optString("videoLocalPath");
                }
                VideoPlaybackActivity.start(this, path, json.optString("thumbnailLocalPath"), size[0], size[1], message.copy());
            } else {
                ImagePreviewActivity.ImageItem item = new ImagePreviewActivity.ImageItem();
                item.remoteUrl = json.optString("originalUrl");
                item.thumbnailUrl = json.optString("thumbnailLocalPath");
                item.width = size[0];
                item.height = size[1];
                item.filePath = json.optString("localPath");
                item.expireTime = json.optLong("fileExpiryDate");
                List<ImagePreviewActivity.ImageItem> items = new ArrayList<>();
                items.add(item);
                ImagePreviewActivity.start(this, mRecyclerView, items, contact.isGroup());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an image message again from the file it keeps under localPath: sending (100), then
     * sent (101) or failed (102). The caller's realm may close before the send ends, so the send
     * uses one of its own, closed when it finishes.
     */
    static void openCallRecord(Realm realm, final CallLog callLog) {
        // sendRealm is closed only in onFinish, so it stays open for as long as the send keeps
        // calling back.
        final Realm sendRealm = RealmManager.getDefaultRealm();
        MtcUserManager.sendExistingFile(sendRealm, callLog, new MtcUserManager.MediaSendCallback() {
            @Override
            public void onStart2() {
                // State and progress go in pairs: start saves (100, 0), sent saves (101, 100) and
                // failed saves (102, 0); onPrepared saves nothing.
                saveState(callLog, 100, 0);
            }

            @Override
            public void onPrepared(String content) {
            }

            @Override
            public void onSent(String content) {
                saveState(callLog, 101, 100);
            }

            @Override
            public void onFailed(String content) {
                saveState(callLog, 102, 0);
            }

            @Override
            public void onFinish() {
                sendRealm.close();
            }
        });
    }

    private static void saveState(CallLog callLog, final int state, final int progress) {
        // The write runs through TaskRunner inside a RealmTask, which uses its own realm; param is
        // cast back to a CallLog.
        TaskRunner.submit(new RealmTask(callLog) {
            @Override
            protected void execute(Object param) {
                CallLog log = (CallLog) param;
                // The row update, the state set on log and the conversation update share one
                // transaction. Either all of them are committed or, on any Throwable, none are,
                // and the error goes no further.
                realm.beginTransaction();
                try {
                    CallLog.updateProgressAndContent(realm, log.getLogId(), state, progress, null);
                    log.setState(state);
                    ConversationManager3.onMessageSaved(realm, log);
                    realm.commitTransaction();
                } catch (Throwable e) {
                    // commitTransaction may already have ended the transaction before it threw, so
                    // the cancel runs only while one is still open.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }
}
