/*
 * Runnable that holds a layout, bitmap, target file and context, and when run calls the layout's
 * doSaveBitmap with exactly those values. The work therefore happens on whatever thread or queue
 * runs it.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

final class SaveBitmapTask implements Runnable {

    private final DoodleLayout layout;
    private final Bitmap bitmap;
    private final File file;
    private final Context context;

    private SaveBitmapTask(DoodleLayout layout, Bitmap bitmap, File file, Context context) {
        this.layout = layout;
        this.bitmap = bitmap;
        this.file = file;
        this.context = context;
    }

    /**
     * The constructor is private, so this factory is the only way to build the task, and it
     * returns it as a plain Runnable.
     */
    public static Runnable create(DoodleLayout layout, Bitmap bitmap, File file, Context context) {
        return new SaveBitmapTask(layout, bitmap, file, context);
    }

    @Override
    public final void run() {
        layout.doSaveBitmap(bitmap, file, context);
    }
}
