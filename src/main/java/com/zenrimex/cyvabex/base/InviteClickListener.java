/*
 * Click handler that builds an invitation from an add-me title and an invite URL. It wraps the
 * invitation in share info tagged for the discover banner and opens the share sheet under the
 * Invite string.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyvabex.R;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;

public final class InviteClickListener implements View.OnClickListener {

    private final Context context;

    /**
     * The context must be an Activity, because onClick casts it for ShareSheet.show; any other
     * context fails with a ClassCastException on click.
     */
    public static View.OnClickListener create(Context context) {
        return new InviteClickListener(context);
    }

    private InviteClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        InviteText inviteText = new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText;
        ShareInfo shareInfo = new ShareInfo.Builder(2, "discoverBannerAddFriends", inviteText).shareInfo;
        ShareSheet.show((Activity) context, context.getString(R.string.Invite), shareInfo, null);
    }
}
