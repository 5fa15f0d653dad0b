/*
 * Shows the accountant and the company handler of one company, fetched by the company id passed in
 * the intent, and opens an edit-confirmation screen when either phone number is tapped. onCreate
 * binds the four text views and reads the id, onStart fetches the company and fills both contacts,
 * and onClick forwards the company id and the tapped contact's user type. When the confirmation
 * screen returns RESULT_OK under request code 100, this screen closes as well.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.Company;
import com.zenrimex.cyvabex.tax.api.model.StaffMember;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

public class CompanyInfoModifyActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Both contacts stay null until the first successful fetch, and onClick ignores taps while
     * either one is null.
     */
    StaffMember accountant;
    StaffMember companyHandler;
    TextView accountantNameView;
    TextView accountantPhoneView;
    TextView handlingNameView;
    TextView handlingPhoneView;
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info_modify);
        accountantNameView = (TextView) findViewById(R.id.accountant_user_name_text_view);
        accountantPhoneView = (TextView) findViewById(R.id.accountant_phone_number_text_view);
        handlingNameView = (TextView) findViewById(R.id.company_handling_user_name_text_view);
        handlingPhoneView = (TextView) findViewById(R.id.company_handling_phone_number_text_view);

        accountantPhoneView.setOnClickListener(this);
        handlingPhoneView.setOnClickListener(this);
        ActionBarUtils.setTitle(this, "修改联系人信息");
        Intent i = getIntent();
        // Read once here; onStart, which runs after onCreate, sends it as the "id" query
        // parameter.
        companyId = i.getStringExtra("param_company_id");

    }

    @Override
    protected void onStart() {
        super.onStart();
        RequestParams params = new RequestParams();
        params.put("id", companyId);
        // Runs on every start, so returning to this screen fetches and redraws both contacts
        // again.
        ApiClient.get(this, "/company/company?", params, R.string.boomerang_list_empty, new ApiCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(ApiResponse response) {
                if (response.isSuccess()) {
                    Company company = new Company(response.getDataObject());
                    // userList must hold at least three entries: index 1 fills the accountant
                    // views and index 2 the handler views, while index 0 is not shown.
                    accountant = company.userList.get(1);
                    accountantNameView.setText(accountant.name);
                    accountantPhoneView.setText(accountant.phone);
                    companyHandler = company.userList.get(2);
                    handlingNameView.setText(companyHandler.name);
                    handlingPhoneView.setText(companyHandler.phone);
                }
            }
        });
    }

    @Override
    protected final String getSubtitle() {
        return null;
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
    public void onClick(View view) {
        int i = view.getId();
        // Ignores taps made before the fetch in onStart has succeeded.
        if (accountant == null || companyHandler == null) {
            return;
        }
        Intent intent = new Intent(this, CompanyModifyEnsureActivity.class);
        intent.putExtra("param_company_id", String.valueOf(companyId));
        // Only the two phone views have this listener, so one of these branches sets the user
        // type.
        if (i == R.id.accountant_phone_number_text_view) {
            intent.putExtra("param_user_type", String.valueOf(accountant.type));
        } else if (i == R.id.company_handling_phone_number_text_view) {
            intent.putExtra("param_user_type", String.valueOf(companyHandler.type));
        }
        // Request code 100 is matched in onActivityResult below.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out, leaves this screen open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
