/*
 * Hides a floating action button while a vertical nested scroll moves content and shows it again
 * when that scroll stops. Vertical scrolls are always accepted, and any other axis is left to the
 * base behavior. Each button is hidden at most until the end of the current gesture or fling.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

@SuppressWarnings ("unused")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
	/**
	 * Constructor used when this behavior is inflated from layout.
	 *
	 * @param context The {@link Context}.
	 * @param attrs   The {@link AttributeSet}.
	 */
	public ScrollAwareFABBehavior (Context context, AttributeSet attrs) {
		// The attributes are not passed on; the no-argument base constructor is used.
		super ( );
		// Logs at error level every time a behavior is inflated.
		Log.e ( "ScrollAwareFABBehavior", "ScrollAwareFABBehavior" );
	}

	@Override
	public boolean layoutDependsOn (CoordinatorLayout parent, FloatingActionButton child, View dependency) {
		// Any RecyclerView sibling is declared a dependency, so the layout recomputes this
		// button's position when that view changes.
		return dependency instanceof RecyclerView;
	}

	@Override
	public void onNestedScroll (CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll ( coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed );

		// Any consumed vertical movement hides the button, e.g. dyConsumed 12 or -12 while shown;
		// dyConsumed 0, as at an edge, leaves it alone.
		if ( dyConsumed > 0 || (dyConsumed < 0 && child.isShown ( )) ) {
			child.hide ( );
		}
	}

	@Override
	public boolean onStartNestedScroll (CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		// Vertical scrolls are accepted here; for other axes the base behavior decides.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
				super.onStartNestedScroll ( coordinatorLayout, child, directTargetChild, target, nestedScrollAxes );
	}

	@Override
	public void onStopNestedScroll (CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target) {
		super.onStopNestedScroll ( coordinatorLayout, child, target );
		// Showing on stop makes the button reappear after every scroll gesture, whatever direction
		// it took.
		child.show ( );
	}
}
