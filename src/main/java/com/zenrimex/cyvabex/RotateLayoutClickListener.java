/*
 * Hides the rotate overlay when tapped and recomputes the window flags that depend on it.
 */
package com.zenrimex.cyvabex;

import android.view.View;

final class RotateLayoutClickListener implements View.OnClickListener {
    RotateLayoutClickListener(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @Override
    public void onClick(View v) {
        callActivity.rotateLayout.setVisibility(View.GONE);
        callActivity.updateScreenFlags();
    }

    final CallActivity callActivity;
}
