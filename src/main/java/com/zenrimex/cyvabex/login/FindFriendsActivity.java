/*
 * Runs the find-friends step: it offers to match the user's contacts to other users or skip to an
 * invite screen. Find first sends a user with no stored user name to phone verification (request
 * 1), then asks for the contacts permission. Once the permission is held, it starts a contact sync
 * behind a progress dialog. contactsRequested and contactsSynced are combined so the next step
 * runs only when both are set, whichever happens first. The next step opens the add-friends screen
 * if any synced contact has a valid user id, or the invite screen otherwise.
 */
package com.zenrimex.cyvabex.login;

import com.cyvabex.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.PermissionHelper;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactObserverManager;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.contact.SyncFinishedEvent;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ThemeManager;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFriendsActivity extends BaseActivity {

    /**
     * Skip is shown only when there is no stored user name; otherwise it is invisible but still
     * takes up space.
     */
    @BindView(R.id.tv_skip) TextView mTvSkip;

    private ProgressDialog progressDialog;
    /**
     * Set once the user has asked to find friends through any path that starts the sync.
     */
    private boolean contactsRequested;
    /**
     * Set by the sync-finished event, so a sync that ended before the request is still remembered.
     */
    private boolean contactsSynced;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_find_friends;
    }

    @Override
    protected final String getToolbarTitle() {
        return null;
    }

    @Override
    protected final String getPageName() {
        return "FindFriendsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewBackgrounds.applyBackground(findViewById(R.id.btn_find_friends), ThemeManager.getRoseRedPrimaryColor());
        ViewCompat.setBackground(mTvSkip, ThemeManager.accentRippleDrawable());
        mTvSkip.setVisibility(TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName()) ? View.VISIBLE : View.INVISIBLE);
        Analytics2.logEvent(this, "findFriendsCreate", new String[0]);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The contacts observer is registered whether or not access was granted. A grant starts
        // the sync, and a denial goes straight to the invite screen.
        if (requestCode == 1003) {
            boolean granted = PermissionHelper.isGranted(grantResults);
            ContactObserverManager.getInstance().registerObserver();
            Analytics2.logEvent(this, granted ? "findFriendsContactsAllow" : "findFriendsContactsDeny", new String[0]);
            if (granted) {
                startContactSync();
            } else {
                goToInvite();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from phone verification. If contacts can already be read, the sync starts;
        // otherwise FindFriendsRunnable is posted on LoginManager's handler after 200 ms.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (PermissionHelper.hasPermission(this, "android.permission.READ_CONTACTS")) {
                Analytics2.logEvent(this, "findFriendsContactsAllow", new String[0]);
                startContactSync();
            } else {
                // ask for the contacts permission shortly after returning
                LoginManager.handler.postDelayed(FindFriendsRunnable.create(this), 200);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSyncDone(SyncFinishedEvent event) {
        contactsSynced = true;
        if (contactsRequested) {
            proceedAfterSync();
        }
    }

    @OnClick
    void onSkip() {
        goToInvite();
    }

    public void onFindFriends(View v) {
        Analytics2.logEvent(this, "findFriendsFind", new String[0]);
        if (TextUtils.isEmpty(MtcUeDb.Mtc_UeDbGetUserName())) {
            // Without a stored user name, the phone must be verified first; onActivityResult
            // continues from there.
            VerifyPhoneActivity.start(this, "findFriends", 1);
        } else if (PermissionHelper.requestReadContacts(this)) {
            Analytics2.logEvent(this, "findFriendsContactsAllow", new String[0]);
            startContactSync();
        }
    }
    /**
     * Marks the request, then either shows or updates the wait dialog and starts a sync, or, when
     * a sync already finished, moves on at once.
     */
    final void startContactSync() {
        contactsRequested = true;
        if (!contactsSynced) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.Wait_for_a_moment_please));
            } else {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.Wait_for_a_moment_please),
                        true);
            }
            DebugLog.info("FindFriendsActivity", "start sync contacts");
            ContactManager.startSync();
        } else {
            proceedAfterSync();
        }
    }
    final void requestContactsAndSync() {
        if (PermissionHelper.requestReadContacts(this)) {
            Analytics2.logEvent(this, "findFriendsContactsAllow", new String[0]);
            startContactSync();
        }
    }

    private void proceedAfterSync() {
        // Both flags must be set. The dialog is dismissed before the Contact records are read.
        if (contactsRequested && contactsSynced) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            RealmResults contactsRealmResults = realm.where(Contact.class).findAll();
            if (contactsRealmResults.size() > 0) {
                final List<Contact> contacts = new ArrayList<>();
                contacts.addAll(contactsRealmResults);
                // The sort puts contacts with a valid user id first: a valid left side returns -1
                // against an invalid right side, and equal validity keeps the order.
                Collections.sort(contacts, (lhs, rhs) -> {
                    boolean l = UserIds.isValidUserId(lhs.getUidOrValue());
                    boolean r = UserIds.isValidUserId(rhs.getUidOrValue());
                    if (l == r) {
                        return 0;
                    } else {
                        return r ? 1 : -1;
                    }
                });
                int countValidUids = PhoneUtils.countValidUids(contacts);
                if (countValidUids > 0) {
                    Intent intent = new Intent(FindFriendsActivity.this, AddYourFriendsActivity.class);
                    // CLEAR_TOP plus finish() leaves this screen off the back stack; goToInvite
                    // does the same for the invite screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            goToInvite();
        }
    }

    private void goToInvite() {
        Intent intent = new Intent(FindFriendsActivity.this, FindFriendsInviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
