/*
 * Base RecyclerView view holder. It binds its views with ButterKnife and turns a click anywhere on
 * the row into an ItemClickListener call that carries the row's adapter position. SpaceViewHolder
 * reuses it for an inflated spacer row that has no listener.
 */
package com.zenrimex.cyvabex.base;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvabex.R;

public class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Holds the same view that was given to the superclass; setBackground draws on this field.
     */
    public View itemView;
    protected ItemClickListener clickListener;

    public ClickViewHolder(View itemView) {
        this(itemView, null);
    }

    public ClickViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        // Binding happens in the base constructor, so a subclass's ButterKnife-annotated fields
        // are filled before the subclass constructor body runs.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.itemView = itemView;
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        // getAdapterPosition returns NO_POSITION while the holder has no current position, for
        // example just after its item was removed. Such clicks are dropped, as are clicks when no
        // listener is set.
        if (position != RecyclerView.NO_POSITION && clickListener != null) {
            clickListener.onItemClick2(position);
        }
    }

    public final void setBackground(Drawable background) {
        ViewCompat.setBackground(itemView, background);
    }

    public static final class SpaceViewHolder extends ClickViewHolder {
        public SpaceViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row itself. The one-argument
            // constructor leaves the listener null, so the spacer ignores clicks.
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_item_space, parent, false));
        }
    }

    public interface ItemClickListener {
        void onItemClick2(int position);

        void onItemChildClick(View view, int position);
    }
}
