/*
 * Lets the user pick a country from a searchable pinned-header list and returns it to the caller.
 * onCreate sets up the action bar with a restyled search view, attaches a CountryAdapter as both
 * adapter and scroll listener, and registers for EventBus events; onDestroy unregisters. Each
 * change of the query rewrites the adapter's filtered list. A row click arrives as a
 * CountrySelectEvent, which finishes the activity with RESULT_OK and the chosen country in the
 * result Intent.
 */
package global.juscall.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.discover.out.CountryPrice;
import com.zenrimex.cyvabex.util.DrawableTint;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;

import global.juscall.android.main.CountryEvents.CountrySelectEvent;

import java.lang.reflect.Field;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PickCountryActivity extends BaseActivity implements SearchView.OnQueryTextListener {
  @BindView(R.id.list_view)
  PinnedHeaderListView mListView;

  private CountryAdapter adapter;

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
    return "PickCountryActivity";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    SearchView searchView = new SearchView(this);
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setTitle(getString(R.string.Country_Region));
      actionBar.setCustomView(searchView);
    }
    searchView.setOnQueryTextListener(this);
    searchView.setIconifiedByDefault(true);
    searchView.setQueryHint(getString(R.string.Find_country_region));
    searchView.findViewById(
        R.id.search_plate
    ).setBackgroundResource(R.drawable.search_textfield_selector);
    //更改内部控件的颜色
    LinearLayout linear = (LinearLayout) searchView.getChildAt(0);
    // Walks the search view's internal layout by child index (0, then 2, then 1, then that child's
    // first child) to reach the text field; this assumes exactly that hierarchy of LinearLayouts.
    linear = (LinearLayout) linear.getChildAt(2);
    linear = (LinearLayout) linear.getChildAt(1);
    AutoCompleteTextView autoComplete = (AutoCompleteTextView) linear.getChildAt(0);
    autoComplete.setHintTextColor(getResources().getColor(
        R.color.search_hint_text_color
    ));
    autoComplete.setTextColor(getResources().getColor(R.color.search_text_color));
    ImageView searchIcon = (ImageView) findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
    Drawable searchIconDraw = searchIcon.getDrawable();
    searchIconDraw = DrawableTint.tintDrawable(
        searchIconDraw, getResources().getColor(R.color.search_hint_text_color)
    );
    searchIcon.setImageDrawable(searchIconDraw);
    // Through reflection, sets TextView's private cursor drawable resource to 0 on the object held
    // in SearchView's field a. A missing field or failed access is printed and skipped, which
    // leaves the default cursor.
    try {
      final Field field = TextView.class
          .getDeclaredField("mCursorDrawableRes");
      Field searchField = SearchView.class.getDeclaredField("a");
      searchField.setAccessible(true);
      field.setAccessible(true);
      field.set(searchField.get(searchView), 0);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
    // Shows the field expanded right away, then clears focus so the screen opens with no field
    // focused.
    searchView.setIconified(false);
    searchView.onActionViewExpanded();
    searchView.clearFocus();
    adapter = new CountryAdapter(this);
    mListView.setAdapter(adapter);
    // The adapter is also the scroll listener so that the pinned header follows the first visible
    // row.
    mListView.setOnScrollListener(adapter);
    mListView.setDividerHeight(0);
    mListView.setVerticalScrollBarEnabled(false);
    // Registered last in onCreate and unregistered in onDestroy, so selection events arrive only
    // while the activity exists.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  // Search Filter:

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit to SearchView's default handling; filtering already happens on
    // every text change.
    return false;
  }

  @Override
  @SuppressLint("NewApi")
  public final boolean onQueryTextChange(final String query) {
    boolean ret = false;
    if (adapter != null) {
      // An empty query switches back to the full list. The filtered list is rebuilt in place
      // because the adapter reads that same list object.
      adapter.filtering = !query.isEmpty();
      if (adapter.filtering) {
        Locale myLocale = Locale.getDefault();
        String lowerQuery = query.toLowerCase(myLocale);
        adapter.filteredCountries.clear();
        for (CountryPrice country : adapter.allCountries) {
          // Names match case-insensitively in the default locale, and codes match by plain
          // substring: ger matches Germany, and 49 matches any code containing 49.
          boolean match = country.name.toLowerCase(myLocale).contains(
              lowerQuery) || country.code.contains(lowerQuery);
          if (match) {
            adapter.filteredCountries.add(country);
          }
        }
      }
      adapter.notifyDataSetChanged();
      // Fast scroll is offered only on the unfiltered list, whose rows line up with the section
      // indexes.
      mListView.setFastScrollEnabled(query.isEmpty());
      mListView.setFastScrollAlwaysVisible(query.isEmpty());
      ret = true;
    }
    return ret;
  }

  @Override
  public void onBackPressed() {
    // Finishes without setting a result, so the caller gets the default cancelled result.
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCountryListSelectEvent(CountrySelectEvent event) {
    CountryPrice country = event.country;
    String code = country.code;
    // A country with an empty code is ignored, and the picker stays open.
    if (!TextUtils.isEmpty(code)) {
      Intent intent = new Intent();
      intent.putExtra("extra_country_code", code);
      intent.putExtra("extra_country", country);
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }
}
