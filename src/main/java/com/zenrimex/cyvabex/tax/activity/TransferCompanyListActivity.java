/*
 * Lists the companies found for one phone number and starts the transfer screen for the tapped
 * one. loadCompanies fetches pages of 30 from /company/by_phone into the shared companies list,
 * clearing it when page 1 arrives and requesting the next page while the reply says hasNext. A tap
 * starts CompanyModifyEnsureActivity for a result, passing the company id, the user's own role
 * from ownUserType and activity type 12. A RESULT_OK under request code 100 reloads from page 1.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenrimex.cyvabex.tax.api.model.StaffMember;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.tax.common.PhoneNumbers;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The companies tied to the intent's phone number, to hand one over to someone else: a tap opens
 * the SMS-checked transfer of the user's own role in that company.
 */
public class TransferCompanyListActivity extends BaseActionBarActivity {

    private final List<Company> companies = new ArrayList<>();
    private CompanyAdapter adapter;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_company_list);
        ActionBarUtils.setupToolbar(this, getString(R.string.transfer));
        // Read once and sent unchanged with every page request.
        phoneNumber = getIntent().getStringExtra("phone_number");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter = new CompanyAdapter());
        loadCompanies(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished transfer takes the company off this number, so the list is loaded again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadCompanies(1);
        }
    }

    /** Loads one page of 30; page 1 replaces the list, and later pages follow while there are more. */
    private void loadCompanies(final int pageNum) {
        RequestParams params = new RequestParams();
        params.put("phone", phoneNumber);
        params.put("pageSize", "30");
        params.put("pageNum", String.valueOf(pageNum));
        ApiClient.get(this, "/company/by_phone?", params, R.string.request_empty_string, new ApiCallback() {
            // A failed request changes nothing and stops further paging.
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(ApiResponse response) {
                // An unsuccessful reply also leaves the list untouched and stops the paging.
                if (!response.isSuccess()) {
                    return;
                }
                // The list is cleared when page 1's reply arrives, not when it is requested, so
                // the old rows stay visible until then.
                if (pageNum == 1) {
                    companies.clear();
                }
                JSONArray list = response.getDataObject().optJSONArray("list");
                // A reply without a list adds nothing but still refreshes the view and may still
                // request the next page.
                for (int i = 0; list != null && i < list.length(); i++) {
                    companies.add(new Company(list.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // Each page asks for the next only after its own rows have been added: page 1 with
                // hasNext true requests page 2, whose rows go after page 1's.
                if (response.getDataObject().optBoolean("hasNext")) {
                    loadCompanies(pageNum + 1);
                }
            }
        });
    }

    /** The user's role in the company: the type of the staff entry with the user's own phone. */
    static String ownUserType(Company company) {
        // The first staff entry whose phone, with the country code added, matches the account's
        // phone decides the role.
        for (StaffMember member : company.userList) {
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(member.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                return String.valueOf(member.type);
            }
        }
        // With no matching entry the role falls back to TYPE_TAXER.
        return String.valueOf(StaffMember.TYPE_TAXER);
    }

    private final class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_list, parent, false);
            // An empty anonymous subclass, since ViewHolder is abstract; the row's views are
            // looked up again on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public int getItemCount() {
            return companies.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Company company = companies.get(position);
            ((TextView) holder.itemView.findViewById(R.id.company_name_text_view)).setText(company.name);
            ((TextView) holder.itemView.findViewById(R.id.company_tax_number_text_view)).setText(company.taxNumber);
            // Set again on every bind, so a recycled row opens the company it shows now.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(TransferCompanyListActivity.this, CompanyModifyEnsureActivity.class);
                // The id is sent as a string.
                intent.putExtra("param_company_id", String.valueOf(company.companyId));
                intent.putExtra("param_user_type", ownUserType(company));
                intent.putExtra("param_activity_type", 12);
                // Request code 100 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 100);
            });
        }
    }
}
