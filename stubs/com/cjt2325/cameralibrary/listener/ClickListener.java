// Stand-in for the camera view library com.cjt2325.cameralibrary, which no registry here serves: a click on one of the view's own side buttons.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
