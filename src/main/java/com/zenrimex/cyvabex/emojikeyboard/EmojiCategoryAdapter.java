/*
 * Binds EmojiCategory items to the horizontal item layout. It sizes each image button to a sixth
 * of the screen width and colours its background by the selected flag.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.R;

import java.util.List;

public class EmojiCategoryAdapter extends BaseQuickAdapter<EmojiCategory, BaseViewHolder> {

    public EmojiCategoryAdapter(List<EmojiCategory> data) {
        super(R.layout.recyclerview_horizontal_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, EmojiCategory emojiCategory) {
        // Six buttons fill the screen width; for example, 1080 px gives 180 px each.
        float itemWidth = JApplication.instance.screenWidth / 6;
        baseViewHolder.getView(R.id.image_btn).getLayoutParams().width = (int) itemWidth;
        // Colours are resolved from resources first because setBackgroundColor takes a colour
        // value, not a resource id.
        baseViewHolder.setImageDrawable(R.id.image_btn, emojiCategory.icon)
                .setBackgroundColor(R.id.image_btn, emojiCategory.selected ?
                        ContextCompat.getColor(mContext, R.color.bg_horizontal_btn_selected) :
                        ContextCompat.getColor(mContext, R.color.bg_horizontal_btn_normal));
    }
}
