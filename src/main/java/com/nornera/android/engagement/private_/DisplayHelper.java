/*
 * Reads the screen density from the application resources. For example, it is 2.0 on a 320 dpi
 * screen, where 1.0 stands for 160 dpi.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;

public class DisplayHelper {

    public DisplayHelper(Context context) {
        AppContext.setContext(context);
    }

    public float getDensity() {
        return AppContext.get().getResources().getDisplayMetrics().density;
    }
}
