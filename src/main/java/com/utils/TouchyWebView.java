/*
 * WebView that, on every touch it receives, asks its ancestors not to intercept the gesture, so
 * enclosing scrolling containers leave the touch sequence to the page.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView extends WebView {

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);   
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(evt);
    }

}
