package com.zenrimex.cyvabex.share2;

import android.net.Uri;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;

/**
 * The text of a share: the app's name as source, a line of text as title, and the link.
 */
public final class InviteText {
    public String source;
    public String title;
    public String url;

    public static String getAddMeTitle() {
        return JApplication.instance.getString(R.string.Add_me_on_CyvaBex);
    }

    /**
     * The link to the user's profile; MainActivity reads the u parameter of /u links.
     */
    public static String getInviteUrl() {
        return JApplication.instance.getString(R.string.invite_url) + "/u?u=" + Uri.encode(MtcUeDb.Mtc_UeDbGetUserName());
    }

    /**
     * The profile link tagged with the place it was shared from, e.g. "mi" for the menu.
     */
    public static String getSourceInviteUrl(String source) {
        return getInviteUrl() + "&s=" + Uri.encode(source);
    }

    public static final class Builder {
        public final InviteText inviteText = new InviteText();

        public Builder(String title, String url) {
            inviteText.source = LoginManager.getAppLabel();
            inviteText.title = title;
            inviteText.url = url;
        }
    }
}
