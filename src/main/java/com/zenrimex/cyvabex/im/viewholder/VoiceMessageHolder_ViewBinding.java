/*
 * Binds the voice message holder's views from the source layout into the holder's fields, after
 * the base binding has handled the shared ones. The required lookups expect each view to be
 * present with the stated type. The failed icon is looked up as optional, so the layout may leave
 * it out.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AudioAnimationView;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;

public class VoiceMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private VoiceMessageHolder target;

    public VoiceMessageHolder_ViewBinding(VoiceMessageHolder target, View source) {
        super(target, source);

        this.target = target;

        // The quoted field name is the label used in the error when a required view is missing or
        // has the wrong type.
        target.tvProgressPercentage = Utils.findRequiredViewAsType(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ProgressImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.voice_duration, "field 'tvDuration'", TextView.class);
        target.voiceLayout = Utils.findRequiredViewAsType(source, R.id.voice_layout, "field 'voiceLayout'", LinearLayout.class);
        target.audioAnim = Utils.findRequiredViewAsType(source, R.id.audio_anim, "field 'audioAnim'", AudioAnimationView.class);
        // Optional lookup, so ivFailed can be null when the layout has no ivFailed view; code
        // using it must check.
        target.ivFailed = Utils.findOptionalViewAsType(source, R.id.ivFailed, "field 'ivFailed'", ImageView.class);
    }
}
