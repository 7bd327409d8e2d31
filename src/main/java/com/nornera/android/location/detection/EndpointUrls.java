package com.nornera.android.location.detection;

import com.nornera.android.core.private_.ServiceUrl;

public class EndpointUrls
{

    private static final String BASE_URL = "https://ads.service.example/api/v3";
    private static final ServiceUrl LOCATION_CONFIG_URL = ServiceUrl.create("https://sdk.service.example/v4/location_config");
    private static final ServiceUrl GEOFENCES_URL = ServiceUrl.create(BASE_URL + "/geofences");
    private static final ServiceUrl NOTIFY_URL = ServiceUrl.create("https://visits.service.example/v3/notify");
    private static final ServiceUrl NOTIFY_BULK_URL = ServiceUrl.create("https://visits.service.example/v3/notify/bulk");

    public static ServiceUrl getNotifyUrl()
    {
        // Returns a copy so callers cannot change the shared constant.
        return NOTIFY_URL.copy();
    }

    public static ServiceUrl getNotifyBulkUrl()
    {
        // Same copy rule as getNotifyUrl.
        return NOTIFY_BULK_URL.copy();
    }
}
