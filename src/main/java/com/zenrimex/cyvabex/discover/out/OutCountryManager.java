/*
 * Builds and caches a list of CountryPrice entries from the "out_country_prices" online config
 * JSON. Each entry holds a localized country name, a dialing code prefixed with "+", a flag
 * drawable id and per-carrier prices. The list is built on the first getCountryPrices call, and
 * again on any later call while it is null or empty. isCountryCodeSupported scans this list, and
 * isOutCountryNumber parses a phone number with libphonenumber and checks its country code through
 * the shared instance from getInstance.
 */
package com.zenrimex.cyvabex.discover.out;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.adconfig.AdConfig;
import com.cyvabex.ui.LanguageUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutCountryManager {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static OutCountryManager instance;
    /**
     * Cached parse result; a null or empty list triggers a rebuild on the next getCountryPrices
     * call.
     */
    private ArrayList<CountryPrice> countryPrices;

    /**
     * Checks twice, the second time under the class lock, so concurrent first calls create one
     * instance.
     */
    public static OutCountryManager getInstance() {
        if (instance == null) {
            synchronized (OutCountryManager.class) {
                if (instance == null) {
                    instance = new OutCountryManager();
                }
            }
        }
        return instance;
    }

    public final ArrayList<CountryPrice> getCountryPrices(Context context) {
        // An empty result counts as not built, so a parse that produced nothing is retried on the
        // next call.
        if (countryPrices == null || countryPrices.size() <= 0) {
            countryPrices = new ArrayList<>();
            // The app locale supplies both the language for the per-country Locale and the
            // language of the display names.
            Locale locale = LanguageUtils.getLocale(context);
            String language = locale.getLanguage();

            String rawJson;
            try {
                // When the config version is outdated, rawJson is "", and new JSONArray("")
                // throws, leaving the list empty.
                if (!AdConfig.isConfigVersionOutdated(context)) {
                    rawJson = OnlineConfigAgent.getInstance().getConfigParams(context, "out_country_prices");
                } else {
                    JApplication.instance.getSyncHelper();
                    rawJson = "";
                }

                try {
                    JSONArray jsonArray = new JSONArray(rawJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject country = jsonArray.optJSONObject(i);
                        String countryIso = country.optString("countryIso");
                        String countryCode = country.optString("countryCode");
                        // Normalizes the dialing code, so "44" becomes "+44".
                        if (!countryCode.startsWith("+")) {
                            countryCode = "+" + countryCode;
                        }
                        // Shows the country name in the app language; for example, iso "FR" with
                        // an English locale gives "France".
                        Locale curLocale = new Locale(language, countryIso);
                        String name = curLocale.getDisplayCountry(locale);
                        // For iso "FR" this looks up drawable "ic_fr"; getIdentifier returns 0
                        // when no such drawable exists.
                        String flgName = "ic_" + countryIso.toLowerCase();
                        int flgResId = JApplication.instance.getResources().getIdentifier(flgName, "drawable", JApplication.instance.getPackageName());

                        ArrayList<CountryPrice.CarrierPrice> carriers = new ArrayList<>();
                        JSONArray carrierInfos = country.optJSONArray("carrierInfo");
                        // Prices are semicolon-separated and indexed by carrierInfo position j, so
                        // with "0.10;0.12" the second carrierInfo object gets "0.12".
                        List<String> carrierPrices = Arrays.asList(country.optString("carrierPrice").split(";"));
                        List<String> carrierPremiumPrices = Arrays.asList(country.optString("premiumPrice").split(";"));
                        for (int j = 0; j < carrierInfos.length(); j++) {
                            JSONObject carrierInfo = carrierInfos.optJSONObject(j);
                            // Each key of a carrierInfo object becomes its own CarrierPrice, and
                            // all keys in one object share the price at index j.
                            Iterator<String> keys = carrierInfo.keys();
                            while (keys.hasNext()) {
                                String carrierName = keys.next();
                                // The carrier's value is split on ";" into its infos list.
                                List<String> info = Arrays.asList(carrierInfo.optString(carrierName).split(";"));
                                CountryPrice.CarrierPrice carrierPrice = new CountryPrice.CarrierPrice();
                                carrierPrice.name = carrierName;
                                carrierPrice.infos = info;
                                // If there are fewer prices than carrierInfo objects, get(j)
                                // throws, and the outer catch ends parsing with the entries added
                                // so far.
                                carrierPrice.price = carrierPrices.get(j);
                                carrierPrice.premiumPrice = carrierPremiumPrices.get(j);
                                carriers.add(carrierPrice);
                            }
                        }

                        CountryPrice countryPrice = new CountryPrice();
                        countryPrice.name = name;
                        countryPrice.iso = countryIso;
                        countryPrice.code = countryCode;
                        countryPrice.flagResId = flgResId;
                        countryPrice.carriers = carriers;
                        countryPrices.add(countryPrice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return countryPrices;
    }

    /**
     * A null code returns false. Otherwise the code is normalized to a leading "+" and compared
     * exactly, which may first trigger a build of the list.
     */
    public final boolean isCountryCodeSupported(Context context, String code) {
        if (code != null) {
            if (!code.startsWith("+")) {
                code = "+" + code;
            }

            for (CountryPrice countryPrice : getCountryPrices(context)) {
                if (TextUtils.equals(countryPrice.code, code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parsing with a null region only accepts international form such as "+33 1 23 45 67 89",
     * which yields country code 33 and is checked as "+33". Other input throws and returns false.
     */
    public static boolean isOutCountryNumber(String number) {
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = util.parse(number, null);
            if (util.isValidNumber(phoneNumber)) {
                int countryCode = phoneNumber.getCountryCode();
                return getInstance().isCountryCodeSupported(JApplication.instance, String.valueOf(countryCode));
            }
        } catch(com.google.i18n.phonenumbers.NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
