package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrimex.cyvabex.util.DrawableTint;
import com.cyvabex.ui.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for bottom navigation bar tab.
 */
public final class TabItem {

    /**
     * The id of drawable resource.
     */
    private int mIconResId;

    /**
     * The icon drawable.
     */
    private Drawable mIcon;

    /**
     * The color use to tint the icon.
     */
    private int mTintColor = 0;

    /**
     * The {@code Badge} list.
     */
    private List<Badge> mBadges = new ArrayList<Badge>();

    /**
     * The container view, whose child view is icon view.
     * All the {@code Badge} view will be added their parents.
     */
    private FrameLayout mContainer;

    /**
     * Indicate if this tab is selectable.
     */
    boolean selectable;

    /**
     * Construct a tab.
     *
     * @param iconResId The id of drawable resource
     */
    public TabItem(int iconResId) {
        this(iconResId, (byte) 0);
    }

    private TabItem(int iconResId, byte tintColor) {
        mIconResId = iconResId;
        mTintColor = 0;
        selectable = true;
    }

    /**
     * Add a badge to this tab.
     *
     * @param badge {@code Badge}
     */
    public final void addBadge(Badge badge) {
        // Before getView this only records the badge, because layoutBadges returns early.
        mBadges.add(badge);
        layoutBadges();
    }

    /**
     * Get a view engaging the content of this tab.
     *
     * @param context {@code Context}
     * @return {@code View}
     */
    public final View getView(Context context) {
        // Always returns the same container, so the selection state set by BottomNavigationBar
        // lands on the displayed view. context is used only on the first call.
        if (mContainer != null) {
            return mContainer;
        }
        mContainer = new FrameLayout(context);

        ImageView iconView = new ImageView(context);
        if (mIcon != null) {
            iconView.setImageDrawable(mIcon);
        } else {
            iconView.setImageResource(mIconResId);
            if (mTintColor != 0) {
                iconView.setImageDrawable(DrawableTint.tintDrawable(iconView.getDrawable(), mTintColor));
            }
        }
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.CENTER;
        iconView.setLayoutParams(ivParams);
        // Lets the icon follow the container's selected state, which selectTab sets.
        iconView.setDuplicateParentStateEnabled(true);
        mContainer.addView(iconView);

        // Attaches badges that were added before the view existed.
        layoutBadges();
        return mContainer;
    }

    /**
     * Rebuilds every badge wrapper from scratch. This relies on the icon being child 0, which
     * getView adds before its first call here.
     */
    private void layoutBadges() {
        if (mContainer == null) {
            return;
        }

        //Remove stale badge views, starts from index 1,
        //index 0 is the original icon view.
        mContainer.removeViews(1, mContainer.getChildCount() - 1);

        //Create the badge view
        final Context context = mContainer.getContext();
        for (Badge b: mBadges) {
            FrameLayout group = new FrameLayout(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // With CENTER gravity, leftMargin shifts the wrapper right and bottomMargin shifts it
            // up from the center, toward the icon's top-right. At density 3 both margins are 27
            // px.
            lp.leftMargin = (int) (ActionBarUtils.getDensity(context) * 9);
            lp.bottomMargin = (int) (ActionBarUtils.getDensity(context) * 9);
            lp.gravity = Gravity.CENTER;
            View view = b.getOrCreateView(context);
            // The cached badge view still sits in the wrapper from the previous layout. It must be
            // detached here, or addView throws.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            group.addView(view);
            mContainer.addView(group, lp);
        }
    }
}
