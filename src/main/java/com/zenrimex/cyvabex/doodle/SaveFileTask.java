/*
 * Runnable that holds a layout, context, overwrite flag and file, and when run calls the layout's
 * doSaveToSystem with them unchanged. The save is thus deferred to whoever executes the Runnable.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;

import java.io.File;

final class SaveFileTask implements Runnable {

    private final DoodleLayout layout;
    private final Context context;
    private final boolean overwrite;
    private final File file;

    private SaveFileTask(DoodleLayout layout, Context context, boolean overwrite, File file) {
        this.layout = layout;
        this.context = context;
        this.overwrite = overwrite;
        this.file = file;
    }

    /**
     * The constructor is private, so tasks are built only here, and the overwrite flag is passed
     * through to doSaveToSystem as given.
     */
    public static Runnable create(DoodleLayout layout, Context context, boolean overwrite, File file) {
        return new SaveFileTask(layout, context, overwrite, file);
    }

    @Override
    public final void run() {
        layout.doSaveToSystem(context, overwrite, file);
    }
}
