/*
 * Draws each settings entry, which is a string resource id, as a text row in the theme's primary
 * color on an accent raised background.
 */
package com.zenrimex.cyvabex.ui.group;

import android.support.v4.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.List;

public class GroupInfoSettingsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    GroupInfoSettingsAdapter(List<Integer> data) {
        super(R.layout.row_item_group_info_settings, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // setText with an int resolves the id to its string, so the list itself holds no text.
        helper.setText(R.id.tv_item, item.intValue())
                .setTextColor(R.id.tv_item, ThemeManager.getPrimaryColor());
        ViewCompat.setBackground(helper.getView(R.id.tv_item), ThemeManager.createAccentRaisedDrawable());
    }
}
