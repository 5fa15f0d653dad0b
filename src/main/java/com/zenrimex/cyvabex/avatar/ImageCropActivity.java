/*
 * Lets the user crop one chosen image and returns the saved crop to the caller. The caller starts
 * it with a MediaItem and optional CropParams. onCreate works out the output size and loads the
 * image into the CropImageView. Tapping Done rotates the shown bitmap, crops it and hands it to
 * the view to save as a JPEG. The view calls back onBitmapSaved, which puts the item, now holding
 * the new file path, into the result and closes the screen.
 */
package com.zenrimex.cyvabex.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.view.CropImageView;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.BitmapUtils;

import java.io.File;

/**
 * 图片裁剪画面
 */
public class ImageCropActivity extends BaseActivity implements CropImageView.OnBitmapSaveCompleteListener {
    /**
     * Filled in by the generated ImageCropActivity_ViewBinding; the code here reads it in
     * onCreate, which runs after super.onCreate.
     */
    @BindView(R.id.cv_crop_image)
    CropImageView cropImageView;

    //input
    private MediaItem media;

    /**
     * Output size of the crop in pixels; zero means not set yet, and onCreate then falls back to
     * the sampled image size.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.image);
    }

    @Override protected final String getPageName() { return "ImageCropActivity"; }

    private void display(String path) {
        ImageLoader.loadLocalImage(this, path, null, MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize, cropImageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Software layering is set before the listener is attached and the image is loaded.
        cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        cropImageView.setOnBitmapSaveCompleteListener(this);
        media = getIntent().getParcelableExtra("media");
        int[] size = BitmapUtils.getImageSize(media.path);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The sample size is chosen from the image's full size against the screen size, so the
        // default target follows the sampled image rather than the file; for a 4000x3000 image and
        // a sample size of 4, the target becomes 1000x750.
        int inSampleSize = BitmapUtils.calculateInSampleSize(size[0], size[1], JApplication.instance.screenWidth, JApplication.instance.screenHeight);
        decodeOptions.inSampleSize = inSampleSize;
        decodeOptions.inJustDecodeBounds = false;
        CropParams params = getIntent().getParcelableExtra("params");
        // A caller that passes no params, or leaves a width or height at zero, gets the sampled
        // image size for that side from the checks below.
        if (params != null) {
            targetWidth = params.width;
            targetHeight = params.height;
        }
        if (targetWidth == 0) {
            targetWidth = size[0] / inSampleSize;
        }
        if (targetHeight == 0) {
            targetHeight = size[1] / inSampleSize;
        }
        display(media.path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            File dir = new File(ActionBarUtils.getCropImageDir(this));
            // isSaving stops a second Done tap from starting another save while one is running.
            if (!cropImageView.isSaving) {
                cropImageView.isSaving = true;
                // The displayed bitmap is turned by rotateCount quarter turns, so 3 gives 270
                // degrees, before it is cropped. The crop uses the view's focus rectangle and the
                // rectangle of the displayed image, then scales to the target size.
                Bitmap bitmap = targetWidth > 0 && targetHeight >= 0
                        ? CropImageView.cropBitmap(BitmapUtils.rotateBitmap(((BitmapDrawable) cropImageView.getDrawable())
                        .getBitmap(), cropImageView.rotateCount * 90), cropImageView.focusRect, cropImageView.getImageMatrixRect(),
                        targetWidth, targetHeight) : null;
                // A new file named with the "IMG_" prefix and ".jpg" suffix is made in the crop
                // directory for this save.
                File outFile = CropImageView.createFile(dir, "IMG_", ".jpg");
                // 在后台线程保存并回调 onBitmapSaved
                cropImageView.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, outFile);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBitmapSaved(File file) {
        // This fills the result that MediaPickActivity reads for request code 2 under the "media"
        // key.
        Intent intent = new Intent();
        // outMedia is the same object as media, not a copy, so media also gets the new path; only
        // the path changes and every other field stays as it came in.
        MediaItem outMedia = media;
        outMedia.path = file.getAbsolutePath();
        intent.putExtra("media", outMedia);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before teardown so the view no longer holds this activity as its
        // save listener.
        cropImageView.setOnBitmapSaveCompleteListener(null);
        super.onDestroy();
    }

    /**
     * Request code 2 is the code MediaPickActivity's onActivityResult handles as a finished crop.
     */
    public static void start(Activity activity, MediaItem item, CropParams params) {
        Intent intent = new Intent();
        intent.setClass(activity, ImageCropActivity.class);
        intent.putExtra("media", item);
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Crop output size sent through the intent. A zero width or height means that side falls back
     * to the sampled image size.
     */
    public static final class CropParams implements Parcelable {
        public int width;
        public int height;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Width then height; the Parcel constructor below must read them back in this same
            // order.
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public CropParams() {}

        protected CropParams(Parcel in) {
            width = in.readInt();
            height = in.readInt();
        }

        public static final Parcelable.Creator<CropParams> CREATOR = new Parcelable.Creator<CropParams>() {
            @Override
            public CropParams createFromParcel(Parcel source) {
                return new CropParams(source);
            }

            @Override
            public CropParams[] newArray(int size) {
                return new CropParams[size];
            }
        };
    }

}
