/*
 * Shows the out-call price list as a scrolling list. onCreate reads the country list from
 * OutCountryManager once, and an inline RecyclerView adapter binds each entry to a PriceHolder
 * row. Each row shows the flag when there is one, the name and dial code, and the cheapest normal
 * and premium price that lowestPrice works out from the carriers, formatted through CreditManager.
 */
package com.zenrimex.cyvabex.discover.out;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.R;

import java.util.List;

/**
 * The out-call price list from the wallet: each country OutCountryManager knows, with the lowest
 * normal and premium price among its carriers.
 */
public class PricingActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pricing;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.Pricing);
    }

    @Override
    protected String getPageName() {
        return "PricingActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter keeps this list and reads its size and entries on every bind.
        final List<CountryPrice> countries = OutCountryManager.getInstance().getCountryPrices(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<PriceHolder>() {
            @Override
            public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PriceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pricing, parent, false));
            }

            @Override
            public void onBindViewHolder(PriceHolder holder, int position) {
                holder.bind(countries.get(position));
            }

            @Override
            public int getItemCount() {
                return countries.size();
            }
        });
    }

    /**
     * The lowest of the carriers' prices, or null when no carrier has a number there.
     */
    static String lowestPrice(CountryPrice country, boolean premium) {
        // Holds the winning price as its original text, so the text shown keeps the config's own
        // formatting; the float is used only to compare.
        String lowest = null;
        for (CountryPrice.CarrierPrice carrier : country.carriers) {
            String price = premium ? carrier.premiumPrice : carrier.price;
            try {
                // A null price throws NullPointerException and text such as "abc" throws
                // NumberFormatException; both are RuntimeExceptions, so the catch below skips
                // them.
                float value = Float.parseFloat(price);
                // Worked example: prices "0.05", "abc", "0.03" give "0.05" first, skip "abc", then
                // keep "0.03" because 0.03 < 0.05.
                if (lowest == null || value < Float.parseFloat(lowest)) {
                    lowest = price;
                }
            } catch (RuntimeException e) {
                // A missing or malformed price is skipped.
            }
        }
        return lowest;
    }

    final class PriceHolder extends RecyclerView.ViewHolder {
        private final ImageView flagImage;
        private final TextView nameText;
        private final TextView codeText;
        private final TextView priceText;
        private final TextView premiumText;

        PriceHolder(View itemView) {
            super(itemView);
            flagImage = (ImageView) itemView.findViewById(R.id.iv_flag);
            nameText = (TextView) itemView.findViewById(R.id.tv_country_name);
            codeText = (TextView) itemView.findViewById(R.id.tv_country_code);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            premiumText = (TextView) itemView.findViewById(R.id.tv_summary_premium);
        }

        void bind(CountryPrice country) {
            // A flagResId of 0 means no flag. Rows are reused, so visibility is set both ways and
            // not only hidden.
            flagImage.setVisibility(country.flagResId != 0 ? View.VISIBLE : View.GONE);
            if (country.flagResId != 0) {
                flagImage.setImageResource(country.flagResId);
            }
            nameText.setText(country.name);
            codeText.setText(country.code);
            String price = lowestPrice(country, false);
            String premium = lowestPrice(country, true);
            // Empty text when no carrier has a valid price, so a reused row does not keep the last
            // country's price.
            priceText.setText(price == null ? "" : getString(R.string.Normal_price) + " " + CreditManager.formatPrice(price));
            premiumText.setText(premium == null ? "" : getString(R.string.VIP_price_format, CreditManager.formatPrice(premium)));
        }
    }
}
