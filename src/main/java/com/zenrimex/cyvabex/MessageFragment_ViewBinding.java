/*
 * Binds MessageFragment's views after the base tab fragment's bindings. The right pane container
 * is looked up with plain findViewById, so it is optional and stays null in layouts without it,
 * and MessageFragment reads that null as having no right pane. The recycler view and the empty
 * text are required.
 */
package com.zenrimex.cyvabex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class MessageFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private MessageFragment target;

    public MessageFragment_ViewBinding(MessageFragment target, View source) {
        super(target, source);
        this.target = target;
        target.mRightFragmentContainer = source.findViewById(R.id.right_fragment);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }
}
