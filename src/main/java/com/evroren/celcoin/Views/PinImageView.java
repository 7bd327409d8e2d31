/*
 * Image view for one PIN slot that plays ActivityHelper's selection animation when selected and
 * resets through ActivityHelper on clearState.
 */
package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;

/**
 * Uma ImageView com transições de seleção.
 */
public class PinImageView extends AppCompatImageView {

    public PinImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearState() {
        ActivityHelper.resetView(this);
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        // Deselecting only updates the state, with no animation.
        if (selected) {
            ActivityHelper.playSelectAnimation(this);
        }
    }
}
