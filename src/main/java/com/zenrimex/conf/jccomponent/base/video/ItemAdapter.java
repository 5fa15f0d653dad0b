/*
 * Base RecyclerView adapter for video tiles. It holds the item list, and on each bind it copies
 * the item, selection mode and view mode into the holder, then starts or stops that holder's video
 * surface. Attaching a holder to the window forces its surface to be rebound, and detaching it
 * stops rendering.
 */
package com.zenrimex.conf.jccomponent.base.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.util.Preconditions;

import java.util.List;

public abstract class ItemAdapter<RD extends VideoItem, VH extends VideoViewHolder<RD>> extends RecyclerView.Adapter {
    protected Context context;
    protected List<RD> items;
    protected boolean selectionMode;
    private int viewMode;

    public ItemAdapter(Context context) {
        // Only the application context is kept; a null context throws NullPointerException.
        this.context = Preconditions.requireNonNull(context).getApplicationContext();

        selectionMode = false;
        viewMode = 0;
    }

    public void setItems(List<RD> items) {
        // The caller's list is stored as is, so later changes to it are shown only after a notify
        // call.
        this.items = items;
        notifyDataSetChanged();
    }

    public final void refreshItem(int position) {
        // The payload makes RecyclerView use the three-argument onBindViewHolder, which ignores
        // payloads and rebinds the whole item.
        notifyItemChanged(position, Integer.valueOf(1));
    }

    public void bindItem(VH itemViewHolder, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }

        RD item = getItem(position);
        if (item != null) {
            boolean selectionMode = this.selectionMode;
            int viewMode = this.viewMode;
            if (item != null) {
                boolean videoOn = item.isVideoOn();
                // equals compares user id and status, so rebinding the same tile keeps its running
                // render and only a different tile restarts it.
                boolean surfaceChanged = !item.equals(itemViewHolder.item);
                itemViewHolder.item = item;
                itemViewHolder.selectionMode = selectionMode;
                itemViewHolder.viewMode = viewMode;

                if (videoOn) {
                    itemViewHolder.bindSurface(surfaceChanged);
                    return;
                }
            }

            itemViewHolder.unbind();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((VH) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((VH) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((VH) holder).bindSurface(true);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((VH) holder).detachSurface();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected final RD getItem(int position) {
        return items == null ? null : items.get(position);
    }
}
