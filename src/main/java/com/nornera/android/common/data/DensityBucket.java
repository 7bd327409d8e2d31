/*
 * Source-retained string labels for screen density buckets; DisplayInfoReader picks one from the
 * densityDpi value and falls back to UNKNOWN for any value it does not list.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DensityBucket
{
    String LDPI = "ldpi";

    String MDPI = "mdpi";

    String TVDPI = "tvdpi";

    String HDPI = "hdpi";

    String XHDPI = "xhdpi";

    String XMHDPI = "xmhdpi";

    String XXHDPI = "xxhdpi";

    String XXXHDPI = "xxxhdpi";

    String UNKNOWN = "unknown";
}
