/*
 * Holds the base address for engagement requests and builds the device-registration endpoint by
 * appending the registration path to it.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.EndpointUrls;
import com.nornera.android.core.private_.Endpoint;

public class EngagementEndpoints
{

    private static final String baseUrl = "https://sdk.notify-host.example/v4/";

    public static Endpoint createRegisterRequest()
    {
        // Endpoint.create and prepare run again on each call, so every caller gets a freshly
        // created endpoint.
        return Endpoint.create(EndpointUrls.atBaseAddress(baseUrl + "push/register")).prepare();
    }

    private static final Endpoint engageConfigRequest =
            Endpoint.create("https://sdk.config-host.example/v4/engage_config");
}
