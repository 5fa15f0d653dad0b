/*
 * Groups the grid's contract types: a presenter type that adds nothing to the lifecycle callback,
 * and a view type built on the layout listener that the grid presenter tells about column changes.
 */
package com.zenrimex.conf.jccomponent.multicall;

import com.zenrimex.conf.jccomponent.base.video.Callbacks;
import com.zenrimex.conf.jccomponent.base.meeting.MeetingContract;

public final class MultiCallContracts {

    interface MultiCallPresenterContract extends MeetingContract.LifecycleCallback {
    }

    public interface GridViewPagerContract extends Callbacks.LayoutListener {
    }
}
