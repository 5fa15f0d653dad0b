/*
 * Holds LayoutListener, a meeting view that is also told the new column count whenever the grid's
 * columns change.
 */
package com.zenrimex.conf.jccomponent.base.video;

import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;

public final class Callbacks {

    public interface LayoutListener extends MeetingContract.MeetingView {
        void onColumnsChanged(int columns);
    }
}
