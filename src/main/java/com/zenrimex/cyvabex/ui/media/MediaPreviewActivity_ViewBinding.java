/*
 * Connects MediaPreviewActivity's recycler view and sends taps on the cancel and done text views
 * to onCancel and onDone. Those two click targets are kept so that unbind can detach their
 * listeners. unbind clears the recycler view field and both listeners, and throws
 * IllegalStateException if it has already run.
 */
package com.zenrimex.cyvabex.ui.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.cyvabex.R;

public class MediaPreviewActivity_ViewBinding implements Unbinder {
    private MediaPreviewActivity target;
    private View cancelView;
    private View doneView;

    /**
     * The activity parameter is final so that both anonymous click listeners can call back into
     * it.
     */
    public MediaPreviewActivity_ViewBinding(final MediaPreviewActivity activity, View source) {
        this.target = activity;
        activity.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The method name in the description string appears only in the error thrown when the view
        // is missing from the layout.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.tvCancel, "method 'onCancel'");
        cancelView = view;
        cancelView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                activity.onCancel();
            }
        });
        View view1 = butterknife.internal.Utils.findRequiredView(source, R.id.tvDone, "method 'onDone'");
        doneView = view1;
        doneView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                activity.onDone();
            }
        });
    }

    @Override
    public void unbind() {
        MediaPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
