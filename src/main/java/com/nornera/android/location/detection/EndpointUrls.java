package com.nornera.android.location.detection;

import com.nornera.android.core.private_.Endpoint;
import com.nornera.android.core.private_.UrlResolver;

public class EndpointUrls
{

    private static final String BASE_URL = "https://ads.service.example/api/v3";
    private static final Endpoint LOCATION_CONFIG_URL = Endpoint.create("https://sdk.service.example/v4/location_config");
    private static final Endpoint GEOFENCES_URL = Endpoint.create(BASE_URL + "/geofences");
    private static final String NOTIFY_URL = "https://visits.service.example/v3/notify";
    private static final String NOTIFY_BULK_URL = "https://visits.service.example/v3/notify/bulk";

    public static Endpoint getNotifyUrl()
    {
        // Made on each call, so the base address setting (nornera.base.url) is read each time.
        return Endpoint.create(UrlResolver.atBaseAddress(NOTIFY_URL));
    }

    public static Endpoint getNotifyBulkUrl()
    {
        // Same base address rule as getNotifyUrl.
        return Endpoint.create(UrlResolver.atBaseAddress(NOTIFY_BULK_URL));
    }
}
