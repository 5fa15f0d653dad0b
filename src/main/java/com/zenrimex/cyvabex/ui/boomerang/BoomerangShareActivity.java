/*
 * Screen shown after a WebCall is created. It reads the call from the "webCall" extra that start
 * puts there, highlights the call's label inside the success message, picks a background image by
 * locale and styles the share button. onShare opens a share sheet whose invite text is built from
 * the call's URL. Showing the screen and tapping share are each logged as analytics events.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.ThemeManager;

public class BoomerangShareActivity extends BoomerangBaseActivity {

    @BindView(R.id.tv_created_title)
    TextView tvCreatedTitle;
    @BindView(R.id.iv_share_bg)
    ImageView ivShareBg;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    WebCall call;

    @Override
    protected final String getPageName() {
        return "BoomerangShareActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        call = getIntent().getParcelableExtra("webCall");
        // Without a call the screen closes at once, since the label and URL used below come from
        // it.
        if (call == null) {
            finish();
            return;
        }
        //highlight label
        String action = getString(R.string.boomerang_created_successfully);
        // The offset of %s in the unformatted string is where the label starts after formatting:
        // for "Created %s!" the offset is 8, and the span covers the label's length from there.
        int locLabel = action.indexOf("%s");
        SpannableString ss = new SpannableString(getString(R.string.boomerang_created_successfully, call.getLabel()));
        // The click handler is empty, so the span only styles the label as a link; the highlight
        // color of 0 makes a tap show no highlight.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, locLabel, locLabel + call.getLabel().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCreatedTitle.setText(ss);
        tvCreatedTitle.setMovementMethod(LinkMovementMethod.getInstance());
        tvCreatedTitle.setHighlightColor(0);

        String locale = LanguageUtils.getLocale(this).toString();
        // Locales starting with "zh" get the Chinese background; every other locale gets the
        // English one.
        if (locale.startsWith("zh")) {
            ivShareBg.setBackgroundResource(R.drawable.boomerang_share_cn);
        } else {
            ivShareBg.setBackgroundResource(R.drawable.boomerang_share_en);
        }

        Button btnShare = findViewById(R.id.btn_share);
        applyButtonStyle(btnShare);
        ivClose.setBackgroundDrawable(ThemeManager.createNullRippleDrawable());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Analytics2.logEvent(this, "webCallShareViewShow");
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    /**
     * The WebCall goes in as a parcelable extra under "webCall", the key onCreate reads.
     */
    public static void start(Context context, WebCall wc) {
        Intent i = new Intent();
        i.setClass(context, BoomerangShareActivity.class);
        i.putExtra("webCall", wc);
        context.startActivity(i);
    }

    public void onShare(View view) {
        Analytics2.logEvent(this, "webCallShareClickedInShareView");
        // The share text combines the boomerang_share string with the call's URL; the ShareInfo
        // also carries the constant 1 and the tag "boomerangShare".
        ShareSheet.show(this, getString(R.string.Share),
                new ShareInfo.Builder(1,
                        "boomerangShare",
                        new InviteText.Builder(getString(R.string.boomerang_share), call.getUrl()).inviteText)
                        .shareInfo
                , null);
    }

    public void onClose(View view) {
        finish();
    }
}
