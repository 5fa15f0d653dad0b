/*
 * Backs the country picker list with the price list from OutCountryManager, showing each row's
 * name, dialing code and flag, and wiring a click listener that carries the row's country. The
 * search screen switches between the full list and a filtered copy by writing filtering and
 * filteredCountries directly, then calling notifyDataSetChanged. Section letters and start
 * positions come from CountryCodeUtil. getSectionForPosition and getPositionForSection turn them
 * into the pinned header's state and title, and onScroll keeps that header in step with the first
 * visible row.
 */
package global.juscall.android.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.discover.out.CountryPrice;
import com.zenrimex.cyvabex.discover.out.OutCountryManager;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;

public final class CountryAdapter extends BaseAdapter
    implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
  /**
   * These colours are used only for the pinned header; list rows take their header text colour
   * from ThemeManager in getView.
   */
  private int headerBackgroundColor;
  private int headerTextColor;

  private Resources resources;
  private LayoutInflater inflater;

  /**
   * Set by the search screen; while it is true, every count, lookup and row binding uses
   * filteredCountries instead of allCountries.
   */
  boolean filtering;
  ArrayList<CountryPrice> filteredCountries;
  ArrayList<CountryPrice> allCountries;

  public CountryAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    filteredCountries = new ArrayList<>();
    allCountries = OutCountryManager.getInstance().getCountryPrices(context);
    resources = context.getResources();
    headerBackgroundColor = resources.getColor(
        R.color.background
    );
    headerTextColor = resources.getColor(R.color.base);
  }

  @Override
  public final int getCount() {
    return filtering ? filteredCountries.size() : allCountries.size();
  }

  @Override
  public final Object getItem(int position) {
    // Returns the position itself, not the country; rows carry their country on the content view's
    // tag and click listener instead.
    return position;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View view;
    CountryAdapter.ViewHolder viewHolder;
    int type = getItemViewType(position);
    // A row is inflated only when there is no recycled view, and its child views are cached in a
    // ViewHolder on the view's tag, so recycled rows skip the lookups.
    if (convertView == null) {
      view = inflater.inflate(R.layout.countrycode_item_juscall, null);
      viewHolder = new CountryAdapter.ViewHolder();
      viewHolder.headerView = view.findViewById(R.id.header);
      TextView tvHeader = (TextView) viewHolder.headerView.findViewById(R.id.header_text);
      tvHeader.setTextColor(ThemeManager.getAccentLevel());
      viewHolder.contentView = view.findViewById(R.id.ll_country);
      viewHolder.contentView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
      viewHolder.nameText = (TextView) view.findViewById(R.id.tv_country_name);
      viewHolder.codeText = (TextView) view.findViewById(R.id.tv_country_code);
      viewHolder.flagImage = (ImageView) view.findViewById(R.id.iv_flag);
      view.setTag(viewHolder);
    } else {
      view = convertView;
      viewHolder = (CountryAdapter.ViewHolder) view.getTag();
    }
    CountryPrice country;
    if (filtering) {
      country = filteredCountries.get(position);
    } else {
      country = allCountries.get(position);
    }
    // Content View
    viewHolder.contentView.setTag(country);
    viewHolder.contentView.setOnClickListener(CountryClickListener.create(country));
    viewHolder.nameText.setText(country.name);
    viewHolder.codeText.setText(country.code);
    // Flag Image
    viewHolder.flagImage.setVisibility(View.VISIBLE);
    // Visibility and image are set on every bind because the row may be recycled from another
    // country.
    viewHolder.flagImage.setImageResource(CountryCodeUtil.getFlagResId(country.iso));
    // Header View
    viewHolder.position = position;
    if (type == 1) {
      int compPosition = position - allCountries.size();
      if (filtering) {
        viewHolder.headerView.setVisibility(View.GONE);
      } else {
        int sectionIndex = getSectionForPosition(compPosition);
        if (getPositionForSection(sectionIndex) == compPosition) {
          TextView headerText = (TextView) viewHolder.headerView.findViewById(
              R.id.header_text
          );
          String letter = (String) getSections()[sectionIndex];
          headerText.setText(letter);
          viewHolder.headerView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.headerView.setVisibility(View.GONE);
        }
      }
    } else {
      // First Section: "Available countries"
      if (position == 0 && !filtering) {
        // Position 0 of the unfiltered list shows the Available countries heading; the else branch
        // hides the header on every other row, which a recycled row may still show.
        TextView headerText = (TextView) viewHolder.headerView.findViewById(
            R.id.header_text
        );
        headerText.setText(resources.getString(
            R.string.Available_countries
        ));
        viewHolder.headerView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.headerView.setVisibility(View.GONE);
      }
    }
    return view;
  }

  @Override
  public final int getItemViewType(int position) {
    // Type 0 covers positions below allCountries.size(), e.g. 0 to 199 for 200 countries; higher
    // positions are type 1, matching the two types of getViewTypeCount.
    return position <= allCountries.size() - 1 ? 0 : 1;
  }

  @Override
  public final int getViewTypeCount() {
    return 2;
  }

  @Override
  public final int getPinnedHeaderState(int position) {
    // No pinned header when the list is empty or filtered
    if (getCount() <= 0 || filtering) {
      return 0;
    }

    // Last row of a section
    int section = getSectionForPosition(position);
    int nextSectionPosition = getPositionForSection(section + 1);
    if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
      return 2;
    }
    return 1;
  }

  @Override
  public final void configurePinnedHeader(View headerView, int position) {
    TextView headerTextView = (TextView) headerView.findViewById(R.id.header_text);
    // The title comes from the section holding the given position, the same lookup
    // getPinnedHeaderState uses.
    int section = getSectionForPosition(position);
    String headerTitle = (String) getSections()[section];
    headerTextView.setText(headerTitle);
    headerTextView.setBackgroundColor(headerBackgroundColor);
    headerTextView.setTextColor(headerTextColor);
  }

  @Override
  public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
  }

  @Override
  public final void onScroll(AbsListView absListView,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
    // Passes the first visible row so the pinned header tracks scrolling; the activity registers
    // this adapter as the list's scroll listener.
    if (absListView instanceof PinnedHeaderListView) {
      ((PinnedHeaderListView) absListView).updatePinnedHeader(firstVisibleItem);
    }
  }

  @Override
  public final Object[] getSections() {
    return CountryCodeUtil.getSectionLetters();
  }

  @Override
  public final int getPositionForSection(int section) {
    int[] mSectionIndexes = CountryCodeUtil.getSectionIndexes();
    // Out-of-range sections give -1, which getPinnedHeaderState reads as having no following
    // section.
    if (section < 0 || section >= mSectionIndexes.length) {
      return -1;
    }
    return mSectionIndexes[section];
  }

  @Override
  public final int getSectionForPosition(int position) {
    int[] mSectionIndexes = CountryCodeUtil.getSectionIndexes();
    // Positions outside the current list, filtered or not, give -1.
    if (position < 0 || position >= (filtering ? filteredCountries.size() : allCountries.size())) {
      return -1;
    }
    // Section starts must be sorted ascending for the binary search. An exact hit is a section
    // start. Otherwise binarySearch returns -(insertion point)-1, and -index-2 gives the section
    // before that point: with starts {0, 5, 12}, position 7 gives -3, and -(-3)-2 = 1.
    int index = Arrays.binarySearch(mSectionIndexes, position);
    return index < 0 ? -index - 2 : index;
  }

  public static final class ViewHolder {
    View headerView;
    // Country
    View contentView;
    TextView nameText;
    TextView codeText;
    // Flag
    ImageView flagImage;
    int position;
  }
}
