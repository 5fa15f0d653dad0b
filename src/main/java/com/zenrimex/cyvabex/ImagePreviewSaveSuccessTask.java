package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;

/**
 * Shows the save-succeeded resource toast on owner.this$0 when run, so it can be posted to run
 * later.
 */
final class ImagePreviewSaveSuccessTask implements Runnable {
    
    private final ImagePreviewActivity$7 owner;

    @Override
    public final void run() {
        Toasts.showResourceToast(owner.this$0, R.string.Save_successfully);
    }

    private ImagePreviewSaveSuccessTask(ImagePreviewActivity$7 owner) {
        this.owner = owner;
    }

    public static Runnable create(ImagePreviewActivity$7 owner) {
        return new ImagePreviewSaveSuccessTask(owner);
    }
}
