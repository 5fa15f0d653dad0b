/*
 * Item-click handler for the bottom choice sheet: it passes the tapped position to the choice
 * listener and then closes the sheet.
 */
package com.zenrimex.cyvabex.util;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

final class ChoiceClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final DialogUtil.OnChoiceListener listener;
    private final BottomSheetDialog dialog;

    private ChoiceClickListener(DialogUtil.OnChoiceListener listener, BottomSheetDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public static BaseQuickAdapter.OnItemClickListener create(DialogUtil.OnChoiceListener listener, BottomSheetDialog dialog) {
        return new ChoiceClickListener(listener, dialog);
    }

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final DialogUtil.OnChoiceListener listener = this.listener;
        BottomSheetDialog dialog = this.dialog;
        // A null listener is allowed and the sheet is still dismissed; position is the row's index
        // in the list given to the adapter.
        if (listener != null) {
            listener.onChoose(position);
        }
        dialog.dismiss();
    }
}
