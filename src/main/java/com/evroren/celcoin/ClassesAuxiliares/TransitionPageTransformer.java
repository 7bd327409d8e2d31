/*
 * Animates ViewPager pages in one of several transition styles. It derives each page's alpha,
 * horizontal shift, scale or rotation from its position, where 0 is centred and -1 or 1 is one
 * page width to either side.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.model.types.TransitionType;

/**
 * This class helps to transform the flipping of the view pager to have
 * several types of transition animations, not just slide between the pages.
 */
public class TransitionPageTransformer implements ViewPager.PageTransformer {

    private final TransitionType style;

    public TransitionPageTransformer(TransitionType style) {
        this.style = style;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {

        // Defaults used by the styles that break to the shared setters: pages outside a style's
        // range get full opacity, no shift and normal scale.
        float alpha = 1f, translateX = 0f, scale = 1f;

        switch (this.style) {

            case FADE:
                // FADE sets alpha itself and returns early. Pages one width or more away are
                // invisible and not clickable, and position 0.25 gives alpha 0.75.
                if (position <= -1f || position >= 1f) {
                    view.setAlpha(0f);
                    view.setClickable(false);
                } else if (position == 0f) {
                    view.setAlpha(1f);
                    view.setClickable(true);
                } else {
                    view.setAlpha(1f - Math.abs(position));
                }
                return;

            case FLOW:
                // Only rotation is changed; for example, position 0.5 turns the page -15 degrees
                // about its Y axis.
                view.setRotationY(position * -30f);
                return;

            case DEPTH:
                // Only pages entering from the right change. At 0.5, scale is 0.875 and alpha 0.5,
                // and the page shifts left by half its width, cancelling the pager's slide so it
                // stays in place.
                if (position > 0 && position < 1) {
                    scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
                    translateX = -position * view.getWidth();
                    alpha = 1f - position;
                }
                break;

            case ZOOM:
                if (position >= -1 && position <= 1) {
                    float max = 1f, min = 0.85f;
                    // Scale shrinks with distance but stops at 0.85, and alpha maps scale 0.85 to
                    // 1 onto 0.5 to 1. Example: position 0.1 gives scale 0.9 and alpha about 0.67;
                    // positions of 0.15 or more give scale 0.85 and alpha 0.5.
                    scale = Math.max(min, max - Math.abs(position));
                    float vertMargin = view.getHeight() * (max - scale) / 2;
                    float horzMargin = view.getWidth() * (max - scale) / 2;
                    translateX = position < 0
                            ? horzMargin - (vertMargin / 2)
                            : -horzMargin + (vertMargin / 2);
                    alpha = 0.5f + (scale - min) / (max - min) * (max - 0.5f);
                }
                break;

            case SLIDE_OVER:
                if (position < 0 && position > -1) {
                    // Only pages leaving to the left change. Example: at -0.5, scale is 0.925,
                    // alpha 0.5, and translateX is half the width, so the page stays in place
                    // while the next page slides over it.
                    scale = 0.85f + (1f - 0.85f) * (1 - Math.abs(Math.abs(position) - 1));
                    alpha = Math.max(0.35f, 1f - Math.abs(position));
                    final float val = position * -view.getWidth();
                    translateX = val > -view.getWidth() ? val : 0;
                }
                break;

            default:
                // Any other style returns without touching the view.
                return;
        }

        view.setAlpha(alpha);
        view.setTranslationX(translateX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
