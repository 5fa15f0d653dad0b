/*
 * Runs a camera QR scanner and turns each decoded text into either a web page or a contact screen.
 * onResume and surfaceCreated both reach initCamera, which opens the camera held by the shared
 * CameraManager, applies preview settings and creates a CaptureActivityHandler that decodes frames
 * and calls handleDecode. handleDecode sends outside links to WebViewActivity, and sends JSON
 * payloads and cyvabex.com /u or /cnu links to handleScannedId, which resolves a contact and opens
 * InfoActivity. onPause tears down in a fixed order: it stops the preview, stops and joins the
 * decode thread, drops pending results and then releases the camera, so the next resume starts
 * from a closed camera.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.UsernameValidator;
import com.zenrimex.cyvabex.util.WindowFlagUtils;
import com.zenrimex.cyvabex.zxing.decoding.CaptureActivityHandler;
import com.zenrimex.cyvabex.zxing.decoding.InactivityTimer;
import com.zenrimex.cyvabex.zxing.camera.CameraConfigurationManager;
import com.zenrimex.cyvabex.zxing.camera.CameraManager;
import com.zenrimex.cyvabex.zxing.camera.FlashlightManager;
import com.zenrimex.cyvabex.zxing.view.ViewfinderView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeManager;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRActivity extends BaseActivity implements SurfaceHolder.Callback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public ViewfinderView viewfinderView;
    public CaptureActivityHandler decodeHandler;

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
     * camera can be opened at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are reset to null on every resume and passed unchanged to the
     * handler when it is created.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed on every resume from the ringer mode, while vibrate is always set
     * back to true there.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Launch context read from the "from" extra, defaulting to 0; onMyQRCode acts only on 0 and 1.
     */
    private int from;
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, ScanQRActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_scan_qr;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.QRcode);
    }

    @Override
    protected final String getPageName() {
        return "ScanQRActivity";
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActionBarUtils.setStatusBarColor(this, 0xffffffff);
        // Must run before the CameraManager.getInstance calls in initCamera and onPause.
        CameraManager.init(this);
        from = getIntent().getIntExtra("from", 0);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        findViewById(R.id.tv_my_qr_code).setBackgroundDrawable(ThemeManager.accentRippleDrawable());

        // From API 19 the window is laid out fullscreen behind the system bars (see onResume), so
        // the toolbar is moved down by the status bar height to stay visible.
        if (SdkVersion.isSdkAtLeast(19)) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = WindowFlagUtils.getStatusBarHeight(this);
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SdkVersion.isSdkAtLeast(19)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface outlived the pause, the camera can be opened now; otherwise the callback
        // is registered and surfaceCreated opens it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent or vibrate ringer modes turn the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is built once and kept across resumes, so this block runs only until one has
        // been prepared.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // With no player, handleDecode skips the beep but still vibrates.
                mediaPlayer = null;
            }
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (decodeHandler != null) {
            // Stop the preview and shut down the decode thread
            decodeHandler.state = CaptureActivityHandler.State.DONE;
            CameraManager cameraManager = CameraManager.getInstance();
            if (cameraManager.camera != null && cameraManager.previewing) {
                // The preview callback is cleared only when the manager is not in one-shot mode.
                if (!cameraManager.oneShotPreview) {
                    cameraManager.camera.setPreviewCallback(null);
                }
                cameraManager.camera.stopPreview();
                // Both callbacks are given a null handler before the reference to the decode
                // handler is dropped.
                cameraManager.previewCallback.setHandler(null, 0);
                cameraManager.autoFocusCallback.setHandler(null, 0);
                cameraManager.previewing = false;
            }
            // Asks the decode thread to quit, then join blocks until it has exited; an
            // interruption is ignored and teardown continues.
            Message quit = Message.obtain(decodeHandler.decodeThread.getHandler(), R.id.quit);
            quit.sendToTarget();
            try {
                decodeHandler.decodeThread.join();
            } catch (InterruptedException e) { }
            // Any result already queued is removed, so no decode reaches handleDecode after the
            // pause.
            decodeHandler.removeMessages(R.id.decode_succeeded);
            decodeHandler.removeMessages(R.id.decode_failed);
            decodeHandler = null;
        }
        // Runs even when no handler exists, for example when initCamera opened the camera but
        // failed later; the flash is turned off first and the field is nulled so the next
        // initCamera reopens the camera.
        CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager.camera != null) {
            FlashlightManager.disableFlashlight();
            cameraManager.camera.release();
            cameraManager.camera = null;
        }
    }


    @Override
    protected void onDestroy() {
        // The executor is shut down after cancelling, and neither is restarted, so this activity
        // instance cannot use the timer again.
        inactivityTimer.cancel();
        inactivityTimer.executor.shutdown();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onMyQRCode(View view) {
        // from 0 opens MyQRActivity with 1, from 1 simply finishes, and any other value leaves the
        // button with no effect.
        if (from == 0) {
            MyQRActivity.launch(this, 1);
        } else if (from == 1) {
            finish();
        }
    }

    public final void handleDecode(final Result rawResult) {
        // Resets the inactivity countdown because a scan just happened.
        inactivityTimer.onActivity();
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
        String text = rawResult.getText();
        // Links that are not on cyvabex.com and start with "http" or "market" open in the web view
        // instead of being treated as contacts.
        if (!TextUtils.isEmpty(text) &&
                (!text.startsWith("https://cyvabex.com/") &&
                        (text.startsWith("http") || text.startsWith("market")))) {
            WebViewActivity.open(this, text, "");
            finish();
            return;
        }
        // Any other text that is not a cyvabex.com link must be JSON with a non-empty "qr_uri".
        // Empty text fails to parse and ends up in the scan-failed path.
        if (TextUtils.isEmpty(text) || !text.startsWith("https://cyvabex.com/")) {
            try {
                JSONObject qrJson = new JSONObject(text);
                String uri = qrJson.optString("qr_uri");
                String name = qrJson.optString("qr_name");
                if (!TextUtils.isEmpty(uri)) {
                    // The JSON branch passes the optional "qr_name" as the nickname and no custom
                    // id.
                    handleScannedId(uri, name, null);
                } else {
                    // Restarting the preview keeps the scanner running after a payload that cannot
                    // be used.
                    restartPreviewAndDecode();
                    Toasts.showToast2(this, R.string.Scan_failed);
                }
            } catch (JSONException e) {
                restartPreviewAndDecode();
                Toasts.showToast2(this, R.string.Scan_failed);
                e.printStackTrace();
            }
            return;
        }
        // In this link branch each early return below leaves the preview stopped and shows no
        // message.
        Uri uri = Uri.parse(text);
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Removing every slash makes "/u", "/u/" and "u" all compare equal to "u".
        path = path.replace("/", "");
        if (!TextUtils.equals("u", path) && !TextUtils.equals("cnu", path)) {
            return;
        }
        String customId = uri.getQueryParameter("u");
        if (TextUtils.isEmpty(customId)) {
            return;
        }
        // Scanning your own id is ignored.
        if (TextUtils.equals(MtcUeDb.Mtc_UeDbGetUserName(), customId)) {
            return;
        }
        // Both branches build the same uri; the custom id is forwarded only when the validator
        // accepts it, otherwise null is passed.
        if (UsernameValidator.getInstance().validate(customId)) {
            String scannedId = MtcUser.Mtc_UserFormUri(3, customId);
            handleScannedId(scannedId, null, customId);
        } else {
            String scannedId = MtcUser.Mtc_UserFormUri(3, customId);
            handleScannedId(scannedId, null, null);
        }
    }

    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = player -> player.seekTo(0);

    /**
     * initCamera reopens the camera if onPause released it and creates a handler if none exists,
     * then that handler restarts preview and decoding.
     */
    private void restartPreviewAndDecode() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        if (decodeHandler != null) {
            decodeHandler.restartPreviewAndDecode();
        }
    }
    /**
     * Does nothing to the camera if one is already held. The busy flag makes the resolution work
     * run once per CameraManager, while preview size, flash and zoom are applied on every open.
     * Any IO or runtime failure returns early without creating a handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager cameraManager = CameraManager.getInstance();
            if (cameraManager.camera == null) {
                cameraManager.camera = Camera.open();
                // Camera.open returns null when the device has no back-facing camera; that is
                // turned into the IO failure path.
                if (cameraManager.camera == null)
                    throw new IOException();
                cameraManager.camera.setPreviewDisplay(surfaceHolder);
                if (!cameraManager.busy) {
                    cameraManager.busy = true;
                    CameraConfigurationManager configManager = cameraManager.configManager;
                    Camera theCamera = cameraManager.camera;
                    Camera.Parameters parameters = theCamera.getParameters();
                    configManager.previewFormat = parameters.getPreviewFormat();
                    configManager.previewFormatString = parameters.get("preview-format");
                    Log.d(CameraConfigurationManager.TAG,
                            "Default preview format: " + configManager.previewFormat +
                                    '/' + configManager.previewFormatString);
                    WindowManager manager = (WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    configManager.screenResolution = new Point(display.getWidth(), display.getHeight());
                    Log.d(CameraConfigurationManager.TAG, "Screen resolution: " + configManager.screenResolution);
                    Point theScreenResolution = new Point();
                    theScreenResolution.x = configManager.screenResolution.x;
                    theScreenResolution.y = configManager.screenResolution.y;
                    // Swaps so x is the longer side, e.g. a 1080x1920 portrait screen becomes
                    // 1920x1080, and that is passed to findBestPreviewSize.
                    if (configManager.screenResolution.x < configManager.screenResolution.y) {
                        theScreenResolution.x = configManager.screenResolution.y;
                        theScreenResolution.y = configManager.screenResolution.x;
                    }
                    configManager.cameraResolution = CameraConfigurationManager.findBestPreviewSize(parameters, theScreenResolution);
                    Log.d(CameraConfigurationManager.TAG, "Camera resolution: " + configManager.screenResolution);
                }
                // Runs on every fresh open, using the cameraResolution stored by the first one.
                CameraConfigurationManager configManager = cameraManager.configManager;
                Camera theCamera = cameraManager.camera;
                Camera.Parameters parameters = theCamera.getParameters();
                Log.d(CameraConfigurationManager.TAG, "Setting preview size: " + configManager.cameraResolution);
                parameters.setPreviewSize(configManager.cameraResolution.x, configManager.cameraResolution.y);
                CameraConfigurationManager.setFlash(parameters);
                CameraConfigurationManager.setZoom(parameters);
                configManager.setDesiredCameraParameters(theCamera);
                theCamera.setParameters(parameters);
                FlashlightManager.enableFlashlight();
            }
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Created only once; onPause later uses its presence to decide whether to stop the preview
        // and the decode thread.
        if (decodeHandler == null) {
            decodeHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    /**
     * Opens InfoActivity for a scanned id. A known relation is shown at once; otherwise a Person
     * is built and its uid, and possibly a nickname, are fetched first.
     */
    private void handleScannedId(String scannedId, String nickName, String customId) {
        final ServerFriend relation =
                ServerFriendManager.getOrCreateRelation(realm, null, scannedId, false, nickName, null, null, customId, true);
        // A null relation means no record could be used, so the contact details come from the
        // network instead.
        if (relation == null) {
            final Person person = new Person();
            person.setUri(scannedId);
            person.cyvaBexId = customId;
            if (!TextUtils.isEmpty(nickName)) {
                person.displayName = nickName;
            }
            // The lookup is asynchronous; on failure nothing happens and the scanner stays open
            // with the preview stopped.
            UidManager.findUid(person.uri, new UidManager.FindUidListener() {
                @Override
                public void onSuccess(Map<String, String> uids) {
                    person.uid = uids.get(person.uri);
                    if (TextUtils.isEmpty(person.displayName)) {
                        // Without a login the nickname query is skipped and the scanner stays
                        // open.
                        if (!LoginManager.isLoggedIn()) {
                            return;
                        }
                        // The callback is registered first so its cookie can tag the query below;
                        // whatever notification arrives, it finishes the activity, opens
                        // InfoActivity and removes itself.
                        final int cookie = MtcNotify.addCallback(new MtcNotify.NotifyCallback() {
                            @SuppressWarnings("TryWithIdenticalCatches")
                            @Override
                            public void onNotify(String name, int cookie, String info) {
                                ScanQRActivity.this.log("mtcNotified name: " + name + " cookie: " + cookie + " info: " + info);
                                if ("MtcBuddyQueryPropertyOkNotification".equals(name)) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(info);
                                        String propertyKey = jsonObj.optString("MtcBuddyPropertyKey");
                                        // The property key value is itself a JSON string, so it is
                                        // parsed a second time to read "Basic.NickName".
                                        JSONObject keyObj = new JSONObject(propertyKey);
                                        String nickName = keyObj.optString("Basic.NickName");
                                        if (!TextUtils.isEmpty(nickName)) {
                                            person.displayName = nickName;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ScanQRActivity.this.finish();
                                // InfoActivity is started 200 ms after finish through the login
                                // handler, so the launch does not depend on this activity's
                                // lifecycle.
                                LoginManager.handler.postDelayed(() -> InfoActivity.start((Context) ScanQRActivity.this,
                                        person, "shared_cyvabex_id", "ScanQRActivity"), 200L);
                                MtcNotify.removeCallback(cookie, this);
                            }
                        });
                        MtcBuddy.Mtc_BuddyQueryProperty(cookie, person.uri, "Basic.NickName");
                    } else {
                        ScanQRActivity.this.finish();
                        LoginManager.handler.postDelayed(() -> InfoActivity.start((Context) ScanQRActivity.this,
                                person, "shared_cyvabex_id", "ScanQRActivity"), 200L);
                    }
                }

                @Override
                public void onFailure(int errno, Map<String, String> uids) {

                }
            });
        } else {
            // A stored relation already has uid and display name, so the contact screen opens
            // without any lookup.
            finish();
            LoginManager.handler.postDelayed(() -> InfoActivity.start((Context) this,
                    Person.createFull(scannedId, relation.getUid(), relation.getDisplayName(), null, customId),
                    "shared_cyvabex_id", "ScanQRActivity"), 200L);
        }
    }

}
