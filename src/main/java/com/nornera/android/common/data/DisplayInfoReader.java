/*
 * Builds a DisplayInfo from the default display and the app's resource metrics, using the context
 * the constructor stores in AppContext. Each of the three readers catches its own failures, so one
 * failing lookup leaves only that field null, or UNKNOWN for density, and getDisplayInfo still
 * returns an object. Every call queries the system again.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

/**
 * Reads display data from the window manager and the app resources
 */
public class DisplayInfoReader
        implements DisplayInfoProvider
{
    final static String LOG_TAG = Logger.getTag(DisplayInfoReader.class);

    /**
     * Returns the default display's numeric id as text; null when the window service or display is
     * missing or any Throwable is thrown.
     */
    private String readDisplayId()
    {
        try {
            WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    return String.valueOf(display.getDisplayId());
                }
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * Height comes before width, so a portrait display 1080 wide and 1920 high gives "1920x1080";
     * null on a missing service or display or on any Throwable.
     */
    private String readResolution()
    {
        try {
            WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                if (display != null) {
                    display.getMetrics(displayMetrics);
                    return displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
                }
            }
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * Matches densityDpi only against the exact constants listed, so values between them, such as
     * 420 or 560, leave UNKNOWN, as does any exception.
     */
    private @DensityBucket
    String readDensity()
    {
        @DensityBucket String dpiDensity = DensityBucket.UNKNOWN;
        try {
            Resources res = AppContext.get().getResources();
            if (res != null) {
                // A blank DisplayMetrics stands in when none is returned, so the switch runs
                // without a null check.
                DisplayMetrics dm = res.getDisplayMetrics() != null ? res.getDisplayMetrics() : new DisplayMetrics();
                switch (dm.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        dpiDensity = DensityBucket.LDPI;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        dpiDensity = DensityBucket.MDPI;
                        break;
                    case DisplayMetrics.DENSITY_TV:
                        dpiDensity = DensityBucket.TVDPI;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        dpiDensity = DensityBucket.HDPI;
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        dpiDensity = DensityBucket.XHDPI;
                        break;
                    // 400 dpi gets the XMHDPI label, sitting between XHDPI at 320 and XXHDPI at
                    // 480.
                    case DisplayMetrics.DENSITY_400:
                        dpiDensity = DensityBucket.XMHDPI;
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        dpiDensity = DensityBucket.XXHDPI;
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        dpiDensity = DensityBucket.XXXHDPI;
                        break;
                }
            }
        } catch (Exception ex) {
        }
        return dpiDensity;
    }

    /**
     * Never returns null; each field can be null, or UNKNOWN for density, on its own.
     */
    @Override
    public DisplayInfo getDisplayInfo()
    {
        return new DisplayInfo.Builder()
                .setDisplayId(readDisplayId())
                .setResolution(readResolution())
                .setDensity(readDensity())
                .build();
    }

    /**
     * Only stores the context in AppContext; all reads happen later in getDisplayInfo.
     */
    public DisplayInfoReader(Context context)
    {
        AppContext.setContext(context);
    }
}
