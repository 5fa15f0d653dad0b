/*
 * Shows, for one notification passed in through the intent, the companies in its unread or read
 * group, fetched from the notify records endpoint. onCreate reads the notification id and title
 * extras, wires the two tab buttons and the title bar to onClick, and starts the first loadRecords
 * call. Swipe refresh and each tab switch reset pageNum to 1 before reloading. The response fills
 * the shared records list, which the inner RecordAdapter reads by position. Tapping a row opens
 * NotificationBeReadDetailActivity for that company, and tapping the title opens a web page for
 * the notification.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.CompanyBrief;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationBeReadInfoActivity extends BaseActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Button unreadButton;
    private Button alreadyReadButton;

    /**
     * Stays null until the first successful response; after that it is cleared when pageNum is 1
     * and appended to otherwise.
     */
    private List<CompanyBrief> records;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout titleLayout;
    private String notifyId;
    private String notifyTitle;
    /**
     * Page sent to the server, starting at 1; onRefresh and both tab clicks set it back to 1,
     * which makes the next response replace the list.
     */
    private int pageNum = 1;
    /**
     * false selects the unread tab and true the read tab; it is sent as "0" or "1".
     */
    private boolean readState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_be_read_info);

        notifyId = getIntent().getStringExtra("param_notify_id");
        notifyTitle = getIntent().getStringExtra("param_notify_title");
        TextView titleText = (TextView) (findViewById(R.id.notification_title_text_view));
        titleText.setText(notifyTitle);
        unreadButton = (Button) findViewById(R.id.unread_notification_button);
        alreadyReadButton = (Button) findViewById(R.id.already_read_notification_button);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        titleLayout = (RelativeLayout) findViewById(R.id.notification_title_layout);
        titleLayout.setOnClickListener(this);
        // The initial button state matches readState being false: the unread tab is selected and
        // shows white text.
        unreadButton.setSelected(true);
        alreadyReadButton.setSelected(false);
        unreadButton.setTextColor(getResources().getColor(R.color.white));
        alreadyReadButton.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
        unreadButton.setOnClickListener(this);
        alreadyReadButton.setOnClickListener(this);
        ActionBarUtils.setActionBarTitle(this, "详情");
        // The adapter, layout manager and refresh listener are only installed inside this call's
        // success callback, so swipe refresh is not wired until a response arrives.
        loadRecords();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected final String getPageName() {
        return null;
    }
    @Override
    public final void onRefresh() {
        // With pageNum back at 1, the success handler clears records before adding rows, so a
        // refresh shows fresh data, not duplicates.
        pageNum = 1;
        loadRecords();
    }

    private void loadRecords() {
        RequestParams params = new RequestParams();
        params.put("notifyId", notifyId);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", "20");
        // For example, on the read tab with page 1 the query carries pageNum=1, pageSize=20 and
        // readState=1.
        params.put("readState", readState ? "1" : "0");
        ApiClient.get(NotificationBeReadInfoActivity.this, "/notify/record/notify_records?", params,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse json) {
                        // The spinner is stopped first, whether or not the server reports success.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (json.isSuccess()) {
                            JSONArray array = json.getDataObject().optJSONArray("list");
                            // The first success creates the list; later, page 1 clears it (tab
                            // switch or refresh), while any other page appends.
                            if (records == null) {
                                records = new ArrayList<>();
                            } else {
                                if (pageNum == 1) {
                                    records.clear();
                                }
                            }
                            // Each JSON object becomes one CompanyBrief, kept in the server's
                            // order.
                            for (int i = 0; i < array.length(); i++) {
                                CompanyBrief company = new CompanyBrief(array.optJSONObject(i));
                                records.add(company);
                            }
                        }
                        // This one-time setup runs on the first callback even when isSuccess is
                        // false; change animations are disabled so notifyDataSetChanged does not
                        // cross-fade rebound rows.
                        if (adapter == null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(NotificationBeReadInfoActivity.this));
                            adapter = new RecordAdapter();
                            recyclerView.setAdapter(adapter);
                            DefaultItemAnimator animator = new DefaultItemAnimator();
                            animator.setSupportsChangeAnimations(false);
                            recyclerView.setItemAnimator(animator);
                            refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
                            refreshLayout.setOnRefreshListener(NotificationBeReadInfoActivity.this);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }


                    @Override
                    public void onFailure() {
                        // A failure only stops the spinner; records and the adapter keep what they
                        // showed before.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unread_notification_button) {
            // Tapping the tab that is already selected does nothing, so no duplicate request is
            // sent.
            if (!unreadButton.isSelected()) {
                unreadButton.setSelected(true);
                alreadyReadButton.setSelected(false);
                unreadButton.setTextColor(getResources().getColor(R.color.white));
                alreadyReadButton.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                pageNum = 1;
                readState = false;
                loadRecords();
            }
        } else if (id == R.id.already_read_notification_button) {
            if (!alreadyReadButton.isSelected()) {
                unreadButton.setSelected(false);
                alreadyReadButton.setSelected(true);
                unreadButton.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                alreadyReadButton.setTextColor(getResources().getColor(R.color.white));
                pageNum = 1;
                readState = true;
                loadRecords();
            }
        } else if (id == R.id.notification_title_layout) {
            // The page URL carries the notification id and the current access token from the
            // application's tax helper as query parameters.
            String url = ApiClient.getBaseUrl() + "/taxpayer-notify.html?notifyId=" + notifyId + "&accessToken=" + JApplication.instance.getTaxHelper().getAccessToken();
            WebViewActivity.open(NotificationBeReadInfoActivity.this, url, "详情");
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    private final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RecordAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_notify_records, parent, false);
            return new CompanyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompanyViewHolder viewHolder = (CompanyViewHolder) holder;
            // The position indexes records directly; getItemCount keeps it in range by returning
            // the list size.
            final CompanyBrief company = records.get(position);
            viewHolder.companyName.setText(company.name);
            viewHolder.taxNumber.setText("识别号: " + company.taxNumber);
            // The listener is set again on every bind, so a recycled row opens the company it
            // currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NotificationBeReadInfoActivity.this, NotificationBeReadDetailActivity.class);
                    // The company id is sent as a string, alongside the notification id, for the
                    // detail screen.
                    intent.putExtra("param_company_id", String.valueOf(company.id));
                    intent.putExtra("param_notify_id", notifyId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // records stays null until the first successful response
            return records == null ? 0 : records.size();
        }
    }

    /**
     * The holder looks up the name and tax number views once per inflated row, so binding does not
     * search the layout again.
     */
    final class CompanyViewHolder extends RecyclerView.ViewHolder {
        TextView companyName;
        TextView taxNumber;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            companyName = (TextView) itemView.findViewById(R.id.company_name_text_view);
            taxNumber = (TextView) itemView.findViewById(R.id.tax_number_text_view);
        }


    }
}
