/*
 * Shows a centred horizontal row of dots with one marked as the current page.
 * RecyclerViewPager.updatePageIndicator fills the dots list and reads the pixel sizes and context,
 * creating one dot view per page; until then dots is null.
 */
package com.zenrimex.conf.jccomponent.multicall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrimex.cyvabex.util.DensityUtil;
import com.cyvabex.R;

import java.util.List;

public class PageIndicatorView extends LinearLayout {

	Context context = null;

	int dotSize = 5;
	int dotMargin = 3;

	List<View> dots = null;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;

		this.setGravity(Gravity.CENTER);
		this.setOrientation(HORIZONTAL);

		// The defaults 5 and 3 are dp and become pixels here, before any dot is created.
		this.dotSize = DensityUtil.dpToPx(dotSize);
		this.dotMargin = DensityUtil.dpToPx(dotMargin);
	}

	/**
	 * page is zero-based, and every dot other than that index gets the unselected drawable, so an
	 * index outside the list leaves all dots unselected. dots must be filled before this is
	 * called.
	 */
	public void setSelectedPage(int page) {
		for (int i = 0; i < dots.size(); ++i) {
			if (i == page) {
				dots.get(i).setBackgroundResource(R.drawable.indicator_selected);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.indicator_unselected);
			}
		}
	}
}
