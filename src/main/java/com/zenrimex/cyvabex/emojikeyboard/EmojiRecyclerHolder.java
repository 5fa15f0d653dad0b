/*
 * Serves both title and emoji rows; ButterKnife binds whichever TextView the inflated layout holds
 * and leaves the other null. Only rows with a content TextView listen for clicks, forwarding the
 * adapter and the current position to OnEmojiClickListener.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvabex.R;

public class EmojiRecyclerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.tv_emoji_title)
    TextView tvEmojiTitle;

    @BindView(R.id.tv_emoji_content)
    TextView tvEmojiContent;

    private EmojiAdapter adapter;
    private OnEmojiClickListener listener;

    EmojiRecyclerHolder(EmojiAdapter adapter, View itemView, OnEmojiClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.adapter = adapter;
        this.listener = listener;
        // Title layouts have no content view, so they get no click handler.
        if (tvEmojiContent != null) {
            tvEmojiContent.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition gives RecyclerView.NO_POSITION, which is -1, while the row is
            // pending or detached, and that value is passed on as it is.
            listener.onEmojiClick(adapter, getAdapterPosition());
        }
    }

    interface OnEmojiClickListener {
        void onEmojiClick(EmojiAdapter adapter, int position);
    }

}
