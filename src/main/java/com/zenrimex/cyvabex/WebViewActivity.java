package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvabex.R;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;

/**
 * Shows a web page (terms, FAQ, survey, banners, company notices, links in messages and QR codes)
 * under the caller's title. Pages opened with openWithShare also offer to share their link.
 */
public class WebViewActivity extends BaseActionBarActivity {
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_SHARE_FROM = "extra_share_from";

    private WebView webView;

    public static void open(Context context, String url, String title) {
        context.startActivity(createIntent(context, url, title));
    }

    /**
     * from names the place the page was opened from; it is logged when the link is shared.
     */
    public static void openWithShare(Context context, String url, String title, String from) {
        context.startActivity(createIntent(context, url, title).putExtra(EXTRA_SHARE_FROM, from));
    }

    private static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Some callers pass a view's or the application's context, which needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected final String getPageName() {
        return "WebViewActivity";
    }

    @Override
    protected final int getMenuRes() {
        return getIntent().hasExtra(EXTRA_SHARE_FROM) ? R.menu.action_share : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links followed on the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Callers that pass no title get the page's own.
                if (TextUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Analytics2.logEvent(this, "webViewShare", "from", getIntent().getStringExtra(EXTRA_SHARE_FROM));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getTitle().toString());
            intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(EXTRA_URL));
            startActivity(Intent.createChooser(intent, getString(R.string.Share_to)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
