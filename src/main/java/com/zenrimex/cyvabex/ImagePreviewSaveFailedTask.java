package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;

/**
 * Shows the save-failed error toast on owner when run, so it can be posted to run later.
 */
final class ImagePreviewSaveFailedTask implements Runnable {
    
    private final ImagePreviewActivity owner;

    @Override
    public final void run() {
        Toasts.showResourceToast(owner, R.string.Save_failed);
    }

    private ImagePreviewSaveFailedTask(ImagePreviewActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(ImagePreviewActivity owner) {
        return new ImagePreviewSaveFailedTask(owner);
    }
}
