// Stand-in for the camera view of the camera view library com.cjt2325.cameralibrary, which no registry here serves. It stands in for the camera as a device: nothing is
// previewed, captured or recorded, so it stays in its preview state and shows a dark plate where
// the preview would be; the gallery button (the newest photo, or a plain placeholder with a word)
// and the buttons the screen adds are laid out along the bottom.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;

public class JCameraView extends FrameLayout {

    private final LinearLayout buttonBar;
    private final TextView tipView;
    private final TextView galleryView;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private boolean flashEnabled;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xff202020);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.CENTER);
        addView(buttonBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        galleryView = new TextView(context);
        galleryView.setText("Gallery");
        galleryView.setTextColor(Color.WHITE);
        galleryView.setGravity(Gravity.CENTER);
        galleryView.setBackgroundColor(0xff616161);
        galleryView.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        });
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        buttonBar.addView(galleryView, new LinearLayout.LayoutParams(size, size));
        buttonBar.setPadding(0, 0, 0, size / 2);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /** With no photo the placeholder stays. */
    public void setGalleryImage(Bitmap bitmap) {
        if (bitmap != null) {
            galleryView.setBackground(new BitmapDrawable(getResources(), bitmap));
            galleryView.setText(null);
        }
    }

    /** Buttons shown once a photo or video is taken. */
    public void setSendButtons(View... buttons) {
        addButtons(buttons);
    }

    /** Buttons shown beside the send buttons. */
    public void setExtraButtons(View... buttons) {
        addButtons(buttons);
    }

    private void addButtons(View[] buttons) {
        for (View button : buttons) {
            button.setVisibility(GONE);
            buttonBar.addView(button);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** True while nothing is captured and the view shows the live camera. */
    public boolean isPreviewing() {
        return getCapturedBitmap() == null && !isVideoRecorded();
    }

    public boolean isPictureCaptured() {
        return getCapturedBitmap() != null;
    }

    public boolean isVideoRecorded() {
        return false;
    }

    public Bitmap getCapturedBitmap() {
        return null;
    }

    /** Drops what was captured and goes back to the preview. */
    public void resetState() {
    }
}
