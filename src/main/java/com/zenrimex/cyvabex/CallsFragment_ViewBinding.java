/*
 * Binds the fragment's list, its empty-state text and the optional right-pane container once the
 * base tab bindings are done. The right pane uses a plain lookup, so it is null in layouts without
 * it, which the fragment reads as single-pane mode; the other two lookups are required and fail
 * construction if the view is absent.
 */
package com.zenrimex.cyvabex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class CallsFragment_ViewBinding extends BaseTabFragment_ViewBinding
{
    private CallsFragment target;
    
    public CallsFragment_ViewBinding(final CallsFragment target, final View view) {
        super(target, view);
        this.target = target;
        target.mRightFragmentContainer = view.findViewById(R.id.right_fragment);
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(view, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }
}
