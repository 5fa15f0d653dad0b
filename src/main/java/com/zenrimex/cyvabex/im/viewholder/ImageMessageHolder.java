/*
 * Message row for an image. bind parses the log's content as JSON to get the thumbnail and full
 * file paths, a remote URL and the thumbnail size in dp. It sizes the mask, image and progress
 * views to the adjusted pixel size and loads the picture through ImageLoader.loadMedia. It then
 * shows a progress percentage for outgoing logs that are still in progress, and an ivFailed icon
 * that posts the log on EventBus when tapped.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.cyvabex.R;
import com.squareup.picasso.Callback;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageHolder extends MessageHolder {
    @BindView(R.id.tvProgressPercentage)
    CallLogProgressTextView tvProgressPercentage;

    @BindView(R.id.iv_image)
    ProgressImageView ivImage;

    @BindView(R.id.iv_mask)
    ImageView ivMask;

    @BindView(R.id.ivFailed)
    ImageView ivFailed;

    /**
     * The MessageHolder content view cast to CardView in the constructor, so bind can switch its
     * background colour.
     */
    CardView cardView;

    public ImageMessageHolder(View itemView, int chatItemRes) {
        super(itemView, chatItemRes);
        int cornerRadius = DensityUtil.dpToPx(13.4f);
        StateDrawableBuilder builder = new StateDrawableBuilder(itemView.getContext());
        builder.useShape().cornerRadius = cornerRadius;
        // Gives the mask rounded corners, a transparent fill and a #dcdcdc stroke of width 1, so
        // only the outline shows.
        builder.defaultState().setStroke(Color.parseColor("#dcdcdc"), 1).color = Color.TRANSPARENT;
        ViewCompat.setBackground(ivMask, builder.build());
        cardView = (CardView) content;
    }

    @Override
    public void bind(CallLog callLog) {
        super.bind(callLog);
        try {
            // Malformed content throws JSONException, which skips all sizing and loading. The
            // progress and failure views below are still updated.
            JSONObject jsonObject = new JSONObject(callLog.getContent());
            String originalUrl = jsonObject.optString("originalUrl");
            String thumbnailLocalPath = jsonObject.optString("thumbnailLocalPath");
            // optString gives an empty string for a missing key, and an empty localPath is passed
            // to loadMedia as null instead of a File.
            String localPath = jsonObject.optString("localPath");
            // Sizes are stored in dp and converted to px before computeSize; a missing key gives
            // 0.
            int thumbnailWidth = DensityUtil.dpToPx(jsonObject.optInt("thumbnailWidth", 0));
            int thumbnailHeight = DensityUtil.dpToPx(jsonObject.optInt("thumbnailHeight", 0));
            // computeSize returns the {width, height} pair used for all three views and for the
            // load, replacing the converted values.
            int[] size = ImageLoader.computeSize(thumbnailWidth, thumbnailHeight);
            thumbnailWidth = size[0];
            thumbnailHeight = size[1];
            ViewGroup.LayoutParams layoutParams = ivMask.getLayoutParams();
            layoutParams.width = thumbnailWidth;
            layoutParams.height = thumbnailHeight;
            ivMask.setLayoutParams(layoutParams);
            layoutParams = ivImage.getLayoutParams();
            layoutParams.width = thumbnailWidth;
            layoutParams.height = thumbnailHeight;
            ivImage.setLayoutParams(layoutParams);
            // Only the progress text's height follows the thumbnail; its width keeps its layout
            // value.
            layoutParams = tvProgressPercentage.getLayoutParams();
            layoutParams.height = thumbnailHeight;
            tvProgressPercentage.setLayoutParams(layoutParams);
            // The card stays transparent until the image loads. onSuccess switches it to white,
            // and onError leaves it transparent.
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            ImageLoader.loadMedia(itemView.getContext(), new File(thumbnailLocalPath), thumbnailWidth,
                    thumbnailHeight, TextUtils.isEmpty(localPath) ? null : new File(localPath), originalUrl,
                    ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            cardView.setCardBackgroundColor(Color.WHITE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvProgressPercentage.setCallLogId(callLog.getLogId());
        tvProgressPercentage.setProgress(callLog.getProgress());
        // Example: an outgoing log in state 105 with progress 40 shows the percentage. The same
        // log at progress 100, a log in any other state, or any incoming log hides it.
        tvProgressPercentage.setVisibility(!callLog.isIncoming() &&
                (callLog.getState() == 100 || callLog.getState() == 105)
                && callLog.getProgress() < 100 ? View.VISIBLE : View.GONE);

        // ivFailed is an optional binding, so layouts without it skip this block.
        if (ivFailed != null) {
            // Needs state 102 and a uid other than "0_1".
            boolean isFailedVisible = callLog.getState() == 102
                    && !"0_1".equals(callLog.getUid());
            ivFailed.setVisibility(isFailedVisible ? View.VISIBLE : View.GONE);
            // The listener is set only when the view is shown. It posts a MessageWrapper for the
            // log bound now.
            if (isFailedVisible) {
                ivFailed.setOnClickListener(v -> EventBus.getDefault().post(new MessageWrappers.MessageWrapper(callLog)));
            }
        }
    }
}
