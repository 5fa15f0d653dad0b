/*
 * Row holder for video messages. The constructor gives the mask a rounded, outlined background and
 * keeps content as a CardView. bind() reads the message JSON to size the mask, the video frame and
 * the progress label to the thumbnail, fill in duration and size, load the thumbnail, and choose a
 * status icon. The progress label, the play or download icon and the retry icon follow the
 * CallLog's transfer state, which onClickContent's download callbacks update. On malformed JSON
 * the media views are reset so a recycled row shows none of the previous message's content.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.im.MessageWrappers;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VideoLayout;
import com.cyvabex.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessageHolder extends MessageHolder {

    public VideoMessageHolder(View itemView, int type) {
        super(itemView, type);
        // ivMask is already bound here, because the super constructor's ButterKnife.bind runs
        // before this body and the field has no initializer to overwrite it.
        final ImageView ivMask = this.ivMask;
        int radius = DensityUtil.dpToPx(13.4f);
        StateDrawableBuilder builder = new StateDrawableBuilder(itemView.getContext());
        builder.useShape().cornerRadius = radius;
        // Draws a stroke only: the fill colour is 0, which is transparent.
        builder.defaultState().setStroke(Color.parseColor("#dcdcdc"), 1).color = 0;
        ViewCompat.setBackground(ivMask, builder.build());
        // Video layouts must use a CardView for content, or this cast throws.
        cardView = (CardView) content;
    }

    @BindView(R.id.tvProgressPercentage)
    CallLogProgressTextView tvProgressPercentage;
    @BindView(R.id.iv_image)
    VideoLayout videoLayout;
    @BindView(R.id.iv_mask)
    ImageView ivMask;
    @BindView(R.id.ivFailed)
    @Nullable
    ImageView ivFailed;

    CardView cardView;

    @Override
    public final void bind(CallLog cl) {
        super.bind(cl);
        try {
            JSONObject jsonObject = new JSONObject(cl.getContent());
            String movieTime = jsonObject.optString("movieTime");
            String movieSize = jsonObject.optString("movieSize");
            String videoCompressedLocalPath = jsonObject.optString("videoCompressedLocalPath");
            String thumbnailUrl = jsonObject.optString("thumbnailLocalPath");
            int dpWidth = jsonObject.optInt("thumbnailWidth", 0);
            int dpHeight = jsonObject.optInt("thumbnailHeight", 0);
            // The size computed from the thumbnail's dp dimensions is applied to the mask, the
            // frame and the progress label's height, so the three overlap exactly.
            int[] size = ImageLoader.computeSize(DensityUtil.dpToPx(dpWidth), DensityUtil.dpToPx(dpHeight));
            int width = size[0];
            int height = size[1];

            ViewGroup.LayoutParams maskParam = ivMask.getLayoutParams();
            maskParam.width = width;
            maskParam.height = height;
            ivMask.setLayoutParams(maskParam);

            ViewGroup.LayoutParams ivImageParam = videoLayout.getLayoutParams();
            ivImageParam.width = width;
            ivImageParam.height = height;
            videoLayout.setLayoutParams(ivImageParam);

            ViewGroup.LayoutParams tvParam = tvProgressPercentage.getLayoutParams();
            tvParam.height = height;
            tvProgressPercentage.setLayoutParams(tvParam);

            // The card stays transparent until the thumbnail loads, and the success callback below
            // then turns it white.
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            videoLayout.ivStatus.setImageResource(0);
            videoLayout.tvDuration.setText(movieTime);
            videoLayout.ivThumbnail.setCallLogId(cl.getId());
            // An empty movieSize shows the compression progress bar in place of the size text.
            if (TextUtils.isEmpty(movieSize)) {
                videoLayout.tvSize.setVisibility(View.GONE);
                videoLayout.pbCompress.setVisibility(View.VISIBLE);
            } else {
                videoLayout.tvSize.setText(movieSize);
                videoLayout.tvSize.setVisibility(View.VISIBLE);
                videoLayout.pbCompress.setVisibility(View.GONE);
                // stop that bottom progress bar
            }

            ImageLoader.loadMediaWithFallback(itemView.getContext(), new File(thumbnailUrl), width, height, null, null, !TextUtils.isEmpty(thumbnailUrl), videoLayout.ivThumbnail, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    cardView.setCardBackgroundColor(Color.WHITE);
                }

                @Override
                public void onError() {
                }
            });

            tvProgressPercentage.setCallLogId(cl.getId());
            tvProgressPercentage.setProgress(cl.getProgress());
            // The percentage shows only while the message is transferring and its status is not
            // 102.
            tvProgressPercentage.setVisibility(cl.getStatus() != 102 && cl.isTransferring() ? View.VISIBLE : View.GONE);
            // Example: with movieSize set and no transfer running, an existing non-empty
            // compressed file shows the play icon. A missing file shows the download icon, which
            // matches onClickContent downloading the movie on tap.
            if (TextUtils.isEmpty(movieSize) || cl.isTransferring()) {
                videoLayout.ivStatus.setImageResource(0);
            } else if (!TextUtils.isEmpty(videoCompressedLocalPath) && new File(videoCompressedLocalPath).length() != 0) {
                videoLayout.ivStatus.setImageResource(R.drawable.im_video_play);
            } else {
                videoLayout.ivStatus.setImageResource(R.drawable.im_video_download);
            }

            if (ivFailed != null) {
                // The retry icon shows for status 102 unless msgId equals "0_1". Tapping it posts
                // the same MessageWrapper as the status view does.
                final boolean isSendFailed = cl.getStatus() == 102 && !"0_1".equals(cl.getMsgId());
                ivFailed.setVisibility(isSendFailed ? View.VISIBLE : View.GONE);
                if (isSendFailed) {
                    ivFailed.setOnClickListener(view -> EventBus.getDefault().post(new MessageWrappers.MessageWrapper(cl)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resets every media view, so a row recycled from another message shows no stale
            // duration, thumbnail, progress or retry icon.
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            videoLayout.ivStatus.setImageResource(0);
            videoLayout.tvDuration.setText("");
            videoLayout.tvSize.setVisibility(View.GONE);
            videoLayout.pbCompress.setVisibility(View.GONE);
            videoLayout.ivThumbnail.setCallLogId(cl.getId());
            videoLayout.ivThumbnail.setImageDrawable(null);
            tvProgressPercentage.setCallLogId(cl.getId());
            tvProgressPercentage.setVisibility(View.GONE);
            if (ivFailed != null) {
                ivFailed.setVisibility(View.GONE);
            }
        }
    }
}
