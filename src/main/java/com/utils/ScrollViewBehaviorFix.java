/*
 * Coordinator behavior for a full-height scrolling view under an AppBarLayout that switches the
 * toolbar's scroll flag depending on whether the content fits. onMeasureChild first measures the
 * child within the space left below the app bar and compares the summed height of its children
 * with that space. It then rewrites the Toolbar flags, remeasures the app bar, and either fixes
 * the child's height or hands off to the standard behavior.
 */
package com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class ScrollViewBehaviorFix extends AppBarLayout.ScrollingViewBehavior {
    public ScrollViewBehaviorFix() {
    }

    public ScrollViewBehaviorFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int widthMeasureSpec,
            int widthUsed, int heightMeasureSpec, int heightUsed) {
        // Only MATCH_PARENT children are handled here; returning false lets CoordinatorLayout
        // measure everything else its default way.
        if(child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if(dependencies.isEmpty()) {
                return false;
            }
            // If the dependency list is non-empty but holds no AppBarLayout, findAppBarLayout
            // throws rather than returning null.
            AppBarLayout abl = findAppBarLayout(dependencies);
            if(abl != null && ViewCompat.isLaidOut(abl)) {
                // An unspecified height spec has size 0, so the parent's current height is used
                // instead; for example 1920 minus an app bar of 168 leaves 1752.
                int minChildHeightMeasureSpec = View.MeasureSpec.getSize(heightMeasureSpec);
                if(minChildHeightMeasureSpec == 0) {
                    minChildHeightMeasureSpec = parent.getHeight();
                }
                int minHeight = minChildHeightMeasureSpec - abl.getMeasuredHeight();
                parent.onMeasureChild(child, widthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.AT_MOST), heightUsed);
                // If the content fits, as with children totalling 1200 within 1752, the toolbar
                // stops scrolling and the child is stretched to exactly 1752. If it is taller, the
                // toolbar scrolls away and the superclass measures the child.
                if(measureTotalHeight(child) <= minHeight) {
                    measureWithAppBar(parent, abl, widthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed, false);
                    parent.onMeasureChild(child, widthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.EXACTLY), heightUsed);
                } else {
                    measureWithAppBar(parent, abl, widthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed, true);
                    return super.onMeasureChild(parent, child, widthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void measureWithAppBar(CoordinatorLayout parent, AppBarLayout appBarLayout,
            int widthMeasureSpec, int widthUsed, int heightMeasureSpec, int heightUsed, boolean enableScroll) {
        // modify Toolbar flags
        setToolbarScrollFlags(appBarLayout, enableScroll);

        // force layout on AppBar to read modified flags
        appBarLayout.forceLayout();

        // measure AppBar with modified flags
        parent.onMeasureChild(appBarLayout, widthMeasureSpec, widthUsed,
                heightMeasureSpec, heightUsed);
    }

    /**
     * Touches only direct Toolbar children of the app bar and changes only the SCROLL bit, keeping
     * any other scroll flags they already carry.
     */
    private void setToolbarScrollFlags(AppBarLayout appBarLayout, boolean pushUp) {
        for (int i = 0, z = appBarLayout.getChildCount(); i < z; i++) {
            View childView = appBarLayout.getChildAt(i);
            if (childView instanceof Toolbar) {
                AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams)
                        ((Toolbar) childView).getLayoutParams();
                int flags = toolbarParams.getScrollFlags();
                if (pushUp) {
                    flags |= AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
                } else {
                    flags &= ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
                }
                toolbarParams.setScrollFlags(flags);
            }
        }
    }

    /**
     * Sums the measured heights of direct children only, ignoring padding and margins, so a
     * container with one content child yields that child's height; a plain view returns its own
     * height.
     */
    private int measureTotalHeight(View view) {
        if (view instanceof ViewGroup) {
            int childHeight = 0;
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                childHeight += viewGroup.getChildAt(i).getMeasuredHeight();
            }
            return childHeight;
        } else {
            return view.getMeasuredHeight();
        }
    }

    private static AppBarLayout findAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        throw new IllegalArgumentException("Missing AppBarLayout in CoordinatorLayout dependencies");
    }
}
