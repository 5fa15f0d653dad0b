/*
 * Inflates the image-share screen, styles its three round buttons and passes taps on to an
 * EventListener; a tap on the image also toggles the buttons. A delegate drives it through
 * ViewCallback: onStartLoading shows the loading text and the view, and onCleared drops the bitmap
 * and hides the view. rotate() turns two of the buttons and then the image. The image's angle,
 * with width and height swapped for quarter turns, is applied later by a RotateRunnable posted to
 * the image. setImageBitmap reapplies the stored rotation for each new bitmap and hides the
 * loading text.
 */
package com.zenrimex.cyvabex.imageshare;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.view.CallMenuButton;
import com.cyvabex.view.CircleButton;
import com.cyvabex.view.TouchImageView;

import java.lang.ref.WeakReference;

public class ImageShareLayout extends RelativeLayout implements View.OnClickListener,
        ImageShareDelegate.ViewCallback {

    private CircleButton closeButton;
    private CircleButton doodleSwitchButton;
    private CircleButton pickImageButton;
    private TextView loadingText;
    /**
     * Package-visible because RotateRunnable reads and resizes it.
     */
    TouchImageView image;
    private View shareLayout;

    private EventListener eventListener;

    /**
     * Lets a tap on the image or background toggle the buttons.
     */
    private boolean controlsVisible;
    public ImageShareDelegate delegate;
    /**
     * Set true once initViews finishes; the first show() clears it.
     */
    public boolean ready;

    /**
     * Last value given to rotate(), counted in quarter turns; updateRotation maps 1, 2 and 3 and
     * treats any other value as 0.
     */
    private int orientation;

    public ImageShareLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ImageShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching the inflated layout to this view lets the findViewById calls below reach its
        // children.
        LayoutInflater.from(context).inflate(R.layout.image_share, this, true);

        shareLayout = findViewById(R.id.image_share_layout);
        image = (TouchImageView) findViewById(R.id.image);
        loadingText = (TextView) findViewById(R.id.loading_text);

        doodleSwitchButton = (CircleButton) findViewById(R.id.call_button_doodle_switch);
        closeButton = (CircleButton) findViewById(R.id.close);
        pickImageButton = (CircleButton) findViewById(R.id.pick_image);

        doodleSwitchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
        // Taps on the background and on the image both reach onClick, where they toggle the
        // controls.
        shareLayout.setOnClickListener(this);
        image.setOnClickListener(this);

        loadingText.setText(getContext().getString(R.string.Loading) + "...");

        styleButton(closeButton, R.drawable.image_share_close);
        styleButton(pickImageButton, R.drawable.image_share_pick_image);
        styleButton(doodleSwitchButton, R.drawable.doodle_switch);

        ready = true;
    }

    public interface EventListener {

        void onCloseClick();

        void onPickImageClick();

        void onDoodleSwitchClick();

        void onImageClick();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDelegate(ImageShareDelegate delegate) {
        // The delegate holds only a weak reference, so it does not keep this view alive; a null
        // delegate throws NullPointerException before the field is set.
        delegate.view = this == null ? null : new WeakReference<>(this);
        this.delegate = delegate;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        // A new bitmap can arrive after a rotation, so the stored orientation is applied again
        // before the zoom is reset.
        updateRotation(orientation);
        image.resetZoom();
        loadingText.setVisibility(INVISIBLE);
    }

    /**
     * 根据orientation更新{@link #image}的旋转角度、width和height
     */
    public final void updateRotation(int orientation) {
        // Example: orientation 1 while the image sits at 0 gives target -90, and RotateRunnable
        // then swaps width and height.
        float previousAngle = image.getRotation();
        float targetAngle;
        if (orientation == 1) {
            targetAngle = -90;
        } else if (orientation == 2) {
            targetAngle = 180;
        } else if (orientation == 3) {
            targetAngle = 90;
        } else {
            targetAngle = 0;
        }
        // Skipping equal angles keeps repeated calls with the same orientation from swapping width
        // and height again.
        if (targetAngle == previousAngle) {
            return;
        }
        // The rotation and resize are deferred to the image's message queue.
        image.post(RotateRunnable.create(this, targetAngle, previousAngle));
    }

    public final void show() {
        if (ready) {
            // Only the first show() changes ready; later calls leave it false.
            ready = false;
        }
        showControls();
        setVisibility(VISIBLE);
    }

    public final void hide() {
        image.setImageBitmap(null);
        // Returns to the loading state, so the next show displays the loading text until
        // setImageBitmap hides it.
        showLoading();
        setVisibility(INVISIBLE);
    }

    public final void showControls() {
        controlsVisible = true;
        doodleSwitchButton.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        pickImageButton.setVisibility(VISIBLE);
    }

    public final void hideControls() {
        controlsVisible = false;
        doodleSwitchButton.setVisibility(INVISIBLE);
        closeButton.setVisibility(INVISIBLE);
        pickImageButton.setVisibility(INVISIBLE);
    }

    /**
     * Set rotate value of Control ImageView, this is not rotate the image of bitmap
     */
    public final void rotate(int orientation) {
        this.orientation = orientation;

        CallMenuButton[] rotateViews = {
                doodleSwitchButton,
                pickImageButton
        };
        // Example: orientation 3 turns the two buttons to 270 degrees, while updateRotation sets
        // the image to 90.
        int rotation = orientation * 90;
        for (CallMenuButton view : rotateViews) {
            if (view != null) {
                view.rotateTo(rotation, true);
            }
        }
        updateRotation(this.orientation);
    }

    public Bitmap getDrawableCache() {
        View view = shareLayout;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Copying into a mutable RGB_565 bitmap before destroyDrawingCache lets the result outlive
        // the released cache; that format keeps no alpha.
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
        view.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            if (eventListener != null) {
                eventListener.onCloseClick();
            }
        } else if (id == R.id.pick_image) {
            if (eventListener != null) {
                eventListener.onPickImageClick();
            }
        } else if (id == R.id.call_button_doodle_switch) {
            if (eventListener != null) {
                eventListener.onDoodleSwitchClick();
            }
        } else if (id == R.id.image || id == R.id.image_share_layout) {
            if (eventListener != null) {
                eventListener.onImageClick();
            }
            // After the listener is told, each tap on the image or background flips the controls.
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    private void styleButton(CircleButton button, int icon) {
        Resources res = getContext().getResources();
        button.setStroke(res.getColor(R.color.call_menu_default_stroke_color));
        button.setDisabledStroke(res.getColor(R.color.call_menu_default_disabled_stroke_color));
        button.setBackgroundNormalColor(res
                .getColor(R.color.call_menu_default_bg_video_normal_color));
        button.setBackgroundPressedColor(res.getColor(R.color.call_menu_default_bg_pressed_color));
        button.setBackgroundSelectedColor(res.getColor(R.color.call_menu_default_bg_selected_color));
        button.setBackgroundDisabledColor(res
                .getColor(R.color.call_menu_default_bg_disabled_color));
        // All three buttons share the call menu colours; only the icon differs.
        button.setImageResource(icon);
    }

    private void showLoading() {
        loadingText.setVisibility(VISIBLE);
    }

    @Override
    public final void onStartLoading() {
        showLoading();
        // Loading text first, then show() makes the view and its controls visible.
        show();
    }

    @Override
    public final void onCleared() {
        hide();
    }
}
