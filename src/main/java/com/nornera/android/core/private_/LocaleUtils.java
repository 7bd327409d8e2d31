/*
 * Converts Locale objects to and from language-country strings joined by a hyphen, and writes them
 * into JSON under the key locale.
 */
package com.nornera.android.core.private_;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleUtils
{
    private static final String SEPARATOR = "-";

    private LocaleUtils() {}

    public static void putLocale(Locale locale, JSONObject json) throws JSONException
    {
        json.put("locale", formatLocale(locale));
    }

    public static String formatLocale(Locale locale)
    {
        // Locale("en","US") gives "en-US"; with an empty country the hyphen is dropped, so
        // Locale("fr") gives "fr".
        return locale.getLanguage()
                + ((TextUtils.isEmpty(locale.getCountry())) ? "" : SEPARATOR)
                + locale.getCountry();
    }

    public static Locale parseLocale(String localeString)
    {
        if (localeString.contains(SEPARATOR))
        {
            // The limit of 2 splits only at the first hyphen, so "en-US" gives en and US, and any
            // further hyphens stay in the country part.
            String[] languageSplit = localeString.split(SEPARATOR, 2);
            return new Locale(languageSplit[0], languageSplit[1]);
        }
        return new Locale(localeString);
    }
}
