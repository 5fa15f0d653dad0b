/*
 * Handles the reply to the name-change request that the account screen's name dialog posts. It
 * keeps the fragment and the typed name. When the response reports success, it stores the name as
 * the tax helper's user name and as the profile property Basic.NickName. Otherwise, and on
 * failure, both stay unchanged.
 */
package com.zenrimex.cyvabex.settings;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.account.ProfileManager;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;

final class AccountActivity$AccountPreferenceFragment$3 implements ApiCallback {
    final AccountActivity.AccountPreferenceFragment fragment;
    final String name;

    AccountActivity$AccountPreferenceFragment$3(AccountActivity.AccountPreferenceFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        if (response.isSuccess()) {
            JApplication.instance.getTaxHelper().setUserName(name);
            ProfileManager.getInstance().setProperty("Basic.NickName", name);
        }
    }

    @Override
    public final void onFailure() {
    }
}
