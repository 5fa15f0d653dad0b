/*
 * Hosts one RecollectionListFragment in a single-fragment layout and passes the intent extras on
 * as the fragment's arguments. start opens it without extras, and startWithArgs passes a source
 * and a deep link.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

public class RecollectionListActivity extends BaseActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return RecollectionListActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            RecollectionListFragment recollectionListFragment = RecollectionListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content, recollectionListFragment).commitAllowingStateLoss();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecollectionListActivity.class));
    }

    public static void startWithArgs(Context context, String source, String deepLink) {
        Intent intent = new Intent(context, RecollectionListActivity.class);
        intent.putExtras(RecollectionListFragment.createArguments(source, deepLink));
        context.startActivity(intent);
    }
}
