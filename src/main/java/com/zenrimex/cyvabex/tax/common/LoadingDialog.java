/*
 * A ProgressDialog that shows its own layout at wrap-content size with a message chosen at
 * construction, and that neither back nor a tap outside can close.
 */
package com.zenrimex.cyvabex.tax.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvabex.R;

public final class LoadingDialog extends ProgressDialog {

    /**
     * Resolved from a string resource in the constructor. An empty string leaves the layout's own
     * text in place.
     */
    private String message;//提示消息

    public LoadingDialog(Context context, int theme, int message) {
        super(context, theme);
        this.message = context.getString(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // The dialog cannot be cancelled by the user, so whoever shows it must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.request_progress_dialog);
        // Set after setContentView, so the window wraps the layout instead of using the dialog's
        // default width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        if (!TextUtils.isEmpty(message)) {
            TextView tvMessage = ((TextView) findViewById(R.id.tv_load_dialog));
            tvMessage.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
