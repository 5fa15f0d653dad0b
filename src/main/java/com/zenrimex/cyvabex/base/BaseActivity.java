/*
 * Base for activities that supply a layout and a toolbar title. onCreate inflates the layout,
 * binds views with ButterKnife, sets up the toolbar and opens a Realm instance, which onDestroy
 * closes. It also offers immersive full-screen flags, copies titles into the support action bar
 * and treats the toolbar's home button as back.
 */
package com.zenrimex.cyvabex.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.ui.ActionBarUtils;

import io.realm.Realm;

public abstract class BaseActivity extends com.zenrimex.cyvabex.common.BaseActionBarActivity {

    /**
     * Open from onCreate until onDestroy, and null before onCreate runs.
     */
    public Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before binding, because ButterKnife looks views up in it,
        // and the toolbar setup needs the bound layout.
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        ActionBarUtils.setupToolbar(this, getToolbarTitle());
        realm = RealmManager.getDefaultRealm();
    }

    /**
     * Subclasses that override this must call super, or the Realm instance stays open.
     */
    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Sets the toolbar up again, for subclasses that change it after onCreate.
     */
    protected final void setupToolbar() {
        ActionBarUtils.setupToolbar(this, getToolbarTitle());
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract String getToolbarTitle();

    /**
     * Below Jelly Bean, only the navigation bar is hidden. From Jelly Bean the layout also extends
     * under the hidden system bars, and from KitKat the sticky immersive flag makes bars that are
     * swiped in hide again by themselves.
     */
    protected final void applySystemUiFlags() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    /**
     * Resolves the string and goes through the CharSequence overload, so the action bar receives
     * the title too.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * The home item is consumed here and answered with onBackPressed; every other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
