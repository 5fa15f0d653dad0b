/*
 * Butter Knife binding for SuperVideoView. It finds each annotated child by id in the source view
 * and assigns it into the target's fields. It wires the two play/pause image views to startPlay
 * and doPlayPause through debouncing click listeners. The two clickable views are kept so unbind
 * can remove their listeners after the target fields are cleared.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuperVideoView_ViewBinding implements Unbinder {
    private SuperVideoView target;
    private View ivPlayPauseLargeView;
    private View ivPlayPauseSmallView;

    public SuperVideoView_ViewBinding(final SuperVideoView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, and the
        // description string names the field in that error.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", TextureVideoView.class);
        target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.ivThumbnail, "field 'ivThumbnail'", ImageView.class);
        target.rlMediaController = Utils.findRequiredViewAsType(source, R.id.rlMediaController, "field 'rlMediaController'", RelativeLayout.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'tvTotalTime'", TextView.class);
        View largeView = Utils.findRequiredView(source, R.id.ivPlayPauseLarge,
                "field 'ivPlayPauseLarge' and method 'startPlay'");
        target.ivPlayPauseLarge = Utils.castView(largeView, R.id.ivPlayPauseLarge, "field 'ivPlayPauseLarge'",
                ImageView.class);
        ivPlayPauseLargeView = largeView;
        // Butter Knife's debouncing listener filters out rapid repeat clicks before calling the
        // target method.
        ivPlayPauseLargeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.startPlay();
            }
        });
        View smallView = Utils.findRequiredView(source, R.id.ivPlayPauseSmall,
                "field 'ivPlayPauseSmall' and method 'doPlayPause'");
        target.ivPlayPauseSmall = Utils.castView(smallView, R.id.ivPlayPauseSmall, "field 'ivPlayPauseSmall'",
                ImageView.class);
        ivPlayPauseSmallView = smallView;
        ivPlayPauseSmallView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.doPlayPause();
            }
        });
    }

    @Override
    public void unbind() {
        SuperVideoView target = this.target;
        // A second unbind call returns here, because the first one clears target.
        if (target == null) {
            return;
        }
        this.target = null;

        target.videoView = null;
        target.ivThumbnail = null;
        target.rlMediaController = null;
        target.seekBar = null;
        target.tvCurrentTime = null;
        target.tvTotalTime = null;
        target.ivPlayPauseLarge = null;
        target.ivPlayPauseSmall = null;

        // The stored views are used for listener removal because the target fields were just set
        // to null.
        ivPlayPauseLargeView.setOnClickListener(null);
        ivPlayPauseLargeView = null;
        ivPlayPauseSmallView.setOnClickListener(null);
        ivPlayPauseSmallView = null;
    }
}
