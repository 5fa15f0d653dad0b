/*
 * Dialog showing the out-call price for a phone number's country, with a top-up button. show
 * replaces any earlier instance under the same tag, and the arguments carry the number.
 * onCreateView derives the dial code, region, flag and country name from the number, and picks a
 * price with getMinPrice. getMinPrice searches the carrier prefix tables of the country entry
 * whose code equals the number's dial prefix. Top-up opens the wallet screen and posts a
 * TopupRequestedEvent.
 */
package com.zenrimex.cyvabex.plus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.zenrimex.cyvabex.data.TopupRequestedEvent;
import com.zenrimex.cyvabex.discover.out.CountryPrice;
import com.zenrimex.cyvabex.discover.out.CreditManager;
import com.zenrimex.cyvabex.discover.out.OutCountryManager;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.util.ViewBackgrounds;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class OutCallCreditDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.iv_flag)
    ImageView mIvFlag;
    @BindView(R.id.tv_out_call_credit)
    TextView mTvCallCredit;
    @BindView(R.id.btn_top_up)
    Button mBtnTopup;

    /**
     * The old instance is removed in its own transaction before show adds the new one, so at most
     * one dialog with this tag is added.
     */
    public static OutCallCreditDialog show(FragmentManager fm, Bundle args) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("OutCallCreditDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        OutCallCreditDialog fragment = new OutCallCreditDialog();
        fragment.show(fm, "OutCallCreditDialog");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Key "number" is the one onCreateView reads. Arguments built any other way leave it null.
     */
    public static Bundle createArguments(String number) {
        Bundle args = new Bundle();
        args.putString("number", number);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested here because requestFeature must be called before the
        // dialog window gets its content view.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_out_call_credit, null);
        ButterKnife.bind(this, view);
        String number = getArguments().getString("number");
        String dialCode = CountryCodeUtil.getDialCodeForNumber(number);
        String regionCode = CountryCodeUtil.getRegionByDialCode(dialCode);
        mIvClose.setBackgroundDrawable(ThemeManager.createPlainRippleDrawable());
        mIvFlag.setImageResource(CountryCodeUtil.getFlagResId(regionCode));
        mTvCallCredit.setText(getString(R.string.Call_credit_with_out_call_format,
                CountryCodeUtil.getCountryName(regionCode),
                CreditManager.formatPrice(getMinPrice(number))));
        ViewBackgrounds.applyDefaultBackground(mBtnTopup);
        return view;
    }

    // Price of the carrier with the longest prefix matching the number, "1.0" if none matches
    private String getMinPrice(String number) {
        // Example: "+4479…" with prefix "44" becomes keyNumber "4479…". Keys shrink from the full
        // length one digit at a time, so the longest carrier prefix matches first. So carrier
        // prefixes must include the country-code digits. A number without "+" is searched as
        // given. Among carriers with the same prefix length, the first one in the list wins.
        ArrayList<CountryPrice> countryPrices = OutCountryManager.getInstance().getCountryPrices(getContext());
        String prefix = CountryCodeUtil.getDialPrefix(number);
        for (CountryPrice countryPrice : countryPrices) {
            if (!TextUtils.equals(countryPrice.code, prefix)) {
                continue;
            }
            String keyNumber = number;
            if (keyNumber.startsWith("+")) {
                keyNumber = PhoneUtils.extractDigits(keyNumber.substring(1));
            }
            ArrayList<CountryPrice.CarrierPrice> carriers = countryPrice.carriers;
            for (int i = keyNumber.length(); i > 0; i--) {
                String key = keyNumber.substring(0, i);
                for (CountryPrice.CarrierPrice carrier : carriers) {
                    for (String prefixOfCarrier : carrier.infos) {
                        if (TextUtils.equals(prefixOfCarrier, key)) {
                            return carrier.price;
                        }
                    }
                }
            }
        }
        return "1.0";
    }

    /**
     * Wired to iv_close by the generated binding.
     */
    @OnClick
    void onDismiss() {
        dismiss();
    }

    @OnClick
    void onTopup() {
        // The dialog stays open after this; only the close icon dismisses it.
        WalletCyvaBexOutActivity.start(getContext(), "OutCallCreditDialog");
        EventBus.getDefault().post(new TopupRequestedEvent());
    }
}
