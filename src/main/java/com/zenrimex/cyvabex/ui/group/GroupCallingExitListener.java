/*
 * Dialog click listener that calls exit on the group calling activity whichever button was
 * pressed; instances come only from create, because the constructor is private.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.DialogInterface;

final class GroupCallingExitListener implements DialogInterface.OnClickListener {

    private final GroupCallingActivity activity;

    private GroupCallingExitListener(GroupCallingActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(GroupCallingActivity activity) {
        return new GroupCallingExitListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exit();
    }

}
