/*
 * Lists the boomerangs in Realm that are not marked removed, newest timestamp first, through an
 * adapter that follows the live query results. When the adapter reports a change, the empty-state
 * text is shown or hidden to match the row count. Tapping a row opens BoomerangInfoActivity for
 * that boomerang; the create button opens BoomerangNewActivity with no boomerang, which is create
 * mode.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

import io.realm.OrderedRealmCollection;
import io.realm.Sort;

/**
 * The user's boomerangs, newest first. A row opens the boomerang's details; the button below makes
 * a new one.
 */
public class BoomerangListActivity extends BoomerangBaseActivity implements
        ClickViewHolder.ItemClickListener, RealmRecyclerAdapter.ChangeListener {

    /**
     * Built in onCreate and read by onChanged and onItemClick2, which use it for the row count and
     * the tapped item.
     */
    private WebCallAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_list;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "BoomerangListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Queries through the base class's realm. Rows flagged removed are filtered out, and the
        // rest are sorted by timestamp descending, so a boomerang stored with a later timestamp
        // appears above older ones.
        adapter = new WebCallAdapter(realm.where(WebCall.class).equalTo(WebCall.FIELD_REMOVED, false)
                .findAll().sort(WebCall.FIELD_TIMESTAMP, Sort.DESCENDING), this);
        adapter.setChangeListener(this);
        recyclerView.setAdapter(adapter);
        Button btnNew = (Button) findViewById(R.id.btnCreate);
        applyButtonStyle(btnNew);
        // Passing null means no boomerang extra is added, so BoomerangNewActivity opens in create
        // mode.
        btnNew.setOnClickListener(v -> BoomerangNewActivity.start(this, null));
        // Sets the empty text for the initial rows directly instead of waiting for a change
        // notification.
        onChanged();
    }

    @Override
    public final void onChanged() {
        // Zero rows shows the empty text. One or more rows hide it with GONE, so it also takes no
        // layout space.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onItemClick2(int position) {
        // The position is resolved against the adapter's current data at the time of the tap.
        BoomerangInfoActivity.start(this, NullChecks.requireNonNull(adapter.getItem(position)));
    }

    /**
     * Child clicks are ignored on this screen; only whole-row taps do anything.
     */
    @Override
    public final void onItemChildClick(View view, int position) {
    }

    /**
     * Adapter over the sorted live results. It hands the activity to every holder it creates as
     * that holder's click listener.
     */
    private static final class WebCallAdapter extends RealmRecyclerAdapter<WebCall, WebCallHolder> {
        private final ClickViewHolder.ItemClickListener listener;

        WebCallAdapter(OrderedRealmCollection<WebCall> data, ClickViewHolder.ItemClickListener listener) {
            super(data, null);
            this.listener = listener;
        }

        @Override
        public WebCallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WebCallHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_boomerang, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(WebCallHolder holder, int position) {
            // All three views are set on every bind, since a recycled holder still shows the
            // previous row's avatar and texts.
            WebCall webCall = NullChecks.requireNonNull(getItem(position));
            holder.avatarView.setAvatar(webCall.getThumbnail(), webCall.getThumbnailLocal(), webCall.getName());
            holder.tvName.setText(webCall.getName());
            holder.tvLabel.setText(webCall.getLabel());
        }
    }

    /**
     * Holds a row's avatar and texts, looked up once when the holder is created, so rebinding a
     * recycled row does no view searches.
     */
    private static final class WebCallHolder extends ClickViewHolder {
        final AvatarView avatarView;
        final TextView tvName;
        final TextView tvLabel;

        WebCallHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvLabel = (TextView) itemView.findViewById(R.id.tvLabel);
        }
    }
}
