/*
 * Builds the chat input bar inside this vertical LinearLayout: a text field, a send button,
 * attachment buttons and an emoji picker area. ButterKnife injects the views, and its generated
 * binding sends typing to inputTextChanged. It sends clicks on the send, image, camera, voice and
 * name-card buttons to actionClicked, which hands them to the ActionListener set through
 * setListener. The emoji picker is wired separately, and initEmojiPanel must run before
 * hideEmojiPanel. It creates the EmojiSoftInputHelper, fills the pager with emoji fragments and
 * hooks the category strip to ItemClickListener. The send button stays disabled whenever the input
 * is empty.
 */
package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenrimex.cyvabex.emojikeyboard.EmojiCategory;
import com.zenrimex.cyvabex.emojikeyboard.EmojiCategoryAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiFragmentPagerAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiPanelFragment;
import com.zenrimex.cyvabex.emojikeyboard.EmojiSoftInputHelper;
import com.zenrimex.cyvabex.theme.MessageThemeAttrs;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class BottomActionPanel extends LinearLayout {

    /**
     * Created only in initEmojiPanel and null until then, so hideEmojiPanel fails if it is called
     * earlier.
     */
    EmojiSoftInputHelper emojiPanel;

    @BindView(R.id.recyclerView) RecyclerView emojiCategoryView;
    @BindView(R.id.viewPager) ViewPager emojiViewPager;
    EmojiCategoryAdapter emojiCategoryAdapter;
    /**
     * Holds one pager page per entry. initEmojiPanel appends to it on each call, so a second call
     * adds another page and another category.
     */
    List<Fragment> emojiFragments = new ArrayList<>();
    /**
     * Index of the highlighted category. Its default of 0 matches the first category, which
     * initEmojiPanel marks selected, and ItemClickListener updates it.
     */
    int selectedEmojiCategory;
    @BindView(R.id.ib_send_text) ImageView ivSend;
    @BindView(R.id.et_input) EditText etInput;
    @BindView(R.id.iv_image) ImageView ivImage;
    @BindView(R.id.iv_camera) ImageView ivCamera;
    @BindView(R.id.iv_emoji) ImageView ivEmoji;
    @BindView(R.id.iv_voice) ImageView ivVoice;
    @BindView(R.id.divider_imoji) View imojiDivider;
    @BindView(R.id.iv_nameCard) ImageView ivNameCard;
    /**
     * Receives clicks from actionClicked. It may stay null, and clicks are then dropped.
     */
    private ActionListener actionListener;

    public interface ActionListener {
        void onActionClicked(View v);
    }

    /**
     * The layout is inflated into this view before ButterKnife.bind, because binding looks up the
     * child ids and fails if a required view is missing.
     */
    public BottomActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        View.inflate(getContext(), R.layout.im_bottom_action, this);
        ButterKnife.bind(this, this);

        DebugLog.info("EmojiTag", "Initialize Emoji parent panel.");

        // A nonzero sendButtonColor from the theme gets its own ripple. Zero means no custom
        // colour, so the theme's default ripple is used.
        MessageThemeAttrs themeAttrs = ThemeManager.currentTheme().messageTheme;
        if (themeAttrs.sendButtonColor != 0) {
            ivSend.setBackgroundDrawable(ThemeManager.createRippleDrawable(getContext(), themeAttrs.sendButtonColor));
        } else {
            ivSend.setBackgroundDrawable(ThemeManager.createRippleDrawableForTheme(getContext()));
        }

        // On Lollipop and later the ripple drawable resource is used, and older releases get the
        // accent ripple built by ThemeManager instead.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            ViewCompat.setBackground(ivImage, getResources().getDrawable(R.drawable.bg_ripple_22dp));
            ViewCompat.setBackground(ivCamera, getResources().getDrawable(R.drawable.bg_ripple_22dp));
            ViewCompat.setBackground(ivEmoji, getResources().getDrawable(R.drawable.bg_ripple_22dp));
            ViewCompat.setBackground(ivNameCard, getResources().getDrawable(R.drawable.bg_ripple_22dp));
            ViewCompat.setBackground(ivVoice, getResources().getDrawable(R.drawable.bg_ripple_22dp));
        } else {
            ViewCompat.setBackground(ivImage, ThemeManager.accentRippleDrawable());
            ViewCompat.setBackground(ivCamera, ThemeManager.accentRippleDrawable());
            ViewCompat.setBackground(ivEmoji, ThemeManager.accentRippleDrawable());
            ViewCompat.setBackground(ivNameCard, ThemeManager.accentRippleDrawable());
            ViewCompat.setBackground(ivVoice, ThemeManager.accentRippleDrawable());
        }

        // Below KitKat the emoji button and its divider are set to GONE, so they take no space in
        // the row.
        if (!SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            imojiDivider.setVisibility(View.GONE);
            ivEmoji.setVisibility(View.GONE);
        }

        // Starts with the send button disabled, to match the empty input.
        setHasText(false);
    }

    public void setListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only the send button tracks whether text is present. setEnabled leaves it alone.
     */
    private void setHasText(boolean hasText) {
        ivSend.setEnabled(hasText);
    }

    /**
     * Setting empty text fires inputTextChanged, which disables the send button.
     */
    public final void clearInput() {
        etInput.setText("");
    }

    /**
     * Uses INVISIBLE rather than GONE, so the row keeps its layout. It also disables each view so
     * a hidden one cannot be clicked. The voice button is not affected.
     */
    public void setButtonVisibility(boolean visible) {
        ivImage.setVisibility(visible ? VISIBLE : INVISIBLE);
        ivImage.setEnabled(visible);
        ivCamera.setVisibility(visible ? VISIBLE : INVISIBLE);
        ivCamera.setEnabled(visible);
        ivEmoji.setVisibility(visible ? VISIBLE : INVISIBLE);
        ivEmoji.setEnabled(visible);
        ivNameCard.setVisibility(visible ? VISIBLE : INVISIBLE);
        ivNameCard.setEnabled(visible);
    }

    public String getInputText() {
        return etInput.getText().toString();
    }

    public void setInputText(String inputText) {
        etInput.setText(inputText);
    }

    public void setEmojiButtonChecked(boolean checked) {
        ivEmoji.setSelected(checked);
    }

    /**
     * Typing "a" gives length 1 and enables send. Deleting it gives length 0 and disables send
     * again.
     */
    @OnTextChanged(R.id.et_input)
    void inputTextChanged(CharSequence text) {
        setHasText(text.length() > 0);
    }

    /**
     * The emoji button is not in this list. Its clicks go to the EmojiSoftInputHelper that
     * initEmojiPanel sets as its listener.
     */
    @OnClick({R.id.ib_send_text, R.id.iv_image, R.id.iv_camera, R.id.iv_voice, R.id.iv_nameCard})
    void actionClicked(View v) {
        if (actionListener != null) {
            actionListener.onActionClicked(v);
        }
    }

    /**
     * Cascades to the input and the five icon buttons but not to the send button, whose state
     * keeps following the text.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etInput.setEnabled(enabled);
        ivImage.setEnabled(enabled);
        ivCamera.setEnabled(enabled);
        ivEmoji.setEnabled(enabled);
        ivNameCard.setEnabled(enabled);
        ivVoice.setEnabled(enabled);
    }

    /**
     * Returns true only when the panel was showing and has been asked to hide, so a caller can
     * tell whether the call did anything.
     */
    public final boolean hideEmojiPanel() {
        if (emojiPanel.panel.isShown()) {
            emojiPanel.hidePanel(false);
            return true;
        }
        return false;
    }

    /**
     * The helper's fields are filled in before initialize(). The edit text gets focus and the
     * helper as its touch listener, and the helper also becomes the emoji button's click listener.
     * The keyboard library's open and close events are forwarded to onSoftInputStateChanged.
     */
    public final void initEmojiPanel(
        FragmentActivity fa, View bottomPanel, EmojiSoftInputHelper.SoftInputListener softInputListener) {
        DebugLog.info("EmojiTag", "Init Emoji panel Fragment.");

        emojiPanel = EmojiSoftInputHelper.attach(fa);
        emojiPanel.panel = findViewById(R.id.ll_emotion_layout);
        emojiPanel.contentView = bottomPanel;
        emojiPanel.editText = etInput;
        emojiPanel.editText.requestFocus();
        emojiPanel.editText.setOnTouchListener(emojiPanel);
        ivEmoji.setOnClickListener(emojiPanel);
        emojiPanel.listener = softInputListener;
        KeyboardVisibilityEvent.setEventListener(emojiPanel.activity, isOpen -> EmojiSoftInputHelper.onSoftInputStateChanged(emojiPanel, isOpen));
        emojiPanel.initialize();

        // Only one fragment is added here, and it is bound to the input field.
        EmojiPanelFragment fragment = EmojiPanelFragment.newInstance(etInput);
        emojiFragments.add(fragment);

        EmojiFragmentPagerAdapter emojiFragmentPagerAdapter =
            new EmojiFragmentPagerAdapter(fa.getSupportFragmentManager(), emojiFragments);
        emojiViewPager.setAdapter(emojiFragmentPagerAdapter);

        // Builds one category per fragment. Index 0 is the selected "Classic" entry. Any later
        // index i gets the plus icon and the title "Undefined(i)", for example "Undefined(1)".
        List<EmojiCategory> emojiCategories = new ArrayList<>();
        for (int i = 0; i < emojiFragments.size(); i++) {
            EmojiCategory emojiCategory = new EmojiCategory();
            if (i == 0) {
                emojiCategory.icon = getResources().getDrawable(R.drawable.ic_emotion);
                emojiCategory.title = "Classic";
                emojiCategory.selected = true;
            } else {
                emojiCategory.icon = getResources().getDrawable(R.drawable.ic_plus);
                emojiCategory.title = "Undefined" + "(" + i + ")";
                emojiCategory.selected = false;
            }
            emojiCategories.add(emojiCategory);
        }
        emojiCategoryAdapter = new EmojiCategoryAdapter(emojiCategories);
        emojiCategoryView.setHasFixedSize(true);
        emojiCategoryView.setAdapter(emojiCategoryAdapter);
        // A one-span horizontal grid lays the categories out in a single scrolling row.
        emojiCategoryView.setLayoutManager(new GridLayoutManager(fa, 1, GridLayoutManager.HORIZONTAL, false));
        // Category taps go through ItemClickListener, which moves the selection and switches the
        // pager page.
        emojiCategoryAdapter.setOnItemClickListener(ItemClickListener.create(this));
    }

}
