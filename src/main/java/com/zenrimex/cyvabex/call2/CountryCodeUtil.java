/*
 * Maps between region codes and international dial codes using a flat string resource of
 * alternating region-code and dial-code entries. It also builds a localized, name-sorted list of
 * Country entries, with section letters and their start positions for an indexed list. The
 * resource array, the country list and the two section arrays are static state filled lazily and
 * shared by all methods. getSectionLetters and getSectionIndexes return null until getCountries
 * has run once. Country and CountryGroup can be written to and read back from a Parcel.
 */
package com.zenrimex.cyvabex.call2;

import com.cyvabex.R;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.contact.PhoneUtils;
import com.cyvabex.ui.LanguageUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class CountryCodeUtil {
    /**
     * Read on first use by whichever lookup runs first: even indexes hold region codes, and the
     * following odd index holds that region's dial code without a leading plus.
     */
    private static String[] countryCodes;
    /**
     * Built once by getCountries and never rebuilt, so display names keep the language that was
     * current at the first build.
     */
    private static ArrayList<Country> countries;
    /**
     * Parallel with sectionIndexes: sectionLetters[k] is a section's first letter and
     * sectionIndexes[k] is the position in countries where that section starts.
     */
    private static String[] sectionLetters;
    private static int[] sectionIndexes;
    private static final HashMap<String, Integer> drawableIdCache = new HashMap();

    /**
     * Returns the region paired with a dial code given with or without a leading plus, or an empty
     * string when no pair matches.
     */
    public static String getRegionByDialCode(String dialCode) {
        int i;
        if (countryCodes == null) {
            countryCodes = JApplication.instance.getResources().getStringArray(R.array.country_code);
        }
        if (dialCode.startsWith("+")) {
            dialCode = dialCode.substring(1);
        }
        // Dial code 44 is answered directly with UK instead of being looked up in the array.
        if (TextUtils.equals(dialCode, "44")) {
            return "UK";
        }
        // Visits only the odd dial-code slots from the end (for length 6, i is 5, 3, 1) and
        // returns the slot before each one, so when several regions share a code the last pair in
        // the array wins.
        for (i = countryCodes.length - 1; i > 0; i -= 2) {
            if (dialCode.compareToIgnoreCase(countryCodes[i]) == 0) {
                return countryCodes[i - 1];
            }
        }
        return "";
    }

    /**
     * Localizes a region code in the app's chosen language; for example, region DE with an English
     * locale gives Germany.
     */
    public static String getCountryName(String code) {
        Locale loc = LanguageUtils.getLocale(JApplication.instance);
        return new Locale(loc.getLanguage(), code).getDisplayCountry(loc);
    }

    /**
     * Forward, case-insensitive scan of the even region slots, so the first matching pair wins;
     * the dial code is returned without a plus, or an empty string when nothing matches.
     */
    public static String getDialCodeByRegion(String regionCode) {
        if (countryCodes == null) {
            countryCodes = JApplication.instance.getResources().getStringArray(R.array.country_code);
        }
        for (int i = 0; i < countryCodes.length; i += 2) {
            if (regionCode.compareToIgnoreCase(countryCodes[i]) == 0) {
                return countryCodes[i + 1];
            }
        }
        return "";
    }

    /**
     * Parses with no default region, so only numbers in international form succeed; for example,
     * +4930123456 gives +49. Any parse failure is printed and yields an empty string.
     */
    public static String getDialCodeForNumber(String number) {
        try {
            return "+" + com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(number, null).getCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the longest listed dial code that starts the sanitized number, or just "+" when the
     * number lacks a leading plus or nothing matches.
     */
    public static String getDialPrefix(String number) {
        number = PhoneUtils.sanitizeNumber(number);
        String prefix = "+";
        if (!number.startsWith("+")) {
            return prefix;
        }
        for (Country c : getCountries()) {
            // Only strictly longer matches replace the current one, so with entries +1 and +12 the
            // number +12345 yields +12 whatever their order in the list.
            if (c.dialCode.length() > prefix.length() && number.startsWith(c.dialCode)) {
                prefix = c.dialCode;
            }
        }
        return prefix;
    }

    /**
     * On first call, creates one Country per array pair, with a localized name and a plus-prefixed
     * dial code, sorts them with a Collator and fills the section arrays; later calls return the
     * same list.
     */
    public static ArrayList<Country> getCountries() {
        if (countries != null) {
            return countries;
        }
        if (countryCodes == null) {
            countryCodes = JApplication.instance.getResources().getStringArray(R.array.country_code);
        }
        Locale loc = LanguageUtils.getLocale(JApplication.instance);
        String localLanguage = loc.getLanguage();
        int c = countryCodes.length;
        countries = new ArrayList(c / 2 + 1);
        for (int i = 0; i < c; i += 2) {
            String regionCode = countryCodes[i];
            String dialCode = countryCodes[i + 1];
            String country = new Locale(localLanguage, regionCode).getDisplayCountry(loc);
            Country cObject = new Country();
            cObject.displayName = country;
            cObject.regionCode = regionCode;
            cObject.dialCode = "+" + dialCode;
            countries.add(cObject);
        }
        // Sorting must come before the section passes, because a section is detected by the first
        // letter changing from the previous entry.
        Collections.sort(countries, new CountryComparator());
        // This first pass only counts sections so the arrays can be sized exactly; the second pass
        // repeats the same test to fill them, so both conditions must stay identical or the arrays
        // overflow or keep null slots.
        String prevLetter = " ";
        int s = 0;
        for (int i2 = 0; i2 < countries.size(); i2++) {
            String displayName = countries.get(i2).displayName;
            if (!TextUtils.isEmpty(displayName)) {
                String letter = displayName.substring(0, 1);
                // Names starting with Å never open a section and fall into the preceding one, and
                // empty names are skipped without touching prevLetter; names beginning A, A, Å, B
                // in that order give sections A at 0 and B at 3.
                if (!(letter.equals(prevLetter) || letter.equals("Å"))) {
                    s++;
                    prevLetter = letter;
                }
            }
        }
        sectionLetters = new String[s];
        sectionIndexes = new int[s];
        String prevLetter2 = " ";
        int i3 = 0;
        for (int i4 = 0; i4 < countries.size(); i4++) {
            String displayName2 = countries.get(i4).displayName;
            if (!TextUtils.isEmpty(displayName2)) {
                String letter2 = displayName2.substring(0, 1);
                if (!(letter2.equals(prevLetter2) || letter2.equals("Å"))) {
                    sectionIndexes[i3] = i4;
                    sectionLetters[i3] = letter2;
                    i3++;
                    prevLetter2 = letter2;
                }
            }
        }
        return countries;
    }

    /**
     * Resolves a drawable by name at runtime, for example region US looks up ic_us; getIdentifier
     * returns 0 when no such drawable exists.
     */
    public static int getFlagResId(String regionCode) {
        String imageName = "ic_" + regionCode.toLowerCase();
        return drawableIdCache.containsKey(imageName) ? drawableIdCache.get(imageName).intValue() : JApplication.instance.getResources().getIdentifier(imageName, "drawable", JApplication.instance.getPackageName());
    }

    /**
     * Null until getCountries has built the list at least once.
     */
    public static String[] getSectionLetters() {
        return sectionLetters;
    }

    public static int[] getSectionIndexes() {
        return sectionIndexes;
    }

    /**
     * getCountries fills only displayName, regionCode and dialCode; every field is still carried
     * through the parcel.
     */
    public static final class Country implements Parcelable {
        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public final Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public final Country[] newArray(int size) {
                return new Country[size];
            }
        };
        public String displayName;
        public String searchKey;
        public int flags;
        public String regionCode;
        public String dialCode;
        public String hint;
        public ArrayList<CountryGroup> groups;

        public Country() {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Parcels carry no field names, so this write order must match the read order in the
            // Parcel constructor exactly.
            dest.writeString(this.displayName);
            dest.writeString(this.searchKey);
            dest.writeString(this.regionCode);
            dest.writeString(this.dialCode);
            dest.writeString(this.hint);
            dest.writeInt(this.flags);
            dest.writeTypedList(this.groups);
        }

        protected Country(Parcel in) {
            this.displayName = in.readString();
            this.searchKey = in.readString();
            this.regionCode = in.readString();
            this.dialCode = in.readString();
            this.hint = in.readString();
            this.flags = in.readInt();
            this.groups = in.createTypedArrayList(CountryGroup.CREATOR);
        }
    }

    /**
     * Named group with an ISO code and its dial codes, carried as a typed list inside
     * Country.groups.
     */
    public static final class CountryGroup implements Parcelable {
        public static final Creator<CountryGroup> CREATOR = new Creator<CountryGroup>() {
            @Override
            public final CountryGroup createFromParcel(Parcel source) {
                return new CountryGroup(source);
            }

            @Override
            public final CountryGroup[] newArray(int size) {
                return new CountryGroup[size];
            }
        };
        public String displayName;
        public String isoCode;
        public List<String> dialCodes;

        public CountryGroup() {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the reads in the Parcel constructor below.
            dest.writeString(this.displayName);
            dest.writeString(this.isoCode);
            dest.writeStringList(this.dialCodes);
        }

        protected CountryGroup(Parcel in) {
            this.displayName = in.readString();
            this.isoCode = in.readString();
            this.dialCodes = in.createStringArrayList();
        }
    }

    /**
     * Compares display names with the default-locale Collator, so accents and case follow that
     * language's rules rather than raw char values.
     */
    public static final class CountryComparator implements Comparator {
        Collator collator;

        CountryComparator() {
            this.collator = Collator.getInstance();
        }

        @Override
        public final int compare(Object o1, Object o2) {
            return this.collator.compare(((Country) o1).displayName, ((Country) o2).displayName);
        }
    }
}
