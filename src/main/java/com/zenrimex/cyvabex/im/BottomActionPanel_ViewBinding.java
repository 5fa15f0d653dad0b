/*
 * Connects BottomActionPanel's annotated fields to views found by id in the source view and
 * installs the listeners its annotations ask for. Each clickable view gets a
 * DebouncingOnClickListener that calls actionClicked. The input gets a TextWatcher whose
 * onTextChanged calls inputTextChanged. Every view that received a listener is kept in a field so
 * unbind can detach it later, and unbind may run only once per binding.
 */
package com.zenrimex.cyvabex.im;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BottomActionPanel_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind. A null value marks the binding as already released.
     */
    private BottomActionPanel target;
    /**
     * Kept only so unbind can remove the listener set in the constructor. The other view fields
     * below serve the same purpose.
     */
    private View sendView;
    private View inputView;
    /**
     * Held so that unbind can remove the same watcher instance.
     */
    private TextWatcher inputWatcher;
    private View imageView;
    private View cameraView;
    private View voiceView;
    private View nameCardView;

    /**
     * Each lookup throws if the id is missing and puts the description string in its message.
     * castView also checks the view's type.
     */
    public BottomActionPanel_ViewBinding(final BottomActionPanel target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.ib_send_text, "field 'ivSend' and method 'actionClicked'");
        target.ivSend = Utils.castView(view, R.id.ib_send_text, "field 'ivSend'", ImageView.class);
        sendView = view;
        // The debouncing wrapper suppresses rapid repeat clicks before forwarding to
        // actionClicked. The image, camera, voice and name-card buttons repeat the same pattern.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_input, "field 'etInput' and method 'inputTextChanged'");
        target.etInput = Utils.castView(view, R.id.et_input, "field 'etInput'", EditText.class);
        inputView = view;
        // Only onTextChanged forwards to the panel. The before and after callbacks are empty.
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.inputTextChanged(p0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(inputWatcher);
        view = Utils.findRequiredView(source, R.id.iv_image, "field 'ivImage' and method 'actionClicked'");
        target.ivImage = Utils.castView(view, R.id.iv_image, "field 'ivImage'", ImageView.class);
        imageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_camera, "field 'ivCamera' and method 'actionClicked'");
        target.ivCamera = Utils.castView(view, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
        cameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClicked(p0);
            }
        });
        // The emoji button is bound without a listener, so its clicks are left to whatever the
        // panel sets later.
        target.ivEmoji = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'ivEmoji'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'actionClicked'");
        target.ivVoice = Utils.castView(view, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
        voiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClicked(p0);
            }
        });
        // The divider is bound as a plain View with no cast.
        target.imojiDivider = Utils.findRequiredView(source, R.id.divider_imoji, "field 'imojiDivider'");
        view = Utils.findRequiredView(source, R.id.iv_nameCard, "field 'ivNameCard' and method 'actionClicked'");
        target.ivNameCard = Utils.castView(view, R.id.iv_nameCard, "field 'ivNameCard'", ImageView.class);
        nameCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionClicked(p0);
            }
        });
        target.emojiViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'emojiViewPager'",
            ViewPager.class);
        target.emojiCategoryView = Utils.findRequiredViewAsType(source, R.id.recyclerView,
            "field 'emojiCategoryView'", RecyclerView.class);
    }

    /**
     * A second call throws IllegalStateException. unbind nulls every bound field, then detaches
     * the click listeners and the text watcher from the stored views and drops those references.
     */
    @Override
    public void unbind() {
        BottomActionPanel target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivSend = null;
        target.etInput = null;
        target.ivImage = null;
        target.ivCamera = null;
        target.ivEmoji = null;
        target.ivVoice = null;
        target.imojiDivider = null;
        target.ivNameCard = null;
        target.emojiViewPager = null;
        target.emojiCategoryView = null;
        sendView.setOnClickListener(null);
        sendView = null;
        ((TextView) inputView).removeTextChangedListener(inputWatcher);
        inputWatcher = null;
        inputView = null;
        imageView.setOnClickListener(null);
        imageView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        voiceView.setOnClickListener(null);
        voiceView = null;
        nameCardView.setOnClickListener(null);
        nameCardView = null;
    }
}
