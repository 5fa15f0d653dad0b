/*
 * Hosts one fragment picked by the "is_login" extra: CyvaBexIdLoginFragment when true,
 * CyvaBexIdSignupFragment otherwise. The action bar title matches that choice. Callers launch it
 * through start, which uses startActivityForResult so the requestCode returns to the caller's
 * onActivityResult. The home button just finishes it.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public class CyvaBexIdLoginActivity extends BaseActionBarActivity {

    public static void start(Activity activity, int requestCode, boolean isLogin) {
        Intent intent = new Intent(activity, CyvaBexIdLoginActivity.class);
        intent.putExtra("is_login", isLogin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // A missing extra defaults to false, so an intent not built by start opens the signup
        // screen.
        boolean isLogin = getIntent().getBooleanExtra("is_login", false);
        ActionBarUtils.setupActionBar(this,
                isLogin ? getString(R.string.Log_in_with_cyvabex_id) : getString(R.string.Sign_up_with_cyvabex_id));

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, isLogin ? new CyvaBexIdLoginFragment() : new CyvaBexIdSignupFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The action bar's up button closes this screen without setting a result.
        if (i == android.R.id.home) {  // back
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final String getPageName() {
        return "CyvaBexIdLoginActivity";
    }
}
