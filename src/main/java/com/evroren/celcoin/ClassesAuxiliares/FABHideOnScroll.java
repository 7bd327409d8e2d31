/*
 * Hides a floating action button while the content under a CoordinatorLayout scrolls down and
 * shows it again when the content scrolls back up.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FABHideOnScroll extends FloatingActionButton.Behavior {

    /**
     * Two-argument form so the behavior can be attached from layout XML; both arguments are
     * ignored.
     */
    public FABHideOnScroll(Context context, AttributeSet attributeSet) {}

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only a purely vertical scroll is accepted; returning false means this behavior gets no
        // onNestedScroll calls for that scroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Hides to INVISIBLE rather than GONE, since GONE children get no nested scrolls; a button
        // set GONE some other way stays hidden.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0){
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (child.getVisibility() == View.INVISIBLE && dyConsumed < 0){
            // show() brings the button back to VISIBLE with its animation.
            child.show();
        }
    }
}
