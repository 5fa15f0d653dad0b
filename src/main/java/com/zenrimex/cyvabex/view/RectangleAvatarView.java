/*
 * Inflates the rectangular avatar layout into this frame and exposes its image and text children
 * as public fields for callers to fill.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvabex.R;

public class RectangleAvatarView extends FrameLayout {

    @BindView(R.id.imageAvatarView) public ImageView imageAvatarView;
    @BindView(R.id.textAvatarView) public TextView textAvatarView;

    public RectangleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_avatar_view_rectangle, this);
        // Binding must follow the inflate call so the annotated child views already exist.
        ButterKnife.bind(this, this);
    }
}
