/*
 * Applies the video level chosen in the moderator list, then cancels the moderator selection.
 */
package com.zenrimex.cyvabex;

import android.content.DialogInterface;

final class StringChoiceClickListener implements DialogInterface.OnClickListener {
    StringChoiceClickListener(CallActivity callActivity, String[] items) {
        this.callActivity = callActivity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be an index into items; a negative button constant would index out of range.
        callActivity.onUpdateVideoLevelForModerator(items[which]);
        callActivity.cancelVideoModerator();
    }

    final CallActivity callActivity;
    final String[] items;
}
