package com.zenrimex.cyvabex.settings;

import com.cyvabex.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.about;
    }

    @Override
    protected final String getToolbarTitle() {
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
        TextView vTextView = (TextView) findViewById(R.id.tv_about_version);
        vTextView.setText("v " + versionName);
        TextView cTextView = (TextView) findViewById(R.id.tv_copyright);
        cTextView.setText(R.string.copyright);
    }

    /**
     * Takes a View only to match the signature a click handler needs; the view itself is not read.
     */
    public void onVersionClick(View view) {
        startActivity(new Intent(this, VersionActivity.class));
    }
}
