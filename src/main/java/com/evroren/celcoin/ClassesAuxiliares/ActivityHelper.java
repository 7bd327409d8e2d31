package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evroren.celcoin.R;

import app.model.types.TransitionType;

/**
 * Screen transitions and the small view animations the screens share.
 */
public class ActivityHelper {

    /**
     * Slides the screen just started in from the right; called right after startActivity.
     */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Slides back to the previous screen; called right after finish or onBackPressed.
     */
    public static void transitionBack(Activity activity) {
        activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public static void setPageTransformer(ViewPager pager, TransitionType type) {
        pager.setPageTransformer(true, new TransitionPageTransformer(type));
    }

    /**
     * Turns an expand arrow to point up, over the given time in milliseconds.
     */
    public static void showExpanded(View icon, long duration) {
        icon.animate().rotation(180f).setDuration(duration);
    }

    public static void expand(View icon) {
        showExpanded(icon, 200);
    }

    public static void collapse(View icon) {
        icon.animate().rotation(0f).setDuration(200);
    }

    /**
     * Grows a PIN slot back to full size when it is filled.
     */
    public static void playSelectAnimation(View view) {
        view.setScaleX(0.6f);
        view.setScaleY(0.6f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(120);
    }

    /**
     * Returns a PIN slot to its empty state.
     */
    public static void resetView(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setSelected(false);
    }
}
