/*
 * Builds a video message tile in code, with no layout file. A centre-cropped thumbnail fills the
 * frame, a status image sits in the centre, and a bottom bar holds two white 12sp labels and a
 * small spinner that starts hidden. The children are exposed as final public fields for the caller
 * to fill and show.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A video message's thumbnail with a status icon (play or download) in the middle and a bottom
 * bar holding the duration, the file size and, while compressing, a progress spinner.
 */
public class VideoLayout extends FrameLayout {

    public final ProgressImageView ivThumbnail;
    public final ImageView ivStatus;
    public final TextView tvDuration;
    public final TextView tvSize;
    public final ProgressBar pbCompress;

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six density-independent pixels in pixels, e.g. 18 px at density 3.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        ivThumbnail = new ProgressImageView(context, null);
        ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so it is drawn beneath the status icon and the bar.
        addView(ivThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ivStatus = new ImageView(context);
        addView(ivStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        tvDuration = newLabel(context);
        // Width 0 with weight 1 gives the duration all the spare width, pushing the size label and
        // spinner to the right end.
        bar.addView(tvDuration, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvSize = newLabel(context);
        bar.addView(tvSize);
        pbCompress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // GONE means the spinner takes no room in the bar until it is shown.
        pbCompress.setVisibility(View.GONE);
        bar.addView(pbCompress);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // The one-argument setTextSize is in sp, so this size follows the user's font scale.
        label.setTextSize(12);
        return label;
    }
}
