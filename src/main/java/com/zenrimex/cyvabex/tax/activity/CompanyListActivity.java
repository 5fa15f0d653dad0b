/*
 * Shows a paged, pull-to-refresh list of companies, either all companies or those linked to a
 * phone number, chosen by the "show_type" intent extra. loadCompanies requests 30 items per page
 * and either replaces the list when pageNum is 1 or appends to it, while the scroll listener
 * advances pageNum once the last row is visible and hasNext is true. The loading flag, set before
 * each request and cleared in both callbacks, stops scrolling from starting a second request while
 * one is in flight. Tapping a row opens the company detail screen, and in the related-company mode
 * a RESULT_OK from it under request code 100 closes this screen too.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.Company;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyListActivity extends BaseActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    // Requests the next page once the last item has been reached.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // Only a LinearLayoutManager updates the position; with any other manager the
                // previous value is kept.
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // Example: after page 1 returns 30 companies, a last visible position of 29 equals 30
            // - 1, so pageNum becomes 2 and the next 30 are appended. Once the server reports
            // hasNext false, scrolling loads no more, and before the first success there is no
            // adapter to compare against.
            if (adapter != null
                    && lastVisiblePosition == adapter.getItemCount() - 1
                    && hasNext
                    && !loading) {
                pageNum++;
                loadCompanies();
            }
        }
    };
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * "type_company_list" selects the all-companies mode; any other value, including null, selects
     * the phone-number mode.
     */
    private String showType;
    /**
     * Set only in the phone-number mode; it stays null otherwise, including when passed to the
     * transfer screen.
     */
    private String phoneNumber;
    private CompanyAdapter adapter;
    /**
     * Holds only the most recently received page, while the accumulated rows live in companies.
     */
    private JSONArray companyArray;
    /**
     * Created on the first successful response and only cleared afterward, never replaced, so the
     * adapter keeps reading this same list.
     */
    private List<Company> companies;
    private int pageNum = 1;
    private boolean hasNext = true;
    /**
     * Updated only when the scroll state changes, so it can lag behind the list until the user
     * scrolls.
     */
    private int lastVisiblePosition;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        Intent intent = getIntent();
        showType = intent.getStringExtra("show_type");
        if (TextUtils.equals("type_company_list", showType)) {
            ActionBarUtils.setTitle(this, getString(R.string.company_contacts));
        } else {
            ActionBarUtils.setTitle(this, getString(R.string.related_company_info));
            phoneNumber = intent.getStringExtra("phone_number");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reloads on every resume, starting again from the first page.
        pageNum = 1;
        // hasNext is not reset here; it is replaced by the value in the first page's response.
        loadCompanies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_transfer) {
            Intent intent = new Intent(this, TransferCompanyListActivity.class);
            // phoneNumber is null in the all-companies mode.
            intent.putExtra("phone_number", phoneNumber);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.action_transfer;
    }

    @Override
    protected final String getSubtitle() {
        return null;
    }

    @Override
    public final void onRefresh() {
        pageNum = 1;
        loadCompanies();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the related-company mode starts the detail screen for a result, so only that mode
        // reaches this.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void loadCompanies() {
        // Set before the request is sent and cleared first in each callback, however the request
        // ends.
        loading = true;
        if (TextUtils.equals(showType, "type_company_list")) {
            RequestParams params = new RequestParams();
            params.put("pageSize", "30");
            params.put("pageNum", String.valueOf(pageNum));
            ApiClient.get(this, "/company/companies?", params, R.string.request_empty_string, new ApiCallback() {
                @Override
                public void onFailure() {
                    loading = false;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    loading = false;
                    // Read before isSuccess is checked, so an unsuccessful response also updates
                    // hasNext; optBoolean yields false when the key is absent.
                    hasNext = response.getDataObject().optBoolean("hasNext");
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (response.isSuccess()) {
                        // Page 1 replaces the current rows, as after a resume or pull-to-refresh,
                        // while later pages append.
                        if (companies == null) {
                            companies = new ArrayList<>();
                        } else if (pageNum == 1) {
                            companies.clear();
                        }
                        companyArray = response.getDataObject().optJSONArray("list");

                        for (int i = 0; i < companyArray.length(); i++) {
                            JSONObject object = companyArray.optJSONObject(i);
                            Company company = new Company(object);
                            companies.add(company);
                        }

                        // The first successful load sets up the layout manager, adapter, item
                        // animator and refresh listener; later loads only tell the adapter to
                        // redraw all rows.
                        if (adapter == null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(CompanyListActivity.this));
                            recyclerView.setAdapter(adapter = new CompanyAdapter());

                            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                            // Turns off the cross-fade that DefaultItemAnimator plays for changed
                            // items.
                            itemAnimator.setSupportsChangeAnimations(false);
                            recyclerView.setItemAnimator(itemAnimator);

                            refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
                            refreshLayout.setOnRefreshListener(CompanyListActivity.this);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            // Follows the same flow as the branch above, except that the by-phone request also
            // sends the phone number.
            RequestParams params = new RequestParams();
            params.put("phone", phoneNumber);
            params.put("pageSize", "30");
            params.put("pageNum", String.valueOf(pageNum));
            ApiClient.get(this, "/company/by_phone?", params, R.string.request_empty_string, new ApiCallback() {
                @Override
                public void onFailure() {
                    loading = false;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    loading = false;
                    hasNext = response.getDataObject().optBoolean("hasNext");
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (response.isSuccess()) {
                        if (companies == null) {
                            companies = new ArrayList<>();
                        } else if (pageNum == 1) {
                            companies.clear();
                        }
                        companyArray = response.getDataObject().optJSONArray("list");

                        for (int i = 0; i < companyArray.length(); i++) {
                            JSONObject object = companyArray.optJSONObject(i);
                            Company company = new Company(object);
                            companies.add(company);
                        }

                        if (adapter == null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(CompanyListActivity.this));
                            recyclerView.setAdapter(adapter = new CompanyAdapter());

                            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                            itemAnimator.setSupportsChangeAnimations(false);
                            recyclerView.setItemAnimator(itemAnimator);

                            refreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
                            refreshLayout.setOnRefreshListener(CompanyListActivity.this);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the name and tax-number views of one row inflated from item_company_list.
     */
    final class CompanyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView taxNumberView;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.company_name_text_view);
            taxNumberView = (TextView) itemView.findViewById(R.id.company_tax_number_text_view);
        }

    }

    /**
     * Reads companies directly, so it is built only after that list exists; every row uses the
     * same view type and holder.
     */
    private final class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public CompanyAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_company_list, parent, false);
            return new CompanyViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return companies.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only returns CompanyViewHolder.
            final CompanyViewHolder holder = (CompanyViewHolder) viewHolder;
            final Company company = companies.get(position);
            holder.nameView.setText(company.name);
            holder.taxNumberView.setText(company.taxNumber);

            final View itemRoot = holder.itemView;
            // A new listener is set on each bind and captures the company at this position, so a
            // recycled row opens the company it currently shows.
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CompanyListActivity.this, CompanyDetailActivity.class);
                    intent.putExtra("param_company_id", String.valueOf(company.companyId));
                    // Only the related-company mode waits for a result, which onActivityResult
                    // uses to close this list.
                    if (TextUtils.equals("type_related_company_list", showType)) {
                        startActivityForResult(intent, 100);
                    } else {
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
