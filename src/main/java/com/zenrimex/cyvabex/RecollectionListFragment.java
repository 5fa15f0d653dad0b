/*
 * Shows stored recollections in a RecyclerView in one of two modes chosen by the fragment
 * arguments: with no uri it lists every group newest first, and with a uri it lists the items of
 * the first group whose uri matches. onCreateView obtains a Realm, runs the query, attaches a
 * change listener and registers on the EventBus, and onDestroyView undoes all three, so nothing
 * may use realm after that. Tapping a group opens a nested list for that group's latest item uri,
 * and tapping an item opens the pager at its position. Titles come from resolveTitle and reach the
 * action bar only when the host is RecollectionListActivity.
 */
package com.zenrimex.cyvabex;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.contact.SystemContactReader;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RecollectionGroup;
import com.zenrimex.cyvabex.data2.RecollectionItem;
import com.zenrimex.cyvabex.data2.UidHolder;
import com.zenrimex.cyvabex.doodle.DoodleStorage;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LanguageUtils;
import com.cyvabex.ui.ThemeManager;
import com.cyvabex.view.CircleButton;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.DateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class RecollectionListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null args leave the arguments unset, so uri stays null and the fragment runs in all-groups
     * mode.
     */
    public static RecollectionListFragment newInstance(Bundle args) {
        RecollectionListFragment fragment = new RecollectionListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The keys must match those read in onCreateView; a null uri selects all-groups mode.
     */
    public static Bundle createArguments(String uri, String defaultName) {
        Bundle args = new Bundle();
        args.putString("uri", uri);
        args.putString("default_name", defaultName);
        return args;
    }

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Set in onCreateView before any setActionBarTitle call, and gates that method so other hosts
     * keep their own title.
     */
    private boolean inListActivity;

    private Realm realm;
    /**
     * Live results: sorted by latestDate descending in all-groups mode, otherwise filtered to
     * groups with an equal uri.
     */
    private RealmResults<RecollectionGroup> recollections;
    /**
     * Null in all-groups mode or when no group matched the uri; getItemCount treats null as zero
     * rows.
     */
    private RealmList<RecollectionItem> items;
    private DateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recollection_list, container, false);
        inListActivity = getActivity() instanceof RecollectionListActivity;

        emptyView = root.findViewById(R.id.text_view_empty);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before updateEmptyView below, which asks it for the row count.
        adapter = new RecollectionAdapter();
        recyclerView.setAdapter(adapter);

        // Closed again in onDestroyView.
        realm = RealmManager.getDefaultRealm();

        // uri has to be read before isForUser, which only tests whether uri is null.
        Bundle args = getArguments();
        if (args != null) {
            uri = args.getString("uri");
            defaultName = args.getString("default_name");
        }
        if (isForUser()) {
            recollections = realm.where(RecollectionGroup.class).findAllSorted("latestDate", Sort.DESCENDING);
            setActionBarTitle(getString(R.string.Memories));
        } else {
            recollections = realm.where(RecollectionGroup.class).equalTo("uri", uri).findAll();
            // Only the first matching group is used; with no match, items stays null.
            items = recollections.size() > 0 ? recollections.get(0).getItems() : null;
            setActionBarTitle(resolveTitle(realm, uri, defaultName));
        }
        // Keeps the rows and the empty view in step with later writes; removed in onDestroyView.
        recollections.addChangeListener(new RecollectionChangeListener(this));

        // Medium-style dates in the locale that LanguageUtils returns for this context.
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageUtils.getLocale(getContext()));

        updateEmptyView();

        // Paired with the unregister in onDestroyView; onDataChanged is then delivered on the main
        // thread.
        EventBus.getDefault().register(this);

        return root;
    }

    /**
     * Shows the placeholder exactly when the adapter reports zero rows, which includes a null or
     * invalid item list in group mode.
     */
    void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are detached first, since the results belong to the Realm that is closed next.
        recollections.removeAllChangeListeners();
        realm.close();
        realm = null;

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(UidHolder uidHolder) {
        // Only the "ServerFriend" uid is handled: all-groups mode rebinds the rows, whose names
        // are resolved on each bind, and group mode re-resolves the title.
        if ("ServerFriend".equals(uidHolder.uid)) {
            if (isForUser()) {
                adapter.notifyDataSetChanged();
            } else {
                setActionBarTitle(resolveTitle(realm, uri, defaultName));
            }
        }
    }

    RecollectionAdapter adapter;

    private boolean isForUser() {
        return uri == null;
    }

    private String uri;
    private String defaultName;

    /**
     * Returns an empty string when MtcUser rejects the uri. For a "phone" id, the system contact
     * matched by that number is passed along. The fallback name is defaultName, or the id itself
     * when defaultName is empty; for example, an empty defaultName with id X gives fallback X.
     */
    private static String resolveTitle(Realm realm, String uri, String defaultName) {
        String name = "";
        if (MtcUser.Mtc_UserIsValidUri(uri)) {
            String type = MtcUser.Mtc_UserGetIdTypeX(uri);
            String id = MtcUser.Mtc_UserGetId(uri);
            name = ActionBarUtils.getDisplayName(realm, null, type, id, "phone".equals(type) ? SystemContactReader.findContactByNumber(id) : null, TextUtils.isEmpty(defaultName) ? id : defaultName);
        }
        return name;
    }

    /**
     * Does nothing unless the fragment is in the list activity and that activity has a support
     * action bar.
     */
    private void setActionBarTitle(String title) {
        if (inListActivity) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag type set in onBindViewHolder picks the action: item tags come from group mode,
        // and group tags from all-groups mode.
        Object obj = v.getTag();
        if (obj instanceof RecollectionItem) {
            Object tagObj = v.getTag(R.id.view_tag_common_1);
            // The position falls back to 0 when the second tag is missing or not an Integer.
            int pos = 0;
            if (tagObj instanceof Integer) {
                pos = (int) tagObj;
            }
            // Opens the pager for this fragment's uri, starting at the tapped item.
            RecollectionPagerActivity.start(getContext(), uri, pos);
        } else if (obj instanceof RecollectionGroup) {
            RecollectionGroup recollection = (RecollectionGroup) obj;
            // The nested list is keyed by the latest item's uri, and the group's name is passed as
            // its default name.
            RecollectionItem item = recollection.getLatestItem();
            RecollectionListActivity.startWithArgs(getContext(), item.getUri(), recollection.getName());
        }
    }

    /**
     * Caches a row's child views once, so binding does not search the view tree again.
     */
    private static final class RecollectionViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;
        public TextView nameView;
        public TextView dateView;
        public View footer;
        public View mask;
        public View audioView;
        public CircleButton playButton;

        public RecollectionViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            footer = itemView.findViewById(R.id.footer);
            mask = itemView.findViewById(R.id.mask);
            audioView = itemView.findViewById(R.id.memories_audio);
            playButton = (CircleButton) itemView.findViewById(R.id.button_play);

            // The play button is styled only when the inflated layout contains one.
            if (playButton != null) {
                int iconRes = R.drawable.memories_play;
                Resources res = itemView.getResources();
                playButton.setStroke(res.getColor(R.color.call_menu_default_stroke_color));
                playButton.setDisabledStroke(res.getColor(R.color.call_menu_default_disabled_stroke_color));
                playButton.setBackgroundNormalColor(res.getColor(R.color.call_menu_default_bg_video_normal_color));
                playButton.setBackgroundPressedColor(res.getColor(R.color.call_menu_default_bg_pressed_color));
                playButton.setBackgroundSelectedColor(res.getColor(R.color.call_menu_default_bg_selected_color));
                playButton.setBackgroundDisabledColor(res.getColor(R.color.call_menu_default_bg_disabled_color));
                playButton.setImageResource(iconRes);
            }
        }
    }

    /**
     * Reads the fragment's recollections or items directly, depending on the mode, so its row
     * count always follows the live results.
     */
    final class RecollectionAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Recomputed for each new holder; binding relies on these fields, which are set
            // because a holder is always created before it is bound.
            margin = getResources().getDimensionPixelOffset(R.dimen.recollection_margin);
            imageTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder().scaleType(ImageView.ScaleType.CENTER_CROP)
                    .cornerRadius(getResources().getDimensionPixelSize(R.dimen.recollection_corner_size)).oval(false).build();

            // Groups and single items use different row layouts.
            int layoutRes = isForUser() ? R.layout.item_recollection_for_user : R.layout.item_recollection_item;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            RecollectionViewHolder vh = new RecollectionViewHolder(itemView);
            // The thumbnail is square: its height is the list width minus a margin on each side,
            // so width 1080 with margin 24 gives 1032. This relies on the list having been
            // measured.
            vh.thumb.getLayoutParams().height = (recyclerView.getMeasuredWidth() - margin * 2);
            // The fragment handles the clicks and dispatches on the tags that onBindViewHolder
            // sets.
            vh.thumb.setOnClickListener(RecollectionListFragment.this);
            if (vh.playButton != null) {
                vh.playButton.setOnClickListener(RecollectionListFragment.this);
            }
            return vh;
        }

        private int margin;
        private com.squareup.picasso.Transformation imageTransform;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecollectionViewHolder vh = (RecollectionViewHolder) holder;
            String name = null;
            RecollectionItem item;
            if (isForUser()) {
                // A group row shows its latest item, and the name is resolved on every bind so
                // refreshed contact names appear.
                RecollectionGroup recollection = recollections.get(position);
                item = recollection.getLatestItem();
                name = resolveTitle(realm, item.getUri(), recollection.getName());
                vh.thumb.setTag(recollection);
            } else {
                item = items.get(position);
                vh.playButton.setTag(item);
                // The position is stored under the second tag key so that onClick can open the
                // pager at this item.
                vh.playButton.setTag(R.id.view_tag_common_1, position);
                vh.thumb.setTag(item);
                vh.thumb.setTag(R.id.view_tag_common_1, position);
            }
            String date = dateFormat.format(item.getDate());
            // Matches the thumbnail height set in onCreateViewHolder, so Picasso decodes the image
            // at its displayed size.
            int size = recyclerView.getMeasuredWidth() - margin * 2;
            // Voice items have no picture: they show the theme color and the audio view instead of
            // a loaded file.
            if ("voice".equals(item.getType())) {
                vh.thumb.setBackgroundColor(ThemeManager.getPrimaryColor());
                vh.mask.setVisibility(View.GONE);
                vh.audioView.setVisibility(View.VISIBLE);
            } else {
                vh.mask.setVisibility(View.VISIBLE);
                vh.audioView.setVisibility(View.GONE);
                // DoodleStorage maps the item's file key to the image path.
                File file = new File(DoodleStorage.getFilePath(item.getFileKey()));
                Picasso.with(getContext()).load(file).resize(size, size).centerCrop().transform(imageTransform).into(vh.thumb);
            }
            // Without a resolved name, the date moves into the name slot
            if (isForUser() && TextUtils.isEmpty(name)) {
                name = date;
                date = "";
            }
            vh.dateView.setText(date);
            // The item layout may lack a name view; in group mode name is still null at this
            // point.
            if (vh.nameView != null) {
                vh.nameView.setText(name);
            }

            // The footer shows on the last row only; with 5 rows, only position 4 shows it.
            if (position == getItemCount() - 1) {
                vh.footer.setVisibility(View.VISIBLE);
            } else {
                vh.footer.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A list that is no longer valid (owner deleted or Realm closed) counts as zero rows,
            // the same as a null list.
            return isForUser() ? recollections.size() : (items != null && items.isValid() ? items.size() : 0);
        }
    }
}
