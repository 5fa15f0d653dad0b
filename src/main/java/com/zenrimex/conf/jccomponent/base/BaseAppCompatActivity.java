package com.zenrimex.conf.jccomponent.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.zenrimex.cyvabex.base.BaseActivity;

public abstract class BaseAppCompatActivity extends BaseActivity {
    /**
     * Runtime subclass name, so each activity logs under its own tag.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Stays null when the layout has no toolbar view.
     */
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (hasIntentTheme()) {
            int theme = getIntent().getIntExtra("extra_theme", 0);
            if (theme != 0) {
                setTheme(theme);
            }
        }
        super.onCreate(savedInstanceState);
        preInit();
    }

    /**
     * Runs once the layout is set: reads the starting intent, then sets the screen up. A subclass
     * that closes the screen at once returns without calling super.
     */
    protected void preInit() {
        setUp();
    }

    /**
     * Views are set up before the toolbar lookup, then data. The theme extra is applied in
     * onCreate; the background extra is applied last; 0 means the extra is absent.
     */
    public void setUp() {
        initViews();
        setUpToolbar();
        initData();
        if (hasIntentTheme()) {
            Intent intent = getIntent();
            int bkgDrawableId = intent.getIntExtra("extra_theme_drawable", 0);
            if (bkgDrawableId != 0) {
                ActionBarUtils.setThemeDrawable(this, bkgDrawableId);
            }
        }
    }

    protected void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }
    }

    protected String getLogTag() {
        return tag;
    }

    @Override
    protected final void log(String msg) {
        Log.i(getLogTag(), msg);
    }

    protected abstract void initViews();

    protected abstract void initData();
}
