package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.AppResources.IdRes;
import com.cyvabex.AppResources.LayoutIds;
import com.cyvabex.AppResources.StringRes;
import com.zenrimex.cyvabex.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.about;
    }

    @Override
    protected final String getToolbarTitle() {
        // An empty string rather than null is returned for the toolbar title of this page.
        return "";
    }

    @Override
    protected final String getPageName() {
        return AboutActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String versionName = VersionActivity.AppVersionHelper.getVersionName(this);
        TextView vTextView = (TextView) findViewById(IdRes.tv_about_version);
        // The version is prefixed with "v ", so version name 5.2.1 is shown as "v 5.2.1".
        vTextView.setText("v " + versionName);
        TextView cTextView = (TextView) findViewById(IdRes.tv_copyright);
        cTextView.setText(StringRes.copyright);
    }

    /**
     * Public, void and taking a View, which is the signature Android requires for a click handler
     * named in a layout's onClick attribute.
     */
    public void onVersionClick(View view) {
        startActivity(new Intent(this, VersionActivity.class));
    }
}
