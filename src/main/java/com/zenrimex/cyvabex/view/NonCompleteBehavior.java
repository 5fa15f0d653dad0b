/*
 * CoordinatorLayout behaviour that keeps the attached view on the bottom edge of any AppBarLayout
 * it depends on, following it as it moves.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class NonCompleteBehavior extends CoordinatorLayout.Behavior {

    public NonCompleteBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // places the child right below the dependency
    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Uses the dependency's translated y plus its height. Returning true reports that the
        // child's position changed.
        float y = dependency.getY() + dependency.getHeight();
        child.setY(y);
        return true;
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

}
