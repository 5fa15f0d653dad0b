/*
 * Hosts the participant grid in a paging RecyclerView with a page indicator, starting and stopping
 * its presenter on resume and pause. Presenter callbacks become adapter changes here. A full reset
 * goes to the pager, inserts and removals adjust the padded pages and refresh the indicator, and a
 * column change sets the layout manager's span count. The presenter must arrive through accept
 * before the fragment resumes.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrimex.conf.jccomponent.base.video.VideoListFragment;
import com.zenrimex.conf.jccomponent.multicall.view.PageIndicatorView;
import com.zenrimex.conf.jccomponent.multicall.view.RecyclerViewPager;
import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public final class GridViewPagerFragment extends VideoListFragment
        implements MultiCallContracts.GridViewPagerContract {

    private RecyclerViewPager pager;
    private GridLayoutManager layoutManager;

    private GridViewPagerPresenter presenter;

    @Override
    public void accept(Object presenter) {
        this.presenter = (GridViewPagerPresenter) presenter;
    }

    public static GridViewPagerFragment newInstance() {
        GridViewPagerFragment fragment = new GridViewPagerFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grid_viewpager;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The layout must provide a RecyclerViewPager, since the page indicator and the adapter's
        // page methods are reached through it.
        if (!(recyclerView instanceof RecyclerViewPager)) {
            throw new RuntimeException("RecyclerView of GridViewPagerFragment must be instance of JusGridVideoRecyclerView!");
        }
        pager = (RecyclerViewPager) recyclerView;
        pager.setIndicatorView((PageIndicatorView) view.findViewById(R.id.indicator));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Horizontal grid starting with one span; onColumnsChanged later sets the span count
        // chosen by the presenter.
        layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        return layoutManager;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Wide mode is fixed from the orientation once, when the adapter is created.
        return new GridViewPagerAdapter(getContext(), ActionBarUtils.isLandscape(JApplication.instance));
    }

    @Override
    public void onItemsChanged() {
        pager.setItems(presenter.getItems());
    }

    @Override
    public void onItemInserted(int position) {
        pager.adapter.addPage(position);
        pager.updatePageIndicator();
    }

    @Override
    public void onItemRemoved(int position) {
        pager.adapter.removePage(position);
        pager.updatePageIndicator();
    }

    @Override
    public void onItemChanged(int position) {
        // The presenter's position goes through toGridPosition before the refresh, as addPage also
        // does.
        pager.adapter.refreshItem(pager.adapter.toGridPosition(position));
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener listener) {
    }

    @Override
    public void onColumnsChanged(int columns) {
        layoutManager.setSpanCount(columns);
    }

}
