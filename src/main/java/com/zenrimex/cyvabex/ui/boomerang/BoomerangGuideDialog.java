/*
 * Shows a dialog fragment introducing boomerang calls, with a guide image chosen by locale and two
 * styled buttons. Each way of closing it is reported to WebCallEvents: "ok" opens
 * BoomerangListActivity, "cancel" comes from the cancel text, and "back" comes from a system
 * cancel. The window's title feature is removed in onCreateView, and views are bound and styled in
 * onViewCreated once they exist.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import com.cyvabex.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.WebCallEvents;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.ThemeManager;

public class BoomerangGuideDialog extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialog();
    }

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.iv_bg_guide)
    ImageView ivBgGuide;
    @BindView(R.id.btn_learn_more)
    Button btnLearnMore;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature must come before the window gets content, which is why it happens
            // here while the view is being created. The null check covers a dialog without a
            // window.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflating with a null parent means the root element's layout params are ignored.
        return inflater.inflate(R.layout.dialog_boomerang_guide, null);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here because the views exist only after onCreateView has returned them.
        ButterKnife.bind(this, view);
        String lang = LanguageUtils.getLocale(getContext()).toString();
        // A locale string such as "zh_CN" or "zh_TW" picks the Chinese image; anything else, such
        // as "en_US" or "ja_JP", gets the English one.
        if (lang.startsWith("zh")) {
            ivBgGuide.setBackgroundResource(R.drawable.boomerang_guide_cn);
        } else {
            ivBgGuide.setBackgroundResource(R.drawable.boomerang_guide_en);
        }

        Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.bg_boomerang_button_selector);
        ViewCompat.setBackground(btnLearnMore, drawable);
        tvCancel.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
    }

    @OnClick(R.id.btn_learn_more)
    void onLearnMore() {
        WebCallEvents.logGuideAction(getContext(), "ok");
        startActivity(new Intent(getContext(), BoomerangListActivity.class));
        // The event is logged before the list screen opens and the dialog closes.
        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    void onCancel() {
        WebCallEvents.logGuideAction(getContext(), "cancel");
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        WebCallEvents.logGuideAction(getContext(), "back");
    }
}
