package com.zenrimex.cyvabex.view;

import android.content.DialogInterface;

/**
 * Dialog click listener bound to one TextureVideoView$5; any button, whatever which is, calls
 * access$1300 on it.
 */
final class TextureVideoViewDialogClickListener implements DialogInterface.OnClickListener {
    private final TextureVideoView$5 source;

    private TextureVideoViewDialogClickListener(TextureVideoView$5 source) {
        this.source = source;
    }

    public static DialogInterface.OnClickListener create(TextureVideoView$5 source) {
        return new TextureVideoViewDialogClickListener(source);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TextureVideoView$5.access$1300(source);
    }
}
