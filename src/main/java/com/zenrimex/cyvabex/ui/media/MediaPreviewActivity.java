/*
 * Full-screen, horizontally paged preview of a list of media items, started for result by start.
 * The items are a slice of a larger list that begins at offset. onCreate turns the requested
 * absolute index into a position inside the slice and scrolls there. onDone turns the page on
 * screen back into an absolute index, adds offset, and returns it as "extra_index". Each page is
 * inflated as either an image or a video layout, depending on whether its item is a video.
 */
package com.zenrimex.cyvabex.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.avatar.MediaAdapter;
import com.zenrimex.cyvabex.avatar.MediaItem;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.view.SuperVideoView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MediaPreviewActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Absolute index of the first item in the list; it converts between list positions and the
     * indexes the caller uses.
     */
    private int offset;

    @Override
    protected final boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final String getPageName() {
        return "MediaPreviewActivity";
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_media_preview;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<MediaItem> list = getIntent().getParcelableArrayListExtra("extra_data_list");
        offset = getIntent().getIntExtra("extra_offset", 0);
        // For example, offset 10 and extra_index 13 give adapter position 3.
        int index = getIntent().getIntExtra("extra_index", 0) - offset;

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new MediaPreviewAdapter(list));
        recyclerView.scrollToPosition(index);
        // The snap helper settles scrolling on one whole page at a time, so each page fills the
        // screen.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        applySystemUiFlags();
    }

    @OnClick
    void onCancel() {
        onBackPressed();
    }

    @OnClick
    void onDone() {
        // With one page filling the screen after snapping, the first attached child is taken as
        // the current page.
        View centerInView = recyclerView.getLayoutManager().getChildAt(0);
        int index = recyclerView.getChildAdapterPosition(centerInView);
        Intent intent = new Intent();
        // Converts back to the caller's numbering: position 3 with offset 10 returns 13.
        intent.putExtra("extra_index", index + offset);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The list must be an ArrayList of Parcelable items, or the cast throws; the result comes back
     * under request code 5.
     */
    public static void start(Activity activity, List<MediaItem> list, int offset, int index) {
        Intent i = new Intent();
        i.setClass(activity, MediaPreviewActivity.class);
        i.putParcelableArrayListExtra("extra_data_list", (ArrayList<? extends Parcelable>) list);
        i.putExtra("extra_index", index);
        i.putExtra("extra_offset", offset);
        activity.startActivityForResult(i, 5);
    }

    final class MediaPreviewAdapter extends RecyclerView.Adapter {

        private List<MediaItem> items;

        MediaPreviewAdapter(List<MediaItem> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            // A missing list extra gives an empty pager instead of a crash.
            return items == null ? 0 : items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 2 means video and type 1 means image; onCreateViewHolder uses the type to
            // choose the layout, and onBindViewHolder uses it to choose the loader.
            return items.get(position).isVideo() ? 2 : 1;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MediaPreviewHolder holder = (MediaPreviewHolder) viewHolder;
            MediaItem item = items.get(position);
            switch (getItemViewType(position)) {
                case 1:
                    ImageLoader.loadLocalImage(holder.itemView.getContext(), item.path, null, MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize,
                            NullChecks.requireNonNull(holder.photoView));
                    break;
                case 2:
                    NullChecks.requireNonNull(holder.superVideoView).loadVideo(item.path, null, MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize);
                    break;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaPreviewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 2 ? R.layout.layout_media_preview_video :
                            R.layout.layout_media_preview_image, parent, false));
        }

    }

    /**
     * Both views are declared, but each row's layout supplies only one of them, which is why the
     * binding treats both as optional.
     */
    class MediaPreviewHolder extends ClickViewHolder {

        @BindView(R.id.photoView)
        PhotoView photoView;

        @BindView(R.id.superVideoView)
        SuperVideoView superVideoView;

        MediaPreviewHolder(View itemView) {
            super(itemView);
        }

    }

}
