/*
 * Fills size placeholders in image URL templates with concrete values.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.Validator;

final class ImageUrlFormatter
{

    static String replaceSizePlaceholders(String iconUrl, int width, int height, float density)
    {
        if (Validator.isNullOrEmpty(iconUrl))
        {
            // Null or empty input is returned unchanged.
            return iconUrl;
        }

        iconUrl = iconUrl.replace("{width}", String.valueOf(width));
        iconUrl = iconUrl.replace("{height}", String.valueOf(height));
        // Every occurrence of each placeholder is replaced. For example, "?w={width}&dpr={dpr}"
        // with width 44 and density 2.0f becomes "?w=44&dpr=2.0".
        iconUrl = iconUrl.replace("{dpr}", String.valueOf(density));

        return iconUrl;
    }
}
