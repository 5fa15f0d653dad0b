/*
 * A settings row that puts an avatar image into the preference layout's widget frame. setAvatar
 * stores the url, local file and name, then calls notifyChanged so the row is bound again.
 * onBindViewHolder then reuses or creates an ImageView in that frame and wires its click to
 * avatarClickListener. It hands loading to ImageLoader with a letter-avatar placeholder built from
 * the name.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * A preference that shows the user's avatar at its end. A tap on the avatar goes to
 * avatarClickListener; a tap elsewhere is the preference's own click.
 */
public class CustomAvatarPreference extends Preference {

    /**
     * Public and may stay null, in which case a tap on the avatar does nothing.
     */
    public Preference.OnPreferenceClickListener avatarClickListener;
    private String avatarUrl;
    private String avatarFile;
    private String name;

    public CustomAvatarPreference(Context context) {
        super(context);
    }

    public CustomAvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAvatarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The local file is shown when it exists, else the image at the url; until then (or without
     * either) the name's letter avatar.
     */
    public void setAvatar(String url, String localFile, String name) {
        this.avatarUrl = url;
        this.avatarFile = localFile;
        this.name = name;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        // A layout with no widget frame ViewGroup shows no avatar and gets no avatar click.
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        Context context = getContext();
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView avatar;
        // The frame's first child is kept when it is already an ImageView, so repeated binds do
        // not stack views. Anything else is cleared and replaced by a 48 dp square, for example 96
        // px at density 2.
        if (widgetFrame.getChildCount() > 0 && widgetFrame.getChildAt(0) instanceof ImageView) {
            avatar = (ImageView) widgetFrame.getChildAt(0);
        } else {
            widgetFrame.removeAllViews();
            avatar = new ImageView(context);
            widgetFrame.addView(avatar, new ViewGroup.LayoutParams(size, size));
        }
        widgetFrame.setVisibility(View.VISIBLE);
        // The listener is set on every bind, so a reused image view reports to this preference and
        // reads avatarClickListener at tap time.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onPreferenceClick(CustomAvatarPreference.this);
                }
            }
        });
        BitmapDrawable placeholder = new BitmapDrawable(context.getResources(),
                AvatarView.createAvatarBitmap(context, name, size / 2, Color.WHITE, size));
        ImageLoader.loadAvatar(context, avatarUrl, avatarFile, placeholder, avatar);
    }
}
