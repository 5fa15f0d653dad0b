/*
 * Handles an incoming intent without showing any UI, then always finishes. With no logged-in user,
 * it stops MtcService and relaunches the launch flow instead. Otherwise it dispatches by intent
 * action to the contact info screen or to a direct video call. For any other action, it hands a
 * matching data URI to CallDelegate.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrimex.cyvabex.accountsync.SyncManager;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;

public class InvokeCallAcitivity extends BaseActionBarActivity {
    @Override
    protected final String getPageName() {
        return "InvokeCallAcitivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This branch returns early, so no call path below runs without a user; CLEAR_TOP with
        // SINGLE_TOP reuses an existing launch activity on top rather than stacking a new one.
        if (LoginManager.getLoginedUser() == null) {
            stopService(new Intent(getApplicationContext(), MtcService.class));
            Intent intent = new Intent(LaunchActivity.ACTION_LAUNCH);
            intent.setPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }

        Intent intent = getIntent();
        if ("com.zenrimex.cyvabex.action.info.juscall".equals(intent.getAction())) {
            String uri = intent.getStringExtra("extra_uri");
            // Here the second argument is null and the third is the id that MtcUser derives from
            // the uri, unlike the video-call branch, which passes the uid and display name extras.
            Person person = Person.create(uri, null, MtcUser.Mtc_UserGetId(uri));
            InfoActivity.start((Context) this, person, "juscall", "InvokeCallActivity");
        } else if ("com.zenrimex.cyvabex.action.videocall".equals(intent.getAction())) {
            String uri = intent.getStringExtra("extra_uri");
            String uid = intent.getStringExtra("extra_uid");
            String displayName = intent.getStringExtra("extra_display_name");
            String scenario = intent.getStringExtra("extra_scenario");
            Person person = Person.create(uri, uid, displayName);
            CallDelegate.startCall(person, true, scenario);
        } else {
            Uri uri = getIntent().getData();
            if (uri != null) {
                boolean handle;
                if (TextUtils.equals(uri.getScheme(), "cyvabex") && !TextUtils.isEmpty(uri.getAuthority())) {
                    handle = true;
                } else if (TextUtils.equals(uri.getScheme(), "content") && SyncManager.getInstance(this).contentAuthority.equals(uri.getAuthority())) {
                    handle = true;
                } else {
                    handle = false;
                }
                if (handle) {
                    CallDelegate.handleCallUri(uri, "invoke");
                }
            }
        }
        // Reached on every path except the logged-out early return (which finishes on its own),
        // including unhandled URIs, so the activity does not stay open.
        finish();
    }
}
