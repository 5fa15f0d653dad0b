package com.zenrimex.cyvabex.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.theme.ThemeAttrs;

/**
 * Base of the app's screens. Subclasses shape the window and the action bar through the hooks
 * below; the app theme is applied before the content is created, and resumes and pauses are
 * reported to analytics (which also tracks whether the app is in the foreground).
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (usesDefaultTheme()) {
            ThemeAttrs theme = ThemeManager.currentTheme();
            if (theme != null && theme.appTheme != 0) {
                setTheme(theme.appTheme);
            }
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTransparent()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (isBackgroundDim()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (isSlideAnimated()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    /**
     * Runs after the subclass's onCreate has set up its toolbar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (!isActionBarEnabled() || isToolbarHidden()) {
            actionBar.hide();
            return;
        }
        if (!shouldShowHomeAsUp()) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        String title = getCustomTitle();
        if (title != null) {
            actionBar.setTitle(title);
        }
        String subtitle = getSubtitle();
        if (subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAnalytics.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuRes = getMenuRes();
        if (menuRes != 0) {
            getMenuInflater().inflate(menuRes, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        if (isSlideAnimated()) {
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * The name under which the screen logs.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected void log(String msg) {
        DebugLog.info(getPageName(), msg);
    }

    /**
     * Options menu inflated for the screen; 0 for none.
     */
    protected int getMenuRes() {
        return 0;
    }

    /**
     * Title shown instead of the activity's own; null keeps it.
     */
    protected String getCustomTitle() {
        return null;
    }

    /**
     * Subtitle of the action bar; null for none.
     */
    protected String getSubtitle() {
        return null;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    protected boolean isToolbarHidden() {
        return false;
    }

    /**
     * False takes the up button off the action bar.
     */
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    protected boolean isTransparent() {
        return false;
    }

    protected boolean isBackgroundDim() {
        return false;
    }

    protected boolean isSlideAnimated() {
        return false;
    }

    /**
     * When true the current app theme is applied.
     */
    protected boolean usesDefaultTheme() {
        return true;
    }

    /**
     * True when the starting intent names a theme ("extra_theme").
     */
    protected boolean hasIntentTheme() {
        Intent intent = getIntent();
        return intent != null && intent.hasExtra("extra_theme");
    }

    /**
     * The volume keys set the media volume on this screen.
     */
    protected final void setupVolumeControl() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
