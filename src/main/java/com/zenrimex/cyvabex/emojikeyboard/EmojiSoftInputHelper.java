/*
 * Switches one activity between the soft keyboard and an emoji panel of the same height shown
 * below the content. attach records the visible frame's bottom at the first global layout as a
 * baseline, and measureSoftInputHeight takes the keyboard height as that baseline minus the
 * current visible bottom, saving positive values in shared preferences. onClick and onTouch freeze
 * the content view's height, swap keyboard and panel, then restore its weight 200 ms later through
 * ContentRestoreRunnable. The public fields, with contentView inside a LinearLayout, must be set
 * before initialize and before any click or touch. Until measureEnabled is set, for example by
 * onSoftInputStateChanged reporting a shown keyboard, each measurement is 0.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.util.SdkVersion;

public final class EmojiSoftInputHelper implements View.OnClickListener, View.OnTouchListener {
    public Activity activity;
    public EditText editText;
    public View contentView;
    public View panel;
    public SoftInputListener listener;
    public boolean measureEnabled;

    InputMethodManager inputMethodManager;
    private int screenBottom;

    private EmojiSoftInputHelper() {
    }

    public static EmojiSoftInputHelper attach(Activity activity) {
        final EmojiSoftInputHelper helper = new EmojiSoftInputHelper();
        helper.activity = activity;
        helper.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16; below that the
                        // listener stays registered and screenBottom is refreshed on every layout.
                        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                            activity.getWindow().getDecorView().getViewTreeObserver().
                                    removeOnGlobalLayoutListener(this);
                        }
                        Rect rect = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        helper.screenBottom = rect.bottom;
                    }
                });
        return helper;
    }

    public static void onSoftInputStateChanged(EmojiSoftInputHelper helper, boolean shown) {
        // Only a shown keyboard has an effect, and this method never clears measureEnabled.
        if (shown) {
            helper.measureEnabled = true;
            helper.measureSoftInputHeight();
        }
    }

    private void showPanel() {
        int measuredHeight = measureSoftInputHeight();
        int finalHeight = measuredHeight;
        // With no live measurement, it falls back to the last saved height, or to 787 px if none
        // was ever saved.
        if (measuredHeight <= 0) {
            SharedPreferences preferences = activity.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
            finalHeight = preferences.getInt("soft_input_height", 787);
        }
        // The keyboard is hidden before the panel takes its place at the same height.
        hideSoftInput();
        panel.getLayoutParams().height = finalHeight;
        panel.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPanelVisibilityChanged(true);
        }
    }

    public final void hidePanel(boolean showSoftInput) {
        // Does nothing when the panel is not on screen, so the listener hears only real changes.
        if (panel.isShown()) {
            panel.setVisibility(View.GONE);
            if (showSoftInput) {
                editText.requestFocus();
                // Focus is requested first and the showing is posted, so it runs once focus has
                // been applied; showSoftInput works on the focused view.
                editText.post(ShowSoftInputRunnable.create(this));
            }
            if (listener != null) {
                listener.onPanelVisibilityChanged(false);
            }
        }
    }

    private void fixContentHeight() {
        // Pins the content at its current pixel height with weight 0, so it keeps its size while
        // keyboard and panel swap.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParam.height = contentView.getHeight();
        layoutParam.weight = 0;
        contentView.setLayoutParams(layoutParam);
    }

    private void scheduleContentRestore() {
        // After 200 ms, ContentRestoreRunnable sets the weight back to 1.
        editText.postDelayed(ContentRestoreRunnable.create(this), 200);
    }

    /**
     * Runs once every field is set: the panel starts closed, under the keyboard.
     */
    public final void initialize() {
        panel.setVisibility(View.GONE);
    }

    public final void hideSoftInput() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public final int measureSoftInputHeight() {
        // The soft input height is how far the visible frame's bottom rose above the initial one.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // For example, a baseline of 1920 and a visible bottom of 1200 give 720.
        int height = screenBottom - rect.bottom;
        // Until measureEnabled is set, the height reads as 0 and nothing is saved.
        if (!measureEnabled) {
            height = 0;
        }
        if (height > 0) {
            // Saved so that showPanel can reuse it when a later measurement is 0.
            activity.getSharedPreferences("shared_preference", Context.MODE_PRIVATE).edit().putInt("soft_input_height", height).apply();
        }
        return height;
    }

    @Override
    public final void onClick(View v) {
        boolean shouldHidePanel = panel.isShown();
        // With the panel open, this goes back to the keyboard and keeps the content pinned in the
        // meantime.
        if (shouldHidePanel) {
            fixContentHeight();
            hidePanel(true);
            scheduleContentRestore();
        } else {
            int height = measureSoftInputHeight();
            // A non-zero height means the keyboard is up, so the swap needs the content pinned;
            // otherwise the panel just opens and the content is left to resize.
            boolean shouldHideSoftInput = height != 0;
            if (shouldHideSoftInput) {
                fixContentHeight();
                showPanel();
                scheduleContentRestore();
            } else {
                showPanel();
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A finger lift on the touched view while the panel is open brings the keyboard back.
        if (event.getAction() == MotionEvent.ACTION_UP && panel.isShown()) {
            fixContentHeight();
            hidePanel(true);
            scheduleContentRestore();
        }
        // Returns false so the view still handles the touch itself.
        return false;
    }

    public interface SoftInputListener {
        void onPanelVisibilityChanged(boolean opened);
    }

}
