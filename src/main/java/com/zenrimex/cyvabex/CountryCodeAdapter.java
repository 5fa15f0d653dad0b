/*
 * Backs a list of countries with dial codes, grouped into letter sections for fast scrolling and a
 * header pinned at the top of the list. Rows come from the full country list, or from
 * filteredCountries while the filtering flag is set, and in that mode section headers and the
 * pinned header are hidden. Section boundaries come from CountryCodeUtil as ascending start
 * positions, and getSectionForPosition and getPositionForSection convert between positions and
 * section indexes for getView, the pinned header and the SectionIndexer. onScroll drives the
 * pinned header by passing the first visible position to PinnedHeaderListView.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;

public final class CountryCodeAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Package-private, so the filtering flag and filteredCountries can be set by other classes in
     * the package; filteredCountries starts empty.
     */
    ArrayList<CountryCodeUtil.Country> countries;
    ArrayList<CountryCodeUtil.Country> filteredCountries;
    private LayoutInflater inflater;
    boolean filtering;
    /**
     * Read once in the constructor and applied to the pinned header on every configure call.
     */
    private int headerBackgroundColor;
    private int headerTextColor;

    public CountryCodeAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        countries = CountryCodeUtil.getCountries();
        filteredCountries = new ArrayList<>();
        Resources res = context.getResources();
        headerBackgroundColor = res.getColor(R.color.background);
        headerTextColor = res.getColor(R.color.base);
    }

    @Override
    public int getCount() {
        return filtering ? filteredCountries.size() : countries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Country; each row's Country sits on its containerView tag
        // instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final CountryViewHolder holder;
        if (convertView == null) {
            // Runs once per new view; the accent header colour and ripple background are applied
            // only here and survive recycling.
            view = inflater.inflate(R.layout.countrycode_item, null);

            holder = new CountryViewHolder();
            holder.headerView = view.findViewById(R.id.header);
            ((TextView) holder.headerView.findViewById(R.id.header_text)).setTextColor(ThemeManager.getAccentLevel());
            holder.dividerView = view.findViewById(R.id.list_item_divider);
            holder.containerView = view.findViewById(R.id.ll_country);
            holder.containerView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
            holder.nameView = (TextView) view.findViewById(R.id.tv_country_name);
            holder.codeView = (TextView) view.findViewById(R.id.tv_country_code);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CountryViewHolder) view.getTag();
        }

        // Every displayed field is reset on each bind, so a reused view shows nothing from its
        // previous row.
        CountryCodeUtil.Country country = filtering ? filteredCountries.get(position) : countries.get(position);
        holder.containerView.setTag(country);
        holder.nameView.setText(country.displayName);
        holder.codeView.setText(country.dialCode);
        holder.position = position;

        int section, nextSectionPosition;
        if (filtering) {
            holder.headerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            section = getSectionForPosition(position);
            // Despite its name, this holds the first position of the current section. Example with
            // section starts {0, 5, 9}: position 5 is section 1, which starts at 5, so it shows
            // the letter header; position 7 is also section 1 and shows a divider.
            nextSectionPosition = getPositionForSection(section);
            if (nextSectionPosition == position) {
                TextView headerText = (TextView) holder.headerView.findViewById(R.id.header_text);
                headerText.setText((String) getSections()[section]);
                holder.headerView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout, so any recycled view fits any row.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    // PinnedHeaderAdapter

    // 0 hides the pinned header, 1 shows it, 2 shows it pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        int count = getCount();
        if (count <= 0 || filtering) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // Example with starts {0, 5, 9}: positions 4 and 8 are the last rows before a new section
        // and return 2; in the last section the next-section lookup gives -1 and the state stays
        // 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        TextView headerText = (TextView) header.findViewById(R.id.header_text);
        // Titled from the section holding the given position; colours are reapplied on each call.
        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
        headerText.setText(title);
        headerText.setBackgroundColor(headerBackgroundColor);
        headerText.setTextColor(headerTextColor);
    }

    // OnScrollListener

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Other AbsListView types receive no pinned header updates.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    // SectionIndexer

    @Override
    public Object[] getSections() {
        return CountryCodeUtil.getSectionLetters();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        final int[] sectionIndexes = CountryCodeUtil.getSectionIndexes();
        // Returns -1 for any index outside the table, including one past the last section, which
        // getPinnedHeaderState relies on.
        if (sectionIndex < 0 || sectionIndex >= sectionIndexes.length) {
            return -1;
        }
        return sectionIndexes[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        final int[] sectionIndexes = CountryCodeUtil.getSectionIndexes();
        if (position < 0 || position >= (filtering ? filteredCountries.size() : countries.size())) {
            return -1;
        }
        // binarySearch needs the starts in ascending order. An exact hit is that section's start;
        // otherwise it returns -(insertion point)-1, and -index-2 gives the section before the
        // insertion point. Example with {0, 5, 9} and position 7: insertion point 2, result -3,
        // section 1.
        int index = Arrays.binarySearch(sectionIndexes, position);
        return index >= 0 ? index : -index - 2;
    }

    // ViewHolder

    public static final class CountryViewHolder {
        /**
         * Updated on each bind to the row's current position.
         */
        int position;
        View headerView;
        View dividerView;
        View containerView;
        TextView nameView;
        TextView codeView;
    }
}
