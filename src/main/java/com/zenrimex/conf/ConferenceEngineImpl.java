/*
 * Runs one conference over the Mtc client library. API calls such as join, leave, camera and
 * render control become MtcCli, MtcConf and ZmfVideo calls. Notifications reaching onNotify become
 * state changes and listener callbacks posted through uiExecutor. State is shared through
 * singletons: ConfInfoHolder's room info and its state (0 idle, 1 join requested, 2 joining, 3
 * leaving, 4 joined), ConfSession's participants and candidates, SurfaceLabels, ConfVideoRequester
 * and ConferenceConfigManager's config. When the client is not logged in, join first logs in
 * anonymously; login-ok then calls doJoin, and join-ok runs handleJoinOk then onJoinOk.
 */
package com.zenrimex.conf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.multicall.MultiCallPresenter;
import com.zenrimex.conf.model.ConfInfo;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.task.TaskPoster;
import com.zenrimex.conf.util.StringUtils;
import com.zenrimex.cyvabex.friend.UidManager;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.cyvabex.ui.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// Maps between UID and jmid:userId, also handles join and leave conference.
final class ConferenceEngineImpl extends ConferenceClient
        implements ConferenceEngine.TimeoutListener, MtcClient.NotifyListener, NetworkMonitor.NetworkChangeListener, MtcCliConstants, MtcConfConstants, MtcUeConstants {
    /**
     * Always the application context, set by both constructors; it is used for network checks,
     * audio init and the local rebroadcast of conference events.
     */
    private Context context;

    /**
     * Client wrapper that is initialized in the regular constructor; its appKey, notifyReceiver
     * and stopAsync are used here, and it rides as the payload of handler messages 100 and 101.
     */
    private MtcClient stateManager;
    /**
     * Room whose handle is ConferenceEngine.INVALIDID whenever no conference is open; every
     * per-conference call checks that handle before touching MtcConf.
     */
    private ConferenceEngine room;

    /**
     * Its inner platform AudioManager is read for speakerphone state and is reset by
     * resetRoomState; the wrapper itself is also installed as the config manager's settings.
     */
    private AudioCameraManager audioManager;
    private NetworkMonitor networkMonitor;

    /**
     * Threshold used by log: 1 lets through levels 0 and 1, 2 adds level 2, and only 3 adds debug
     * level 3. Level 0 errors pass at any value.
     */
    private int logLevel = 3;

    /**
     * Set from stateManager.initialize in the regular constructor, or to 0, 1 or 2 in the legacy
     * one; getState and log treat any value of 0 or below as not running.
     */
    private int engineState;
    /**
     * Set when the network returns while the client is logging in (state 1). A login or
     * account-create failure then retries once instead of reporting; doLogin and doUeCreate clear
     * it.
     */
    private boolean loginRetryPending = false;
    private boolean joinPending = false;
    /**
     * True only when the byte constructor is used. It blocks login inside join, skips stopping the
     * client on logout or login failure, and skips rebroadcasting conference events.
     */
    private boolean legacyMtcMode = false;

    /**
     * Every listener callback in this class is posted through this executor rather than invoked on
     * the notifying thread.
     */
    private TaskPoster uiExecutor;

    /**
     * Conference user URI to uid, filled when UidManager resolves a URI that is not a valid uid.
     * Incoming MtcConfUserUriKey values and outgoing userId arguments pass through it;
     * resetRoomState does not clear it.
     */
    HashMap<String, String> userIdMap = new HashMap<>();
    /**
     * Inverse of userIdMap (uid to conference URI), written together with it in both UidManager
     * success callbacks.
     */
    HashMap<String, String> reverseUserIdMap = new HashMap<>();

    /**
     * May be null; every notify helper then does nothing, but checkState throws instead of
     * reporting.
     */
    ConferenceClient.Listener listener;

    /**
     * Regular constructor: the client's init result becomes engineState. Audio and network
     * monitoring are set up only when checkState passes, so on failure audioManager and
     * networkMonitor stay null and an error -1 is reported.
     */
    ConferenceEngineImpl(Context context, ConferenceClient.Listener listener,
                                MtcClient stateManager,
                                ConferenceEngine room,
                                NetworkMonitor networkMonitor, AudioCameraManager audioManager,
                                TaskPoster uiExecutor) {
        if (StringUtils.isEmpty(null)) {
            throw new RuntimeException("app key cannot be empty. Please visit http://portal.example to get your own appKey");
        }

        this.context = context.getApplicationContext();
        this.listener = listener;
        this.stateManager = stateManager;
        this.uiExecutor = uiExecutor;

        this.room = room;
        // Hands the room's callbacks to this object, which implements
        // ConferenceEngine.TimeoutListener.
        this.room.listener = this;

        this.engineState = stateManager.initialize(this.context, this);
        if (checkState()) {
            this.audioManager = audioManager;
            this.audioManager.init(this.context);
            // Audio and camera settings are reached by other code through the config manager
            // singleton, so it is pointed at this same audio manager.
            ConferenceConfigManager.InstanceHolder.instance.settings = this.audioManager;

            this.networkMonitor = networkMonitor;
            // This object becomes the network listener, so connectivity changes reach
            // onNetworkChanged.
            this.networkMonitor.start(this.context, this);
            logInfo("initialized state = " + this.engineState);
        }
    }

    /**
     * Legacy constructor for an Mtc client that is already set up elsewhere; the byte argument
     * only selects this overload. Client notifications come through local broadcasts instead of
     * initialize, and audio is set up before any state check.
     */
    ConferenceEngineImpl(Context context, ConferenceClient.Listener listener,
                                MtcClient stateManager,
                                final ConferenceEngine room,
                                NetworkMonitor networkMonitor, AudioCameraManager audioManager, TaskPoster uiExecutor,
                                byte legacy) {
        // Must be set before checkState runs, because checkState only accepts engineState 0 when
        // this flag is true.
        legacyMtcMode = true;
        ConfSession.skipUserIdLookup = true;
        this.context = context.getApplicationContext();
        this.listener = listener;

        this.uiExecutor = uiExecutor;

        this.stateManager = stateManager;
        // Client state -3 is the one checkState also rejects; in that state no receiver is
        // registered and onNotify gets no broadcasts.
        if (MtcCli.Mtc_CliGetState() != -3) {
            this.stateManager.listener = this;
            // Each action string must match the name compared in onNotify exactly, or that event
            // is never dispatched.
            IntentFilter filter = new IntentFilter();

            filter.addAction("MtcCliLocalLoginOkNotification");
            filter.addAction("MtcCliServerLoginOkNotification");
            filter.addAction("MtcCliServerDidLogoutNotification");
            filter.addAction("MtcCliServerLogoutedNotification");
            filter.addAction("MtcCliServerLoginDidFailNotification");
            filter.addAction("MtcCliReconnectOkNotification");
            filter.addAction("MtcCliReconnectingNotification");
            filter.addAction("MtcConfJoinOkNotification");
            filter.addAction("MtcConfJoinDidFailNotification");
            filter.addAction("MtcConfJoinedNotification");
            filter.addAction("MtcConfLeavedNotification");
            filter.addAction("MtcConfErrorNotification");
            filter.addAction("MtcConfDidLeaveNotification");
            filter.addAction("MtcConfVolumeChangedNotification");
            filter.addAction("MtcConfPropertyChangedNotfication");
            filter.addAction("MtcConfParticipantChangedNotification");
            filter.addAction("MtcConfDataReceivedNotification");
            filter.addAction("MtcConfBypassDataReceivedNotification");
            filter.addAction("MtcConfCandidateUpdateNotification");

            LocalBroadcastManager.getInstance(context).registerReceiver(this.stateManager.notifyReceiver, filter);
        }

        this.room = room;
        this.room.listener = this;

        this.audioManager = audioManager;
        this.audioManager.init(this.context);
        ConferenceConfigManager.InstanceHolder.instance.settings = this.audioManager;

        this.networkMonitor = networkMonitor;
        // No listener is passed here, unlike the regular constructor.
        this.networkMonitor.start(this.context, null);

        // engineState is still 0 at this point, so with legacyMtcMode true checkState fails only
        // when the client state is -3; engineState is then forced to 0.
        if (!checkState()) {
            this.engineState = 0;
        } else {
            // engineState copies the client's state: 2 when already logged in, which also sets the
            // own user id to the uid, and 1 otherwise.
            if (MtcClient.getState() == 2) {
                this.engineState = 2;
                ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId = MtcClient.getUid();

            } else {
                this.engineState = 1;
            }
            logInfo("initialized state = " + this.engineState);
        }
    }

    /**
     * Changes only the local ConfSession list; unlike importCandidates, nothing is sent to the
     * conference.
     */
    @Override
    public final void addCandidates(List<String> userIds) {
        ConfSession.getInstance().addCandidates(userIds);
    }

    @Override
    public final void setCandidates(List<String> userIds) {
        ConfSession.getInstance().setCandidates(userIds);
    }

    /**
     * Returns the stored uid when the URI is a key of userIdMap, otherwise the argument unchanged;
     * null is handled the same way, since HashMap accepts null keys.
     */
    private String mapUserId(String userId) {
        if (userIdMap.containsKey(userId)) {
            return userIdMap.get(userId);
        } else {
            return userId;
        }
    }

    /**
     * Fixes the capacity at 4 and is allowed only while the room is idle; it returns 0 on success
     * and 1 otherwise.
     */
    @Override
    public final int setCapacity() {
        if (isRoomIdle()) {
            logInfo("setCapacity: 4");
            ConferenceConfigManager.InstanceHolder.instance.getConfig().capacity = 4;
            return 0;

        } else {
            logError("setCapacity state invalid.");
            return 1;
        }
    }

    @Override
    public final int getCapacity() {
        return ConferenceConfigManager.InstanceHolder.instance.getConfig().capacity;
    }

    @Override
    public final int getVideoQuality() {
        return ConferenceConfigManager.InstanceHolder.instance.getConfig().videoQuality;
    }

    /**
     * Called on its own only when a join that needed a login fails or ends, so that the anonymous
     * login does not outlive the room.
     */
    private int doLogout() {
        logInfo("logout");

        // Without a network the logout is completed locally first, but Mtc_CliLogout is still
        // called. On ZOK, message 101 is posted 5 s later; a return of 1 completes the logout
        // locally unless it was already completed. Returns 0 whenever the client state is above
        // 0, otherwise 1.
        if (MtcClient.getState() > 0) {
            boolean noNet = !NetworkMonitor.isNetworkAvailable(this.context);
            if (noNet) {
                logInfo("logout no net.");
                handleLogoutOk();
            }

            int ret = MtcCli.Mtc_CliLogout();
            if (ret == MtcClient.ZOK) {
                // Message 101 carries stateManager as its object and is handled by
                // MtcClient.handler after 5 seconds.
                Message msg = MtcClient.handler.obtainMessage(101, 0, 0, stateManager);
                MtcClient.handler.sendMessageDelayed(msg, 5000L);
            }

            if (1 == ret && !noNet) {
                logInfo("logout return fail.");
                handleLogoutOk();
            }

            return 0;
        }

        return 1;
    }

    /**
     * Client states -2 and -3 give null; at -1 and above the client uid is returned, even when not
     * logged in.
     */
    @Override
    public final String getOwnUserId() {
        if (MtcClient.getState() < -1) {
            logError("getOwnUserId state invalid.");
            return null;
        }

        return MtcClient.getUid();
    }

    /**
     * A positive engineState is replaced by the live client state collapsed to two values. For
     * example, engineState 2 while the client is in state 3 returns 1; engineState 0 or below is
     * returned as is.
     */
    @Override
    public final int getState() {
        if (engineState > 0) {
            return MtcClient.getState() == 2 ?
                    2 : 1;
        }

        return engineState;
    }

    /**
     * Validates, stores the room details, and either joins at once or starts an anonymous login
     * whose ok notification continues with doJoin. Failures are reported through onJoinFailed with
     * 200 (room busy), 201 (bad room id), 202 (no network), 207 (join call failed) or 206 (login
     * not started), and return 1.
     */
    @Override
    public final int join(String roomId, String roomPassword, String userUri) {
        // Local login password, filled with the device id for the anonymous login; it is separate
        // from roomPassword.
        String password = null;
        logInfo("join room.");

        if (!isRoomIdle()) {
            logError("join failed, invalid state.");
            onJoinFailed(200);

            return 1;
        }

        // A 128-character room id is accepted and a 129-character one gives error 201.
        boolean roomIdInvalid = StringUtils.isEmpty(roomId) || roomId.length() > 128;
        if (roomIdInvalid) {
            logError("join failed, room id invalid.");
            onJoinFailed(201);

            return 1;

        } else if (!NetworkMonitor.isNetworkAvailable(this.context)) {
            logError("join room net unavailable.");
            onJoinFailed(202);

            return 1;

        } else {
            // Stored before any login, so a doJoin started later by the login-ok notification uses
            // these values; the handle stays invalid until the room opens one.
            room.roomName = roomId;
            room.password = roomPassword;
            room.userUri = userUri;
            room.handle = ConferenceEngine.INVALIDID;

            ConfInfoHolder.InstanceHolder.instance.getInfo().confUri = roomId;
            // State 1 makes the room non-idle, so a second join fails with 200, and it tells the
            // login-ok notification that a join is waiting.
            ConfInfoHolder.InstanceHolder.instance.getInfo().state = 1;

            if (MtcClient.getState() == 2) {
                int ret = doJoin();
                if (ret != 0) {
                    logError("do join return failed.");
                    onJoinFailed(207);
                    return 1;
                }
                return 0;

            } else {
                // When anonymous login is off, no login is tried and the join fails with 206 right
                // away.
                if (ConferenceConfigManager.InstanceHolder.instance.getConfig().anonymousLogin) {
                    logInfo("not online, login with anonymous mode.");
                    logInfo("login");

                    int loginResult;
                    if (legacyMtcMode) {
                        logError("using mtc before JCEngine now, login not available!");
                        loginResult = 1;
                    } else {
                        // Client states above 0 mean a session is already being used and give
                        // error 100. For -1 and 0 the login uses the existing client setup. At -2
                        // and below a full client setup runs first, provided there is a network.
                        int clientState = MtcClient.getState();
                        if (clientState > 0) {
                            logError("login invalid state.");
                            notifyError(100);
                            loginResult = 1;
                        } else if (clientState > -2) {
                            if (StringUtils.contentEquals(null, MtcClient.getUid())) {
                                loginResult = doLogin();
                            } else {
                                logError("login invalid state.");
                                notifyError(100);
                                loginResult = 1;
                            }
                        } else if (!NetworkMonitor.isNetworkAvailable(this.context)) {
                            logError("login net unavailable.");
                            notifyError(101);
                            loginResult = 1;
                        } else {
                            String userId;
                            if (StringUtils.isEmpty(null)) {
                                logInfo("user id is empty, device id will be used as user id.");
                                // The device id serves as both user name and password for the
                                // anonymous login.
                                userId = MtcClient.getDeviceId();
                                password = MtcClient.getDeviceId();
                            } else {
                                userId = null;
                            }

                            String network = ConferenceConfigManager.InstanceHolder.instance.getConfig().network;
                            if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(password)) {
                                throw new RuntimeException("userId and password can not be empty!");
                            }

                            // Order matters: the client is opened for the user, the UE database is
                            // written with id type 3, everything is applied and provisioned, and
                            // only then is the client started; device info is set only after a
                            // successful start.
                            MtcCli.Mtc_CliOpen(userId);
                            MtcUeDb.Mtc_UeDbSetUserName(userId);
                            MtcUeDb.Mtc_UeDbSetNetwork(network);
                            MtcUeDb.Mtc_UeDbSetAppKey(stateManager.appKey);
                            MtcUeDb.Mtc_UeDbSetPassword(password);
                            MtcUeDb.Mtc_UeDbSetIdType(3);
                            MtcCliDb.Mtc_CliDbApplyAll();
                            MtcProf.Mtc_ProfSaveProvision();

                            int setupResult;
                            if (MtcCli.Mtc_CliStart() != MtcClient.ZOK) {
                                setupResult = MtcClient.ZFAILED;
                            } else {
                                MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_sw_version", Build.VERSION.RELEASE);
                                MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_model", Build.MODEL);
                                MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_vendor", Build.MANUFACTURER);
                                MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_version", MtcVer.Mtc_GetLemonVersion());
                                MtcCli.Mtc_CliSetDevInfo("DeviceInfo.lang", Locale.getDefault().toString());
                                setupResult = MtcClient.ZOK;
                            }

                            // Both failures go through onLoginFailed with 105; since the room
                            // state is 1 there, it reports join failure 205 and resets the room.
                            if (1 == setupResult) {
                                logError("setup for login failed.");
                                onLoginFailed(105);
                                loginResult = 1;
                            } else if (1 == doLogin()) {
                                logError("do login failed.");
                                onLoginFailed(105);
                                loginResult = 1;
                            } else {
                                loginResult = 0;
                            }
                        }
                    }

                    // Success here means only that the login was started; the join itself
                    // continues when the login-ok notification arrives.
                    if (loginResult == 0) {
                        return 0;
                    }
                }

                logError("login return failed.");
                onJoinFailed(206);
                return 1;
            }
        }
    }

    /**
     * Starts leaving the current conference. Its outcome reaches the listener through onDidLeave,
     * either at once or when the library confirms.
     */
    @Override
    public final int leave() {
        logInfo("leave.");

        // The room moves to state 3 before the handle check; a call without a handle then
        // completes the leave locally. Any earlier message 11 is removed, and a new one is posted
        // 1 s after a successful leave.
        if (!isRoomIdle()) {
            ConfInfoHolder.InstanceHolder.instance.getInfo().state = 3;

            DebugLog.info("ConferenceEngine", "leave handle " + (room.handle != ConferenceEngine.INVALIDID));
            if (room.handle == ConferenceEngine.INVALIDID) {
                onDidLeave(0);
                return ConferenceEngine.ZFAILED;
            }

            ConferenceEngine.handler.removeMessages(11);
            int ret = MtcConf.Mtc_ConfLeave(room.handle);
            if (ret == ConferenceEngine.ZOK) {
                Message msg = ConferenceEngine.handler.obtainMessage(11, room.handle, 0, room);
                ConferenceEngine.handler.sendMessageDelayed(msg, 1000L);
            }
            return ret;
        }

        // Calling leave while idle still reports onLeft with reason 0, so callers always get a
        // leave callback.
        logError("leave invalid state.");
        onDidLeave(0);
        return 1;
    }

    /**
     * Starts or stops sending stream 1 in the open conference and returns the MtcConf result;
     * without a handle it returns ZFAILED and changes no defaults.
     */
    @Override
    public final int setAudioEnabled(boolean enabled) {
        logInfo("enableLocalAudioStream: " + enabled);

        DebugLog.info("ConferenceEngine", "enableLocalAudioStream handle " + (room.handle != ConferenceEngine.INVALIDID));
        if (room.handle == ConferenceEngine.INVALIDID) {
            return ConferenceEngine.ZFAILED;
        }
        return enabled ? MtcConf.Mtc_ConfStartSend(room.handle, 1) : MtcConf.Mtc_ConfStopSend(room.handle, 1);
    }

    /**
     * Takes effect only while idle and only ever sets audioOnly to true; nothing in this class
     * sets it back to false.
     */
    @Override
    public final int setDefaultLocalAudioStream() {
        logInfo("setDefaultLocalAudioStream: true");

        if (isRoomIdle()) {
            ConferenceConfigManager.InstanceHolder.instance.getConfig().audioOnly = true;
            return 0;

        } else {
            logError("setDefaultLocalAudioStream failed, invalid state.");
            return 1;
        }
    }

    /**
     * Same as setAudioEnabled but for stream 2, again only while a conference handle exists.
     */
    @Override
    public final int setVideoEnabled(boolean enabled) {
        logInfo("enableLocalVideoStream: " + enabled);

        DebugLog.info("ConferenceEngine", "enableLocalVideoStream handle " + (room.handle != ConferenceEngine.INVALIDID));
        if (room.handle == ConferenceEngine.INVALIDID) {
            return ConferenceEngine.ZFAILED;
        }
        return enabled ? MtcConf.Mtc_ConfStartSend(room.handle, 2) : MtcConf.Mtc_ConfStopSend(room.handle, 2);
    }

    /**
     * Stores the default for the next join; refused with 1 once a join has started.
     */
    @Override
    public final int setDefaultLocalVideoStream(boolean enabled) {
        logInfo("setDefaultLocalVideoStream: " + enabled);

        if (isRoomIdle()) {
            ConferenceConfigManager.InstanceHolder.instance.getConfig().videoEnabled = enabled;
            return 0;

        } else {
            logError("setDefaultLocalVideoStream failed, invalid state.");
            return 1;
        }
    }

    /**
     * Mode 1 turns the speakerphone off and mode 2 turns it on; any other value changes nothing,
     * and the result is always 0.
     */
    @Override
    public final int setAudioOutputMode(int mode) {
        logInfo("setAudioOutputMode: " + mode);

        switch (mode) {
            case 1:
                audioManager.setSpeakerOn(false);
                break;
            case 2:
                audioManager.setSpeakerOn(true);
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Reads the platform speakerphone state directly, so it also reflects changes made outside
     * this class.
     */
    @Override
    public final boolean isSpeakerOn() {
        return audioManager.audioManager.isSpeakerphoneOn();
    }

    /**
     * Only stored in the config; the value is not checked.
     */
    @Override
    public final int setDefaultAudioOutputMode(int mode) {
        logInfo("setDefaultAudioOutputMode: " + mode);

        ConferenceConfigManager.InstanceHolder.instance.getConfig().defaultAudioOutputMode = mode;
        return 0;
    }

    /**
     * Sets the flag read by handleVolumeChanged; no method here clears it.
     */
    @Override
    public final int enableVolumeNotification() {
        logInfo("enableVolumeNotification: true");

        ConferenceConfigManager.InstanceHolder.instance.getConfig().volumeNotificationEnabled = true;
        return 0;
    }

    /**
     * Keeps, per mapped user, the set of sizes asked for and adds 512. A new request is sent only
     * when the value from maxSize is not above 512. For example, with only {512} the request goes
     * out at that size; if a larger size is already in the set, ZOK is returned and nothing is
     * sent.
     */
    @Override
    public final int requestVideo(String userId) {
        logDebug("requestVideo userId: " + userId
                + " picSize: 512");
        String mappedUserId = mapUserId(userId);
        DebugLog.info("ConferenceEngine", "requestVideo handle " + (room.handle != ConferenceEngine.INVALIDID));
        if (room.handle == ConferenceEngine.INVALIDID) {
            return ConferenceEngine.ZFAILED;
        }

        ConfVideoRequester requester = ConfVideoRequester.getInstance();
        int handle = room.handle;
        if (requester.sizesByUser == null) {
            requester.sizesByUser = new HashMap<>();
        }
        Set<Integer> sizes = requester.sizesByUser.get(mappedUserId);
        if (sizes == null) {
            sizes = new HashSet<>();
        }
        sizes.add(512);
        requester.sizesByUser.put(mappedUserId, sizes);
        int maxSize = ConfVideoRequester.maxSize(sizes);
        return 512 < maxSize ? ConfVideoRequester.ZOK : ConfVideoRequester.requestVideo(handle, mappedUserId, maxSize);
    }

    /**
     * Removes 512 from the user's size set and re-requests with the value from maxSize for the
     * rest, or 0 when the set is now empty. A user with no recorded set returns ZFAILED.
     */
    @Override
    public final int cancelVideoRequest(String userId) {
        logDebug("cancelVideoRequest userId: " + userId
                + " picSize: 512");
        String mappedUserId = mapUserId(userId);
        DebugLog.info("ConferenceEngine", "cancelVideoRequest handle " + (room.handle != ConferenceEngine.INVALIDID));
        if (room.handle == ConferenceEngine.INVALIDID) {
            return ConferenceEngine.ZFAILED;
        }

        ConfVideoRequester requester = ConfVideoRequester.getInstance();
        int handle = room.handle;
        if (requester.sizesByUser == null) {
            return ConfVideoRequester.ZFAILED;
        }
        Set<Integer> sizes = requester.sizesByUser.get(mappedUserId);
        if (sizes == null) {
            return ConfVideoRequester.ZFAILED;
        }
        sizes.remove(512);
        return ConfVideoRequester.requestVideo(handle, mappedUserId, !sizes.isEmpty() ? ConfVideoRequester.maxSize(sizes) : 0);
    }

    /**
     * Returns a new ConfInfo built from the current one rather than the held instance.
     */
    @Override
    public final ConfInfo getSummary() {
        return new ConfInfo(ConfInfoHolder.InstanceHolder.instance.getInfo());
    }

    /**
     * Participants that left stay in the list marked muted, so this returns only those still
     * present; onJoinOk and onDidLeave treat a size of 1 as being alone. A missing list gives an
     * empty new list.
     */
    @Override
    public final List<Participant> getUsers() {
        List<Participant> users = ConfSession.getInstance().participants;

        List<Participant> muteParticipants;
        if (users == null) {
            muteParticipants = new ArrayList<>();
        } else {
            muteParticipants = new ArrayList<>();

            for (Participant user : users) {
                if (!user.muted) {
                    muteParticipants.add(user);
                }
            }
        }

        return muteParticipants;
    }

    /**
     * Returns a new list holding the current candidates, or an empty list when there are none.
     */
    @Override
    public final List<String> getCandidates() {
        List<String> users = ConfSession.getInstance().candidates;

        List<String> muteWhiteList;
        if (users == null) {
            muteWhiteList = new ArrayList<>();
        } else {
            muteWhiteList = new ArrayList<>();

            for (String user : users) {
                muteWhiteList.add(user);
            }
        }

        return muteWhiteList;
    }

    /**
     * Builds {"MtcConfPartpLstKey":[{"MtcConfUserUriKey":id,"MtcConfStateKey":"3"},...]} and
     * imports it into the open conference. For example, ["a", null] sends URIs "a" and "". Only
     * the loop variable is replaced, so ConfSession still receives the caller's list with its
     * null.
     */
    @Override
    public final void importCandidates(List<String> userIds) {
        DebugLog.info("ConferenceEngine", "importCandidates handle " + (room.handle != ConferenceEngine.INVALIDID));
        if (room.handle != ConferenceEngine.INVALIDID) {
            JSONObject candidates = new JSONObject();
            JSONArray array = new JSONArray();
            for (String userId : userIds) {
                JSONObject candidate = new JSONObject();
                try {
                    // Null or empty IDs are sent as an empty URI. Each entry is imported with
                    // state "3". The candidate list is updated even when there is no handle and
                    // nothing is imported.
                    if (TextUtils.isEmpty(userId)) {
                        userId = "";
                    }
                    candidate.put("MtcConfUserUriKey", userId);
                    candidate.put("MtcConfStateKey", "3");
                    array.put(candidate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                candidates.put("MtcConfPartpLstKey", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MtcConf.Mtc_ConfImportCandidate(room.handle, candidates.toString());
        }

        ConfSession.getInstance().addCandidates(userIds);
    }

    /**
     * The id is looked up as given, without mapUserId; a found participant comes back as a new
     * Participant, otherwise null.
     */
    @Override
    public final Participant getUserInfo(String userId) {
        Participant participant = ConfSession.getInstance().findParticipant(userId);

        return participant == null ? null : new Participant(participant);
    }

    /**
     * Sets the front camera as capture source and maps quality to a capture size: 0 gives 160x90,
     * 1 gives 320x180, 3 gives 1280x720, and any other value, 2 included, gives 640x360. The
     * running capture is not restarted, so the size applies from the next startCamera.
     */
    @Override
    public final int setVideoQuality(int videoQuality) {
        logInfo("setupCapture.");

        ConferenceConfigManager.InstanceHolder.instance.getConfig().setCaptureId(AudioCameraManager.getFrontCameraName());

        ConferenceConfigManager.ConferenceConfig config = ConferenceConfigManager.InstanceHolder.instance.getConfig();

        config.videoQuality = videoQuality;
        switch (videoQuality) {
            case 0:
                config.width = 160;
                config.height = 90;
                break;
            case 1:
                config.width = 320;
                config.height = 180;
                break;
            case 3:
                config.width = 1280;
                config.height = 720;
                break;
            default:
                config.width = 640;
                config.height = 360;
                break;
        }

        return 0;
    }

    @Override
    public final int startCamera() {
        logInfo("start camera.");

        ConferenceConfigManager.ConferenceConfig config = ConferenceConfigManager.InstanceHolder.instance.getConfig();

        // Uses the capture id, size and frame rate from the config; a result of 0 counts as
        // started.
        int ret = ZmfVideo.captureStart(config.captureId, config.width, config.height, config.frameRate);
        boolean ok = ret == 0;

        logInfo("captureStart result " + ok);

        // cameraStarted records that the camera is running. The capture is bound now only when the room
        // is joined (state 4); otherwise onJoinOk binds it.
        if (ok) {
            ConfInfo info = ConfInfoHolder.InstanceHolder.instance.getInfo();
            info.cameraStarted = true;
            boolean onAir = info.state == 4;

            logInfo("getRoomState == ON_AIR " + onAir);

            if (onAir) {
                room.bindCapture();
            }
        }

        return ret;
    }

    /**
     * Stops every capture, not only the configured one. Clearing cameraStarted keeps onJoinOk from
     * binding a capture that is no longer running.
     */
    @Override
    public final int stopCamera() {
        logInfo("stop camera.");

        int ret = ZmfVideo.captureStopAll();
        boolean ok = ret == 0;

        logInfo("captureStopAll result " + ok);
        if (ok) {
            ConfInfo info = ConfInfoHolder.InstanceHolder.instance.getInfo();
            info.cameraStarted = false;
        }

        return ret;
    }

    /**
     * Stops the camera, picks the next camera after the current id, starts it, then moves every
     * view that showed the old capture id onto the new one. It also rebinds the capture if the
     * room is joined. Start and stop results are ignored, and 0 is returned.
     */
    @Override
    public final int switchCamera() {
        logInfo("switch camera.");

        stopCamera();

        ConferenceConfigManager.ConferenceConfig config = ConferenceConfigManager.InstanceHolder.instance.getConfig();

        String oldCaptureId = config.captureId;
        AudioCameraManager.getInstance();
        String newCaptureId = AudioCameraManager.getNextCameraName(oldCaptureId);

        config.setCaptureId(newCaptureId);

        startCamera();

        SurfaceLabels labels = SurfaceLabels.InstanceHolder.instance;
        DebugLog.info("RenderManager", "oldCaptureId " + oldCaptureId + " newCaptureId " + newCaptureId);
        if (labels.viewLabels != null) {
            for (SurfaceView view : labels.viewLabels.keySet()) {
                if (labels.viewLabels.get(view).equals(oldCaptureId)) {
                    ZmfVideo.renderReplace(view, oldCaptureId, newCaptureId);
                    labels.viewLabels.put(view, newCaptureId);
                }
            }
        }

        ConfInfo info = ConfInfoHolder.InstanceHolder.instance.getInfo();
        if (info.state == 4) {
            room.bindCapture();
        }

        return 0;
    }

    /**
     * viewLabels is a WeakHashMap from view to render id, so views that are no longer referenced
     * drop out. A known view showing another id gets renderReplace, a known view with the same id
     * is left alone, and a new view is started and added.
     */
    @Override
    public final void startRender(SurfaceView videoView, String userId, int scalingMode) {
        SurfaceLabels labels = SurfaceLabels.InstanceHolder.instance;
        String mappedUserId = mapUserId(userId);
        String renderId = SurfaceLabels.resolveLabel(mappedUserId);
        DebugLog.info("RenderManager", "startRender isSelf:" + ConferenceChecker.isSelf(mappedUserId) + " userId:" + mappedUserId
                + " renderId:" + renderId);
        if (labels.viewLabels != null && labels.viewLabels.containsKey(videoView)) {
            if (!StringUtils.contentEquals(labels.viewLabels.get(videoView), renderId)) {
                ZmfVideo.renderReplace(videoView, labels.viewLabels.get(videoView), renderId);
                labels.viewLabels.put(videoView, renderId);
            }
        } else {
            ZmfVideo.renderStart(videoView);
            ZmfVideo.renderAdd(videoView, SurfaceLabels.resolveLabel(mappedUserId), 0, scalingMode);
            if (labels.viewLabels == null) {
                labels.viewLabels = new WeakHashMap<>();
            }
            labels.viewLabels.put(videoView, renderId);
        }
    }

    /**
     * Renders the screen share label set from the screen URI by handleJoinOk or a property change;
     * with no label nothing happens. The view is not recorded in viewLabels, so resetRoomState
     * does not stop it.
     */
    @Override
    public final void startScreenRender(SurfaceView videoView, int scalingMode) {
        SurfaceLabels labels = SurfaceLabels.InstanceHolder.instance;
        if (!StringUtils.isEmpty(labels.label)) {
            ZmfVideo.renderStart(videoView);
            ZmfVideo.renderAdd(videoView, labels.label, 0, scalingMode);
        }
    }

    /**
     * Works for any view, including screen share views that were never recorded in viewLabels.
     */
    @Override
    public final void stopRender(SurfaceView videoView) {
        SurfaceLabels labels = SurfaceLabels.InstanceHolder.instance;
        ZmfVideo.renderStop(videoView);
        ZmfVideo.renderRemoveAll(videoView);
        if (labels.viewLabels != null) {
            labels.viewLabels.remove(videoView);
        }
    }

    @Override
    public final String getStatistics(int key, String userId) {
        String property = null;

        // Keys 0 to 3 select a statistics group, and only key 3 passes userId through. Other keys
        // return null.
        switch (key) {
            case 0:
                property = room.getStatistics("MtcConfStsConfig", null);
                break;
            case 1:
                property = room.getStatistics("MtcConfStsNetwork", null);
                break;
            case 2:
                property = room.getStatistics("MtcConfStsTransport",
                        null);
                break;
            case 3:
                property = room.getStatistics("MtcConfStsParticipant",
                        userId);
                break;
            default:
                break;
        }

        return property;
    }

    /**
     * Everything is dropped while engineState is 0 or below or the client state is -3. Otherwise
     * level 0 always logs, and levels 1 to 3 log only at a high enough logLevel. For example, with
     * logLevel 2, levels 0, 1 and 2 are logged and 3 is not.
     */
    @Override
    public final void log(int level, String tag, String message) {
        if (engineState <= 0 || MtcClient.getState() < -2) {
            return;
        }

        if (level == 0) {
            MtcClient.logError(tag, message);

        } else if (level == 1) {
            if (logLevel > 0) {
                MtcClient.logInfo(tag, message);
            }

        } else if (level == 2) {
            if (logLevel > 1) {
                MtcClient.logInfo(tag, message);
            }

        } else if (level == 3) {
            if (logLevel == 3) {
                MtcClient.logDebug(tag, message);
            }
        }
    }

    /**
     * Central dispatcher for client and conference notifications. Client login, logout and
     * reconnect events are handled first. Every other event is matched against conference events,
     * and unless legacyMtcMode is set it is then rebroadcast locally, whether or not it matched.
     */
    @Override
    public final void onNotify(String eventName, int cookie, String eventInfo) {
        logDebug("mtcNotified name: " + eventName);

        if ("MtcCliLocalLoginOkNotification".equals(eventName)
                || "MtcCliServerLoginOkNotification".equals(eventName)) {
            logInfo("loginOK");

            MtcClient.cancelLoginTimeout();
            // May be null when the client state is below -1; the config then records null as the
            // own user id.
            String uid = getOwnUserId();

            ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId = uid;

            if (listener != null) {
                uiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected();
                    }
                });
            }

            // Room state 1 means join stored a room and is waiting for this login.
            // joinPending marks that the login was made for the join, so a later join failure or
            // leave logs out again.
            if (ConfInfoHolder.InstanceHolder.instance.getInfo().state == 1) {
                joinPending = true;
                doJoin();
            }

        } else if ("MtcCliServerDidLogoutNotification".equals(eventName)) {
            handleLogoutOk();

        } else if ("MtcCliServerLogoutedNotification".equals(eventName)) {
            // Status 57612 gives reason 1; any other status, a missing key (default 57616) or
            // unparsable info gives 2.
            int reason;
            try {
                JSONObject json = (JSONObject) new JSONTokener(eventInfo).nextValue();
                int code = json.optInt("MtcCliStatusCodeKey", 57616);
                if (code == 57612) {
                    reason = 1;
                } else {
                    reason = 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reason = 2;
            }

            logInfo("logouted reason: " + reason);

            joinPending = false;
            ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId = null;

            if (!legacyMtcMode) {
                stateManager.stopAsync();
            }

            notifyLogouted(reason);

        } else if ("MtcCliServerLoginDidFailNotification".equals(eventName)) {
            // In legacy mode no account creation or retry is tried; the mapped error is reported
            // at once.
            if (legacyMtcMode) {
                onLoginFailed(getConnectErrorCode(eventInfo));
                return;
            }

            try {
                JSONObject json = (JSONObject) new JSONTokener(eventInfo).nextValue();
                int code = json.optInt("MtcCliStatusCodeKey", 57616);
                // Status 57604 leads to creating the UE account, and its ok notification logs in
                // again. Other failures retry once if the network returned during the login,
                // otherwise they are reported.
                if (code == 57604) {
                    doUeCreate();
                } else if (loginRetryPending) {
                    doLogin();
                } else {
                    onLoginFailed(getConnectErrorCode(eventInfo));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("MtcUeCreateOkNotification".equals(eventName)) {
            doLogin();

        } else if ("MtcUeCreateDidFailNotification".equals(eventName)) {
            if (loginRetryPending) {
                doUeCreate();
            } else {
                onLoginFailed(getUeErrorCode(eventInfo));
            }

        } else if ("MtcCliReconnectOkNotification".equals(eventName)) {
            logInfo("reconnected.");

            if (listener != null) {
                uiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceClient.Listener target = listener;
                        getOwnUserId();
                        target.onConnected();
                    }
                });
            }

        } else if ("MtcCliReconnectingNotification".equals(eventName)) {
            notifyReconnecting();

        } else {
            if ("MtcConfJoinOkNotification".equals(eventName)) {
                handleJoinOk(eventInfo);

            } else if ("MtcConfJoinDidFailNotification".equals(eventName)) {
                onJoinFailed(getJoinErrorCode(eventInfo));

            } else if ("MtcConfJoinedNotification".equals(eventName)) {
                logDebug("Member join: " + eventInfo);

                // Events from other conferences are ignored. The room's own delivery URI and empty
                // ids are skipped. A participant already present, for example one marked muted
                // after leaving, is reused and unmuted, so a rejoin keeps one entry.
                if (room.isOwnConference(eventInfo)) {
                    try {
                        JSONObject participantJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        String userId = participantJson.getString("MtcConfUserUriKey");

                        if (userIdMap.containsKey(userId)) {
                            userId = userIdMap.get(userId);
                        }

                        if (!StringUtils.isEmpty(userId)
                                && !StringUtils.contentEquals(room.getDeliveryUri(), userId)) {

                            final Participant participant = ConfSession.getInstance().findParticipant(userId) == null
                                    ? new Participant(userId)
                                    : ConfSession.getInstance().findParticipant(userId);

                            participant.muted = false;
                            participant.state = participantJson.getInt("MtcConfStateKey");
                            participant.role = participantJson.getLong("MtcConfRoleKey");
                            participant.displayName = participantJson.getString("MtcConfDisplayNameKey");

                            // A URI that is not a valid uid is resolved first: on success the
                            // mapping is stored and the participant renamed before it is added,
                            // and on failure it is added under the URI. Either way onUserJoined
                            // follows.
                            if (!MtcUser.Mtc_UserIsValidUid(participant.userId)) {
                                UidManager.findUid(participant.userId, new UidManager.FindUidListener() {
                                    @Override
                                    public void onSuccess(Map<String, String> user) {
                                        userIdMap.put(participant.userId, user.get(participant.userId));
                                        reverseUserIdMap.put(user.get(participant.userId), participant.userId);
                                        participant.setUserId(user.get(participant.userId));
                                        ConfSession.getInstance().addParticipant(participant);
                                        notifyUserJoined(participant.userId);
                                        // The tone stops once more than one user is present.
                                        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() > 1) {
                                            MultiCallPresenter.stopTone();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, Map<String, String> info) {
                                        ConfSession.getInstance().addParticipant(participant);
                                        notifyUserJoined(participant.userId);
                                        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() > 1) {
                                            MultiCallPresenter.stopTone();
                                        }
                                    }
                                });
                            } else {
                                ConfSession.getInstance().addParticipant(participant);
                                notifyUserJoined(participant.userId);
                                if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() > 1) {
                                    MultiCallPresenter.stopTone();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfLeavedNotification".equals(eventName)) {
                logDebug("member left: " + eventInfo);

                // A participant that left is kept in the list, marked muted and moved to the end,
                // so getUsers omits it while findParticipant still finds it for a later rejoin.
                if (room.isOwnConference(eventInfo)) {
                    String userId = null;

                    try {
                        JSONObject participantJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        userId = participantJson.getString("MtcConfUserUriKey");

                        if (userIdMap.containsKey(userId)) {
                            userId = userIdMap.get(userId);
                        }

                        final Participant participant = ConfSession.getInstance().findParticipant(userId);
                        if (participant != null) {
                            ConfSession session = ConfSession.getInstance();
                            if (session.participants != null) {
                                participant.muted = true;
                                // move the participant that left to the end of the list
                                if (session.participants.remove(participant)) {
                                    session.participants.add(participant);
                                }
                            }

                            final String participantId = participant.userId;
                            final int reason = getLeaveReason(eventInfo);

                            if (listener != null) {
                                uiExecutor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUserLeft(participantId, reason);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfErrorNotification".equals(eventName)) {
                logDebug("Error Occur:  " + eventInfo);

                // Error events 1 and 2 report 300; every other event, including a missing key (0),
                // reports 320.
                if (room.isOwnConference(eventInfo)) {
                    try {
                        JSONObject conferenceJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        int event = conferenceJson.optInt("MtcConfEventKey", 0);

                        conferenceJson.optInt("MtcConfReasonKey", 2000);

                        switch (event) {
                            case 1:
                            case 2:
                                notifyError(300);
                                break;

                            default:
                                notifyError(320);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfDidLeaveNotification".equals(eventName)) {
                logDebug("Conference end: " + eventInfo);

                // The library's reason is turned by getLeaveReason into 0 to 4 before onDidLeave
                // resets the room.
                if (room.isOwnConference(eventInfo)) {
                    int reason = getLeaveReason(eventInfo);
                    onDidLeave(reason);
                }

            } else if ("MtcConfVolumeChangedNotification".equals(eventName)) {
                handleVolumeChanged(eventInfo);

            } else if ("MtcConfPropertyChangedNotfication".equals(eventName)) {
                logDebug("property changed: " + eventInfo);

                // Screen share owner changes are turned into show and hide calls. No owner to an
                // owner shows, an owner to none hides, and one owner to another, say "a" to "b",
                // hides then shows. An unchanged owner posts nothing. Any missing key throws,
                // skipping the checks after it.
                if (room.isOwnConference(eventInfo)) {
                    try {
                        JSONObject changeProperty = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        ConfInfo info = ConfInfoHolder.InstanceHolder.instance.getInfo();

                        String oldOwnerId = info.ownerUri;
                        String value = changeProperty.getString("MtcConfScreenUserKey");

                        SurfaceLabels.InstanceHolder.instance.label = StringUtils.isEmpty(value) ? null : room.getScreenUri();

                        String ownerId = StringUtils.isEmpty(value) ? null :
                                ConfSession.resolveUserId(value);
                        if (!StringUtils.isEmpty(ownerId) && StringUtils.isEmpty(oldOwnerId)) {
                            info.ownerUri = ownerId;
                            notifyVideoChanged(true /* show */);

                        } else if (StringUtils.isEmpty(ownerId) && !StringUtils.isEmpty(oldOwnerId)) {
                            info.ownerUri = null;
                            notifyVideoChanged(false /* hide */);

                        } else if (!StringUtils.isEmpty(ownerId) && !StringUtils.contentEquals(ownerId, oldOwnerId)) {
                            info.ownerUri = ownerId;
                            notifyVideoChanged(false /* hide */);
                            notifyVideoChanged(true /* show */);
                        }

                        String subject = changeProperty.getString("MtcConfTitleKey");
                        // Subject and password callbacks are posted only when the value actually
                        // differs from the stored one.
                        if (!StringUtils.contentEquals(info.subject, subject)) {
                            info.subject = subject;

                            if (listener != null) {
                                uiExecutor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSubjectChanged();
                                    }
                                });
                            }
                        }

                        String password = changeProperty.getString("MtcConfDataKey");
                        boolean passwordChanged = !StringUtils.contentEquals(info.password, password);
                        if (passwordChanged) {
                            info.password = password;

                            if (listener != null) {
                                uiExecutor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPasswordChanged();
                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfParticipantChangedNotification".equals(eventName)) {
                logDebug("member changed: " + eventInfo);

                if (room.isOwnConference(eventInfo)) {
                    try {
                        JSONObject participantJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        String userId = participantJson.getString("MtcConfUserUriKey");

                        if (userIdMap.containsKey(userId)) {
                            userId = userIdMap.get(userId);
                        }

                        // State and role are compared separately, so one event can post
                        // onUserChanged twice; ids with no known participant are ignored.
                        if (!StringUtils.isEmpty(userId)) {
                            Participant participant = ConfSession.getInstance().findParticipant(userId);
                            if (participant != null) {
                                int state = participantJson.getInt("MtcConfStateKey");
                                if (state != participant.state) {
                                    participant.state = state;
                                    notifyUserChanged(participant.userId);
                                }

                                long role = participantJson.getLong("MtcConfRoleKey");
                                if (role != participant.role) {
                                    participant.role = role;
                                    notifyUserChanged(participant.userId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfDataReceivedNotification".equals(eventName)
                    || "MtcConfBypassDataReceivedNotification".equals(eventName)) {
                logDebug("handleReceiveData: " + eventInfo);
                if (room.isOwnConference(eventInfo)) {
                    try {
                        JSONObject receivedJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                        String type = receivedJson.getString("MtcConfDataTypeKey");
                        String data = receivedJson.getString("MtcConfDataContentKey");

                        // When the type string is a JSON object with DATA_TYPE, that value and
                        // DATA_SENDER are used; a JSON type without DATA_TYPE is passed on whole
                        // with no sender.
                        if (!StringUtils.isEmpty(type)) {
                            // the type may carry a JSON object with the real type and the sender
                            try {
                                JSONObject typeJson = new JSONObject(type);
                                String dataType = typeJson.optString("DATA_TYPE");
                                if (StringUtils.isEmpty(dataType)) {
                                    notifyDataReceived(type, data, null);
                                } else {
                                    notifyDataReceived(dataType, data, typeJson.optString("DATA_SENDER"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ("MtcConfCandidateUpdateNotification".equals(eventName)) {
                handleCandidateUpdate(eventInfo);
            }

            if (!legacyMtcMode) {
                MtcClient.sendBroadcast(context, eventName, cookie, eventInfo);
            }
        }

    }

    /**
     * Reports the same code, 203, that getJoinErrorCode gives for reason 2103.
     */
    @Override
    public final void onJoinTimeout() {
        onJoinFailed(203);
    }

    /**
     * A leave that is not confirmed in time is completed locally with reason 0.
     */
    @Override
    public final void onLeaveTimeout() {
        onDidLeave(0);
    }

    /**
     * Tells the client the new network state (-1 with a network, -2 without). With a network back,
     * a login in progress (1) is marked for one retry, and a logged-in client (2) reports
     * onDisconnected. Losing the network while logging out (3) completes the logout locally.
     */
    @Override
    public final void onNetworkChanged() {
        boolean hasNet = NetworkMonitor.isNetworkAvailable(this.context);
        logDebug("networkChanged hasNet:" + hasNet);

        MtcClient.notifyNetworkChanged(hasNet ?
                -1 :
                -2);

        int clientState = MtcClient.getState();

        if (hasNet) {
            if (clientState == 1) {
                logInfo("networkChanged when logining, will retry if failed.");
                this.loginRetryPending = true;
            } else if (clientState == 2) {
                logInfo("networkChanged when logined, notify reconnecting.");
                notifyReconnecting();
            }
        } else {
            if (clientState == 3) {
                logInfo("networkChanged when logouting, notify disconnected.");
                this.handleLogoutOk();
            }
        }
    }

    /**
     * Outside legacy mode a state of 0 or below fails. In every mode client state -3 fails. A
     * failure throws when there is no listener, otherwise error -1 is posted.
     */
    private boolean checkState() {
        boolean ok = !(engineState <= 0 && !legacyMtcMode);
        if (MtcClient.getState() == -3) {
            logError("checkState invalid state.");
            ok = false;
        }

        if (!ok) {
            if (listener == null) {
                throw new RuntimeException("Engine state invalid or has been destroyed!");
            }

            notifyError(-1);
        }

        return ok;
    }

    /**
     * Any pending message 100 is removed first, so only one 5-second message follows the latest
     * attempt. Clearing loginRetryPending means a later failure is reported unless the network
     * changes again.
     */
    private int doLogin() {
        logInfo("doLogin");

        loginRetryPending = false;
        MtcClient.handler.removeMessages(100);
        int ret = MtcCli.Mtc_CliLogin(1, "0.0.0.0");
        if (ret == MtcClient.ZOK) {
            Message msg = MtcClient.handler.obtainMessage(100, 0, 0, stateManager);
            MtcClient.handler.sendMessageDelayed(msg, 5000L);
        }
        return ret;
    }

    /**
     * The client is stopped and started before the account is created from the user name and
     * password stored in the UE database; the same 5-second message 100 follows a successful call.
     */
    private int doUeCreate() {
        logInfo("doUeCreate");

        loginRetryPending = false;
        MtcClient.handler.removeMessages(100);
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliStart();
        int ret = MtcUe.Mtc_UeCreate(0L, MtcUeDb.Mtc_UeDbGetUserName(), MtcUeDb.Mtc_UeDbGetPassword());
        if (ret == MtcClient.ZOK) {
            Message msg = MtcClient.handler.obtainMessage(100, 0, 0, stateManager);
            MtcClient.handler.sendMessageDelayed(msg, 5000L);
        }
        return ret;
    }

    /**
     * The listener sees reconnecting as onDisconnected; the reconnect-ok notification later posts
     * onConnected.
     */
    private void notifyReconnecting() {
        logInfo("reconnecting.");

        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected();
                }
            });
        }
    }

    /**
     * Completes a logout: the own user id is cleared, no logout is pending for a join any more,
     * the client is stopped unless in legacy mode, and onLoggedOut is posted.
     */
    private void handleLogoutOk() {
        logInfo("logoutOk");

        ConferenceConfigManager.InstanceHolder.instance.getConfig().ownUserId = null;

        joinPending = false;

        if (!legacyMtcMode) {
            stateManager.stopAsync();
        }

        notifyLogouted(0);
    }

    /**
     * While a join is waiting for this login (room state 1), the failure becomes join error 205,
     * which also resets the room. Otherwise the login error code itself is reported.
     */
    private void onLoginFailed(int errorCode) {
        logInfo("login failed, errorCode: " + errorCode);
        joinPending = false;
        if (!legacyMtcMode) {
            MtcClient.stop();
        }

        if (ConfInfoHolder.InstanceHolder.instance.getInfo().state == 1) {
            onJoinFailed(205);
        } else {
            notifyError(errorCode);
        }
    }

    /**
     * Requires a stored room, since join sets state 1 first. A result of 0 moves the room to 2
     * (joining); 1 is reported as join error 207; any other result is only returned.
     */
    private int doJoin() {
        logInfo("doJoin.");

        if (isRoomIdle()) {
            logError("doJoin invalid state.");
            return 1;
        }

        int ret = room.join();
        if (ret == 0) {
            ConfInfoHolder.InstanceHolder.instance.getInfo().state = 2;
        } else if (ret == 1) {
            logError("doJoin return failed.");
            onJoinFailed(207);
        }

        return ret;
    }

    /**
     * Completes a join in order: cancels the join timeout, sets up audio, marks the room joined
     * (4), binds an already started camera and applies the speaker mute from audioOutputEnabled.
     */
    private void onJoinOk() {
        logInfo("joinOk");

        ConferenceEngine.cancelTimeoutCheck();

        audioManager.setup();

        ConfInfo conference = ConfInfoHolder.InstanceHolder.instance.getInfo();
        conference.state = 4;

        // cameraStarted is set by startCamera when the camera started before the room was joined. The
        // capture is bound here because startCamera binds only in state 4.
        if (conference.cameraStarted) {
            room.bindCapture();
        }

        boolean outputEnabled = ConferenceConfigManager.InstanceHolder.instance.getConfig().audioOutputEnabled;
        logInfo("enableAudioOutput: " + outputEnabled);

        // Without a handle the mute is skipped, and the local participant is updated only when the
        // library call returned 0.
        DebugLog.info("ConferenceEngine", "enableSpeaker handle " + (room.handle != ConferenceEngine.INVALIDID));
        int ret = room.handle == ConferenceEngine.INVALIDID ? ConferenceEngine.ZFAILED
                : MtcConf.Mtc_ConfSetSpkMute(room.handle, !outputEnabled);
        if (ret == 0) {
            Participant self = ConfSession.getInstance().getLocalParticipant();

            if (self != null) {
                self.videoEnabled = outputEnabled;
            }
        }

        if (listener != null) {
            // onReady is posted only when the local user is the single visible participant.
            // onJoined is posted on every join.
            if (getUsers().size() == 1) {
                uiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReady();
                    }
                });
            }

            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onJoined();
                }
            });
        }
    }

    /**
     * Cancels the timeout and clears all room state before reporting, so a new join can start from
     * the error callback. A login made only for this join is then logged out.
     */
    private void onJoinFailed(int errorCode) {
        logInfo("join failed with error code: " + errorCode);

        ConferenceEngine.cancelTimeoutCheck();
        resetRoomState();

        notifyError(errorCode);

        if (joinPending) {
            joinPending = false;
            doLogout();
        }
    }

    /**
     * onLeftAlone is decided before resetRoomState clears the participants, so it counts who was
     * still present when the room ended.
     */
    private void onDidLeave(int reason) {
        logInfo("didLeave reason: " + reason);

        ConferenceEngine.cancelLeaveTimeout();

        if (listener != null) {
            final int value = reason;
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLeft(value);
                }
            });

            if (getUsers().size() == 1) {
                uiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeftAlone();
                    }
                });
            }
        }

        resetRoomState();

        if (joinPending) {
            joinPending = false;
            doLogout();
        }
    }

    /**
     * Drops all per-room state: room info, participants, candidates, render labels (stopping their
     * views) and video size sets. It also resets the capture id to the front camera, or the
     * default one when there is none. The join and leave messages (10, 11) are removed and the
     * handle invalidated. Audio goes back to earpiece, no focus and mode 0 (MODE_NORMAL).
     * userIdMap is kept.
     */
    private void resetRoomState() {
        ConfInfoHolder.InstanceHolder.instance.info = null;

        ConfSession session = ConfSession.getInstance();
        if (session.participants != null) {
            session.participants.clear();
            session.participants = null;
        }
        if (session.candidates != null) {
            session.candidates.clear();
            session.candidates = null;
        }
        session.localParticipant = null;

        SurfaceLabels labels = SurfaceLabels.InstanceHolder.instance;
        if (labels.viewLabels != null) {
            for (SurfaceView view : labels.viewLabels.keySet()) {
                ZmfVideo.renderStop(view);
                ZmfVideo.renderRemoveAll(view);
            }
            labels.viewLabels.clear();
            labels.viewLabels = null;
        }

        ConfVideoRequester requester = ConfVideoRequester.getInstance();
        if (requester.sizesByUser != null) {
            requester.sizesByUser.clear();
            requester.sizesByUser = null;
        }
        if (requester.sizes != null) {
            requester.sizes.clear();
            requester.sizes = null;
        }

        ConferenceConfigManager configManager = ConferenceConfigManager.InstanceHolder.instance;
        if (configManager.config != null) {
            ConferenceConfigManager.ConferenceConfig config = configManager.config;
            config.captureId = AudioCameraManager.getFrontCameraName();
            if (StringUtils.isEmpty(config.captureId)) {
                config.captureId = AudioCameraManager.getDefaultCameraName();
            }
        }

        if (room != null) {
            ConferenceEngine.handler.removeMessages(10);
            ConferenceEngine.handler.removeMessages(11);
            room.handle = ConferenceEngine.INVALIDID;
        }
        // audioManager stays null when the regular constructor's state check failed, so every
        // audio step is guarded.
        if (audioManager != null) {
            synchronized (audioManager) {
                ZmfAudio.inputStopAll();
                ZmfAudio.outputStopAll();
            }
            audioManager.audioManager.setSpeakerphoneOn(false);
            audioManager.audioManager.abandonAudioFocus(null);
            if (audioManager.audioManager.getMode() != 0) {
                audioManager.audioManager.setMode(0);
            }
        }
    }

    /**
     * Only state 0 counts as idle; requested, joining, leaving and joined states all make setters
     * that need an idle room refuse.
     */
    private boolean isRoomIdle() {
        int state = ConfInfoHolder.InstanceHolder.instance.getInfo().state;
        logDebug("isRoomIdle? roomState=" + state);

        return state == 0;
    }

    /**
     * Reads the subject, screen owner, password, participant list and host number from the join-ok
     * info. Each participant other than the room's delivery URI is added at once under its URI. A
     * missing required key returns before onJoinOk, leaving the room in state 2.
     */
    private void handleJoinOk(String eventInfo) {
        logDebug("handleJoinOk info:" + eventInfo);

        if (room.isOwnConference(eventInfo)) {
            final HashMap<String, Participant> step = new HashMap<>();

            try {
                JSONObject joinOkJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                ConfInfoHolder.InstanceHolder.instance.getInfo().subject = joinOkJson.getString("MtcConfTitleKey");

                String ownerId = joinOkJson.getString("MtcConfScreenUserKey");
                if (!StringUtils.isEmpty(ownerId)) {
                    SurfaceLabels.InstanceHolder.instance.label = room.getScreenUri();
                    String id = ConfSession.resolveUserId(ownerId);
                    ConfInfoHolder.InstanceHolder.instance.getInfo().ownerUri = id;
                }

                String pwd = joinOkJson.getString("MtcConfDataKey");
                if (!StringUtils.isEmpty(pwd)) {
                    ConfInfoHolder.InstanceHolder.instance.getInfo().password = pwd;
                }

                JSONArray participants = joinOkJson.getJSONArray("MtcConfPartpLstKey");
                if (participants != null && participants.length() > 0) {
                    for (int i = 0; i < participants.length(); i++) {
                        JSONObject one = participants.optJSONObject(i);

                        if (one != null) {
                            String memUri = one.optString("MtcConfUserUriKey", null);

                            if (userIdMap.containsKey(memUri)) {
                                memUri = userIdMap.get(memUri);
                            }

                            if (!StringUtils.isEmpty(memUri)
                                    && !StringUtils.contentEquals(room.getDeliveryUri(), memUri)) {

                                final Participant p = new Participant(memUri);
                                p.state = one.optInt("MtcConfStateKey");
                                p.role = one.optLong("MtcConfRoleKey");
                                p.displayName = one.optString("MtcConfDisplayNameKey");

                                ConfSession.getInstance().addParticipant(p);

                                // URIs that are not valid uids are gathered so that one findUids
                                // call resolves them all before onJoinOk runs.
                                if (!MtcUser.Mtc_UserIsValidUid(memUri)) {
                                    step.put(memUri, p);
                                }
                            }
                        }
                    }
                }

                String number = joinOkJson.optString("MtcConfNumberKey");
                if (!StringUtils.isEmpty(number)) {
                    ConfInfoHolder.InstanceHolder.instance.getInfo().hostUri = number;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (step.isEmpty()) {
                onJoinOk();
            } else {
                // On success each gathered participant is renamed to its uid and the mapping
                // stored; on failure they keep their URIs. Both paths finish the join.
                UidManager.findUids(step.keySet(), ConferenceKeyMapper.getInstance(), new UidManager.FindUidListener() {
                    @Override
                    public void onSuccess(Map<String, String> user) {
                        for (String jmid : step.keySet()) {
                            step.get(jmid).setUserId(user.get(jmid));

                            userIdMap.put(jmid, user.get(jmid));
                            reverseUserIdMap.put(user.get(jmid), jmid);
                        }
                        onJoinOk();
                    }

                    @Override
                    public void onFailure(int code, Map<String, String> info) {
                        onJoinOk();
                    }
                });
            }
        }
    }

    /**
     * Volume events arrive for every participant, but listeners hear about one only when its
     * talking level changes.
     */
    private void handleVolumeChanged(String eventInfo) {
        if (room.isOwnConference(eventInfo)) {
            boolean volumeNotificationEnabled = ConferenceConfigManager.InstanceHolder.instance.getConfig().volumeNotificationEnabled;

            // Volume events are ignored until enableVolumeNotification sets this flag.
            if (volumeNotificationEnabled) {
                try {
                    JSONObject changedJson = (JSONObject) new JSONTokener(eventInfo).nextValue();

                    JSONArray participants = changedJson.getJSONArray("MtcConfPartpVolumeLstKey");
                    if (participants.length() > 0) {
                        for (int i = 0; i < participants.length(); i++) {
                            JSONObject one = participants.getJSONObject(i);

                            String userId = one.getString("MtcConfUserUriKey");
                            if (userIdMap.containsKey(userId)) {
                                userId = userIdMap.get(userId);
                            }

                            if (!StringUtils.isEmpty(userId)) {
                                Participant participant = ConfSession.getInstance().findParticipant(userId);
                                if (participant != null) {
                                    final int InTalking = -1;
                                    final int NoTalking = 0;
                                    final int LowTalking = 1;
                                    final int NormalTalking = 2;
                                    final int HighTalking = 3;

                                    int talking = InTalking;
                                    int volume = one.getInt("MtcConfVolumeKey");

                                    // Volume above 60 gives 3, 31 to 60 gives 2, 2 to 30 gives 1,
                                    // exactly 1 gives 0, and 0 or below stays -1. For example, 45
                                    // gives 2, and onUserChanged is posted only if the stored
                                    // level differs.
                                    if (volume > 60) {
                                        talking = HighTalking;
                                    } else if (volume > 30) {
                                        talking = NormalTalking;
                                    } else if (volume > 1) {
                                        talking = LowTalking;
                                    } else if (volume == 1) {
                                        talking = NoTalking;
                                    }

                                    if (participant.volumeStatus != talking) {
                                        participant.volumeStatus = talking;
                                        notifyUserChanged(participant.userId);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleCandidateUpdate(String eventInfo) {
        if (room.isOwnConference(eventInfo)) {
            final List<String> users = new ArrayList<>();

            try {
                JSONObject confCandLstJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
                JSONArray array = confCandLstJson.optJSONArray("MtcConfCandLstKey");
                // A missing candidate array leaves the list empty, so setCandidates then clears
                // the candidates.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String userUri = array.optJSONObject(i).optString("MtcConfUserUriKey");
                        users.add(userUri);
                    }
                }

                // The candidate list is replaced with the raw candidate URIs, which are not mapped
                // through userIdMap.
                ConfSession.getInstance().setCandidates(users);

                if (listener != null) {
                    uiExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCandidatesChanged(users);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-visible, unlike the other notify helpers; nothing is posted when there is no
     * listener.
     */
    final void notifyUserJoined(final String userId) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserJoined(userId);
                }
            });
        }
    }

    private void notifyUserChanged(final String userId) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserChanged(userId);
                }
            });
        }
    }

    private void notifyVideoChanged(final boolean show) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScreenShareChanged(show);
                }
            });
        }
    }

    private void notifyDataReceived(final String type, final String data, final String sender) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataReceived();
                }
            });
        }
    }

    private void notifyLogouted(final int reason) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoggedOut();
                }
            });
        }
    }

    private void notifyError(final int reason) {
        if (listener != null) {
            uiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(reason);
                }
            });
        }
    }

    /**
     * Maps library reason 2001 to 0, 2002 to 1, 2003 to 2 and 2005 to 3; anything else, including
     * the missing-key default 2000 and unparsable info (0), gives 4.
     */
    private static int getLeaveReason(String eventInfo) {
        int reason;

        try {
            JSONObject leaveJson = (JSONObject) new JSONTokener(eventInfo).nextValue();
            reason = leaveJson.optInt("MtcConfReasonKey", 2000);
        } catch (Exception e) {
            e.printStackTrace();
            reason = 0;
        }

        switch (reason) {
            case 2001:
                return 0;
            case 2002:
                return 1;
            case 2003:
                return 2;
            case 2005:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Event 9 always gives 320. Otherwise detail "CapacityFull" gives 204, then reason 2103 gives
     * 203 and 2106 gives 204, and any other reason gives 320. For example, event 3 with reason
     * 2106 returns 204.
     */
    private int getJoinErrorCode(String eventInfo) {
        int event = 0;
        int reason = 2000;
        String detailReason;

        try {
            JSONObject conferenceJson = (JSONObject) new JSONTokener(eventInfo).nextValue();

            event = conferenceJson.optInt("MtcConfEventKey", 0);
            reason = conferenceJson.optInt("MtcConfReasonKey", 2000);
            detailReason = conferenceJson.optString("MtcConfDetailReasonKey");
        } catch (Exception e) {
            e.printStackTrace();
            detailReason = "";
        }

        logInfo("getRoomErrorCode real event: " + event + " reason: " + reason);

        if (event == 9) {
            return 320;

        } else {
            if ("CapacityFull".equals(detailReason)) {
                return 204;
            }

            switch (reason) {
                case 2103:
                    return 203;
                case 2106:
                    return 204;
                default:
                    return 320;
            }
        }
    }

    /**
     * Status 57603 gives 103, 57605 gives 102, and 57606 to 57609 give 104. Anything else,
     * including the missing-key default 57616 and unparsable info, gives 105.
     */
    private int getConnectErrorCode(String eventInfo) {
        int reason;

        try {
            JSONObject json = (JSONObject) new JSONTokener(eventInfo).nextValue();
            reason = json.optInt("MtcCliStatusCodeKey", 57616);
        } catch (JSONException e) {
            e.printStackTrace();
            reason = 105;
        }

        logInfo("getConnectErrorCode real reason: " + reason);

        switch (reason) {
            case 57603:
                return 103;

            case 57605:
                return 102;

            case 57606:
            case 57607:
            case 57608:
            case 57609:
                return 104;
            default:
                return 105;
        }
    }

    /**
     * UE reasons 2 to 5 give 103; any other reason, the missing-key default 6 and unparsable info
     * all give 105.
     */
    private int getUeErrorCode(String eventInfo) {
        int reason;

        try {
            JSONObject json = (JSONObject) new JSONTokener(eventInfo).nextValue();
            reason = json.optInt("MtcUeReasonKey", 6);
        } catch (Exception e) {
            e.printStackTrace();
            reason = 105;
        }

        logInfo("getUeErrorCode real reason: " + reason);

        switch (reason) {
            case 2:
            case 3:
            case 4:
            case 5:
                return 103;

            default:
                return 105;
        }
    }


    /**
     * Levels passed to log: 1 info, 0 error, 3 debug.
     */
    private void logInfo(String message) {
        log(1, tag, message);
    }

    private void logError(String message) {
        log(0, tag, message);
    }

    private void logDebug(String message) {
        log(3, tag, message);
    }
}
