package com.zenrimex.cyvabex.zxing.view;

import com.google.d.o;
import com.google.d.p;

public final class ViewfinderPointListener implements p {

    private final ViewfinderView viewfinder;

    public ViewfinderPointListener(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    /**
     * Adds each value passed in to the viewfinder's resultPoints set.
     */
    @Override
    public void a(o point) {
        viewfinder.resultPoints.add(point);
    }

}
