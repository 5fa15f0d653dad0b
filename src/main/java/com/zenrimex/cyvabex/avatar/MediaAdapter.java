/*
 * Binds MediaItems to square grid cells for the picker. The camera entry shows a fixed icon. Other
 * items load their file as a thumbnail, with a placeholder and a tag the picker uses to pause and
 * resume loading. Videos also show their formatted duration.
 */
package com.zenrimex.cyvabex.avatar;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.util.DurationFormatter;
import com.cyvabex.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaItem, BaseViewHolder> {
    /**
     * Worked out once, when the class first loads, as a sixth of the screen width; a
     * 1080-pixel-wide screen gives 180. ImageCropActivity uses it too.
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
            // The camera tile loads a bundled drawable without the "MediaAdapter" tag, so pausing
            // that tag while scrolling leaves this icon alone.
            Picasso.with(context).load(R.drawable.ic_message_camera).resize(thumbnailSize, thumbnailSize).centerInside().into(cv);
        } else {
            // The "MediaAdapter" tag must match the string MediaPickActivity's scroll listener
            // pauses and resumes.
            Picasso.with(context).load(new File(item.path)).resize(MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize).centerInside().placeholder(R.drawable.ic_place_holder).tag("MediaAdapter").into(cv);
        }
        // The duration label is set for every item but shown only when the mime type starts with
        // "video".
        helper.setText(R.id.tvDuration, DurationFormatter.formatDuration(item.duration)).setVisible(R.id.tvDuration, item.isVideo());
    }
}
