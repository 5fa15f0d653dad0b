/*
 * Activity base that tints the toolbar white after BaseActivity has set it up, and tints options
 * menu items white before the menu is passed on.
 */
package com.zenrimex.cyvabex.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;

import com.cyvabex.ui.ActionBarUtils;

public abstract class BaseWhiteToolbarActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the toolbar being tinted.
        ActionBarUtils.tintToolbar(this, Color.WHITE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarUtils.tintMenu(menu, Color.WHITE);
        return super.onCreateOptionsMenu(menu);
    }
}
