/*
 * Runs the launch screen that a user reaches before signing in. onCreate builds a fullscreen page:
 * it hides the Facebook row or the ad button depending on the app's state and styles the login and
 * signup buttons with the theme. onLogin and onSignup first ask for the phone-state permission,
 * then open the login or signup screen for a result (request codes 3 and 2). onActivityResult
 * either moves on to MainActivity or sends the user to the other flow. The static helpers validate
 * a stored account and close a calling activity after a sign-in.
 */
package com.zenrimex.cyvabex.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.SessionManager;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.call2.UmengAnalytics;
import com.zenrimex.cyvabex.call2.VersionChecker;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.gesture.GestureConfig;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdPhoneLoginActivity;
import com.zenrimex.cyvabex.plus.PremiumUtils;
import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.tax.activity.HttpServerChooseActivity;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

public class LaunchActivity extends BaseActionBarActivity implements VersionChecker.VersionListener {
    public static String ACTION_LAUNCH = "com.zenrimex.cyvabex.action.LAUNCH";

    /**
     * Returns false when LoginManager cannot build an account from the user-database value. Only
     * after it succeeds does it tell SessionManager the user is initialized.
     */
    public static boolean isAccountValid(String mtcUeDbValue) {
        if (LoginManager.createAccount(mtcUeDbValue) == null) {
            return false;
        }
        SessionManager.getInstance().onUserInitialized();
        return true;
    }

    /**
     * Saves the current profile user as the logged-in user, stores the guest setting, records a
     * manual login, then returns RESULT_OK to whichever activity started the given one.
     */
    public static void finishWithUser(Activity activity) {
        LoginManager.setLoginedUser(MtcProf.Mtc_ProfGetCurUser());
        LoginManager.saveAnonymousUser(LoginManager.isGuestAllowed());
        SessionManager.getInstance().recordManualLogin();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    protected final int getMenuRes() {
        return 0;
    }

    @Override
    protected final String getPageName() {
        return "LaunchActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        VersionChecker.addListener(this);
        View vFb = findViewById(R.id.layout_facebook);
        // INVISIBLE hides the Facebook row but keeps its space, so the layout does not shift when
        // the profile helper is enabled.
        if (JApplication.instance.getProfileHelper().isEnabled()) {
            vFb.setVisibility(View.INVISIBLE);
        } else {
            vFb.setVisibility(View.VISIBLE);
            TextView tvFb = findViewById(R.id.tv_facebook);
            tvFb.setText(getString(R.string.Login_format, getString(R.string.Facebook)));
        }
        // The ad button appears only for users who are neither VIP nor premium, and only outside
        // the two special channels.
        boolean needAd = !PremiumUtils.isVipOrPremium(JApplication.instance) && !JApplication.isJusTalkcChannel() && !JApplication.isKidsChannel();
        if (!needAd) {
            View ad = findViewById(R.id.ad);
            ad.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.logo_image_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(LaunchActivity.this, HttpServerChooseActivity.class));
                // Returning false leaves the long press unconsumed, after the server chooser has
                // already been started.
                return false;
            }
        });
        TextView btnLogin = findViewById(R.id.btn_login);
        ViewBackgrounds.applyAlphaBackground(btnLogin, ThemeManager.getRoseRedPrimaryColor(), 2f);
        btnLogin.setTextColor(ThemeManager.getRoseRedPrimaryColor());
        TextView btnSignup = findViewById(R.id.btn_signup);
        ViewBackgrounds.applyBackground(btnSignup, ThemeManager.getRoseRedPrimaryColor());
        btnSignup.setTextColor(Color.WHITE);
        findViewById(R.id.view_facebook).setBackgroundDrawable(ThemeManager.accentRippleDrawable());
        ImageView ad = findViewById(R.id.ad);
        ad.setImageDrawable(ThemeManager.createThemedDrawable(R.drawable.ic_action_ad, getResources().getColor(R.color.text_color_secondary_dark_theme)));
        ad.setBackgroundDrawable(ThemeManager.createWhiteRippleDrawable());
        Analytics2.logEvent(this, "launch_create");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addListener call in onCreate, so the version checker stops calling back into
        // a destroyed activity.
        VersionChecker.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onBackPressed() {
        try {
            // Sends the whole task to the background instead of finishing, so this screen stays in
            // place when the app is reopened.
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result events report "cyvabexId" when the user database holds no user name, otherwise
        // "phone".
        String type = TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName()) ? "cyvabexId" : "phone";
        // Request code 3 comes from launchLogin. RESULT_OK opens the main screen, 2 reopens login,
        // and 3 switches to signup and logs "notExist".
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Analytics2.logEvent(this, "signupLoginResult", "action", "login", "type", type, "result", "ok");
                openMainAfterLogin();
            } else if (resultCode == 2) {
                onLogin(null);
            } else if (resultCode == 3) {
                onSignup(null);
                Analytics2.logEvent(this, "signupLoginResult", "action", "login", "type", type, "result", "notExist");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Analytics2.logEvent(this, "signupLoginResult", "action", "signup", "type", type, "result", "ok");
                openMainAfterLogin();
            } else if (resultCode == 2) {
                onLogin(null);
            } else if (resultCode == 3) {
                onSignup(null);
            } else if (resultCode == 4) {
                onLogin(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1000 and 1002 are the ones passed by onLogin and onSignup. The matching screen
        // opens here whatever grantResults hold.
        if (requestCode == 1000) {
            launchLogin();
        } else if (requestCode == 1002) {
            launchSignup();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onLogin(View view) {
        // A true return starts login at once. Otherwise the launch waits for
        // onRequestPermissionsResult with code 1000.
        if (PermissionHelper.requestPhoneState(this, 1000)) {
            launchLogin();
        }
    }

    private void launchLogin() {
        // Request code 3 and is_login=true mark this as a login, which onActivityResult handles in
        // its first branch.
        startActivityForResult(new Intent(this, CyvaBexIdPhoneLoginActivity.class).putExtra("is_login", true), 3);
        Analytics2.logEvent(this, "signupLoginClick", "action", "login", "type", "phone");
    }

    public void onSignup(View view) {
        if (PermissionHelper.requestPhoneState(this, 1002)) {
            launchSignup();
        }
    }

    private void launchSignup() {
        // Signup opens AdministratorLoginActivity under request code 2, while the click event
        // still reports the type as "phone".
        startActivityForResult(new Intent(this, AdministratorLoginActivity.class), 2);
        Analytics2.logEvent(this, "signupLoginClick", "action", "signup", "type", "phone");
    }

    public void onAd(View view) {
        // Prepares the application for an ad, refreshes analytics and reports the
        // launch_gesture_ad event.
        JApplication.instance.prepareForAd();
        new GestureConfig.Builder().setMode(2)
                .disableVerify()
                .disableUnlock()
                .setEnabled(false)
                .setLevel(0)
                .setPattern("launch_gesture");
        Analytics.refresh();
        UmengAnalytics.onEvent(this, "launch_gesture_ad", null);
    }

    /**
     * Both successful login and successful signup end here. check_password=true, tab 3 and the
     * "LoginActivity" origin go to MainActivity, and finish() takes the launch screen off the
     * stack.
     */
    private void openMainAfterLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("check_password", true);
        intent.putExtra("tab_index", 3);
        intent.putExtra("from_activity_name", "LoginActivity");
        startActivity(intent);
        finish();
    }
}
