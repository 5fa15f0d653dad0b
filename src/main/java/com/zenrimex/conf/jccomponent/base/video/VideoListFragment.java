/*
 * Meeting view that shows video tiles in a RecyclerView. initView finds the list, and once the
 * activity exists, the subclass's layout manager and adapter are attached along with an
 * ItemTouchHandler. Single and double taps are forwarded to onSingleTap and onDoubleTap.
 */
package com.zenrimex.conf.jccomponent.base.video;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrimex.conf.jccomponent.base.ItemTouchHandler;
import com.zenrimex.conf.jccomponent.base.meeting.MeetingViewImpl;
import com.cyvabex.R;

public abstract class VideoListFragment extends MeetingViewImpl {
    protected RecyclerView recyclerView;

    private ItemTouchHandler.EmptyClickListener clickListener = new ItemTouchHandler.EmptyClickListener() {
        @Override
        public void onItemClick() {
            VideoListFragment.onSingleTap();
        }

        @Override
        public void onItemDoubleTap() {
            VideoListFragment.onDoubleTap();
        }
    };

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // recyclerView comes from initView, so initView must have run before this point or these
        // calls throw NullPointerException.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnItemTouchListener(new ItemTouchHandler(getActivity(), recyclerView, clickListener));
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) root.findViewById(R.id.video_container);
    }

    protected static void onSingleTap() {
    }

    protected static void onDoubleTap() {
    }
}
