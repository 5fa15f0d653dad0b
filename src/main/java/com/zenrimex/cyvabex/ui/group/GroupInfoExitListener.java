package com.zenrimex.cyvabex.ui.group;

import android.content.DialogInterface;

/**
 * Dialog button listener that starts the group's call through the fragment, ignoring which
 * button was pressed.
 */
final class GroupInfoExitListener implements DialogInterface.OnClickListener {

    private final GroupInfoFragment fragment;

    private GroupInfoExitListener(GroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(GroupInfoFragment fragment) {
        return new GroupInfoExitListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startGroupCall();
    }

}
