/*
 * Maps a requirement status to the three localized strings of its diagnostics table row. The label
 * is chosen by the status code, the yes/no text by whether it is enabled, and the troubleshooting
 * advice by the code when it is not enabled. The codes matched are 1 through 7, as
 * RequirementsChecker assigns them; any other code gets an empty label and empty advice.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.engagement.R;

public class RequirementTexts
{
    public static String getTroubleshootingText(RegisterStatus requirement, Context context)
    {
        // A satisfied requirement gets an empty troubleshooting cell, whatever its code.
        if (requirement.isEnabled())
        {
            return "";
        }
        // Example: code 3 when disabled gives the wifi troubleshooting string, while code 9 when
        // disabled gives "".
        switch (requirement.getCount()) {
            case 1: return context.getResources().getString(R.string.ilm_connectivity_troubleshooting);
            case 2: return context.getResources().getString(R.string.ilm_location_troubleshooting);
            case 3: return context.getResources().getString(R.string.ilm_wifi_troubleshooting);
            case 4: return context.getResources().getString(R.string.ilm_permissions_troubleshooting);
            case 5: return context.getResources().getString(R.string.ilm_push_provider_troubleshooting);
            case 6: return context.getResources().getString(R.string.ilm_privacy_troubleshooting);
            case 7: return context.getResources().getString(R.string.ilm_user_troubleshooting);
            default: return "";
        }
    }

    public static String getStatusText(RegisterStatus requirement, Context context)
    {
        // Depends only on isEnabled, never on the code.
        return requirement.isEnabled()
                ? context.getResources().getString(R.string.ilm_yes)
                : context.getResources().getString(R.string.ilm_no);
    }

    public static String getRequirementLabel(RegisterStatus requirement, Context context)
    {
        // Uses the same code-to-string pairing as the troubleshooting switch, so a row's label and
        // advice refer to the same check.
        switch (requirement.getCount()) {
            case 1: return context.getResources().getString(R.string.ilm_internet_available);
            case 2: return context.getResources().getString(R.string.ilm_location_enabled);
            case 3: return context.getResources().getString(R.string.ilm_wifi_enabled);
            case 4: return context.getResources().getString(R.string.ilm_permissions_granted);
            case 5: return context.getResources().getString(R.string.ilm_push_provider_set);
            case 6: return context.getResources().getString(R.string.ilm_privacy_consent_given);
            case 7: return context.getResources().getString(R.string.ilm_engage_user_set);
            default: return "";
        }
    }
}
