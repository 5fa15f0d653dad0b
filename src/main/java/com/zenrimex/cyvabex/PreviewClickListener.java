/*
 * Swaps the preview surfaces on click, but only while the call is ongoing and callCount is not
 * 1668245094.
 */
package com.zenrimex.cyvabex;

import android.view.View;

final class PreviewClickListener implements View.OnClickListener {
    PreviewClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        if (!callActivity.callEnded && callActivity.callCount !=
                1668245094) {
            callActivity.switchCameraPreview();
        }
    }

    final CallActivity callActivity;
}
