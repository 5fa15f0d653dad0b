/*
 * Shared base for the boomerang screens. It keeps them out of full-screen mode and paints the
 * status bar with the boomerang theme color. It tints the options menu with the same color, and
 * gives subclasses a helper that sets a button's background to the boomerang selector drawable.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Menu;
import android.widget.Button;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public abstract class BoomerangBaseActivity extends BaseActivity{

    @Override
    protected final boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.boomerang_theme_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarUtils.tintMenu(menu, ContextCompat.getColor(this, R.color.boomerang_theme_color));
        return super.onCreateOptionsMenu(menu);
    }

    protected final void applyButtonStyle(Button button) {
        ViewCompat.setBackground(button,
                ContextCompat.getDrawable(this, R.drawable.bg_boomerang_button_selector));

    }
}
