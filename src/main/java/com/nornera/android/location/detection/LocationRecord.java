/*
 * Pairs a LocationSample with its timestamp, an optional AddressInfo and a mock-provider flag as a
 * JSON model, and converts to and from FixHolder. The timestamp is kept apart from the sample and
 * rejoined when a GpsFix is rebuilt.
 */
package com.nornera.android.location.detection;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;
import org.json.JSONObject;

public class LocationRecord implements JsonModel
{
    LocationSample fix;
    long timestamp;

    AddressInfo address;

    boolean mockLocation;

    public LocationRecord()
    {
    }

    public FixHolder toModel()
    {
        FixHolder.Builder builder = new FixHolder.Builder()
                .fromMockProvider(mockLocation);

        // Without a stored sample an empty GpsFix builder is used, so the result still carries a
        // GpsFix with only its time set. The stored timestamp is applied after the sample's own
        // values.
        GpsFix.Builder fixBuilder = (this.fix != null ? this.fix.toBuilder() : new GpsFix.Builder());
        GpsFix gpsFix = fixBuilder.setTime(timestamp)
                .build();
        builder.gpsFix(gpsFix);

        if(address != null)
        {
            builder.address(address.toAddress());
        }

        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject)
    {
        LocationRecordJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return LocationRecordJson.toJson(this);
    }

    public LocationRecord(FixHolder fixHolder)
    {
        GpsFix gpsFix = fixHolder.getGpsFix();
        // With no GpsFix, fix stays null and timestamp stays 0, and LocationRecordJson still
        // writes "gps_ts" as 0.
        if(gpsFix != null)
        {
            this.fix = new LocationSample(gpsFix);
            this.timestamp = gpsFix.getTime();
        }

        if(fixHolder.getAddress() != null)
        {
            this.address = new AddressInfo(fixHolder.getAddress());
        }

        this.mockLocation = fixHolder.isFromMockProvider();
    }
}
