/*
 * Shows one stored web call: a header with avatar, name, label and description, and a list of its
 * logs. The header stays live through a Realm change listener on the managed WebCall, and the
 * activity finishes once the call is flagged removed. The options menu opens a settings screen,
 * and onActivityResult dispatches on the key it returns (share, preview, edit, remove). Remove
 * first asks for confirmation with request code 2, and a confirmed result runs a transaction
 * through BoomerangInfoChangeListener. On destroy, the listener is removed and, if the object is
 * still valid, unread logs are marked read.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import com.cyvabex.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.InfoSettingsActivity;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.ClickViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.zenrimex.cyvabex.util.WindowFlagUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.CenterDrawableTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.Sort;

public class BoomerangInfoActivity extends BoomerangBaseActivity implements
        RealmRecyclerAdapter.ChangeListener, RealmChangeListener {

    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Realm calls this when the managed webCall changes. A removed flag closes the screen; any
     * other change only refreshes the header.
     */
    @Override
    public final void onChange(final Object element) {
        if (((WebCall) element).isRemoved()) {
            finish();
        } else {
            updateHeader();
        }
    }

    WebCall webCall;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_boomerang_info;
    }

    private LogAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and later, pads the toolbar's parent down by the status bar height, leaving
        // room for the status bar above the toolbar.
        if (SdkVersion.isSdkAtLeast(19)) {
            View toolbar = ButterKnife.findById(this, R.id.toolbar);
            View root = (View) toolbar.getParent();
            root.setPadding(0, WindowFlagUtils.getStatusBarHeight(this), 0, 0);
        }
        // The parcelled extra is not live and is used only for its wid. Querying again gives the
        // managed object that listeners and transactions need, and a missing row fails in
        // requireNonNull.
        webCall = getIntent().getParcelableExtra("webCall");
        webCall = NullChecks.requireNonNull(realm.where(WebCall.class).equalTo("wid", webCall.getWid())
                .findFirst());
        // Registered before the first header fill; onDestroy removes it before touching the object
        // again.
        webCall.addChangeListener(this);
        updateHeader();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter = new LogAdapter(webCall));
        // Makes onChanged in this activity run whenever the adapter's data changes, so it can
        // toggle the header row.
        adapter.setChangeListener(this);
    }

    private void updateHeader() {
        avatarView.setAvatar(webCall.getThumbnail(), webCall.getThumbnailLocal(), webCall.getName());
        tvName.setText(webCall.getName());
        tvLabel.setText(webCall.getLabel());
        tvDescription.setText(webCall.getDescription());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.updateData(null);
        webCall.removeChangeListener(this);
        // A deleted object is invalid, and writing to it inside a transaction would fail, so the
        // mark-read step is skipped then.
        if (webCall.isValid()) {
            // mark every unread log of this call as read
            realm.executeTransaction(new BoomerangInfoUpdateListener(this));
        }
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "BoomerangInfoActivity";
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.more)
                .setIcon(R.drawable.ic_action_more)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST: {
                // Opens the settings screen with this call's label and the boomerang theme colour;
                // the option chosen there comes back to onActivityResult.
                InfoSettingsActivity.startForTheme(
                        this, webCall.getLabel(), android.support.v4.content.ContextCompat.getColor(this,
                                R.color.boomerang_theme_color)
                );
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so backing out of the settings or confirmation screen
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 2 is the one passed to the remove confirmation further down, so
                // reaching here means removal was confirmed.
                case 2: {
                    realm.executeTransaction(new BoomerangInfoChangeListener(this));
                    break;
                }
                default: {
                    // The key is compared with string resource ids, so the returned value names
                    // the chosen option by its label resource; -1 matches none of them and does
                    // nothing.
                    int key = data.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
                    if (key == R.string.Share) {
                        InviteText invite = new InviteText.Builder(
                                getString(R.string.boomerang_share), webCall.getUrl())
                                .inviteText;
                        ShareInfo info = new ShareInfo.Builder(
                                1, "boomerangInfo", invite)
                                .shareInfo;
                        ShareSheet.show(this, getString(R.string.Share), info, null);
                    } else if (key == R.string.preview) {
                        BoomerangPreviewDialog.showPreview(
                                getSupportFragmentManager(), BoomerangPreviewDialog.newArguments(webCall)
                        );
                    } else if (key == R.string.edit) {
                        BoomerangNewActivity.start(this, webCall);
                    } else if (key == R.string.Remove) {
                        Analytics2.logEvent(this, "webCallRemoveClicked");
                        // Passing request code 2 routes a confirmed removal back into the first
                        // case of this switch.
                        BasicConfirmActivity.startWithDataForResult(
                                this, getString(R.string.boomerang_delete), getString(R.string.Remove), null,
                                android.support.v4.content.ContextCompat.getColor(this, R.color.boomerang_theme_color), 2
                        );
                    }
                    break;
                }
            }
        }
    }

    /**
     * Has no fields to bind; onBindViewHolder returns early for every type other than 2, so header
     * rows keep their inflated layout.
     */
    static final class HeaderHolder extends ClickViewHolder {

        HeaderHolder(final View itemView) {
            super(itemView);
        }

    }

    static final class LogAdapter extends RealmRecyclerAdapter<WebCallLog, RecyclerView.ViewHolder> {

        LogAdapter(WebCall webCall) {
            // Takes this call's logs, keeps one per distinct rid and sorts them newest first by
            // timestamp. The cast is what gives the sort(String, Sort) method.
            super(((OrderedRealmCollection) webCall.getLogs().where().distinct("rid"))
                    .sort("timestamp", Sort.DESCENDING), null);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                       final int viewType) {
            // View type 1 gets the header layout; every other type gets the data row.
            return viewType == 1 ?
                    new HeaderHolder(LayoutInflater.from(parent.getContext())
                            .inflate
                                    (R.layout.row_item_web_call_log_header, parent, false)) :
                    new WebCallLogDataHolder(LayoutInflater.from(parent.getContext())
                            .inflate
                                    (R.layout.row_item_web_call_log_data, parent, false));
        }

        @Override
        @SuppressLint("SetTextI18n")
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                           int position) {
            if (getItemViewType(position) != 2) {
                return;
            }
            WebCallLogDataHolder dataHolder = (WebCallLogDataHolder) holder;
            // With a header at position 0, rows shift by one, so adapter position 3 reads the log
            // at index 2.
            position = hasHeader ? position - 1 : position;
            WebCallLog log = NullChecks.requireNonNull(getItem(position));
            dataHolder.avatarView.setAvatar(null, null, log.getName());
            int color;
            Drawable[] drawables = android.support.v4.widget.TextViewCompat.getCompoundDrawablesRelative(dataHolder.tvStatus);
            // Read logs use #8591b0 and unread ones #ff7052; the same colour is applied to the
            // status text and its start drawable.
            if (log.isRead()) {
                color = Color.parseColor("#8591b0");
            } else {
                color = Color.parseColor("#ff7052");
            }
            switch (log.getStatus()) {
                case 0: {
                    // The duration is divided by 1000 before formatting; with integer division,
                    // both 95000 and 95999 become 95.
                    dataHolder.tvStatus.setText(
                            CallLogFormatter.formatDuration(log.getDuration() / 1000)
                    );
                    break;
                }
                case 1: {
                    dataHolder.tvStatus.setText(R.string.Calling);
                    break;
                }
                // Status 5 is what BoomerangCallingActivity.onCallUpdated writes and 3 what its
                // onCallChanged writes. Both, like 2, show as Missed.
                case 2:
                case 5: {
                    dataHolder.tvStatus.setText(R.string.Missed);
                    break;
                }
                case 3: {
                    dataHolder.tvStatus.setText(R.string.Missed);
                    break;
                }
                // Any other status leaves the status text empty, while the text colour and tint
                // are still applied.
                default: {
                    dataHolder.tvStatus.setText("");
                    break;
                }
            }
            dataHolder.tvStatus.setTextColor(color);
            // Only the start drawable is tinted. All four drawables are set again so the tinted
            // one is shown in place.
            DrawableTint.tintDrawable(drawables[0], color);
            android.support.v4.widget.TextViewCompat.setCompoundDrawablesRelative(
                    dataHolder.tvStatus,
                    drawables[0],
                    drawables[1],
                    drawables[2],
                    drawables[3]
            );
            // The time line reads as the caller's name, a hyphen, then the formatted call time.
            dataHolder.tvTime.setText(log.getName() + "-" +
                    CallLogFormatter.formatCallTime(
                            dataHolder.tvTime.getContext(), log.getTimestamp(), false));
        }
    }

    @Override
    public final void onChanged() {
        int itemCount = adapter.getItemCount();
        if (adapter.hasHeader) {
            itemCount--;
        }
        boolean hasData = itemCount > 0;
        if (adapter.hasHeader != hasData) {
            adapter.hasHeader = hasData;
            adapter.notifyDataSetChanged();
        }
    }

    static class WebCallLogDataHolder extends ClickViewHolder {

        @BindView(R.id.avatarView)
        AvatarView avatarView;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_status)
        CenterDrawableTextView tvStatus;

        WebCallLogDataHolder(final View itemView) {
            super(itemView);
            // The same colour is passed twice, so the rounded status background looks the same in
            // both of its states.
            ViewBackgrounds.applyRoundedBackground(
                    tvStatus, Color.parseColor("#f9f9fa"), Color.parseColor("#f9f9fa")
            );
        }
    }

    /** Inside a transaction: the boomerang was removed. */
    static void onWebCallChanged(BoomerangInfoActivity activity) {
        activity.webCall.setRemoved(true);
    }

    /** Inside a transaction: every unread log of this call is read. */
    static void onWebCallUpdated(BoomerangInfoActivity activity) {
        for (WebCallLog log : activity.webCall.getLogs().where().equalTo("read", false).findAll()) {
            log.setRead(true);
        }
    }

    /**
     * The WebCall travels as a parcelable extra. onCreate uses only its wid to find the live row,
     * so only the wid has to be accurate.
     */
    public static void start(final Context context,
                             final WebCall webCall) {
        Intent intent = new Intent();
        intent.setClass(context, BoomerangInfoActivity.class);
        intent.putExtra("webCall", webCall);
        context.startActivity(intent);
    }
}
