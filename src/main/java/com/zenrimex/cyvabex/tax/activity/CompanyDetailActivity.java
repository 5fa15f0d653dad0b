/*
 * Shows one company and its three staff rows, refetching the company on every resume with the id
 * taken from the launching intent. A successful response fills the header, sets the action_ad menu
 * item, and builds one NumberBean per row by matching the staff phone, in "+86" form, to a system
 * contact and a stored ServerFriend. Each row's button then offers transfer on the signed-in
 * user's own row, or Add, Added or not registered for other rows. FindUidListener,
 * MtcUserQueryListener and bindNumber finish their work later, change an entry in place and redraw
 * all three rows from the shared fields.
 */
package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MtcFailedInfo;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.cloud.UserInfo;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.contact.SystemContactReader;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.friend.ServerFriendManager;
import com.zenrimex.cyvabex.friend.ServerFriendStorage;
import com.zenrimex.cyvabex.friend.UidManager;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.Company;
import com.zenrimex.cyvabex.tax.api.model.StaffMember;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.tax.common.PhoneNumbers;
import com.zenrimex.cyvabex.util.UserIds;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.Map;

/**
 * A single instance is the click listener for all three action buttons. State shared with the
 * network callbacks lives in the package-private fields below. The static listener classes reach
 * those fields through the activity reference they hold.
 */
