/*
 * Toolbar-less host for a MemoriesPagerFragment, built from the intent extras that start packs
 * with a file id and an adapter index. The theme is applied from ThemeManager, and the screen is
 * locked to portrait on non-tablets.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.ThemeManager;

public class RecollectionPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView, so the layout inflates with the current theme.
        setTheme(ThemeManager.currentTheme().appTheme);
        setContentView(R.layout.activity_single_fragment_no_toolbar);
        if (!ActionBarUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            MemoriesPagerFragment memoriesPagerFragment = MemoriesPagerFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content, memoriesPagerFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button closes the screen, and the item is still passed on to the base class.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, String fileId, int adapterIndex) {
        Intent intent = new Intent(context, RecollectionPagerActivity.class);
        intent.putExtras(MemoriesPagerFragment.createArguments(fileId, adapterIndex));
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each path calls getProfileHelper twice and ignores the result. A non-zero request code
        // returns inside the if, while zero skips it and reaches the last call.
        JApplication.instance.getProfileHelper();
        if (requestCode != 0) {
            JApplication.instance.getProfileHelper();
            if (requestCode != 0) {
                return;
            }
        }
        JApplication.instance.getProfileHelper();
    }
}
