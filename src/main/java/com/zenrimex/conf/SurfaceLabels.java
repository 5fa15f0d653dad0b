package com.zenrimex.conf;

import android.view.SurfaceView;

import java.util.WeakHashMap;

/**
 * Holds a label and the labels attached to surface views.
 */
final class SurfaceLabels {

    String label;
    /**
     * Keys are weak, so an entry goes away once its SurfaceView is otherwise unreachable.
     */
    WeakHashMap<SurfaceView, String> viewLabels;

    /**
     * Returns the configured captureId when ConferenceChecker.isSelf()
     * accepts the input label, otherwise the label itself.
     */
    static String resolveLabel(String label) {
        // Only labels accepted here are swapped. Any other label, including null, is returned
        // unchanged.
        if (ConferenceChecker.isSelf(label)) {
            label = ConferenceConfigManager.InstanceHolder.instance.getConfig().captureId;
        }
        return label;
    }

    private SurfaceLabels() {}

    static final class InstanceHolder {
        static final SurfaceLabels instance = new SurfaceLabels();
    }
}
