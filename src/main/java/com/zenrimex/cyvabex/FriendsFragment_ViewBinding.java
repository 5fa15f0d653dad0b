/*
 * Binds FriendsFragment's view fields to views in the given layout and hooks the find-friends
 * button to openFriends through a debounced click listener. unbind clears every binding and the
 * listener before handing off to the base class, and it throws if called a second time.
 */
package com.zenrimex.cyvabex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FriendsFragment_ViewBinding extends BaseTabFragment_ViewBinding {

    private FriendsFragment target;

    private View btnFindFriendsView;

    public FriendsFragment_ViewBinding(final FriendsFragment target, View source) {
        super(target, source);

        this.target = target;

        // Plain findViewById is used here, so this field may be null where the layout has no
        // right_fragment. Every other lookup fails fast when its view is absent.
        target.mRightFragmentContainer = source.findViewById(R.id.right_fragment);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", FastScrollRecyclerView.class);
        target.mViewEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mViewEmpty'", ViewGroup.class);
        target.mImageEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mImageEmpty'", ImageView.class);
        target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", ViewGroup.class);
        // The button view is stored both on the target and locally, so unbind can still detach its
        // listener after target is cleared.
        btnFindFriendsView = target.btnFindFriends = Utils.findRequiredView(source, R.id.btn_find_friends, "field 'btnFindFriends' and method 'openFriends'");
        btnFindFriendsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openFriends();
            }
        });
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        FriendsFragment target = this.target;
        // target doubles as the bound flag; a second unbind throws instead of silently running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRightFragmentContainer = null;
        target.mRecyclerView = null;
        target.mViewEmpty = null;
        target.mImageEmpty = null;
        target.llTop = null;
        target.btnFindFriends = null;
        target.refreshLayout = null;

        // Detaching the listener drops the anonymous class's reference to the fragment.
        btnFindFriendsView.setOnClickListener(null);
        btnFindFriendsView = null;

        // The base class unbinds last, after this subclass has cleared its own fields.
        super.unbind();
    }
}
