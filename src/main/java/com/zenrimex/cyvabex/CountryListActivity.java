/*
 * Lets the user pick a country from a pinned-header list, with a search field placed in the action
 * bar. Each text change rebuilds the adapter's filteredCountries and toggles its filtering flag,
 * and the adapter shows that list while filtering. Tapping a row calls onSelected, which returns
 * the row's dial code and Country object as the activity result.
 */
package com.zenrimex.cyvabex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;

import java.util.Locale;

public class CountryListActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private CountryCodeAdapter adapter;
    @BindView(R.id.list_view) PinnedHeaderListView mListView;

    @Override
    protected final int getLayoutResId() {
        return R.layout.countrycode;
    }

    @Override
    protected final String getToolbarTitle() {
        return "";
    }

    @Override
    protected final String getPageName() {
        return "CountryListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        final SearchView searchview = new SearchView(this);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setTitle(getString(R.string.Country_Region));
            actionBar.setCustomView(searchview);
        }
        searchview.setOnQueryTextListener(this);
        searchview.setIconifiedByDefault(true);
        searchview.setQueryHint(getString(R.string.Find_country_region));
        // The hint and text colours are set by walking the support SearchView's internal children
        // by index to reach its text field. This depends on that exact view hierarchy, and a
        // different child order would fail the casts.
        View plate = searchview.findViewById(R.id.search_plate);
        plate.setBackgroundResource(R.drawable.search_textfield_selector);
        LinearLayout layout1 = (LinearLayout) searchview.getChildAt(0);
        LinearLayout layout2 = (LinearLayout) layout1.getChildAt(2);
        LinearLayout layout3 = (LinearLayout) layout2.getChildAt(1);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) layout3.getChildAt(0);
        autoCompleteTextView.setHintTextColor(this.getResources().getColor(R.color.search_hint_text_color));
        autoCompleteTextView.setTextColor(this.getResources().getColor(R.color.search_text_color));
        // The view is expanded, then focus is cleared, so the field shows without raising the
        // keyboard.
        searchview.setIconified(false);//expended by default
        searchview.onActionViewExpanded();
        searchview.clearFocus();//focused by default
        adapter = new CountryCodeAdapter(this);
        mListView.setAdapter(adapter);
        // The adapter is also the scroll listener, which lets it update the pinned header while
        // the list scrolls.
        mListView.setOnScrollListener(adapter);
        mListView.setDividerHeight(0);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering already happens on every
        // keystroke.
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // An empty query turns filtering off, so the adapter falls back to the full list
            // without rebuilding filteredCountries.
            adapter.filtering = !newText.isEmpty();
            if (adapter.filtering) {
                Locale locale = Locale.getDefault();
                String query = newText.toLowerCase(locale);
                adapter.filteredCountries.clear();
                for (CountryCodeUtil.Country country : adapter.countries) {
                    // The name is matched case-insensitively, but the dial code is checked against
                    // the lowercased query as is. For example, "ger" matches a name containing
                    // "Germany", and "49" matches a dial code containing "49".
                    if (!country.displayName.toLowerCase(locale).contains(query) && !country.dialCode.contains(query)) {
                        continue;
                    }
                    adapter.filteredCountries.add(country);
                }
            }
            adapter.notifyDataSetChanged();
            // Fast scroll only makes sense over the full indexed list, so it is switched off while
            // a query is active.
            mListView.setFastScrollEnabled(newText.isEmpty());
            mListView.setFastScrollAlwaysVisible(newText.isEmpty());
            return true;
        }
        // Returns false only before onCreate has created the adapter.
        return false;
    }

    public void onSelected(View view) {
        // Each row's tag must hold its Country. A row with an empty dial code leaves the activity
        // open with no result.
        CountryCodeUtil.Country country = (CountryCodeUtil.Country) view.getTag();
        String code = country.dialCode;
        if (!TextUtils.isEmpty(code)) {
            Intent intent = new Intent();
            intent.putExtra("extra_country_code", code);
            intent.putExtra("extra_country", country);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