public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from company.name once a response arrives.
     */
    TextView companyNameView;
    /**
     * Shows the identify_number label with taxNumber appended directly, with no separator added.
     */
    TextView taxNumberView;

    /**
     * Views for the row filled from userList index 0. The title text is that member's role name,
     * not a fixed label.
     */
    TextView legalPersonTitle;
    AvatarView legalPersonAvatar;
    TextView legalPersonName;
    TextView legalPersonPhone;
    /**
     * Label and enabled state are set on every redraw: transfer, Add, Added or not_registered.
     */
    Button legalPersonAction;

    /**
     * Views for the row filled from userList index 1, titled with that member's role name.
     */
    TextView financialTitle;
    AvatarView financialAvatar;
    TextView financialName;
    TextView financialPhone;
    Button financialAction;

    /**
     * Views for the row filled from userList index 2, titled with that member's role name.
     */
    TextView handlerTitle;
    AvatarView handlerAvatar;
    TextView handlerName;
    TextView handlerPhone;
    Button handlerAction;

    /**
     * Kept from onCreateOptionsMenu so that a response arriving after the menu is built can still
     * toggle action_ad. It stays null until the menu exists.
     */
    Menu menu;

    /**
     * Null until the first successful response. Each later successful response replaces it.
     * onClick and the listeners read userList indexes 0, 1 and 2 from it.
     */
    Company company;
    /**
     * One entry per row, rebuilt on each successful response. The same objects are handed to
     * FindUidListener and bindNumber. Their changes to isCyvaBex, uid, name or relationType show
     * on the next redraw only while the object is still stored in its field.
     */
    NumberBean legalPersonEntry, financialEntry, handlerEntry;
    /**
     * Taken from the "param_company_id" extra. It is sent as the id request parameter and passed
     * on to the modify and transfer screens.
     */
    private String companyId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_company_detail;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.company_info);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    /**
     * Only binds widgets and reads the intent here. Loading happens in onResume, which the
     * platform runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyNameView = (TextView) findViewById(R.id.company_name_text_view);
        taxNumberView = (TextView) findViewById(R.id.tax_number_text_view);

        legalPersonTitle = (TextView) findViewById(R.id.company_legal_person_title);
        legalPersonAvatar = (AvatarView) findViewById(R.id.company_legal_person_avatar);
        legalPersonName = (TextView) findViewById(R.id.company_legal_person_name);
        legalPersonPhone = (TextView) findViewById(R.id.company_legal_person_phone);
        legalPersonAction = (Button) findViewById(R.id.company_legal_person_action);
        // All three buttons share this activity's onClick, which tells them apart by comparing the
        // view with each button field.
        legalPersonAction.setOnClickListener(this);

        financialTitle = (TextView) findViewById(R.id.company_financial_title);
        financialAvatar = (AvatarView) findViewById(R.id.company_financial_avatar);
        financialName = (TextView) findViewById(R.id.company_financial_name);
        financialPhone = (TextView) findViewById(R.id.company_financial_phone);
        financialAction = (Button) findViewById(R.id.company_financial_action);
        financialAction.setOnClickListener(this);

        handlerTitle = (TextView) findViewById(R.id.company_handler_title);
        handlerAvatar = (AvatarView) findViewById(R.id.company_handler_avatar);
        handlerName = (TextView) findViewById(R.id.company_handler_name);
        handlerPhone = (TextView) findViewById(R.id.company_handler_phone);
        handlerAction = (Button) findViewById(R.id.company_handler_action);
        handlerAction.setOnClickListener(this);

        // Must be read here, because onResume sends it with the request.
        companyId = getIntent().getStringExtra("param_company_id");
    }

    /**
     * Refetches on every resume, so the screen shows current data after returning from the modify
     * or transfer screens. Rows are redrawn only when the response reports success. A failed call,
     * or a response that reports failure, leaves whatever is already showing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", companyId);
        ApiClient.get(this, "/company/company?", requestParams,
                R.string.request_empty_string, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        if (response.isSuccess()) {
                            // Replaces the previous company. The code below requires userList to
                            // hold at least three members, because it reads indexes 0, 1 and 2
                            // with get.
                            company = new Company(response.getDataObject());
                            companyNameView.setText(company.name);
                            // String concatenation prints a null taxNumber as the text "null".
                            taxNumberView.setText(getString(R.string.identify_number) + company.taxNumber);

                            // The options menu may not be built yet. In that case
                            // onCreateOptionsMenu applies the same rule once the menu exists, so
                            // either order ends with the same visibility.
                            if (menu != null) {
                                for (int i = 0; i < menu.size(); ++i) {
                                    MenuItem item = menu.getItem(i);
                                    if (item.getItemId() == R.id.action_ad) {
                                        // action_ad is shown only when the first staff member's
                                        // name equals the tax helper's user name. TextUtils.equals
                                        // also treats two nulls as equal.
                                        item.setVisible(TextUtils.equals(company.userList.get(0).name, JApplication.instance.getTaxHelper().getUserName()));
                                        break;
                                    }
                                }
                            }

                            // The number gets the "+86" prefix before any lookup. The contact
                            // search, the user uri and the relation lookup therefore all receive
                            // the same prefixed string, for example "+8613800000000" for a server
                            // value of "13800000000".
                            String legalNumber = PhoneNumbers.addCountryCode(company.userList.get(0).phone);
                            // May be null when no system contact matches. Then the display name
                            // passed on is null and the contact id stays INVALIDID.
                            ContactInfo legalContactInfo = SystemContactReader.findContactByNumber(legalNumber);
                            long legalContactId = MtcConstants.INVALIDID;
                            String legalUri = MtcUser.Mtc_UserFormUri(3, legalNumber);
                            // May return null. The branch below then builds the entry from contact
                            // data alone and asks UidManager for the uid.
                            ServerFriend legalFriend = ServerFriendManager.getOrCreateRelation(realm, null, legalUri, false,
                                    legalContactInfo == null ? null : legalContactInfo.displayName, null, legalNumber);
                            if (legalContactInfo != null) {
                                legalContactId = legalContactInfo.androidContactId;
                            }
                            // No stored friend: relationType 0 keeps isAdded() false. isCyvaBex
                            // keeps its default of false, so the row first reads not_registered
                            // until the uid lookup answers.
                            if (legalFriend == null) {
                                String name = null;
                                if (legalContactInfo != null) {
                                    name = legalContactInfo.displayName;
                                }
                                legalPersonEntry = new NumberBean(legalContactId, legalNumber, legalUri, name,
                                        0, null);
                                // The listener updates this same entry later and redraws all rows.
                                // Success leads on to a profile query through
                                // MtcUserQueryListener.
                                UidManager.findUid(legalPersonEntry.uri, new CompanyDetailActivity.FindUidListener(CompanyDetailActivity.this, legalPersonEntry));
                            } else {
                                // A stored friend supplies the name, relation type and thumbnail.
                                // isCyvaBex is true only when that friend carries a valid uid.
                                legalPersonEntry = new NumberBean(legalContactId, legalNumber, legalUri,
                                        legalFriend.getDisplayName(), legalFriend.getRelationType(),
                                        legalFriend.getThumbnailUrl());
                                legalPersonEntry.isCyvaBex = UserIds.isValidUserId(legalFriend.getUid());
                                legalPersonEntry.uid = legalFriend.getUid();
                                legalPersonEntry.relationType = legalFriend.getRelationType();
                            }

                            // Same steps as for the legal person, for userList index 1 and the
                            // financial row.
                            String financialNumber = PhoneNumbers.addCountryCode(company.userList.get(1).phone);
                            ContactInfo financialInfo = SystemContactReader.findContactByNumber(financialNumber);
                            long financialContactId = MtcConstants.INVALIDID;
                            String financialUri = MtcUser.Mtc_UserFormUri(3, financialNumber);
                            ServerFriend financialFriend = ServerFriendManager.getOrCreateRelation(realm, null, financialUri,
                                    false, financialInfo == null ? null : financialInfo.displayName, null, financialNumber);
                            if (financialInfo != null) {
                                financialContactId = financialInfo.androidContactId;
                            }
                            if (financialFriend == null) {
                                String name = null;
                                if (financialInfo != null) {
                                    name = financialInfo.displayName;
                                }
                                financialEntry = new NumberBean(financialContactId, financialNumber, financialUri, name,
                                        0, null);
                                UidManager.findUid(financialEntry.uri, new CompanyDetailActivity.FindUidListener(CompanyDetailActivity.this, financialEntry));
                            } else {
                                financialEntry = new NumberBean(financialContactId, financialNumber, financialUri, financialFriend.getDisplayName(), financialFriend.getRelationType(), financialFriend.getThumbnailUrl());
                                financialEntry.isCyvaBex = UserIds.isValidUserId(financialFriend.getUid());
                                financialEntry.uid = financialFriend.getUid();
                                financialEntry.relationType = financialFriend.getRelationType();
                            }


                            // Same steps again, for userList index 2 and the handler row.
                            String handlerNumber = PhoneNumbers.addCountryCode(company.userList.get(2).phone);
                            ContactInfo handlerInfo = SystemContactReader.findContactByNumber(handlerNumber);
                            long handlerContactId = MtcConstants.INVALIDID;
                            String handlerUri = MtcUser.Mtc_UserFormUri(3, handlerNumber);
                            ServerFriend handlerFriend = ServerFriendManager.getOrCreateRelation(realm, null, handlerUri,
                                    false, handlerInfo == null ? null : handlerInfo.displayName, null, handlerNumber);
                            if (handlerInfo != null) {
                                handlerContactId = handlerInfo.androidContactId;
                            }
                            if (handlerFriend == null) {
                                String name = null;
                                if (handlerInfo != null) {
                                    name = handlerInfo.displayName;
                                }
                                handlerEntry = new NumberBean(handlerContactId, handlerNumber, handlerUri, name,
                                        0, null);
                                UidManager.findUid(handlerEntry.uri, new CompanyDetailActivity.FindUidListener(CompanyDetailActivity.this, handlerEntry));
                            } else {
                                handlerEntry = new NumberBean(handlerContactId, handlerNumber, handlerUri, handlerFriend.getDisplayName(), handlerFriend.getRelationType(), handlerFriend.getThumbnailUrl());
                                handlerEntry.isCyvaBex = UserIds.isValidUserId(handlerFriend.getUid());
                                handlerEntry.uid = handlerFriend.getUid();
                                handlerEntry.relationType = handlerFriend.getRelationType();
                            }


                            // Rendering starts only after all three entries exist, because each
                            // row's button state reads its entry.
                            StaffMember legalPerson = company.userList.get(0);
                            legalPersonTitle.setText(legalPerson.getRoleName());
                            legalPersonName.setText(legalPerson.name);
                            // Shows the phone as the server sent it. The comparison below uses the
                            // prefixed forms of both numbers.
                            legalPersonPhone.setText(legalPerson.phone);
                            legalPersonAvatar.setAvatar(null, null, legalPerson.name);
                            // The button state is chosen in this order. The row whose phone
                            // matches the signed-in phone gets an enabled transfer button.
                            // Otherwise the button is invisible without an entry, shows disabled
                            // not_registered when the number is not a registered user, and shows
                            // disabled Added when relationType is 13. In every other case it shows
                            // enabled Add. Example: the server gives "13800000000" and the local
                            // phone is "+8613800000000"; both compare as "+8613800000000", so this
                            // row shows transfer.
                            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(legalPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                legalPersonAction.setVisibility(View.VISIBLE);
                                legalPersonAction.setText(R.string.transfer);
                                legalPersonAction.setEnabled(true);
                            } else {
                                if (legalPersonEntry == null) {
                                    legalPersonAction.setVisibility(View.INVISIBLE);
                                } else {
                                    legalPersonAction.setVisibility(View.VISIBLE);
                                    if (legalPersonEntry.isCyvaBex) {
                                        // isAdded() is true only for relationType 13, which comes
                                        // from a stored friend or from bindNumber.
                                        if (legalPersonEntry.isAdded()) {
                                            legalPersonAction.setText(R.string.Added);
                                            legalPersonAction.setEnabled(false);
                                            legalPersonAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                        } else {
                                            legalPersonAction.setText(R.string.Add);
                                            legalPersonAction.setEnabled(true);
                                            legalPersonAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                        }
                                    } else {
                                        legalPersonAction.setText(R.string.not_registered);
                                        legalPersonAction.setEnabled(false);
                                        legalPersonAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                    }
                                }
                            }

                            // Same button rules for the row at userList index 1.
                            StaffMember financialPerson = company.userList.get(1);
                            financialTitle.setText(financialPerson.getRoleName());
                            financialName.setText(financialPerson.name);
                            financialPhone.setText(financialPerson.phone);
                            financialAvatar.setAvatar(null, null, financialPerson.name);
                            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(financialPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                financialAction.setVisibility(View.VISIBLE);
                                financialAction.setText(R.string.transfer);
                                financialAction.setEnabled(true);
                            } else {
                                if (financialEntry == null) {
                                    financialAction.setVisibility(View.INVISIBLE);
                                } else {
                                    financialAction.setVisibility(View.VISIBLE);
                                    if (financialEntry.isCyvaBex) {
                                        if (financialEntry.isAdded()) {
                                            financialAction.setText(R.string.Added);
                                            financialAction.setEnabled(false);
                                            financialAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                        } else {
                                            financialAction.setText(R.string.Add);
                                            financialAction.setEnabled(true);
                                            financialAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                        }
                                    } else {
                                        financialAction.setText(R.string.not_registered);
                                        financialAction.setEnabled(false);
                                        financialAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                    }

                                }
                            }

                            // Same button rules for the row at userList index 2.
                            StaffMember handlerPerson = company.userList.get(2);
                            handlerTitle.setText(handlerPerson.getRoleName());
                            handlerName.setText(handlerPerson.name);
                            handlerPhone.setText(handlerPerson.phone);
                            handlerAvatar.setAvatar(null, null, handlerPerson.name);
                            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(handlerPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                handlerAction.setVisibility(View.VISIBLE);
                                handlerAction.setText(R.string.transfer);
                                handlerAction.setEnabled(true);
                            } else {
                                if (handlerEntry == null) {
                                    handlerAction.setVisibility(View.INVISIBLE);
                                } else {
                                    handlerAction.setVisibility(View.VISIBLE);
                                    if (handlerEntry.isCyvaBex) {
                                        if (handlerEntry.isAdded()) {
                                            handlerAction.setText(R.string.Added);
                                            handlerAction.setEnabled(false);
                                            handlerAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                        } else {
                                            handlerAction.setText(R.string.Add);
                                            handlerAction.setEnabled(true);
                                            handlerAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                        }
                                    } else {
                                        handlerAction.setText(R.string.not_registered);
                                        handlerAction.setEnabled(false);
                                        handlerAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                    }

                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Stores the menu for the response callback. It applies the action_ad rule now only if a
     * company has already been loaded. Otherwise the item keeps the visibility it was inflated
     * with until a response arrives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_modify_company, menu);
        this.menu = menu;
        if (company != null) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_ad) {
                    item.setVisible(TextUtils.equals(company.userList.get(0).name, JApplication.instance.getTaxHelper().getUserName()));
                    break;
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes back. Every other item opens CompanyInfoModifyActivity for this company, and super
     * then decides the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            Intent intent = new Intent(this, CompanyInfoModifyActivity.class);
            // String.valueOf turns a null id into the text "null". The transfer intents in onClick
            // pass the value as it is.
            intent.putExtra("param_company_id", String.valueOf(companyId));
            startActivity(intent);
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each button repeats, at click time, the same own-phone test used when drawing, so the action
     * matches the label. The own row starts a transfer screen for result 101, and other rows try
     * to add the person as a friend. Disabled buttons, such as Added or not_registered, do not
     * deliver clicks.
     */
    @Override
    public void onClick(View v) {
        if (v == legalPersonAction) {
            // Reads company, which is set once a response has been drawn.
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(company.userList.get(0).phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                Intent intent = new Intent(this, CompanyModifyEnsureActivity.class).putExtra("param_activity_type", 12);
                intent.putExtra("param_company_id", companyId);
                // Row 0 sends user type "1", row 1 sends "2" and row 2 sends "3".
                intent.putExtra("param_user_type", "1");
                // The result comes back to onActivityResult under request code 101.
                startActivityForResult(intent, 101);
            } else if (legalPersonEntry != null) {
                bindNumber(legalPersonEntry);
            }

        } else if (v == financialAction) {
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(company.userList.get(1).phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                Intent intent = new Intent(this, CompanyModifyEnsureActivity.class).putExtra("param_activity_type", 12);
                intent.putExtra("param_user_type", "2");
                intent.putExtra("param_company_id", companyId);
                startActivityForResult(intent, 101);
            } else if (financialEntry != null) {
                bindNumber(financialEntry);
            }

        } else if (v == handlerAction) {
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(company.userList.get(2).phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                Intent intent = new Intent(this, CompanyModifyEnsureActivity.class).putExtra("param_activity_type", 12);
                intent.putExtra("param_user_type", "3");
                intent.putExtra("param_company_id", companyId);
                startActivityForResult(intent, 101);
            } else if (handlerEntry != null) {
                bindNumber(handlerEntry);
            }

        }
    }

    /**
     * Only RESULT_OK for request 101 closes this screen, passing RESULT_OK to this screen's
     * caller. Any other result keeps it open, and onResume then refetches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Adds an entry's person as a friend. It looks up or creates the stored relation, then
     * resolves it asynchronously to a ServerFriend. It stamps the name, sort key and relation type
     * 13 on that friend and hands it to MtcUserManager.addFriend. Only onFinish updates the entry
     * and redraws.
     */
    private void bindNumber(final NumberBean bean) {
        ServerFriend friend = ServerFriendManager.getOrCreateRelation(realm, bean.uid, bean.uri, false, bean.name, bean.avatarSmall, false);
        // resolveAsync receives a copy of the stored friend, or null when no relation came back,
        // together with the entry's uid, uri, name, avatar and number.
        ServerFriend.resolveAsync(friend == null ? null : friend.copy(), bean.uid, bean.uri, bean.name, bean.avatarSmall,
                bean.number, null, new ServerFriend.ResolveCallback() {
                    @Override
                    public void onResolved(final ServerFriend friend, boolean isNew) {
                        // The name and sort key come from the entry, which holds the contact,
                        // friend or profile name found earlier.
                        friend.setName(bean.name);
                        friend.setSortKey(ServerFriendStorage.toSortKey(bean.name));
                        // 13 is the value isAdded() checks. It is set on the friend before
                        // addFriend sends it.
                        friend.setRelationType(13);
                        MtcUserManager.addFriend(realm, friend, new MtcUserManager.FriendAddCallback() {
                            @Override
                            public void onStart2() {
                            }

                            @Override
                            public void onFinish() {
                                // The entry is marked only after addFriend finishes, so a failure
                                // leaves relationType and the button unchanged.
                                bean.relationType = 13;
                                if (bean != null && bean.equals(bean)) {
                                    // Redraws all three rows with the same rules as onResume. The
                                    // row holding this entry now shows Added, provided the entry
                                    // is still stored in its field.
                                    StaffMember legalPerson = company.userList.get(0);
                                    legalPersonTitle.setText(legalPerson.getRoleName());
                                    legalPersonName.setText(legalPerson.name);
                                    legalPersonPhone.setText(legalPerson.phone);
                                    legalPersonAvatar.setAvatar(null, null, legalPerson.name);
                                    if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(legalPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                        legalPersonAction.setVisibility(View.VISIBLE);
                                        legalPersonAction.setText(R.string.transfer);
                                        legalPersonAction.setEnabled(true);
                                    } else {
                                        if (legalPersonEntry == null) {
                                            legalPersonAction.setVisibility(View.INVISIBLE);
                                        } else {
                                            legalPersonAction.setVisibility(View.VISIBLE);
                                            if (legalPersonEntry.isCyvaBex) {
                                                if (legalPersonEntry.isAdded()) {
                                                    legalPersonAction.setText(R.string.Added);
                                                    legalPersonAction.setEnabled(false);
                                                    legalPersonAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                                } else {
                                                    legalPersonAction.setText(R.string.Add);
                                                    legalPersonAction.setEnabled(true);
                                                    legalPersonAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                                }
                                            } else {
                                                legalPersonAction.setText(R.string.not_registered);
                                                legalPersonAction.setEnabled(false);
                                                legalPersonAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                            }

                                        }
                                    }

                                    // Financial row, same rules.
                                    StaffMember financialPerson = company.userList.get(1);
                                    financialTitle.setText(financialPerson.getRoleName());
                                    financialName.setText(financialPerson.name);
                                    financialPhone.setText(financialPerson.phone);
                                    financialAvatar.setAvatar(null, null, financialPerson.name);
                                    if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(financialPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                        financialAction.setVisibility(View.VISIBLE);
                                        financialAction.setText(R.string.transfer);
                                        financialAction.setEnabled(true);
                                    } else {
                                        if (financialEntry == null) {
                                            financialAction.setVisibility(View.INVISIBLE);
                                        } else {
                                            financialAction.setVisibility(View.VISIBLE);
                                            if (financialEntry.isCyvaBex) {
                                                if (financialEntry.isAdded()) {
                                                    financialAction.setText(R.string.Added);
                                                    financialAction.setEnabled(false);
                                                    financialAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                                } else {
                                                    financialAction.setText(R.string.Add);
                                                    financialAction.setEnabled(true);
                                                    financialAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                                }
                                            } else {
                                                financialAction.setText(R.string.not_registered);
                                                financialAction.setEnabled(false);
                                                financialAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                            }

                                        }
                                    }

                                    // Handler row, same rules.
                                    StaffMember handlerPerson = company.userList.get(2);
                                    handlerTitle.setText(handlerPerson.getRoleName());
                                    handlerName.setText(handlerPerson.name);
                                    handlerPhone.setText(handlerPerson.phone);
                                    handlerAvatar.setAvatar(null, null, handlerPerson.name);
                                    if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(handlerPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                                        handlerAction.setVisibility(View.VISIBLE);
                                        handlerAction.setText(R.string.transfer);
                                        handlerAction.setEnabled(true);
                                    } else {
                                        if (handlerEntry == null) {
                                            handlerAction.setVisibility(View.INVISIBLE);
                                        } else {
                                            handlerAction.setVisibility(View.VISIBLE);
                                            if (handlerEntry.isCyvaBex) {
                                                if (handlerEntry.isAdded()) {
                                                    handlerAction.setText(R.string.Added);
                                                    handlerAction.setEnabled(false);
                                                    handlerAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                                } else {
                                                    handlerAction.setText(R.string.Add);
                                                    handlerAction.setEnabled(true);
                                                    handlerAction.setTextColor(getResources().getColor(R.color.theme_rosered_primary));
                                                }
                                            } else {
                                                handlerAction.setText(R.string.not_registered);
                                                handlerAction.setEnabled(false);
                                                handlerAction.setTextColor(getResources().getColor(R.color.text_color_secondary));
                                            }

                                        }
                                    }
                                }
                            }

                            // The error text is parsed as JSON into MtcFailedInfo. Only reason key
                            // 2007 leads to updateFriend. Any other failure, or an unparseable
                            // error, does nothing further.
                            @Override
                            public void onFailure(String error) {
                                MtcFailedInfo iFoo = InfoHelpers.fromJson(error, MtcFailedInfo.class);
                                if (iFoo != null && iFoo.getMtcBuddyReasonKey() == 2007) {
                                    // friend here is onResolved's parameter, which shadows the
                                    // local variable of the same name in bindNumber.
                                    MtcUserManager.updateFriend(friend, null);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Receives the uid lookup for one entry and updates that entry in place. It holds the activity
     * explicitly because the class is static.
     */
    private static final class FindUidListener implements UidManager.FindUidListener {
        final CompanyDetailActivity activity;
        final NumberBean bean;

        private FindUidListener(CompanyDetailActivity activity, NumberBean bean) {
            this.activity = activity;
            this.bean = bean;
        }

        /**
         * The lookup succeeded, so the number is a registered user. The entry keeps isCyvaBex true
         * even if the map has no uid for it.
         */
        @Override
        public void onSuccess(Map<String, String> uidMap) {
            if (bean != null) {
                bean.isCyvaBex = true;
                // uidMap is keyed by uri. A missing key leaves uid null.
                bean.uid = uidMap.get(bean.uri);
                // Records the relation with the new uid before asking for the profile.
                ServerFriendManager.getOrCreateRelation(activity.realm, bean.uid, bean.uri, false, bean.name, bean.avatarSmall, bean.number);
                // No redraw happens here. The row keeps not_registered until
                // MtcUserQueryListener.onResult redraws it as Add.
                MtcUserManager.queryMtcUser(bean.uid, new CompanyDetailActivity.MtcUserQueryListener(activity, bean), false);
            }
        }

        /**
         * Any failure, including an HTTP error, marks the entry as not registered and redraws all
         * three rows, so that entry's row reads not_registered.
         */
        @Override
        public void onFailure(int httpCode, Map<String, String> uriMap) {
            if (bean != null) {
                bean.isCyvaBex = false;
                // The redraw reads the activity's entry fields rather than bean. The change to
                // bean shows only while bean is still the object stored in one of those fields.
                StaffMember legalPerson = activity.company.userList.get(0);
                activity.legalPersonTitle.setText(legalPerson.getRoleName());
                activity.legalPersonName.setText(legalPerson.name);
                activity.legalPersonPhone.setText(legalPerson.phone);
                activity.legalPersonAvatar.setAvatar(null, null, legalPerson.name);
                if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(legalPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                    activity.legalPersonAction.setVisibility(View.VISIBLE);
                    activity.legalPersonAction.setText(R.string.transfer);
                    activity.legalPersonAction.setEnabled(true);
                } else {
                    if (activity.legalPersonEntry == null) {
                        activity.legalPersonAction.setVisibility(View.INVISIBLE);
                    } else {
                        activity.legalPersonAction.setVisibility(View.VISIBLE);
                        if (activity.legalPersonEntry.isCyvaBex) {
                            if (activity.legalPersonEntry.isAdded()) {
                                activity.legalPersonAction.setText(R.string.Added);
                                activity.legalPersonAction.setEnabled(false);
                                activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                            } else {
                                activity.legalPersonAction.setText(R.string.Add);
                                activity.legalPersonAction.setEnabled(true);
                                activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                            }
                        } else {
                            activity.legalPersonAction.setText(R.string.not_registered);
                            activity.legalPersonAction.setEnabled(false);
                            activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        }

                    }
                }

                // Financial row, same rules as in onResume.
                StaffMember financialPerson = activity.company.userList.get(1);
                activity.financialTitle.setText(financialPerson.getRoleName());
                activity.financialName.setText(financialPerson.name);
                activity.financialPhone.setText(financialPerson.phone);
                activity.financialAvatar.setAvatar(null, null, financialPerson.name);
                if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(financialPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                    activity.financialAction.setVisibility(View.VISIBLE);
                    activity.financialAction.setText(R.string.transfer);
                    activity.financialAction.setEnabled(true);
                } else {
                    if (activity.financialEntry == null) {
                        activity.financialAction.setVisibility(View.INVISIBLE);
                    } else {
                        activity.financialAction.setVisibility(View.VISIBLE);
                        if (activity.financialEntry.isCyvaBex) {
                            if (activity.financialEntry.isAdded()) {
                                activity.financialAction.setText(R.string.Added);
                                activity.financialAction.setEnabled(false);
                                activity.financialAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                            } else {
                                activity.financialAction.setText(R.string.Add);
                                activity.financialAction.setEnabled(true);
                                activity.financialAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                            }
                        } else {
                            activity.financialAction.setText(R.string.not_registered);
                            activity.financialAction.setEnabled(false);
                            activity.financialAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        }

                    }
                }

                // Handler row, same rules as in onResume.
                StaffMember handlerPerson = activity.company.userList.get(2);
                activity.handlerTitle.setText(handlerPerson.getRoleName());
                activity.handlerName.setText(handlerPerson.name);
                activity.handlerPhone.setText(handlerPerson.phone);
                activity.handlerAvatar.setAvatar(null, null, handlerPerson.name);
                if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(handlerPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                    activity.handlerAction.setVisibility(View.VISIBLE);
                    activity.handlerAction.setText(R.string.transfer);
                    activity.handlerAction.setEnabled(true);
                } else {
                    if (activity.handlerEntry == null) {
                        activity.handlerAction.setVisibility(View.INVISIBLE);
                    } else {
                        activity.handlerAction.setVisibility(View.VISIBLE);
                        if (activity.handlerEntry.isCyvaBex) {
                            if (activity.handlerEntry.isAdded()) {
                                activity.handlerAction.setText(R.string.Added);
                                activity.handlerAction.setEnabled(false);
                                activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                            } else {
                                activity.handlerAction.setText(R.string.Add);
                                activity.handlerAction.setEnabled(true);
                                activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                            }
                        } else {
                            activity.handlerAction.setText(R.string.not_registered);
                            activity.handlerAction.setEnabled(false);
                            activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        }

                    }
                }

            }
        }

    }

    /**
     * Second step after a uid is found: it copies profile details into the entry and redraws.
     * onError and onFinish do nothing, so a failed query leaves the row as it was last drawn.
     */
    private static final class MtcUserQueryListener implements MtcUserManager.UserQueryCallback {
        final CompanyDetailActivity activity;
        final NumberBean bean;

        private MtcUserQueryListener(CompanyDetailActivity activity, NumberBean bean) {
            this.activity = activity;
            this.bean = bean;
        }

        @Override
        public void onStart2() {
        }

        @Override
        public void onResult(UserInfo userInfo) {
            if (bean != null) {
                // An empty nickname keeps the contact or friend name. Whichever name remains is
                // what bindNumber later gives the friend.
                if (!TextUtils.isEmpty(userInfo.nickName)) {
                    bean.name = userInfo.nickName;
                }
                // Replaced even when the profile has no avatar.
                bean.avatarSmall = userInfo.avatarSmall;
            }

            // isCyvaBex was set to true before this query, so the redraw turns that row from
            // not_registered to Add, or to Added when relationType is 13.
            StaffMember legalPerson = activity.company.userList.get(0);
            activity.legalPersonTitle.setText(legalPerson.getRoleName());
            activity.legalPersonName.setText(legalPerson.name);
            activity.legalPersonPhone.setText(legalPerson.phone);
            // Row avatars are drawn from the staff name alone. The entry's avatarSmall is not
            // passed here.
            activity.legalPersonAvatar.setAvatar(null, null, legalPerson.name);
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(legalPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                activity.legalPersonAction.setVisibility(View.VISIBLE);
                activity.legalPersonAction.setText(R.string.transfer);
                activity.legalPersonAction.setEnabled(true);
            } else {
                if (activity.legalPersonEntry == null) {
                    activity.legalPersonAction.setVisibility(View.INVISIBLE);
                } else {
                    activity.legalPersonAction.setVisibility(View.VISIBLE);
                    if (activity.legalPersonEntry.isCyvaBex) {
                        if (activity.legalPersonEntry.isAdded()) {
                            activity.legalPersonAction.setText(R.string.Added);
                            activity.legalPersonAction.setEnabled(false);
                            activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        } else {
                            activity.legalPersonAction.setText(R.string.Add);
                            activity.legalPersonAction.setEnabled(true);
                            activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                        }
                    } else {
                        activity.legalPersonAction.setText(R.string.not_registered);
                        activity.legalPersonAction.setEnabled(false);
                        activity.legalPersonAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                    }

                }
            }

            // Financial row, same rules.
            StaffMember financialPerson = activity.company.userList.get(1);
            activity.financialTitle.setText(financialPerson.getRoleName());
            activity.financialName.setText(financialPerson.name);
            activity.financialPhone.setText(financialPerson.phone);
            activity.financialAvatar.setAvatar(null, null, financialPerson.name);
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(financialPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                activity.financialAction.setVisibility(View.VISIBLE);
                activity.financialAction.setText(R.string.transfer);
                activity.financialAction.setEnabled(true);
            } else {
                if (activity.financialEntry == null) {
                    activity.financialAction.setVisibility(View.INVISIBLE);
                } else {
                    activity.financialAction.setVisibility(View.VISIBLE);
                    if (activity.financialEntry.isCyvaBex) {
                        if (activity.financialEntry.isAdded()) {
                            activity.financialAction.setText(R.string.Added);
                            activity.financialAction.setEnabled(false);
                            activity.financialAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        } else {
                            activity.financialAction.setText(R.string.Add);
                            activity.financialAction.setEnabled(true);
                            activity.financialAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                        }
                    } else {
                        activity.financialAction.setText(R.string.not_registered);
                        activity.financialAction.setEnabled(false);
                        activity.financialAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                    }

                }
            }

            // Handler row, same rules.
            StaffMember handlerPerson = activity.company.userList.get(2);
            activity.handlerTitle.setText(handlerPerson.getRoleName());
            activity.handlerName.setText(handlerPerson.name);
            activity.handlerPhone.setText(handlerPerson.phone);
            activity.handlerAvatar.setAvatar(null, null, handlerPerson.name);
            if (PhoneNumbers.isSamePhone(PhoneNumbers.addCountryCode(handlerPerson.phone), MtcUeDb.Mtc_UeDbGetPhone())) {
                activity.handlerAction.setVisibility(View.VISIBLE);
                activity.handlerAction.setText(R.string.transfer);
                activity.handlerAction.setEnabled(true);
            } else {
                if (activity.handlerEntry == null) {
                    activity.handlerAction.setVisibility(View.INVISIBLE);
                } else {
                    activity.handlerAction.setVisibility(View.VISIBLE);
                    if (activity.handlerEntry.isCyvaBex) {
                        if (activity.handlerEntry.isAdded()) {
                            activity.handlerAction.setText(R.string.Added);
                            activity.handlerAction.setEnabled(false);
                            activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                        } else {
                            activity.handlerAction.setText(R.string.Add);
                            activity.handlerAction.setEnabled(true);
                            activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.theme_rosered_primary));
                        }
                    } else {
                        activity.handlerAction.setText(R.string.not_registered);
                        activity.handlerAction.setEnabled(false);
                        activity.handlerAction.setTextColor(activity.getResources().getColor(R.color.text_color_secondary));
                    }

                }
            }

        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Mutable per-row state linking a staff phone to its contact id, user uri, uid, registration
     * flag and relation type. The activity and its listeners write its fields directly.
     */
    final static class NumberBean {

        /**
         * MtcConstants.INVALIDID when no system contact matched.
         */
        long contactId;
        String number;
        /**
         * False by default. It becomes true from a stored friend with a valid uid or from a
         * successful uid lookup, and false again if a lookup fails.
         */
        boolean isCyvaBex;
        String uri;
        /**
         * Starts as the stored friend's value, or 0. bindNumber sets it to 13 once the add
         * finishes.
         */
        int relationType;

        /**
         * Starts as the contact or friend display name, and a non-empty profile nickname may
         * replace it. bindNumber uses it for the friend's name and sort key.
         */
        String name;
        String uid;
        String avatarSmall;

        /**
         * uid and isCyvaBex are not constructor arguments. They start as null and false until a
         * caller sets them.
         */
        NumberBean(long contactId, String number, String uri, String name, int relationType, String avatarSmall) {
            this.contactId = contactId;
            this.number = number;
            this.uri = uri;
            this.name = name;
            this.relationType = relationType;
            this.avatarSmall = avatarSmall;
        }

        @Override
        public String toString() {
            return "NumberBean{" +
                    "contactId=" + contactId +
                    ", number='" + number + '\'' +
                    ", isCyvaBex=" + isCyvaBex +
                    ", uri='" + uri + '\'' +
                    ", relationType=" + relationType +
                    ", name='" + name + '\'' +
                    ", uid='" + uid + '\'' +
                    ", avatarSmall='" + avatarSmall + '\'' +
                    '}';
        }

        /**
         * Compares against 13, the relation type that bindNumber writes on both the friend and the
         * entry.
         */
        public boolean isAdded() {
            return relationType == 13;
        }
    }

}
