/*
 * Runs an invite step during find-friends. The user shares an invite link through a share sheet
 * and then continues into the main screen. onCreate colours the invite and next buttons and logs
 * creation. onInvite opens the share sheet, and its completion callback is the only code shown
 * that enables nextButton. onNext logs the tap and replaces this screen with MainActivity on tab
 * 3.
 */
package com.zenrimex.cyvabex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

public class FindFriendsInviteActivity extends BaseActionBarActivity {

    private Button nextButton;

    @Override
    protected final String getPageName() {
        return "FindFriendsInviteActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends_invite);

        // The invite button gets a fixed yellow fill, while the next button below follows the
        // theme's rose-red primary colour.
        ViewBackgrounds.applyBackground(findViewById(R.id.btn_invite), Color.parseColor("#fec107"));

        nextButton = findViewById(R.id.btn_next);
        ViewBackgrounds.applyBackground(nextButton, ThemeManager.getRoseRedPrimaryColor());
        Analytics2.logEvent(this, "findFriendsInviteCreate");
    }

    /**
     * The single View parameter fits the signature that an XML onClick handler needs.
     */
    public void onInvite(View view) {
        Analytics2.logEvent(this, "findFriendsInviteInvite");
        // Builds share info with type 2 and source "findFriends" from the add-me title and invite
        // URL. The final callback runs after the share sheet finishes and enables nextButton.
        ShareSheet.show(this, getString(R.string.Invite), new ShareInfo.Builder(2, "findFriends", new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText
        ).shareInfo, null, () -> {
            nextButton.setEnabled(true);
        });
    }

    public void onNext(View view) {
        Analytics2.logEvent(this, "findFriendsInviteNext");
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity that already sits in the task, closing
        // the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 3);
        // MainActivity is told the user came from "SignUpActivity", even though this screen starts
        // it.
        intent.putExtra("from_activity_name", "SignUpActivity");
        startActivity(intent);
        finish();
    }
}
