package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A {@link BottomSheetBehavior} that ignores touch and nested scroll events
 * while it is locked.
 */

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
 /**
  * While true, every touch and nested scroll callback below returns false or does nothing, so the
  * sheet cannot be dragged.
  */
 private boolean locked = false;

 /**
  * Locks or unlocks the sheet against dragging.
  *
  * @param locked true to ignore touch and nested scroll events.
  */
 public void setLocked(boolean locked) {
  this.locked = locked;
 }

 /**
  * Constructor for inflating LockableBottomSheetBehavior from layout.
  *
  * @param context The {@link Context}.
  * @param attrs   The {@link AttributeSet}.
  */
 public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public LockableBottomSheetBehavior() {
  super();
 }

 /**
  * Short-circuiting skips the superclass call entirely while locked, so its drag state is not
  * updated either.
  */
 @Override
 public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
  return !locked && super.onInterceptTouchEvent(parent, child, event);
 }

 @Override
 public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
  return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
 }

 /**
  * While locked, consumed is left untouched, so the scrolling child keeps the whole scroll
  * distance.
  */
 @Override
 public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
  if (!locked) super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
 }

 @Override
 public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
  return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
 }

 /**
  * While locked, stopping a nested scroll does not let the superclass settle the sheet.
  */
 @Override
 public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
  if (!locked) super.onStopNestedScroll(coordinatorLayout, child, target);
 }

 @Override
 public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
  return !locked && super.onTouchEvent(parent, child, event);
 }

}
