package com.zenrimex.cyvabex.view;

import android.content.DialogInterface;

/**
 * Click listener of TextureVideoView's error dialog; any button, whatever which is, tells the
 * view that the dialog closed.
 */
final class TextureVideoViewDialogClickListener implements DialogInterface.OnClickListener {
    private final TextureVideoView source;

    private TextureVideoViewDialogClickListener(TextureVideoView source) {
        this.source = source;
    }

    public static DialogInterface.OnClickListener create(TextureVideoView source) {
        return new TextureVideoViewDialogClickListener(source);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        source.onErrorDialogClosed();
    }
}
