package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;

/**
 * Shows the save-succeeded resource toast on owner when run, so it can be posted to run
 * later.
 */
final class ImagePreviewSaveSuccessTask implements Runnable {
    
    private final ImagePreviewActivity owner;

    @Override
    public final void run() {
        Toasts.showResourceToast(owner, R.string.Save_successfully);
    }

    private ImagePreviewSaveSuccessTask(ImagePreviewActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(ImagePreviewActivity owner) {
        return new ImagePreviewSaveSuccessTask(owner);
    }
}
