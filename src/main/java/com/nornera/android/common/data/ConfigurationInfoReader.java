/*
 * Reads two accessibility settings and the default locale's language into a ConfigurationInfo,
 * catching any failure so that field is left null instead. The constructor only stores the context
 * in AppContext, which each settings read later fetches back, and every getConfigurationInfo call
 * reads the values again.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.provider.Settings;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.Locale;

/**
 * Retrieves the current Android Configuration Info
 */
public class ConfigurationInfoReader
        implements ConfigurationInfoProvider
{
    private static final String LOG_TAG = Logger.getTag(ConfigurationInfoReader.class);

    public ConfigurationInfoReader(Context context)
    {
        AppContext.setContext(context);
    }

    /**
     * Read only when Validator reports Android 21 or later; below that, or when the lookup throws,
     * as Settings.Secure.getInt does for a missing key, the result is null.
     */
    private Integer readAccessibilityEnabled()
    {
        Integer accessibility = null;
        try {
            if (Validator.isAboveOrEqualsToAndroid21()) {
                accessibility = Settings.Secure.getInt(AppContext.get().getContentResolver(),
                                                       Settings.Secure.ACCESSIBILITY_ENABLED);
            }
        } catch (Exception e) {
        }
        return accessibility;
    }

    /**
     * Looks the setting up by its key text and keeps the raw string; Settings.Secure.getString
     * returns null for a key that is not present.
     */
    private String readAccessibilityDisplayInversionEnabled()
    {
        String inversion = null;
        try {
            if (Validator.isAboveOrEqualsToAndroid21()) {
                inversion = Settings.Secure.getString(AppContext.get().getContentResolver(),
                                                      "accessibility_display_inversion_enabled");
            }
        } catch (Exception e) {
        }
        return inversion;
    }

    /**
     * Uses the JVM default locale, for example "en" for English; the catch leaves null if the
     * lookup fails.
     */
    private String readLanguage()
    {
        String language = null;

        try {
            language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
        }

        return language;
    }

    /**
     * Rereads all three values on each call, so the result reflects the settings and locale at
     * call time.
     */
    @Override
    public ConfigurationInfo getConfigurationInfo()
    {

        return new ConfigurationInfo.Builder()
                .setAccessibilityEnabled(readAccessibilityEnabled())
                .setAccessibilityDisplayInversionEnabled(readAccessibilityDisplayInversionEnabled())
                .setLanguage(readLanguage())
                .build();
    }
}
