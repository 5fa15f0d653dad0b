/*
 * Builds a CallRenderModel for each participant uid, using the shared conference client and the
 * avatar factory it was given. It picks the grid's column count from orientation and participant
 * count, and has no extra work on data set changes.
 */
package com.zenrimex.conf.jccomponent.multicall;

import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.base.video.GridPresenter;
import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.DebugLog;

public final class GridViewPagerPresenter extends GridPresenter implements MultiCallContracts.MultiCallPresenterContract {

    private CallRenderModel.RenderModelFactory renderFactory;

    public GridViewPagerPresenter(MultiCallContracts.GridViewPagerContract view,
                                  CallRenderModel.RenderModelFactory renderFactory) {
        super(view);
        this.renderFactory = renderFactory;
    }

    @Override
    protected VideoItem createItem(String uid) {
        DebugLog.info("GridViewPagerPresenter", "initRenderModel " + uid);
        return new CallRenderModel(ComponentHub.SingletonHolder.getInstance().confManager, uid, renderFactory);
    }

    @Override
    protected void onDataSetChanged() {
    }

    @Override
    protected void updateSpanCount(int dataSize) {
        boolean isLandscape = ActionBarUtils.isLandscape(JApplication.instance);
        // Two columns only in landscape with more than one participant; for example, landscape
        // with 1 gives 1 and portrait with 6 gives 1. The view is told only when the value
        // changes.
        int newSpanCount = (isLandscape && dataSize > 1) ? 2 : 1;
        if (newSpanCount != spanCount) {
            spanCount = newSpanCount;
            ((MultiCallContracts.GridViewPagerContract) view2).onColumnsChanged(spanCount);
        }
    }

    @Override
    protected void onItemAdded(String participantId) {
        // Adding a participant requests their video; removing one cancels that request.
        ComponentHub.SingletonHolder.getInstance().confManager.requestVideo(participantId);
    }

    @Override
    protected void onItemRemoving(String participantId) {
        ComponentHub.SingletonHolder.getInstance().confManager.cancelVideoRequest(participantId);
    }
}
