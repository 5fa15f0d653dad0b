/*
 * Full-screen player for a single video, started by start with a path, a thumbnail and an optional
 * call log. onCreate sets up the window, loads the video into a SuperVideoView and starts playback
 * when asked to. The position is saved in onStop and restored in onStart, and the player is
 * released in onDestroy. When a call log is present, a long press offers forward, save and share.
 * Forward returns through onActivityResult, and save returns through onRequestPermissionsResult to
 * StoragePermissionHelper. The system bars are shown or hidden together with the video's
 * controller.
 */
package com.zenrimex.cyvabex.ui.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.ChooseUserActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.im.ForwardManager;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.share2.ShareTitle;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.ui.ActionBarUtils;

import java.util.List;

public class VideoPlaybackActivity extends BaseActivity implements SuperVideoView.OnMediaControllerVisibleChangeListener {

    @BindView(R.id.svvPlayback)
    SuperVideoView superVideoView;

    /**
     * Null when the activity was started without a call log; in that case a long press shows no
     * menu and forwarding is skipped.
     */
    CallLog callLog;
    /**
     * -1 means playback has not been stopped yet, so the first onStart does not seek.
     */
    private int lastPosition = -1;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_video_playback;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final String getPageName() {
        return "VideoPlaybackActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams attrParams = window.getAttributes();
        // ORs the fullscreen, no-limits, in-screen and show-when-locked flags into the window's
        // existing flags, so flags that were already set are kept; this happens before
        // super.onCreate.
        attrParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(attrParams);

        // Lay out the content behind the navigation bar
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        super.onCreate(savedInstanceState);
        // Hardware volume keys then control the music stream the video plays on, even while
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        String videoPath = getIntent().getStringExtra("extra_video_path");
        String thumbnailPath = getIntent().getStringExtra("extra_video_thumbnail_path");
        // The key keeps the spelling "with", which has to match the key that start writes.
        int thumbnailWidth = getIntent().getIntExtra("extra_video_thumbnail_with", 0);
        int thumbnailHeight = getIntent().getIntExtra("extra_video_thumbnail_height", 0);
        // Defaults to false, but start always sets it to true, so videos opened through start
        // begin playing at once.
        boolean start = getIntent().getBooleanExtra("extra_video_start", false);
        callLog = getIntent().getParcelableExtra("unmanagedCallLog");

        superVideoView.loadVideo(videoPath, thumbnailPath, thumbnailWidth, thumbnailHeight);
        superVideoView.setOnMediaControllerVisibleChangeListener(this);
        // The listener gets both this activity and the path, so a long press can act on the video
        // without reading it back from the view.
        superVideoView.setOnLongClickListener(PlaybackLongClickListener.create(this, videoPath));

        if (start) {
            superVideoView.startPlay();
        }
    }

    // Long click on the video: offers forward, save and share when the video belongs to a call log.
    boolean onVideoLongClick(String videoPath) {
        if (callLog != null) {
            boolean isGroup = callLog.isGroup();
            // The item order Forward, Save, Share must match the indexes 0, 1 and 2 handled in the
            // switch.
            DialogUtil.showBottomChoiceDialog(this,
                    com.d.a.a.a.a(new String[]{getString(R.string.Forward),
                            getString(R.string.Save), getString(R.string.Share)}), which -> {
                switch (which) {
                    case 0:
                        // Request code 1 is the one onActivityResult checks before forwarding the
                        // call log to the picked persons.
                        ChooseUserActivity.startSendInviteGroupForResult(this, 1, R.string.Forward);
                        break;
                    case 1:
                        // When storage permission has to be requested, the answer comes back
                        // through onRequestPermissionsResult below.
                        StoragePermissionHelper.saveWithPermission(this, videoPath);
                        break;
                    case 2:
                        // Share type 5; the share tag and the invite link source both depend on
                        // whether the call log is a group one ("groupImVideo" with "giv", or
                        // "imVideo" with "iv").
                        ShareSheet.show(this, getString(R.string.Share),
                                new ShareInfo.Builder(5, isGroup ? "groupImVideo" : "imVideo",
                                        new InviteText.Builder(getString(R.string.From_CyvaBex),
                                                InviteText.getSourceInviteUrl(isGroup ? "giv" : "iv")).inviteText)
                                        .setLink(new ShareTitle.Builder().setTitle(videoPath).shareTitle).shareInfo, null);
                        break;
                    default:
                        break;
                }
            });
        }
        // Returns true whether or not a menu was shown, so the long press is always consumed.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lastPosition >= 0) {
            superVideoView.videoView.seekTo(lastPosition);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the position before pausing, so that coming back resumes from the same point; for
        // example, stopping at 4200 leads onStart to seek to 4200.
        lastPosition = superVideoView.getCurrentPosition();
        superVideoView.pausePlayback(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        superVideoView.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1 && callLog != null) {
            List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
            // Forwards only when at least one person was picked; a null or empty list does
            // nothing.
            if (persons != null && !persons.isEmpty()) {
                ForwardManager.forward(persons, callLog);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onMediaControllerVisibleChange(boolean visible) {
        // Ties the status and navigation bars to the controller, so hiding the controls also hides
        // the bars.
        ActionBarUtils.setSystemBarsVisible(this, visible);
    }

    /**
     * Starts playback with no thumbnail size and no call log, so the long-press menu is not
     * available.
     */
    public static void start(Context context, String videoPath, String thumbnail) {
        start(context, videoPath, thumbnail, 0, 0, null);
    }

    public static void start(Context context, String videoPath, String thumbnail, int thumbnailWidth, int thumbnailHeight, CallLog callLog) {
        Intent i = new Intent();
        i.setClass(context, VideoPlaybackActivity.class);
        i.putExtra("extra_video_path", videoPath);
        i.putExtra("extra_video_thumbnail_path", thumbnail);
        i.putExtra("extra_video_thumbnail_with", thumbnailWidth);
        i.putExtra("extra_video_thumbnail_height", thumbnailHeight);
        i.putExtra("extra_video_start", true);
        // A null call log is allowed here, and onCreate then reads back null.
        i.putExtra("unmanagedCallLog", callLog);
        context.startActivity(i);
    }

}
