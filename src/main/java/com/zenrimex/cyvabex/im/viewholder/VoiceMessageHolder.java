/*
 * Row holder for voice messages. The constructor gives the voice layout a rounded, outlined
 * background and keeps content as a CardView. bind() shows the duration and sets the animation
 * level from the message JSON. audioAnim is also started and stopped by the playback listener in
 * MessageHolder's voice branch.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.AudioAnimationView;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageHolder extends MessageHolder {

    @BindView(R.id.tvProgressPercentage)
    CallLogProgressTextView tvProgressPercentage;
    @BindView(R.id.ivFailed)
    @Nullable
    ImageView ivFailed;
    @BindView(R.id.iv_image)
    ProgressImageView ivImage;
    @BindView(R.id.voice_duration)
    TextView tvDuration;
    @BindView(R.id.voice_layout)
    LinearLayout voiceLayout;
    /**
     * Package-visible because MessageHolder's playback listener starts and stops it.
     */
    @BindView(R.id.audio_anim)
    AudioAnimationView audioAnim;

    CardView cardView;

    public VoiceMessageHolder(View itemView, int type) {
        super(itemView, type);
        // Already bound here, because the super constructor's ButterKnife.bind runs before this
        // body.
        final LinearLayout voiceLayout = this.voiceLayout;
        int radius = DensityUtil.dpToPx(13.4f);
        StateDrawableBuilder builder = new StateDrawableBuilder(itemView.getContext());
        builder.useShape().cornerRadius = radius;
        builder.defaultState().setStroke(Color.parseColor("#dcdcdc"), 1).color = 0;
        ViewCompat.setBackground(voiceLayout, builder.build());
        // Voice layouts must use a CardView for content, or this cast throws.
        cardView = (CardView) content;
    }

    @Override
    public final void bind(CallLog cl) {
        super.bind(cl);
        // These defaults stay in place on malformed JSON, which then shows " ''" and level 0.
        String duration = "";
        int level = 0;
        try {
            JSONObject jsonObject = new JSONObject(cl.getContent());
            duration = jsonObject.optString("voiceDuration");
            // The same key is read as a number. For example, "7" gives the text "7 ''" and level
            // 7, while a non-numeric value gives level 0.
            level = jsonObject.optInt("voiceDuration");
        } catch (JSONException e) {
            // duration stays empty
        }

        tvDuration.setText(duration + " ''");
        audioAnim.setLevel(level);
    }

}
