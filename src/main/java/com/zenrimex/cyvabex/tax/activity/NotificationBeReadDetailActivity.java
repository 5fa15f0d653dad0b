/*
 * Shows, for one notification, whether each of three company staff members has read it. onCreate
 * binds the views and reads the notification and company ids from the intent. It then requests the
 * read-state detail and, on success, fills the company name, the tax number and three staff rows.
 * Rows are filled by position in the returned user list: index 0, 1 and 2 go to the legal-person,
 * financial and handler views. Each row shows the person's position, name and phone, a read or
 * unread label, and an avatar built from the name. On failure or an unsuccessful response the
 * layout keeps its inflated contents.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.CompanyDetail;
import com.zenrimex.cyvabex.tax.api.model.StaffMember;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;

//消息通知已读未读的详情，与后台交互需要公司id
public class NotificationBeReadDetailActivity extends BaseActionBarActivity {
    /**
     * Three parallel view groups of title, name, phone, read state and avatar, one for each
     * user-list position filled in the response handler.
     */
    TextView companyNameView;
    TextView taxNumberView;
    TextView legalPersonTitleView;
    TextView legalPersonNameView;
    TextView legalPersonPhoneView;
    TextView legalPersonStatusView;
    AvatarView legalPersonAvatar;
    TextView financialTitleView;
    TextView financialNameView;
    TextView financialPhoneView;
    TextView financialStatusView;
    AvatarView financialAvatar;
    TextView handlerTitleView;
    TextView handlerNameView;
    TextView handlerPhoneView;
    TextView handlerStatusView;
    AvatarView handlerAvatar;
    /**
     * Both ids come from intent extras and are used only as query parameters of the detail
     * request.
     */
    private String notifyId;
    private String companyId;
    /**
     * Set only inside the success callback; it stays null until a successful response arrives.
     */
    CompanyDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_be_read_detail);
        companyNameView = (TextView) findViewById(R.id.company_name_text_view);
        taxNumberView = (TextView) findViewById(R.id.tax_number_text_view);
        legalPersonTitleView = (TextView) findViewById(R.id.legal_person_title_text_view);
        legalPersonNameView = (TextView) findViewById(R.id.company_legal_person_name);
        legalPersonPhoneView = (TextView) findViewById(R.id.company_legal_person_phone);
        legalPersonStatusView = (TextView) findViewById(R.id.legal_person_status_text_view);
        legalPersonAvatar = (AvatarView) findViewById(R.id.company_legal_person_avatar);
        financialTitleView = (TextView) findViewById(R.id.financial_title_text_view);
        financialNameView = (TextView) findViewById(R.id.company_financial_name);
        financialPhoneView = (TextView) findViewById(R
                .id.company_financial_phone);
        financialStatusView = (TextView) findViewById(R.id.financial_status_text_view);
        financialAvatar = (AvatarView) findViewById(R
                .id.company_financial_avatar);
        handlerTitleView = (TextView) findViewById(R
                .id.handler_title_text_view);
        handlerNameView = (TextView) findViewById(R
                .id.company_handler_name);
        handlerPhoneView = (TextView) findViewById(R
                .id.company_handler_phone);
        handlerStatusView = (TextView) findViewById(R
                .id.handler_status_text_view);
        handlerAvatar = (AvatarView) findViewById(R
                .id.company_handler_avatar);
        notifyId = getIntent().getStringExtra("param_notify_id");
        companyId = getIntent().getStringExtra("param_company_id");
        ActionBarUtils.setTitle(this, getResources().getString(R.string.Info));
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyId", companyId);
        requestParams.put("notifyId", notifyId);
        // The request is sent on every onCreate, so the screen is reloaded each time the activity
        // is recreated.
        ApiClient.get(this, "/notify/record/detail?", requestParams, R.string.request_empty_string, new ApiCallback() {
            @Override
            public final void onSuccess(ApiResponse response) {
                if (response.isSuccess()) {
                    detail = new CompanyDetail(response.getDataObject());
                    companyNameView.setText(detail.name);
                    // The tax number is appended to a localized label, so a label "No. " and a
                    // number "123" display as "No. 123".
                    taxNumberView.setText(getResources().getString(R.string.identify_number) + detail.taxNumber);
                    // The response must list at least three users, and their order decides which
                    // row each one fills.
                    StaffMember legalPerson = detail.users.get(0);
                    legalPersonTitleView.setText(legalPerson.position);
                    legalPersonNameView.setText(legalPerson.name);
                    legalPersonPhoneView.setText(legalPerson.phone);
                    // Only readState 1 counts as read and is shown in the muted colour; any other
                    // value, such as 0 or 2, shows the unread label in the accent colour.
                    if (legalPerson.readState == 1) {
                        legalPersonStatusView.setText(R.string.already_read);
                        legalPersonStatusView.setTextColor(getResources().getColor(R.color.black_with_alpha));
                    } else {
                        legalPersonStatusView.setText(R.string.not_read);
                        legalPersonStatusView.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                    }

                    // Only the name is passed to the avatar; the first two arguments are null.
                    legalPersonAvatar.setAvatar(null, null, legalPerson.name);
                    // Position 1 fills the financial row, with the same read-state rule as the
                    // first row.
                    StaffMember financial = detail.users.get(1);
                    financialTitleView.setText(financial.position);
                    financialNameView.setText(financial.name);
                    financialPhoneView.setText(financial.phone);
                    if (financial.readState == 1) {
                        financialStatusView.setText(R.string.already_read);
                        financialStatusView.setTextColor(getResources().getColor(R.color.black_with_alpha));
                    } else {
                        financialStatusView.setText(R.string.not_read);
                        financialStatusView.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                    }
                    financialAvatar.setAvatar(null, null, financial.name);
                    // Position 2 fills the handler row, again with the same read-state rule.
                    StaffMember handler = detail.users.get(2);
                    handlerTitleView.setText(handler.position);
                    handlerNameView.setText(handler.name);
                    handlerPhoneView.setText(handler.phone);
                    if (handler.readState == 1) {
                        handlerStatusView.setText(R.string.already_read);
                        handlerStatusView.setTextColor(getResources().getColor(R.color.black_with_alpha));
                    } else {
                        handlerStatusView.setText(R.string.not_read);
                        handlerStatusView.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                    }
                    handlerAvatar.setAvatar(null, null, handler.name);
                }
            }


            // A failed request leaves every field with its layout defaults and shows nothing extra
            // here.
            @Override
            public final void onFailure() {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button simply finishes, since this screen returns no result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final String getCustomTitle() {
        return null;
    }
}
