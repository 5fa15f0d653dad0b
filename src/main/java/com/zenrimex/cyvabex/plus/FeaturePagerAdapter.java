/*
 * Supplies ViewPager pages for a list of Margins entries, each page showing an icon, a title, an
 * optional summary line and an optional background. instantiateItem and destroyItem both go
 * through createView, which inflates a page once per position and keeps it in cachedViews. Because
 * of this, the view removed on destroy is the same instance that was added. The cache is sized
 * from the list when the adapter is built, so positions must stay within that size.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvabex.R;

import java.util.Collections;
import java.util.List;

public final class FeaturePagerAdapter extends PagerAdapter {
    List<Margins> features = Collections.emptyList();
    /**
     * Indexed by page position; a null entry means that page has not been built yet.
     */
    View[] cachedViews;
    String summary;
    private boolean highlightTitle;

    public FeaturePagerAdapter(List<Margins> features, boolean highlightTitle) {
        this.features = features;
        cachedViews = new View[features.size()];
        this.highlightTitle = highlightTitle;
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container.getContext(), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This does not build a new page: createView returns the view cached for this position,
        // which is the one instantiateItem added.
        container.removeView(createView(container.getContext(), position));
    }

    // Builds the page for a position once and reuses the cached view afterwards.
    private View createView(Context context, int position) {
        View view;
        if (cachedViews[position] != null) {
            view = cachedViews[position];
        } else {
            Margins feature = features.get(position);
            // A nonzero right picks the layout with a summary line; zero uses the plain layout.
            if (feature.right != 0) {
                //noinspection InflateParams
                view = View.inflate(context, R.layout.item_vip_feature_with_summary, null);
                // Only this one summary string is formatted with the summary field; any other id
                // is loaded without arguments.
                String s = feature.right == R.string.CyvaBex_Out_service_summary1 ?
                        context.getString(feature.right, summary) : context.getString(feature.right);
                ((TextView) view.findViewById(R.id.tv_summary)).setText(s);
            } else {
                //noinspection InflateParams
                view = View.inflate(context, R.layout.item_plus_feature, null);
            }
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(feature.left);
            ((TextView) view.findViewById(R.id.tv_title)).setText(feature.top);
            // 0xffffffff is opaque white, applied over the layout's own title colour.
            if (highlightTitle) {
                ((TextView) view.findViewById(R.id.tv_title)).setTextColor(0xffffffff);
            }
            // A zero bottom keeps the background set in the layout.
            if (feature.bottom != 0) {
                view.findViewById(R.id.ll_feature).setBackgroundResource(feature.bottom);
            }
            cachedViews[position] = view;
        }
        return view;
    }
}
