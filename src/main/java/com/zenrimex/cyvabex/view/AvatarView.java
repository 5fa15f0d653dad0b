/*
 * Wraps a CircleBottomTextImageView in a frame and fills it with an avatar. The constructor
 * inflates the layout, binds the image view and copies the styled size and bottom-text settings
 * into it, keeping the letter size and color for itself. The setAvatar methods draw a round
 * placeholder bitmap and pass it, with uid and url, to ImageLoader.loadAvatar. The placeholder is
 * either a colored circle with a centered letter or a colored circle with a centered state icon.
 * setAvatarResource loads a resource instead.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.cyvabex.R;
import com.cyvabex.view.AvatarColorHelper;

public class AvatarView extends FrameLayout {
    @BindView(R.id.imageAvatarView)
    CircleBottomTextImageView imageAvatarView;

    private int characterSize;
    private int characterColor;
    private int size;
    public static int DEFAULT_SIZE = 162;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_avatar_view, this);
        ButterKnife.bind(this, this);

        // Defaults when attributes are absent: letter size 96 px, letter color -1 (opaque white),
        // view size DEFAULT_SIZE, which is 162 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleAvatarView);
        characterSize = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_character_size, 96);
        characterColor = a.getColor(R.styleable.CircleAvatarView_cav_character_color, -1);
        size = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_size, DEFAULT_SIZE);

        int bottomSize = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_bottom_text_size, DensityUtil.dpToPx(11.0f));
        boolean bottomShow = a.getBoolean(R.styleable.CircleAvatarView_cav_bottom_text_show, false);

        a.recycle();
        // These fields must be set before the paint and clip path below are built, since those
        // read size and bottomTextSize.
        imageAvatarView.size = size;

        imageAvatarView.bottomTextSize = bottomSize;
        imageAvatarView.showBottomText = bottomShow;
        // the bottom text needs its own paint and a circular clip path
        if (imageAvatarView.showBottomText) {
            imageAvatarView.paint = new Paint();
            imageAvatarView.paint.setAntiAlias(true);
            imageAvatarView.paint.setStyle(Paint.Style.FILL);
            imageAvatarView.paint.setTextSize(imageAvatarView.bottomTextSize);
            imageAvatarView.clipPath = new Path();
            // Uses integer division for the circle: size 162 gives center (81, 81) and radius 81.
            imageAvatarView.clipPath.addCircle(imageAvatarView.size / 2, imageAvatarView.size / 2,
                    imageAvatarView.size / 2, Path.Direction.CW);
        }
    }

    public final void setAvatarResource(int res) {
        ImageLoader.loadResource(getContext(), res, imageAvatarView);
    }

    public final void setAvatar(String uid, String avatarUrl, String name) {
        Drawable avatar = new BitmapDrawable(createAvatarBitmap(getContext(), name, characterSize, characterColor,
                size));
        showAvatar(uid, avatarUrl, avatar);
    }

    private void showAvatar(String uid, String avatarUrl, Drawable avatar) {
        ImageLoader.loadAvatar(getContext(), uid, avatarUrl, avatar, imageAvatarView);
    }

    public final void setAvatarWithColor(String uid, String avatarUrl, String name, int color, int stateIcon) {
        Context context = getContext();
        int size = this.size;
        String character;
        // -1 means the color is picked from the name: the letter's color from AvatarColorHelper,
        // or the default avatar color when no letter is found. So opaque white, which is also -1,
        // cannot be passed as an explicit color.
        if (color == -1) {
            color = ContextCompat.getColor(context, R.color.avatar_background_color_default);
            character = AvatarColorHelper.getLetter(name);
            if (!TextUtils.isEmpty(character))
                color = AvatarColorHelper.getColor(context.getResources(), character);
        }

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Bitmap bp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas cas = new Canvas(bp);
        cas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        Bitmap status = BitmapFactory.decodeResource(getResources(), stateIcon);
        // Centers the icon: size 162 with a 48 px icon draws it at (57, 57).
        cas.drawBitmap(status, (size - status.getWidth()) / 2.f, (size - status.getHeight()) / 2.f, null);
        Drawable avatar = new BitmapDrawable(bp);
        showAvatar(uid, avatarUrl, avatar);
    }

    /**
     * Static, so a letter avatar can be built without a view. It fills a size×size ARGB_4444
     * circle in the letter's color, then draws the letter over it in characterColor.
     */
    public static Bitmap createAvatarBitmap(Context context, String name, int characterSize, int characterColor, int size) {
        int color = ContextCompat.getColor(context, R.color.avatar_background_color_default);
        String character = AvatarColorHelper.getLetter(name);
        if (!TextUtils.isEmpty(character))
            color = AvatarColorHelper.getColor(context.getResources(), character);

        Paint paint = new Paint();
        paint.setTextSize(characterSize);
        paint.setColor(color);
        paint.setAntiAlias(true);
        Bitmap bp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas cas = new Canvas(bp);
        cas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        float length = paint.measureText(character);
        paint.setColor(characterColor);
        // Horizontally, the text starts at half the width minus half its length. Ascent is
        // negative, so subtracting (descent+ascent)/2 moves the baseline down to center the glyph
        // box; size 162, ascent -40 and descent 10 give 81 + 15 = 96.
        cas.drawText(character, cas.getWidth() / 2 - length / 2f, cas.getHeight() / 2 - (paint.descent() + paint.ascent
                ()) / 2f, paint);
        return bp;
    }

    public void setBottomText(int text) {
            imageAvatarView.setBottomText(text);
    }
}
