/*
 * Connects SearchCyvabexIdActivity to its layout with Butter Knife. The constructor looks up each
 * view by id under source and writes it straight into the activity's fields, so those fields hold
 * views only once the binding is built. unbind nulls the same fields, so the activity stops
 * holding the views. The two steps must stay in step: a field added to one needs a matching line
 * in the other.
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
 * Binds SearchCyvabexIdActivity's views by id. findRequiredView throws if the layout lacks one of them.
 */
public class SearchCyvabexIdActivity_ViewBinding implements Unbinder {
    private SearchCyvabexIdActivity target;

    public SearchCyvabexIdActivity_ViewBinding(SearchCyvabexIdActivity target, View source) {
        this.target = target;

        // The view with id button is typed only as a TextView, so any TextView subclass in the
        // layout satisfies the cast.
        target.mJtIdButton = Utils.findRequiredViewAsType(source, R.id.button, "field 'mJtIdButton'", TextView.class);
        target.mJtIdTextPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'mJtIdTextPrimary'", TextView.class);
        target.mJtIdTextSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'mJtIdTextSecondary'", TextView.class);
        target.mJtIdThumb = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mJtIdThumb'", AvatarView.class);
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
        target.mButtonRetry = Utils.findRequiredViewAsType(source, R.id.button_retry, "field 'mButtonRetry'", Button.class);
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", EditText.class);
        // The two parent views use findRequiredView with no type, so they are held as plain View
        // whatever their class in the layout.
        target.mJtIdParentView = Utils.findRequiredView(source, R.id.item_common_with_action, "field 'mJtIdParentView'");
        target.mRetryParentView = Utils.findRequiredView(source, R.id.retry_parent_view, "field 'mRetryParentView'");
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        target.mTvResultPrimary = Utils.findRequiredViewAsType(source, R.id.tv_result_primary, "field 'mTvResultPrimary'", TextView.class);
        target.mTvResultSecondary = Utils.findRequiredViewAsType(source, R.id.tv_result_secondary, "field 'mTvResultSecondary'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchCyvabexIdActivity target = this.target;
        // A null target means unbind already ran; target is cleared before the fields, so a repeat
        // call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mJtIdButton = null;
        target.mJtIdTextPrimary = null;
        target.mJtIdTextSecondary = null;
        target.mJtIdThumb = null;
        target.mPbLoading = null;
        target.mButtonRetry = null;
        target.mSearchView = null;
        target.mJtIdParentView = null;
        target.mRetryParentView = null;
        target.tvStatus = null;
        target.mTvResultPrimary = null;
        target.mTvResultSecondary = null;
    }
}
