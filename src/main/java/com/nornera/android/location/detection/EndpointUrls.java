package com.nornera.android.location.detection;

import com.nornera.android.core.private_.Endpoint;

public class EndpointUrls
{

    private static final String BASE_URL = "https://ads.service.example/api/v3";
    private static final Endpoint LOCATION_CONFIG_URL = Endpoint.create("https://sdk.service.example/v4/location_config");
    private static final Endpoint GEOFENCES_URL = Endpoint.create(BASE_URL + "/geofences");
    private static final Endpoint NOTIFY_URL = Endpoint.create("https://visits.service.example/v3/notify");
    private static final Endpoint NOTIFY_BULK_URL = Endpoint.create("https://visits.service.example/v3/notify/bulk");

    public static Endpoint getNotifyUrl()
    {
        // Returns a copy so callers cannot change the shared constant.
        return NOTIFY_URL.prepare();
    }

    public static Endpoint getNotifyBulkUrl()
    {
        // Same copy rule as getNotifyUrl.
        return NOTIFY_BULK_URL.prepare();
    }
}
