/*
 * Confirmation screen with a title, an optional summary, a confirm button and a cancel button that
 * can be hidden. The static starters pack title, text, an optional Bundle, a theme color and the
 * cancel flag into the launch intent, and onCreate reads them back. Confirm returns RESULT_OK with
 * the same Bundle under "extra_data". The cancel button returns 100, other dismissals leave the
 * default result, and callers read the Bundle through getExtraData.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

/**
 * 基本样式的确认页面
 */
public class BasicConfirmActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_summary)
    TextView tvSummary;
    @BindView(R.id.tv_ok)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * Held only so that confirm can return it unchanged to the caller.
     */
    private Bundle extraData;

    @Override
    protected boolean usesDefaultTheme() {
        return false;
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "BasicConfirmActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_basic_confirm;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraData = getIntent().getBundleExtra("extra_data");
        // Launches that omit the color, such as the fragment and summary starters, fall back to
        // the theme's primary color.
        int color = getIntent().getIntExtra("theme_color", ThemeManager.getPrimaryColor());
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        String summary = getIntent().getStringExtra("summary");
        String confirmText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String cancelText = getIntent().getStringExtra("cancel_text");
        boolean cancelVisible = getIntent().getBooleanExtra("cancel_visible", true);
        tvTitle.setText(title);
        tvConfirm.setText(confirmText);
        // The summary view is made visible only when text is supplied.
        if (!TextUtils.isEmpty(summary)) {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(summary);
        }
        // Without a cancel_text extra, the label set in the layout stays.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        // INVISIBLE keeps the view in the layout, and its height is cut to 16dp so a small gap
        // remains where the button was.
        if (!cancelVisible) {
            tvCancel.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    tvCancel.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(16.0F);
            tvCancel.setLayoutParams(layoutParams);
        }
        ViewBackgrounds.applyBackground(tvConfirm, color);
        ViewCompat.setBackground(tvCancel, ThemeManager.accentRippleDrawable());
    }

    @OnClick
    void dismiss(View v) {
        if (v.getId() == R.id.tv_cancel) {
            setResult(100);
        }
        onBackPressed();
    }

    @OnClick
    void confirm() {
        Intent data = new Intent();
        data.putExtra("extra_data", extraData);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns the Bundle that confirm placed in the result intent, or null if none was given.
     */
    public static Bundle getExtraData(Intent data) {
        return data.getBundleExtra("extra_data");
    }

    public static void startFromFragment(Fragment fragment, String title, String text,
                                         int requestCode) {
        startFromFragmentWithCancel(fragment, title, text, true, requestCode);
    }

    /**
     * Sets no theme color, so onCreate uses the primary color.
     */
    public static void startFromFragmentWithCancel(Fragment fragment, String title, String text,
                                                   boolean cancelVisible, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("cancel_visible", cancelVisible);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFromActivity(Activity activity,
                                         String title, String text, int requestCode) {
        startWithData(activity, title, text, null, requestCode);
    }

    /**
     * A negative request code starts the activity without delivering any result to the caller.
     */
    public static void startWithoutCancel(Activity activity, String title, String text) {
        launchConfirm(activity, title, text, false, null, ThemeManager
                .getPrimaryColor(), -1);
    }

    public static void startWithData(Activity activity, String title, String text, Bundle extra,
                                     int requestCode) {
        startWithDataForResult(activity, title, text, extra, ThemeManager.getPrimaryColor(),
                requestCode);
    }

    public static void startWithDataForResult(Activity activity, String title, String text, Bundle
            extra, int color, int requestCode) {
        launchConfirm(activity, title, text, true, extra, color, requestCode);
    }

    /**
     * Shared builder for the activity-based starters; every extra that onCreate reads, except
     * summary and cancel_text, is set here.
     */
    private static void launchConfirm(Activity activity,
                                      String title,
                                      String text,
                                      boolean cancelVisible,
                                      Bundle extra,
                                      int color,
                                      int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("extra_data", extra);
        intent.putExtra("theme_color", color);
        intent.putExtra("cancel_visible", cancelVisible);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 带summary的确认页面发起
     */
    public static void startWithSummary(Activity activity,
                                        String title,
                                        String summary,
                                        String text,
                                        String cancel,
                                        int requestCode) {
        // Sets no cancel_visible, so the cancel button stays shown.
        Intent intent = new Intent();
        intent.setClass(activity, BasicConfirmActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("summary", summary);
        intent.putExtra("cancel_text", cancel);
        activity.startActivityForResult(intent, requestCode);
    }
}
