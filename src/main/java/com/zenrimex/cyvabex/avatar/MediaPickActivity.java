/*
 * Shows a grid of device images and/or videos read from MediaStore, with an optional camera tile
 * first. A tap can launch the camera, open a preview, or pick the item. A picked item is either
 * returned at once or sent through ImageCropActivity first. Results from the camera, the crop
 * screen and the preview arrive in onActivityResult under request codes 1, 2 and 5. Each path that
 * returns a result puts its MediaItem into this activity's own intent under EXTRA_OUT_MEDIA and
 * sets that intent as the result.
 */
package com.zenrimex.cyvabex.avatar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.Pagination;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPickActivity extends BaseActionBarActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Column names used as keys into query results; index 4, the date added, is also used as the
     * sort column.
     */
    private final String[] imageProjection = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    private final String[] videoProjection = {
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION
    };

    private MediaAdapter adapter;
    /**
     * A bitmask: bit 1 selects images and bit 2 selects videos, so 3 means both. It defaults to 1.
     */
    private int mediaTypes;
    private boolean showCamera;
    private boolean frontCamera;
    private boolean preview;
    private boolean crop;
    private ImageCropActivity.CropParams cropParams;

    //output
    static final String EXTRA_OUT_MEDIA = "out_media";
    private static final String EXTRA_MEDIA_TYPES = "media_types";
    private static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final String EXTRA_FRONT_CAMERA = "front_camera";
    private static final String EXTRA_PREVIEW = "preview";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_CROP_PARAMS = "crop_params";

    static final String EXTRA_INDEX = "extra_index";
    /**
     * Holds the planned capture path on this activity's intent between launchCamera and the camera
     * result.
     */
    private static final String EXTRA_TAKEN_PATH = "taken_path";

    @Override protected final String getPageName() { return "MediaPickActivity"; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_pick);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        mediaTypes = intent.getIntExtra(EXTRA_MEDIA_TYPES, 1);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        frontCamera = intent.getBooleanExtra(EXTRA_FRONT_CAMERA, false);
        preview = intent.getBooleanExtra(EXTRA_PREVIEW, false);
        crop = intent.getBooleanExtra(EXTRA_CROP, false);
        cropParams = intent.getParcelableExtra(EXTRA_CROP_PARAMS);
        // Only the exact values 1 and 2 get single-type titles; any other value, including 3, gets
        // the combined title.
        if (mediaTypes == 1) { //just image
            ActionBarUtils.setupActionBar(this, getString(R.string.Images));
        } else if (mediaTypes == 2) { //just video
            ActionBarUtils.setupActionBar(this, getString(R.string.video));
        } else { //image and video
            ActionBarUtils.setupActionBar(this, getString(R.string.image_and_video));
        }
        // With showCamera set, the grid starts with just the camera tile so it shows before the
        // media load finishes; loadImages later replaces this data.
        adapter = new MediaAdapter(this, showCamera ? com.d.a.a.a.a(new MediaItem[]{MediaItem.createCameraItem()}) : null);
        adapter.setOnItemClickListener(this);
        // Four columns in portrait and six in landscape; onConfigurationChanged applies the same
        // rule when the orientation changes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getBoolean(R.bool.landscape) ? 6 : 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Loading runs only once storage permission is held, either right away or from
        // onRequestPermissionsResult.
        MediaPermissions.loadImagesWithPermission(this);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Thumbnail loads tagged "MediaAdapter" pause while the user drags and resume when
            // scrolling stops; the settling state changes nothing.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Picasso.with(MediaPickActivity.this).pauseTag((Object)"MediaAdapter");
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Picasso.with(MediaPickActivity.this).resumeTag("MediaAdapter");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        lm.setSpanCount(getResources().getBoolean(R.bool.landscape) ? 6 : 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MediaPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any screen leaves the picker open and unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // The path was stored by launchCamera. The result is dropped if the path is
                // missing or the camera wrote no file there.
                String takenPath = getIntent().getStringExtra(EXTRA_TAKEN_PATH);
                if (TextUtils.isEmpty(takenPath)) {
                    return;
                }
                File file = new File(takenPath);
                if (!file.exists()) return;
                FileUtils.scanFiles(this, file);
                // Only path is set on this item, so it has no name, mime type or date.
                MediaItem mediaItem = new MediaItem();
                mediaItem.path = takenPath;
                finishWithMedia(mediaItem);
                break;
            }
            case 2: {
                // Forwards the MediaItem from ImageCropActivity, now holding the cropped file
                // path, as this picker's own result.
                getIntent().putExtra(EXTRA_OUT_MEDIA, (MediaItem) data.getParcelableExtra("media"));
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            }
            case 5: {
                // The returned index counts positions without the camera tile, so it is shifted by
                // one to find the matching adapter item when the tile is shown.
                int index = data.getIntExtra(EXTRA_INDEX, 0);
                if (showCamera) {
                    index++;
                }
                finishWithMedia(adapter.getItem(index));
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run on a thread that may touch the adapter, since it ends by replacing the adapter's
     * data. The camera tile is added first, then videos and images, and the merged list is
     * re-sorted newest first.
     */
    final void loadImages() {
        List<MediaItem> mediaItemList = new ArrayList<>();
        if (showCamera) {
            mediaItemList.add(MediaItem.createCameraItem());
        }
        MediaItem mediaItem;
        //video
        if ((mediaTypes & 2) == 2) {
            Cursor cursor = null;
            try {
                // A null projection returns all columns, and columns are then found by name; rows
                // with an empty path or a missing or empty file are skipped, as for images.
                cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, videoProjection[4] + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(videoProjection[0]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(videoProjection[1]));
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0L) continue;
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(videoProjection[2]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(videoProjection[3]));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow(videoProjection[4]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(videoProjection[5]));
                    mediaItem = new MediaItem();
                    mediaItem.name = name;
                    mediaItem.path = path;
                    mediaItem.size = size;
                    mediaItem.mimeType = mimeType;
                    mediaItem.dateAdded = time;
                    mediaItem.duration = duration;
                    mediaItemList.add(mediaItem);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        //image
        if ((mediaTypes & 1) == 1) {
            Cursor cursor = null;
            try {
                // Images are queried newest first; rows with an empty path or a missing or empty
                // file are skipped.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, imageProjection[4] + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(imageProjection[0]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(imageProjection[1]));
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0L) continue;
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(imageProjection[2]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(imageProjection[3]));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow(imageProjection[4]));
                    mediaItem = new MediaItem();
                    mediaItem.name = name;
                    mediaItem.path = path;
                    mediaItem.size = size;
                    mediaItem.mimeType = mimeType;
                    mediaItem.dateAdded = time;
                    mediaItemList.add(mediaItem);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Each query is already sorted on its own; this sort merges videos and images into one
        // newest-first list and keeps the camera tile on top.
        Collections.sort(mediaItemList, MediaDateComparator.getInstance());
        adapter.setNewData(mediaItemList);
    }

    private void finishWithMedia(MediaItem item) {
        // With crop on, the item goes to ImageCropActivity, and the result comes back here later
        // as request code 2.
        if (crop) {
            ImageCropActivity.start(this, item, cropParams);
        } else {
            getIntent().putExtra(EXTRA_OUT_MEDIA, item);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    final void launchCamera() {
        // The path is saved on the intent before the camera starts so that the result handler for
        // request code 1 can find the file.
        String path = MediaPaths.newDcimImagePath();
        getIntent().putExtra(EXTRA_TAKEN_PATH, path);
        Uri uri = null;
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 the file is shared as a content URI from the app's FileProvider, whose
        // authority is the package name plus ".fileprovider", with read and write grants; older
        // versions pass a plain file URI.
        if (SdkVersion.isSdkAtLeast(24)) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Sent as a hint for which camera to open: 1 for the front camera and 0 otherwise.
        intent.putExtra("android.intent.extras.CAMERA_FACING", frontCamera ? 1 : 0);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int selectedIndex) {
        MediaItem cur = NullChecks.requireNonNull((MediaItem) adapter.getItem(selectedIndex));
        if (cur.isCamera()) {
            MediaPermissions.launchCameraWithPermission(this);
        } else if (preview) {
            // The preview works on a copy without the camera tile, so the selected index is
            // shifted down by one to match.
            List<MediaItem> list = new ArrayList<>(adapter.getData());
            if (showCamera) {
                list.remove(0);
                selectedIndex--;
            }
            Pagination.Page<MediaItem> page;
            int size = list.size();
            // Lists longer than 500 send a window of 500 items around the selection, clamped to
            // the list's bounds. With 1200 items and index 1000, first = min(max(0, 750), 700) =
            // 700, giving items 700 to 1199; with index 100 it is 0.
            if (size <= 500) {
                page = new Pagination.Page<>(list, 0);
            } else {
                int veryfirst = 0;
                int verylast = size - 500;
                int first = Math.min(Math.max(veryfirst, selectedIndex - 250), verylast);
                List<MediaItem> part = list.subList(first, first + 500);
                page = new Pagination.Page<>(new ArrayList<>(part), first);
            }
            MediaPreviewActivity.start(this, page.items, page.total, selectedIndex);
        } else {
            finishWithMedia(cur);
        }
    }

    /**
     * Images only, with no front camera or preview; the caller chooses the camera tile and
     * cropping.
     */
    public static void start(Activity activity, int requestCode, boolean showCamera, boolean crop, ImageCropActivity.CropParams cropParams) {
        startWithOptions(activity, requestCode, 1, showCamera, false, false, crop, cropParams);
    }

    /**
     * Images only, with the camera tile shown, the front camera chosen, no preview, and cropping
     * always on.
     */
    public static void startCrop(Activity activity, int requestCode, ImageCropActivity.CropParams cropParams) {
        startWithOptions(activity, requestCode, 1, true, true, false, true, cropParams);
    }

    public static void startWithOptions(
            Activity activity, int requestCode,
            int mediaTypes, boolean showCamera, boolean frontCamera, boolean preview,
            boolean crop, ImageCropActivity.CropParams cropParams) {
        // Each option goes in as an extra that onCreate reads back with its default value.
        Intent intent = new Intent();
        intent.setClass(activity, MediaPickActivity.class);
        intent.putExtra(EXTRA_MEDIA_TYPES, mediaTypes);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_CROP_PARAMS, cropParams);
        intent.putExtra(EXTRA_FRONT_CAMERA, frontCamera);
        intent.putExtra(EXTRA_PREVIEW, preview);
        activity.startActivityForResult(intent, requestCode);
    }

}
