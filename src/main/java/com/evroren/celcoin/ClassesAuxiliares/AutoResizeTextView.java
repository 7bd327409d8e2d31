package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view that shrinks its text to fit its size, down to a smallest size.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinTextSize(8);
    }

    /**
     * The smallest text size, in scaled pixels; the size set in the layout is the largest.
     */
    public void setMinTextSize(float minTextSize) {
        int min = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        int max = Math.max(min + 1, (int) getTextSize());
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, min, max, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
