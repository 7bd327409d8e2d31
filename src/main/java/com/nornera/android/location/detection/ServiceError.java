/*
 * Describes a failed request as a pair of codes: what went wrong and which kind of request failed.
 * Instances are built only through the static factories and the private constructors. The two
 * codes drive equals, hashCode and the readable text from describeError and toString.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.Subscriber;

public class ServiceError implements Subscriber
{
    private int errorCode;
    private int requestType;

    /**
     * Error codes use 1 to 5 and request types use 6 to 13, so the two groups never share a value.
     */
    public static final int EXTERNAL_API_ERROR = 3;
    public static final int SYSTEM_SERVICE_ERROR = 4;
    public static final int TIMEOUT = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int SYSTEM_POLICY_ERROR = 5;

    public static final int NONE = 6;
    public static final int WIFI = 7;
    public static final int GPS = 8;
    public static final int GEOFENCING = 9;
    public static final int BLUETOOTH = 10;
    public static final int ACTIVITY_RECOGNITION = 11;
    public static final int MOBILE_NETWORK = 12;
    public static final int FINGERPRINT = 13;

    /**
     * Leaves errorCode at 0, which describeError reports as "Unknown error", and sets the request
     * type to NONE.
     */
    private ServiceError()
    {
        this.errorCode = 0;
        this.requestType = NONE;
    }

    public static ServiceError serviceUnavailable(int requestType)
    {
        return new ServiceError(SERVICE_UNAVAILABLE, requestType);
    }

    public static ServiceError systemPolicyError(int requestType)
    {
        return new ServiceError(SYSTEM_POLICY_ERROR, requestType);
    }

    public static ServiceError timeout(int requestType)
    {
        return new ServiceError(TIMEOUT, requestType);
    }

    /**
     * Takes no argument; the request type is always GEOFENCING.
     */
    public static ServiceError externalApiError()
    {
        return new ServiceError(EXTERNAL_API_ERROR, GEOFENCING);
    }

    public static ServiceError systemServiceError(int requestType)
    {
        return new ServiceError(SYSTEM_SERVICE_ERROR, requestType);
    }

    private ServiceError(int errorCode, int requestType)
    {
        this.errorCode = errorCode;
        this.requestType = requestType;
    }

    /**
     * NONE and any value outside the listed types map to "Unknown".
     */
    private String requestTypeName()
    {
        switch (requestType)
        {
            case WIFI:
                return "Wifi";
            case GPS:
                return "Gps";
            case GEOFENCING:
                return "Geofencing";
            case BLUETOOTH:
                return "Bluetooth";
            case ACTIVITY_RECOGNITION:
                return "ActivityRecognition";
            case MOBILE_NETWORK:
                return "MobileNetwork";
            case FINGERPRINT:
                return "Fingerprint";
            default:
                return "Unknown";
        }
    }

    /**
     * An errorCode outside 1 to 5, such as the 0 set by the no-argument constructor, gives
     * "Unknown error".
     */
    public String describeError()
    {
        switch (errorCode)
        {
            case TIMEOUT:
                return "Timeout";
            case SERVICE_UNAVAILABLE:
                return "Service Unavailable";
            case EXTERNAL_API_ERROR:
                return "External API error";
            case SYSTEM_SERVICE_ERROR:
                return "System service error";
            case SYSTEM_POLICY_ERROR:
                return "System policy error";
            default:
                return "Unknown error";

        }
    }

    /**
     * Two errors match only when both the error code and the request type are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceError that = (ServiceError) o;

        return errorCode == that.errorCode && requestType == that.requestType;
    }

    @Override
    public int hashCode()
    {
        // For timeout(GPS) this gives 31 * 1 + 8 = 39.
        int result = errorCode;
        result = 31 * result + requestType;
        return result;
    }

    @Override
    public String toString()
    {
        // timeout(GPS) prints as ServiceError{error=Timeout, requestType=Gps}.
        return "ServiceError{" +
                "error=" + describeError() +
                ", requestType=" + requestTypeName() +
                '}';
    }
}
