package com.zenrimex.cyvabex.avatar;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.DurationFormatter;
import com.cyvabex.R;
import com.k.a.w;

import java.io.File;
import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaItem, BaseViewHolder> {
    /**
     * Read once when the class loads, so JApplication.instance must exist by then; e.g. a
     * 1080-pixel-wide screen gives 180 px thumbnails.
     */
    public static int thumbnailSize = JApplication.instance.screenWidth / 6;

    private Context context;

    MediaAdapter(Context context, List<MediaItem> data) {
        super(R.layout.row_item_media, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaItem item) {
        ImageView cv = helper.getView(R.id.media);
        if (item.isCamera()) {
            // The camera entry shows a fixed icon instead of a file.
            w.a(context).a(R.drawable.ic_message_camera).a(thumbnailSize, thumbnailSize).c().a(cv);
        } else {
            // The "MediaAdapter" tag lets MediaPickActivity's scroll listener address all
            // thumbnail loads as one group.
            w.a(context).a(new File(item.path)).a(MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize).c().a(R.drawable.ic_place_holder).a("MediaAdapter").a(cv);
        }
        // Duration text is set on every row but only visible for videos.
        helper.setText(R.id.tvDuration, DurationFormatter.formatDuration(item.duration)).setVisible(R.id.tvDuration, item.isVideo());
    }
}
