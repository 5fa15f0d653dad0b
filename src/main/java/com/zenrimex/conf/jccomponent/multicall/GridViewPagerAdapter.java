/*
 * Adapts the participant list to a horizontally paged grid whose pages each hold rows times
 * columns cells. The item count is padded up to whole pages, so blank cells fill the last page.
 * toGridPosition remaps each adapter position to a data index within its page. addPage and
 * removePage adjust the padded count and rebind cells after a participant is added or removed.
 * Each cell shows video or an avatar, a mute or speaking icon, and a loading spinner while its
 * item is not enabled.
 */
package com.zenrimex.conf.jccomponent.multicall;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrimex.conf.jccomponent.base.video.GridAdapter;
import com.zenrimex.conf.jccomponent.base.video.VideoViewHolder;
import com.zenrimex.conf.jccomponent.util.GridLayoutHelper;
import com.zenrimex.conf.jccomponent.multicall.model.AvatarHolder;
import com.zenrimex.cyvabex.view.LoadingView;
import com.zenrimex.cyvabex.view.RectangleAvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public final class GridViewPagerAdapter extends GridAdapter {

    private int columns = 2;
    private int rows = 2;
    private boolean isWideMode;
    private int pageSize;
    /**
     * Padded count reported to RecyclerView, which can be larger than items.size(). setItems,
     * addPage and removePage keep it in step with the data.
     */
    private int itemCount;

    GridViewPagerAdapter(Context context, boolean isWideMode) {
        super(context);
        this.isWideMode = isWideMode;
        // Edge length in pixels of the square page given to GridLayoutHelper. It is the screen
        // width, less the action bar height when not in wide mode and the context is an Activity.
        pageSize = screenWidth - (!isWideMode && context instanceof Activity ? ActionBarUtils.getActionBarHeight((Activity) context) : 0);
        itemCount = 0;
        // Wide mode uses 2 columns by 2 rows and narrow mode 1 column by 4 rows, so a page always
        // has 4 cells.
        columns = isWideMode ? 2 : 1;
        rows = isWideMode ? 2 : 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_grid_viewpager, parent, false);
        View videoContainer = view.findViewById(R.id.video_container);
        // The spec fixes the cell size and which RelativeLayout rule places the video container
        // inside it. It is chosen by the view type from getItemViewType.
        GridLayoutHelper.GridSpec gridSpec = getGridSpec(viewType);
        view.getLayoutParams().width = gridSpec.width;
        view.getLayoutParams().height = gridSpec.height;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gridSpec.itemWidth,
                gridSpec.itemHeight);
        params.addRule(gridSpec.layoutType, RelativeLayout.TRUE);
        videoContainer.setLayoutParams(params);
        return new GridVideoViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GridVideoViewHolder) holder, position);
    }

    @Override
    public void bindItem(VideoViewHolder holder, int position) {
        bindViewHolder((GridVideoViewHolder) holder, position);
    }

    private void bindViewHolder(GridVideoViewHolder holder, int position) {
        int i = toGridPosition(position);
        // Padding cells past the data are drawn blank: spinner stopped, video unbound, no icon and
        // no info overlay.
        if (items == null || i >= items.size()) {
            holder.loadingView.stopAnimation();
            holder.loadingView.setVisibility(View.INVISIBLE);
            holder.unbind();
            holder.setStateIcon(0);
            holder.setInfoVisibility(View.INVISIBLE);
            return;
        }
        // The base class binds by the remapped data index, not by the adapter position.
        super.bindItem(holder, i);
        CallRenderModel renderModel = (CallRenderModel) getItem(i);
        // A missing item, or one with status -1, gets the same blank cell as padding.
        if (renderModel == null || renderModel.status == -1) {
            holder.loadingView.stopAnimation();
            holder.loadingView.setVisibility(View.INVISIBLE);
            holder.unbind();
            holder.setStateIcon(0);
            holder.setInfoVisibility(View.INVISIBLE);
            return;
        }
        // With audio on the avatar overlay is hidden. Otherwise the holder is pointed at this
        // cell's avatar view through a weak reference, so the holder does not keep the view in
        // memory, and is asked to load.
        if (renderModel.isAudioOn()) {
            holder.setInfoVisibility(View.INVISIBLE);
        } else {
            // 设置头像
            holder.setInfoVisibility(View.VISIBLE);
            AvatarHolder avatarHolder = renderModel.avatarHolder;
            if (avatarHolder != null) {
                avatarHolder.avatarView = new WeakReference<>(holder.avatarView);
                avatarHolder.loadAvatar();
            }
            renderModel.getDisplayName();
            GridVideoViewHolder.resetView();
        }

        // Video off shows icon 1. Video on shows icon 2 when the volume status is non-zero,
        // otherwise no icon.
        if (!renderModel.isVideoOn()) {
            holder.setStateIcon(1);
        } else {
            // 说话状态
            if (renderModel.getVolumeStatus() != 0) {
                holder.setStateIcon(2);
            } else {
                holder.setStateIcon(0);
            }
        }

        // A disabled item shows the spinner and clears any icon set above, so the loading state
        // overrides mute and speaking.
        if (!renderModel.isEnabled()) {
            holder.loadingView.startAnimation();
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.setStateIcon(0);
        } else {
            holder.loadingView.stopAnimation();
            holder.loadingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Narrow mode always returns view type 7. In wide mode a single item gets type 0 and
        // anything else type 1; only wide mode with exactly one participant has a padded count of
        // 1.
        if (!isWideMode) {
            return 7;
        }
        if (this.getItemCount() == 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public GridLayoutHelper.GridSpec getGridSpec(int mode) {
        return GridLayoutHelper.computeGridSpec(pageSize, pageSize, mode);
    }

    @Override
    public void setItems(List data) {
        // The padded count is updated before the data goes to the base class; null data counts as
        // empty.
        itemCount = computeItemCount(data == null ? 0 : data.size());
        super.setItems(data);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Rebinds the cell for the new position, then raises itemCount one step at a time to the
     * padded count, notifying each insertion. For example, wide mode going from 4 to 5 items goes
     * from 4 to 8 cells and notifies positions 4 to 7.
     */
    public void addPage(int position) {
        int i = toGridPosition(position);
        refreshItem(i);

        int count = computeItemCount(items == null ? 0 : items.size());
        int diff = count - itemCount;
        while (diff != 0) {
            itemCount += 1;
            notifyItemInserted(itemCount - 1);
            diff -= 1;
        }
    }

    /**
     * Removes trailing cells one at a time down to the padded count. It then rebinds every cell
     * from the removed position up to the new count, so later participants shift into place. For
     * example, wide mode going from 5 to 4 items removes positions 7 down to 4.
     */
    public void removePage(int position) {
        int count = computeItemCount(items == null ? 0 : items.size());
        int diff = itemCount - count;
        while (diff > 0) {
            notifyItemRemoved(itemCount - 1);
            itemCount -= 1;
            diff -= 1;
        }

        for (int i = position; i < count; i++) {
            refreshItem(toGridPosition(i));
        }
    }

    /**
     * Narrow mode, or wide mode with two or more items, rounds up to whole pages. Wide mode with 0
     * or 1 item uses the exact size. For example, narrow mode with 5 items gives 2 pages, or 8
     * cells.
     */
    private int computeItemCount(int dataSize) {
        final int count;
        if (!isWideMode || dataSize >= 2) {
            // Here the local pageSize holds a page count, not the field's pixel size.
            int pageSize = pageCount(dataSize);
            count = pageSize * rows * columns;
        } else {
            count = dataSize;
        }
        return count;
    }

    public int pageCount(int dataSize) {
        // Rounds up, so 0 items give 0 pages and 5 items with 4 cells per page give 2.
        return (int) Math.ceil(dataSize / (double) (columns * rows));
    }

    /**
     * Within a page the data index is page start + column * rows + row. For example, wide 2x2
     * position 5 is page index 1, column 1, row 0, giving 4 + 2 + 0 = 6. With one column in narrow
     * mode, every position maps to itself.
     */
    public int toGridPosition(int position) {
        //计算在该页中的序号
        int pageIndex = position % (columns * rows);

        //计算在该页中列的位置
        int xIndex = pageIndex % columns;

        //计算在该页中行的位置
        int yIndex = pageIndex / columns;

        //计算真实的位置
        int start = position - pageIndex + xIndex * rows;
        return start + yIndex;
    }

    static final class GridVideoViewHolder extends VideoViewHolder<CallRenderModel> {
        RectangleAvatarView avatarView;
        ImageView stateView;
        LoadingView loadingView;
        View infoView;

        void setInfoVisibility(int visibility) {
            infoView.setVisibility(visibility);
        }

        static void resetView() {
        }

        GridVideoViewHolder(Context context, View view) {
            super(context, view);
            infoView = view.findViewById(R.id.jusgroup_video_info);
            avatarView = view.findViewById(R.id.jusgroup_video_thumb);
            stateView = view.findViewById(R.id.jusgroup_video_state);
            loadingView = view.findViewById(R.id.loadingView);
        }

        /**
         * 1 shows the mute drawable, 2 the speaking drawable, and any other value hides the icon
         * view.
         */
        void setStateIcon(int stateType) {
            if (stateType == 1) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setImageResource(R.drawable.ic_jusgroup_mute);
            } else if (stateType == 2) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setImageResource(R.drawable.ic_jusgroup_speak);
            } else {
                stateView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
