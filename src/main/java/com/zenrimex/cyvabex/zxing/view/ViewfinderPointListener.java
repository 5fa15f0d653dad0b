/*
 * Feeds candidate points reported by the ZXing decoder into the viewfinder's point set. While that
 * set is non-empty, the viewfinder keeps repainting its framing rect.
 */
package com.zenrimex.cyvabex.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointListener implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderPointListener(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.resultPoints.add(point);
    }

}
