/*
 * Shows a list of emoji groups as one flat RecyclerView list in which each group contributes a
 * title row followed by one row per emoji. Every position lookup walks the groups adding 1 +
 * items.length per group, so view type, group and index within the group all come from the same
 * running sums. Content holders get the click listener, and EmojiPanelFragment reuses these
 * lookups to turn a clicked position into an emoji.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.emojikeyboard.EmojiGroupProvider.EmojiGroup;
import com.zenrimex.cyvabex.emojikeyboard.EmojiRecyclerHolder.OnEmojiClickListener;
import com.cyvabex.R;

import java.util.List;

public final class EmojiAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnEmojiClickListener listener;
    private List<EmojiGroup> groups;

    EmojiAdapter(Context context, List<EmojiGroup> data, OnEmojiClickListener listener) {
        this.context = context;
        this.groups = data;
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        EmojiRecyclerHolder holder = (EmojiRecyclerHolder) vh;
        int viewType = getItemViewType(position);
        EmojiGroup group = getGroupAt(position);
        // A null group means the position lies past the last row, and the holder is then left as
        // it was.
        if (group != null) {
            switch (viewType) {
                case VIEW_TYPE_TITLE:
                    holder.tvEmojiTitle.setText(group.title);
                    break;
                case VIEW_TYPE_EMOJI:
                default:
                    // For an emoji row the index is the offset after the group's title; with
                    // groups of 3 and 2, position 5 gives index 0 of the second group.
                    int indexInGroup = getIndexInGroup(position);
                    holder.tvEmojiContent.setText(group.items[indexInGroup]);
                    break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            // Title holders get no listener, so their rows never report clicks.
            return new EmojiRecyclerHolder(this, LayoutInflater.from(context).inflate(R.layout.row_item_emoji_title, parent, false), null);
        } else {
            return new EmojiRecyclerHolder(this, LayoutInflater.from(context).inflate(R.layout.row_item_emoji_content, parent, false), listener);
        }
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        // A null list gives 0 rows; groups of 3 and 2 emojis give 4 + 3 = 7 rows.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            count += 1 + groups.get(i).items.length;
        }
        return count;
    }

    static final int VIEW_TYPE_TITLE = 1, VIEW_TYPE_EMOJI = 2;

    @Override
    public final int getItemViewType(int position) {
        // A title sits at the first position of each group.
        int sum = 0;
        // Stops when position equals a group's start; once past the last group's start it returns
        // emoji. With groups of 3 and 2, titles sit at 0 and 4, so 4 gives title and 5 gives
        // emoji.
        for (int i = 0; position != sum; i++) {
            if (i >= groups.size() - 1) {
                return VIEW_TYPE_EMOJI;
            }
            sum += 1 + groups.get(i).items.length;
        }
        return VIEW_TYPE_TITLE;
    }

    final EmojiGroup getGroupAt(int position) {
        int sum = 0;
        for (int i = 0; i < groups.size(); i++) {
            sum += 1 + groups.get(i).items.length;
            // Picks the first group whose running end passes position, e.g. 5 < 7 picks the second
            // group; beyond the last row it returns null.
            if (position < sum) {
                return groups.get(i);
            }
        }
        return null;
    }

    final int getIndexInGroup(int position) {
        int sum = 0;
        int lastSum;
        for (int i = 0; i < groups.size(); i++) {
            lastSum = sum;
            sum += 1 + groups.get(i).items.length;
            if (position < sum) {
                // Subtracts the group's start and its title row, so a title position yields -1.
                return position - lastSum - 1;
            }
        }
        return position - sum - 1;
    }

}
