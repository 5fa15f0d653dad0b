/*
 * Moves the emoji category highlight in a BottomActionPanel and shows the matching pager page when
 * a category is tapped.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiCategory;
import com.zenrimex.cyvabex.util.NullChecks;

final class ItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final BottomActionPanel panel;

    private ItemClickListener(BottomActionPanel panel) {
        this.panel = panel;
    }

    public static BaseQuickAdapter.OnItemClickListener create(BottomActionPanel panel) {
        return new ItemClickListener(panel);
    }

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        NullChecks.requireNonNull((EmojiCategory) adapter.getItem(panel.selectedEmojiCategory)).selected = false;
        int old = panel.selectedEmojiCategory;
        panel.selectedEmojiCategory = position;
        NullChecks.requireNonNull((EmojiCategory) adapter.getItem(panel.selectedEmojiCategory)).selected = true;
        panel.emojiCategoryAdapter.notifyItemChanged(old);
        panel.emojiCategoryAdapter.notifyItemChanged(panel.selectedEmojiCategory);
        panel.emojiViewPager.setCurrentItem(position, false);
    }
}
