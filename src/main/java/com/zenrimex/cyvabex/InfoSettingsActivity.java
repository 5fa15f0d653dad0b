/*
 * Shows a list of actions for a contact or item, chosen by the type_from extra, and returns the
 * user's choice to the caller as an activity result. The static starters set the extras and
 * request code for each caller. onCreate builds the ActionItem list and header texts from those
 * extras, and ActionAdapter renders the items in the theme color. On a tap, type 2 returns a
 * call_type extra, and may first wait for the phone permission before dialing. Types 1, 3, 5, 6
 * and 7 return the chosen string resource id under EXTRA_KEY_EVENT, which callers decode with the
 * static isXAction helpers.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.adconfig.AdConfig;
import com.zenrimex.cyvabex.analytics.Analytics2;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.discover.out.OutCountryManager;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.cyvabex.R;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class InfoSettingsActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.tv_state)
    TextView tvState;

    /**
     * Read by callPhoneAndFinish and onActivityResult; it may be null when the starter did not
     * pass a number.
     */
    String phoneNumber;

    /**
     * Handled values are 1, 2, 3, 5, 6 and 7. Any other value gives an empty list with only the
     * cancel footer, and taps on items do nothing.
     */
    private int typeFrom;
    private String name;
    private String state;
    private boolean editNameEnabled;
    private boolean removeFriendEnabled;
    private boolean isBlocked;
    private boolean isCyvabex;
    private int themeColor;

    /**
     * Reports call_type 3 to the caller, finishes, then dials the number 100 ms later through a
     * post on the list view, so the dial runs after finish has returned.
     */
    private void callPhoneAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("call_type", 3);
        setResult(Activity.RESULT_OK, intent);
        finish();
        recyclerView.postDelayed(() -> CallDelegate.dialPhoneNumber(phoneNumber), 100);
    }

    @Override
    protected boolean isToolbarHidden() {
        return false;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "InfoSettingsActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info_settings;
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phoneNumber = intent.getStringExtra("phone_number");
        state = intent.getStringExtra("state");
        editNameEnabled = intent.getBooleanExtra("edit_name_enabled", false);
        removeFriendEnabled = intent.getBooleanExtra("remove_friend_enabled", false);
        isBlocked = intent.getBooleanExtra("is_blocked", false);
        // Unlike the other flags, isCyvabex defaults to true, so callers that omit it still get
        // the shortcut check. A missing type_from counts as 1.
        isCyvabex = intent.getBooleanExtra("is_cyvabex", true);
        typeFrom = intent.getIntExtra("type_from", 1);
        themeColor = intent.getIntExtra("theme_color", ThemeManager.getPrimaryColor());
        List<ActionItem> actionItems = new ArrayList<>();
        // For example, with edit_name_enabled true, remove_friend_enabled false and is_blocked
        // true, the list is Edit name, then Remove from blacklist, then the shortcut item if the
        // launcher supports it.
        if (typeFrom == 1) {
            if (editNameEnabled) {
                actionItems.add(new ActionItem(R.string.Edit_name));
            }
            if (removeFriendEnabled) {
                actionItems.add(new ActionItem(R.string.Remove_friend));
            }
            if (isBlocked) {
                actionItems.add(new ActionItem(R.string.Remove_from_blacklist));
            } else {
                actionItems.add(new ActionItem(R.string.Add_to_blacklist));
            }
            // From Android O, pinning support comes from ShortcutManager. Older versions count as
            // supported only if some receiver handles the launcher's install-shortcut broadcast.
            if (isCyvabex) {
                boolean supportCreateShortcut = false;
                if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.O)) {
                    ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
                    if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                        supportCreateShortcut = true;
                    }
                } else {
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(shortcutIntent, 0);
                    if (receivers != null && receivers.size() > 0) {
                        supportCreateShortcut = true;
                    }
                }
                if (supportCreateShortcut) {
                    actionItems.add(new ActionItem(R.string.title_create_shortcut));
                }
            }
        } else if (typeFrom == 2) {
            // The out call is offered only when the ad config allows it and the number counts as
            // out-of-country. It is listed before the regular call, and each has a price label.
            boolean showOutCall = AdConfig.isShowMinCall(this) && OutCountryManager.getInstance().isOutCountryNumber(phoneNumber);
            if (showOutCall) {
                actionItems.add(new ActionItem(R.string.Out_call, R.string.Lower_price));
            }
            actionItems.add(new ActionItem(R.string.Regular_phone_call, R.string.Normal_price));
        } else if (typeFrom == 3) {
            actionItems.add(new ActionItem(R.string.Start_playing));
            actionItems.add(new ActionItem(R.string.Challenge_friends));
        } else if (typeFrom == 5 || typeFrom == 6) {
            actionItems.add(new ActionItem(R.string.Invite_friends));
        } else if (typeFrom == 7) {
            actionItems.add(new ActionItem(R.string.Share));
            actionItems.add(new ActionItem(R.string.preview));
            actionItems.add(new ActionItem(R.string.edit));
            actionItems.add(new ActionItem(R.string.Remove));
        }
        ActionAdapter actionAdapter = new ActionAdapter(actionItems);
        Space space = new Space(this);
        // A 12 dp blank header spaces the first row from the top; the footer holds the cancel row.
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(12.0f)));
        actionAdapter.addHeaderView(space);
        View footer = View.inflate(this, R.layout.footer_info_settings, null);
        TextView tvCancel = (TextView) footer.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        ViewCompat.setBackground(tvCancel, ThemeManager.accentRippleDrawable());
        actionAdapter.addFooterView(footer);
        actionAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(actionAdapter);
        tvName.setText(name);
        // A null or empty number hides the line instead of showing blank text.
        if (TextUtils.isEmpty(phoneNumber)) {
            tvPhoneNumber.setVisibility(View.GONE);
        } else {
            tvPhoneNumber.setText(phoneNumber);
        }
        // The state line is shown only for type 1 and for unhandled types.
        if (typeFrom == 2 || typeFrom == 3 || typeFrom == 5
                || typeFrom == 6 || typeFrom == 7) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setVisibility(View.VISIBLE);
            tvState.setText(state);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9000 shares an invite for this number. A null formatted number becomes empty so
        // that neither the title nor the text contains the word null.
        if (requestCode == 9000 && resultCode == RESULT_OK) {
            String phoneNumber = this.phoneNumber;
            String countryCode = JApplication.getCountryCode();
            String phoneNumberWithCountryCode = PhoneUtils.formatNumber(countryCode, phoneNumber);
            if (phoneNumberWithCountryCode == null) {
                phoneNumberWithCountryCode = "";
            }
            String title = getString(R.string.Invite) + " " + phoneNumberWithCountryCode;
            ShareInfo shareInfo = new ShareInfo.Builder(2, "cyvabexOutUnavailable",
                    new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText).setText(phoneNumberWithCountryCode).shareInfo;
            ShareSheet.show(this, title, shareInfo, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel logs result 0 for types 5 and 6; every click handled here, cancel or not, then
        // leaves through onBackPressed.
        if (id == R.id.tv_cancel) {
            if (typeFrom == 5) {
                Analytics2.logEvent(this, "contactsNotAllowResult", "result", "0");
            } else if (typeFrom == 6) {
                Analytics2.logEvent(this, "contactsNoAccessResult", "result", "0");
            }
        }
        onBackPressed();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The null check guards against positions that map to no ActionItem.
        ActionItem actionItem = (ActionItem) adapter.getItem(position);
        if (actionItem == null) {
            return;
        }
        // The string resource id of the label also serves as the action code, so two items with
        // the same label could not be told apart.
        int actionCode = actionItem.textRes;
        if (typeFrom == 2) {
            if (actionCode == R.string.Regular_phone_call) {
                Analytics2.logEvent(InfoSettingsActivity.this, "callphone", "action", "regularcall");
                // If the permission is not yet granted, nothing is dialed here; the call happens
                // only when onRequestPermissionsResult later sees request code 1002 granted.
                if (PermissionHelper.requestCallPhone(InfoSettingsActivity.this)) {
                    callPhoneAndFinish();
                }
            } else if (actionCode == R.string.Out_call) {
                Analytics2.logEvent(InfoSettingsActivity.this, "callphone", "action", "justalkout");
                Intent intent = new Intent();
                intent.putExtra("call_type", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (typeFrom == 1 || typeFrom == 3
                || typeFrom == 5 || typeFrom == 6
                || typeFrom == 7) {
            Intent intent = new Intent();
            // Returns the chosen label's resource id; the isXAction helpers below compare it
            // against the known labels.
            intent.putExtra(Intent.EXTRA_KEY_EVENT, actionCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnClick
    void dismiss() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1002) {
            // A denial shows the rationale and keeps the sheet open, so the user can pick again.
            if (PermissionHelper.isGranted(grantResults)) {
                callPhoneAndFinish();
            } else {
                PermissionHelper.showCallPhoneRationale(this);
            }
        }
    }

    public static boolean isEditNameAction(Intent intentData) {
        // When the extra is missing, the default -1 matches no resource id, so each of these
        // helpers returns false.
        int extra = intentData.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
        return extra == R.string.Edit_name;
    }

    public static boolean isRemoveFriendAction(Intent intentData) {
        int extra = intentData.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
        return extra == R.string.Remove_friend;
    }

    public static boolean isRemoveFromBlacklistAction(Intent intentData) {
        int extra = intentData.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
        return extra == R.string.Remove_from_blacklist;
    }

    public static boolean isAddToBlacklistAction(Intent intentData) {
        int extra = intentData.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
        return extra == R.string.Add_to_blacklist;
    }

    public static boolean isCreateShortcutAction(Intent intentData) {
        int extra = intentData.getIntExtra(Intent.EXTRA_KEY_EVENT, -1);
        return extra == R.string.title_create_shortcut;
    }

    /**
     * Type 1 contact actions, returned to the fragment under request code 101; only this starter
     * passes the flags that shape the type 1 list.
     */
    public static void startForFragment(Fragment fragment, String name, String phoneNumber, String state, boolean editNameEnabled,
                                        boolean removeFriendEnabled, boolean isBlocked, boolean isCyvabex) {
        fragment.startActivityForResult(new Intent()
                .setClass(fragment.getContext(), InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("phone_number", phoneNumber)
                .putExtra("state", state)
                .putExtra("edit_name_enabled", editNameEnabled)
                .putExtra("remove_friend_enabled", removeFriendEnabled)
                .putExtra("is_blocked", isBlocked)
                .putExtra("is_cyvabex", isCyvabex)
                .putExtra("type_from", 1), 101);
    }

    /**
     * Type 2 call choices under request code 8; the number drives both the out-call check and the
     * dial.
     */
    public static void startFromAddFriend(Activity activity, String name, String phoneNumber) {
        activity.startActivityForResult(new Intent(activity, InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("phone_number", phoneNumber)
                .putExtra("type_from", 2), 8);
    }

    /**
     * Type 7 item actions under request code 1; themeColor tints the item text and row backgrounds
     * instead of the app's primary color.
     */
    public static void startForTheme(Activity activity, String name, int themeColor) {
        activity.startActivityForResult(new Intent(activity, InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("type_from", 7)
                .putExtra("theme_color", themeColor), 1);
    }

    /**
     * The caller picks the type and request code; no phone number is passed, so the number line is
     * hidden.
     */
    public static void startForFragmentResult(Fragment fragment, int requestCode, String name, int typeFrom) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), InfoSettingsActivity.class)
                .putExtra("name", name)
                .putExtra("type_from", typeFrom), requestCode);
    }

    final class ActionAdapter extends BaseQuickAdapter<ActionItem, BaseViewHolder> {

        ActionAdapter(List<ActionItem> data) {
            super(R.layout.row_item_info_settings, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ActionItem item) {
            // The label is always tinted with themeColor. For type 2, a nonzero priceRes shows the
            // price at 80% alpha. Type 1 hides the price, and other types leave it as the layout
            // sets it.
            helper.setText(R.id.tv_item, item.textRes).setTextColor(R.id.tv_item, themeColor);
            if (typeFrom == 1) {
                helper.setGone(R.id.tv_price, false);
            } else if (typeFrom == 2) {
                if (item.priceRes == 0) {
                    helper.setGone(R.id.tv_price, false);
                } else {
                    helper.setVisible(R.id.tv_price, true);
                    helper.setText(R.id.tv_price, item.priceRes)
                            .setTextColor(R.id.tv_price, ThemeManager.colorWithAlpha(themeColor, 0.8f));
                }
            }
            ViewCompat.setBackground(helper.getView(R.id.ll_item), ThemeManager.createTintedDrawable(themeColor));
        }
    }

    /**
     * priceRes stays 0 when the one-argument constructor is used, and convert treats 0 as no
     * price.
     */
    private final class ActionItem {

        ActionItem(int textRes) {
            this.textRes = textRes;
        }

        ActionItem(int textRes, int priceRes) {
            this.textRes = textRes;
            this.priceRes = priceRes;
        }

        int textRes;
        int priceRes;
    }
}
