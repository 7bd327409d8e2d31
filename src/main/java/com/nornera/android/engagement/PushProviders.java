package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * This enum lists the supported push providers that can be set up along with the SDK.
 */
@ApiAccess
public enum PushProviders
{
    /**
     * Each constant carries the identifier string returned by toString.
     */
    FIREBASE("google_fcm"), AIRSHIP("urban_airship"), WEBHOOK("webhook");

    private String name;

    PushProviders(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Returns the provider identifier, not the constant name, so FIREBASE gives "google_fcm".
        return name;
    }
}
