/*
 * Builds two dialogs: a blocking progress dialog and a bottom sheet listing string choices. The
 * sheet's rows come from ChoiceAdapter, and taps go to ChoiceClickListener, which reports the row
 * index and dismisses the sheet.
 */
package com.zenrimex.cyvabex.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.List;

public final class DialogUtil {

    public static Dialog showProgressDialog(Context context, int messageId) {
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(messageId), true);
        // Back presses and outside taps cannot close it, so the caller must dismiss the returned
        // dialog itself.
        dialog.setCancelable(false);
        return dialog;
    }

    public static BottomSheetDialog showBottomChoiceDialog(Context context, List<String> choices, OnChoiceListener listener) {
        // The root view of this layout must be a RecyclerView, or the cast throws.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_bottom_single_choice, null);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final ChoiceAdapter adapter = new ChoiceAdapter(choices);
        recyclerView.setAdapter(adapter);

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(recyclerView);
        bottomSheetDialog.show();

        // The click handler needs the sheet instance so it can dismiss the sheet after a choice.
        adapter.setOnItemClickListener(ChoiceClickListener.create(listener, bottomSheetDialog));

        return bottomSheetDialog;
    }

    private static final class ChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        ChoiceAdapter(List<String> data) {
            super(R.layout.row_item_bottom_single_choice, data);
        }

        /**
         * Each row shows its string in text1 and gets the accent ripple as its background.
         */
        @Override
        protected final void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.text1, item);
            android.support.v4.view.ViewCompat.setBackground(helper.getView(R.id.text1),
                    ThemeManager.accentRippleDrawable());
        }
    }

    /**
     * Receives the zero-based index of the chosen string.
     */
    public interface OnChoiceListener {
        void onChoose(int which);
    }
}
