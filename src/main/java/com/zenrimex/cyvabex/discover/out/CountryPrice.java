package com.zenrimex.cyvabex.discover.out;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One country of the out-call price list that OutCountryManager parses from the online config:
 * its display name, ISO region, dial code ("+44") and flag, with the price of each carrier.
 * Serializable, as the country picker returns it in an intent.
 */
public class CountryPrice implements Serializable {

    public String name;
    public String iso;
    public String code;
    public int flagResId;
    public ArrayList<CarrierPrice> carriers = new ArrayList<>();

    /**
     * A carrier's number prefixes (digits with the country code, e.g. "447") and its normal and
     * premium price per minute, as the config strings give them.
     */
    public static class CarrierPrice implements Serializable {
        public String name;
        public List<String> infos = new ArrayList<>();
        public String price;
        public String premiumPrice;
    }
}
