/*
 * Connects SearchPhoneActivity to its layout with Butter Knife. The constructor resolves fifteen
 * views by id under source and assigns them to the activity's fields. findRequiredViewAsType also
 * casts, so a view of the wrong class throws as well. unbind sets the same fifteen fields to null,
 * so every field bound in the constructor needs a matching line there.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zenrimex.cyvabex.view.AvatarView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

/**
 * Binds SearchPhoneActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class SearchPhoneActivity_ViewBinding implements Unbinder {
    private SearchPhoneActivity target;

    /**
     * The target's fields are overwritten without checking their earlier values; a lookup that
     * throws leaves the fields assigned before it set.
     */
    public SearchPhoneActivity_ViewBinding(SearchPhoneActivity target, View source) {
        this.target = target;

        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", EditText.class);
        target.mTextInvalidCountryCode = Utils.findRequiredViewAsType(source, R.id.text_invalid_country_code, "field 'mTextInvalidCountryCode'", TextView.class);
        // mNumberView, mSearchClear, mInviteView, mSearchResult and mRetryView use
        // findRequiredView with no type, so they are held as plain View whatever their class in
        // the layout.
        target.mNumberView = Utils.findRequiredView(source, R.id.item_common_with_action, "field 'mNumberView'");
        target.mTextPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'mTextPrimary'", TextView.class);
        target.mTextSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'mTextSecondary'", TextView.class);
        target.mThumb = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mThumb'", AvatarView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        // mButton is typed as TextView though its id is button; a Button satisfies the cast
        // because it extends TextView.
        target.mButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mButton'", TextView.class);
        target.mSearchClear = Utils.findRequiredView(source, R.id.search_clear, "field 'mSearchClear'");
        target.mInviteView = Utils.findRequiredView(source, R.id.item_invite_friend, "field 'mInviteView'");
        target.mSearchResult = Utils.findRequiredView(source, R.id.search_result, "field 'mSearchResult'");
        target.mETCountryCode = Utils.findRequiredViewAsType(source, R.id.et_country_code, "field 'mETCountryCode'", EditText.class);
        target.mProgressBarLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar_loading, "field 'mProgressBarLoading'", ProgressBar.class);
        target.mRetryView = Utils.findRequiredView(source, R.id.retry_view, "field 'mRetryView'");
        target.mButtonRetry = Utils.findRequiredViewAsType(source, R.id.button_retry, "field 'mButtonRetry'", Button.class);
    }

    @Override
    public void unbind() {
        SearchPhoneActivity target = this.target;
        // Throws on a second call, because target is nulled before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchView = null;
        target.mTextInvalidCountryCode = null;
        target.mNumberView = null;
        target.mTextPrimary = null;
        target.mTextSecondary = null;
        target.mThumb = null;
        target.tvStatus = null;
        target.mButton = null;
        target.mSearchClear = null;
        target.mInviteView = null;
        target.mSearchResult = null;
        target.mETCountryCode = null;
        target.mProgressBarLoading = null;
        target.mRetryView = null;
        target.mButtonRetry = null;
    }
}
