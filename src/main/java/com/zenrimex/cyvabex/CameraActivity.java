/*
 * Shows a full-screen camera view for taking a photo or recording a video, then hands a file path
 * back to the caller through setResult: 101 for an image, 102 for a video and 103 on a camera
 * error. The send button runs sendCapturedMedia, or a pick from MediaPickActivity (request 9000)
 * arrives in onActivityResult. When "choose_members" is set, either path first goes through
 * ChooseUserActivity with request 9001 for images or 9002 for videos, and the picked persons are
 * returned alongside the path. takenImagePath, takenVideoPath, pickedPersons and saveVideoPath
 * carry state between these steps. Intent extras decide whether the gallery thumbnail and the
 * share button appear.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.VideoThumbnails;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.share2.ShareTitle;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.BitmapUtils;
import com.cyvabex.ui.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity {

    /**
     * The queries pass a null projection, so these arrays only supply column names by index: 1 is
     * the file path and 4 is DATE_ADDED, which is used for sorting and comparison.
     */
    private final String[] imageProjection = {
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED
    };
    /**
     * Same layout as imageProjection, so index 4 is DATE_ADDED for both. This keeps the video and
     * image dates in loadGalleryImage comparable.
     */
    private final String[] videoProjection = {
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION
    };

    JCameraView cameraView;
    String takenImagePath;
    String takenVideoPath;
    /**
     * Stays null unless ChooseUserActivity returns a result, so callers may get a null
     * "picked_persons" list.
     */
    private ArrayList<Person> pickedPersons;
    /**
     * Fixed once in onCreate from the current millis. Every recording in this activity instance is
     * written to this one file, and sending a video returns this path directly.
     */
    String saveVideoPath;
    /**
     * Read from the "choose_members" extra. When true, every send path goes through
     * ChooseUserActivity before finishing.
     */
    boolean chooseMembers;

    /**
     * Request code 9001 belongs to the caller's own result handling. The caller receives 101, 102
     * or 103 as the result code, with no gallery thumbnail and no share button.
     */
    public static void launch(Activity context) {
        context.startActivityForResult(new Intent(context, CameraActivity.class)
                        .putExtra("show_gallery", false)
                        .putExtra("show_share", false),
                9001);
    }

    /**
     * Enables the gallery thumbnail, the share button and recipient choice. Results come back
     * under request code 5.
     */
    public static void launchWithGallery(Activity context) {
        context.startActivityForResult(new Intent(context, CameraActivity.class)
                        .putExtra("show_gallery", true)
                        .putExtra("show_share", true)
                        .putExtra("choose_members", true),
                5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Fullscreen is set on the window before setContentView, so the layout is measured without
        // a status bar.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        chooseMembers = getIntent().getBooleanExtra("choose_members", false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        // jcameraview
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        // The .mp4 path is chosen before any recording starts because the camera view needs it up
        // front through setSaveVideoPath.
        saveVideoPath = ActionBarUtils.getStorageDir(JApplication.instance) + File.separator + System.currentTimeMillis() + ".mp4";
        cameraView.setSaveVideoPath(saveVideoPath);
        cameraView.setFeatures(259);
        cameraView.setFlashEnabled(false);
        // tip
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is read and then cleared at once, so the tip appears only on the first launch.
        // The write happens even when the tip is not shown.
        boolean showTip = sp.getBoolean("show_camera_tip", true);
        sp.edit().putBoolean("show_camera_tip", false).apply();
        if (showTip) {
            cameraView.setTip(getString(R.string.Tap_to_take_photo_and_hold_to_record_video));
        }
        // media quality
        cameraView.setMediaQuality(1600000);
        // 错误监听
        cameraView.setErrorLisenter(new com.cjt2325.cameralibrary.listener.ErrorListener() {
            @Override
            public void onError() {
                Log.i("CJT", "camera error");
                // The activity finishes with result 103 and an empty intent, so the caller gets no
                // path.
                Intent intent = new Intent();
                setResult(103, intent);
                finish();
            }
        });
        //left回调
        cameraView.setLeftClickListener(() -> onBackPressed());
        //right回调
        cameraView.setRightClickListener(() ->
                MediaPickActivity.startWithOptions(CameraActivity.this, 9000, 3, false, false, true, false, null));
        // send button
        ActionBarUtils.applyStyle(this, 0);
        ImageView sendButton = new ImageView(this);
        sendButton.setImageResource(R.drawable.ic_cyvabex_send);
        sendButton.setOnClickListener(v -> sendCapturedMedia());
        ViewBackgrounds.applyDefaultBackground(sendButton);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        // One dimension is used for both width and height, so the send button is square.
        int sendButtonSize = getResources().getDimensionPixelOffset(R.dimen.camera_send_button_width);
        sendButton.setLayoutParams(new LinearLayout.LayoutParams(sendButtonSize, sendButtonSize));
        cameraView.setSendButtons(new View[]{sendButton});
        // save, share
        if (getIntent().getBooleanExtra("show_share", false)) {
            View saveButton = createSaveButton();
            TextView shareButton = new TextView(this);
            LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareParams.setMargins(DensityUtil.dpToPx(27.0F), 0, 0, 0);
            shareButton.setLayoutParams(shareParams);
            shareButton.setText(R.string.Share);
            shareButton.setTextColor(Color.WHITE);
            shareButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
            shareButton.setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_share, 0, 0);
            shareButton.setOnClickListener(v -> {
                android.support.design.widget.BottomSheetDialog shareDialog = null;
                File saveVideo = new File(saveVideoPath);
                // A captured picture takes precedence over a recorded video. The picture is shared
                // as an in-memory bitmap, while the video is shared by passing saveVideoPath as
                // the link title.
                if (cameraView.getCapturedBitmap() != null && cameraView.isPictureCaptured()) {
                    ShareInfo.Builder builder = new ShareInfo.Builder(
                            4, "cameraImage", new InviteText.Builder(
                            getString(R.string.From_CyvaBex),
                            InviteText.getSourceInviteUrl("ci")).inviteText);
                    ShareMedia.Builder mediaBuilder = new ShareMedia.Builder();
                    mediaBuilder.shareMedia.image = cameraView.getCapturedBitmap();
                    shareDialog = ShareSheet.show(this, getString(R.string.Share),
                            builder.setImage(mediaBuilder.shareMedia).shareInfo, null);
                } else if (saveVideo.exists() && cameraView.isVideoRecorded()) {
                    shareDialog = ShareSheet.show(this, getString(R.string.Share),
                            new ShareInfo.Builder(5, "cameraVideo",
                                    new InviteText.Builder(
                                            getString(R.string.From_CyvaBex),
                                            InviteText.getSourceInviteUrl("cv")).inviteText)
                                    .setLink(new ShareTitle.Builder().setTitle(saveVideoPath).shareTitle).shareInfo, null);
                }
                if (shareDialog != null) {
                    // The share sheet can bring the system bars back, so they are hidden again
                    // when it closes.
                    shareDialog.setOnDismissListener(dialog -> hideSystemUi());
                }
            });
            cameraView.setExtraButtons(saveButton, shareButton);
        } else {
            cameraView.setExtraButtons(createSaveButton());
        }
        // load gallery image
        loadGalleryImage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, for example after returning from the
        // picker or the member chooser, so the bars stay hidden.
        hideSystemUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera view's lifecycle is driven only by these forwards, so it opens in onResume
        // and is released in onPause.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    public void onBackPressed() {
        // While previewing, the video file is deleted before leaving. Otherwise the capture is
        // dropped and the thumbnail is reloaded, and any exception from either ends the activity.
        if (cameraView.isPreviewing()) {
            FileUtil.deleteFile(saveVideoPath);
            super.onBackPressed();
        } else {
            try {
                cameraView.resetState();
                // After a reset, the gallery thumbnail is reloaded so the view shows it again.
                loadGalleryImage();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result in any branch falls through without action, which leaves the camera
        // open.
        if (requestCode == 9000 && resultCode == RESULT_OK) {
            MediaItem mediaItem = data.getParcelableExtra("out_media");
            if (!mediaItem.isVideo()) {
                takenImagePath = mediaItem.path;
                if (chooseMembers) {
                    // Images chain to request 9001 and videos to 9002. The request code alone
                    // tells the later result whether to finish as an image or a video.
                    ChooseUserActivity.startSendInviteGroupForResult(this, 9001, R.string.Send_to);
                } else {
                    finishWithImage();
                }
            } else {
                takenVideoPath = mediaItem.path;
                if (chooseMembers) {
                    ChooseUserActivity.startSendInviteGroupForResult(this, 9002, R.string.Send_to);
                } else {
                    finishWithVideo();
                }
            }
        } else if (requestCode == 9001 && resultCode == RESULT_OK) {
            // Recipients were chosen after an image was taken or picked, so takenImagePath is
            // already set at this point.
            pickedPersons = data.getParcelableArrayListExtra("picked_persons");
            finishWithImage();
        } else if (requestCode == 9002 && resultCode == RESULT_OK) {
            pickedPersons = data.getParcelableArrayListExtra("picked_persons");
            finishWithVideo();
        }
    }

    // Sends the captured photo or the recorded video, optionally after choosing recipients
    private void sendCapturedMedia() {
        // When a picture is captured, it wins over any recording. A photo is first written to a
        // new "<millis>.jpg" file, while a video is returned from saveVideoPath without copying.
        if (cameraView.isPictureCaptured() && cameraView.getCapturedBitmap() != null) {
            // The photo target is the storage dir plus "<millis>.jpg". takenImagePath holds
            // whatever saveBitmap returns for that target.
            takenImagePath = FileUtil.saveBitmap(ActionBarUtils.getStorageDir(JApplication.instance) + File.separator
                    + System.currentTimeMillis() + ".jpg", cameraView.getCapturedBitmap());
            if (chooseMembers) {
                ChooseUserActivity.startSendInviteGroupForResult(this, 9001, R.string.Send_to);
            } else {
                finishWithImage();
            }
        } else if (cameraView.isVideoRecorded()) {
            // The recording file itself is handed over, not a copy.
            takenVideoPath = saveVideoPath;
            if (chooseMembers) {
                ChooseUserActivity.startSendInviteGroupForResult(this, 9002, R.string.Send_to);
            } else {
                finishWithVideo();
            }
        }
    }

    /**
     * Builds the Save button. It copies the current capture into DCIM and runs a media scan on it,
     * so the file shows up in the system gallery.
     */
    private View createSaveButton() {
        TextView saveButton = new TextView(this);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        saveButton.setText(R.string.Save);
        saveButton.setTextColor(Color.WHITE);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        saveButton.setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));
        saveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_save, 0, 0);
        saveButton.setOnClickListener(v -> {
            // Both branches can run if the view reports a picture and a video together. The toast
            // at the end appears only when every branch that ran succeeded.
            if (cameraView.isPictureCaptured()) {
                String path = MediaPaths.newDcimImagePath();
                // An empty return from saveBitmap is treated as failure. The method returns
                // without scanning and without a toast.
                if (FileUtil.saveBitmap(path, cameraView.getCapturedBitmap()).isEmpty()) {
                    return;
                }
                FileUtils.scanFiles(CameraActivity.this, new File(path));
            }
            if (cameraView.isVideoRecorded()) {
                try {
                    String path = MediaPaths.newDcimVideoPath();
                    // The video is copied rather than moved, so saveVideoPath stays available for
                    // Send and Share.
                    FileUtil.copyFile(new File(saveVideoPath), new File(path));
                    FileUtils.scanFiles(CameraActivity.this, new File(path));
                } catch (Exception e) {
                    // A failed video copy is logged and no success toast is shown.
                    e.printStackTrace();
                    return;
                }
            }

            Toasts.showToast(CameraActivity.this, R.string.Save_to_album);
        });
        return saveButton;
    }

    /**
     * Finds the newest non-empty media file for the gallery thumbnail. The newest video comes
     * first, then any image at least as new replaces it. For example, with a video at DATE_ADDED
     * 1000 and images at 1200 and 900, the image at 1200 wins. If the newest image were 900, the
     * loop would break and the video thumbnail would stay. With no video, videoTime stays 0, so
     * any image qualifies. If nothing is found, null is passed to setGalleryImage.
     */
    private void loadGalleryImage() {
        Cursor imageCursor = null;
        if (getIntent().getBooleanExtra("show_gallery", false)) {
            Bitmap firstThumb = null;
            long videoTime = 0L;
            Cursor videoCursor = null;
            try {
                videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, videoProjection[4] + " DESC");
                // Rows are sorted newest first, so the first row whose file exists and is
                // non-empty is the newest usable video. Missing or zero-length entries are
                // skipped.
                while (videoCursor != null && videoCursor.moveToNext()) {
                    String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(videoProjection[1]));
                    File photo = new File(path);
                    if (photo.exists() && photo.length() > 0) {
                        firstThumb = VideoThumbnails.createThumbnail(path);
                        videoTime = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(videoProjection[4]));
                        break;
                    }
                }
            } finally {
                if (videoCursor != null) {
                    videoCursor.close();
                }
            }
            try {
                imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, imageProjection[4] + " DESC");
                while (imageCursor != null && imageCursor.moveToNext()) {
                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(imageProjection[1]));
                    long dateAdded = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(imageProjection[4]));
                    // Because the rows are sorted descending, once one image is older than the
                    // chosen video, every later row is older too. Stopping here keeps the video
                    // thumbnail.
                    if (dateAdded < videoTime) {
                        break;
                    }
                    File photo = new File(path);
                    if (photo.exists() && photo.length() > 0) {
                        int[] targetSize = BitmapUtils.getImageSize(path);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // The sample size is chosen against a 32dp square, so only a
                        // thumbnail-sized bitmap is decoded rather than the full image.
                        opts.inSampleSize = BitmapUtils.calculateInSampleSize(targetSize[0], targetSize[1],
                                DensityUtil.dpToPx(32), DensityUtil.dpToPx(32));
                        opts.inJustDecodeBounds = false;
                        firstThumb = BitmapUtils.decodeFileSafely(path, opts);
                        break;
                    }
                }
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
            cameraView.setGalleryImage(firstThumb);
        }
    }

    final void hideSystemUi() {
        // On KitKat and later, immersive sticky mode keeps the bars hidden after a swipe. Jelly
        // Bean only hides the status bar, and older versions rely on the window fullscreen flag
        // set in onCreate.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Returns 101 with "taken_path" and "picked_persons". The list is null when no recipients were
     * chosen.
     */
    final void finishWithImage() {
        Intent data = new Intent();
        data.putExtra("taken_path", takenImagePath);
        data.putParcelableArrayListExtra("picked_persons", pickedPersons);
        setResult(101, data);
        finish();
    }

    /**
     * Same as finishWithImage but with the video path and result code 101 replaced by 102.
     */
    final void finishWithVideo() {
        Intent data = new Intent();
        data.putExtra("taken_path", takenVideoPath);
        data.putParcelableArrayListExtra("picked_persons", pickedPersons);
        setResult(102, data);
        finish();
    }

}
