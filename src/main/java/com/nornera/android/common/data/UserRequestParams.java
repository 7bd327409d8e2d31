/*
 * Mutable holder for one request's user and device data. RequestParamsFactory's populate steps
 * fill it, and RequestPayload's constructor reads it field by field. Fields are protected, so
 * same-package code assigns them directly while other code goes through the setters. Getters and
 * setters pass references straight through, so any collection handed out is the live one stored
 * here.
 */
package com.nornera.android.common.data;

import java.util.List;
import java.util.Set;

/**
 * User information that is later used in all kinds of requests to the server.
 */
public class UserRequestParams
{

    /**
     * Boxed types throughout let null mean a value was never filled in. RequestPayload's JSON form
     * drops every null, and its map form drops null collections, connection strings and consent
     * times.
     */
    protected Set<String> sdks;
    protected String timeZone;
    protected Long timestamp;
    /**
     * Comes from TimeUtils.getCurrentHour rather than from the timeProvider that supplies
     * timestamp and timeZone.
     */
    protected Integer hour;
    protected String packageName;
    protected String sdkVersion;
    protected Integer sdkCodeVersion;
    protected String osName;
    /**
     * Kept as an Integer here but turned into a string by RequestPayload, so 33 becomes "33".
     */
    protected Integer osVersion;
    protected String model;
    protected String manufacturer;
    protected String device;
    protected Float densityRatio;
    /**
     * Stays null when RequestParamsFactory's consent gate blocks collection of the advertising id.
     */
    protected String madId;
    protected Boolean adTrackingEnabled;
    protected String ilmId;
    protected String appId;
    protected List<String> simCountryIsos;
    protected List<String> netCountryIsos;
    protected List<String> simOperators;
    protected List<String> netOperators;
    /**
     * Holds the numeric network type as text and is null when no network is connected or
     * connecting. mobileConnectionType is set only for mobile networks.
     */
    protected String connectionType;
    protected String mobileConnectionType;


    protected String privacyConsent;

    /**
     * Not sent as one value: RequestPayload splits it into the given consent types, the latest
     * timestamp and the latest time zone.
     */
    protected UserConsent consentInfo;

    /**
     * permissions lists every requested permission, and runtimePermissions holds the subset
     * reported as granted, derived from the first.
     */
    protected List<String> permissions;
    protected Set<String> runtimePermissions;

    /**
     * Returned without copying; RequestPayload keeps this same set until buildMap copies it.
     */
    public Set<String> getSdks()
    {
        return sdks;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public Integer getHour()
    {
        return hour;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public Integer getSdkCodeVersion()
    {
        return sdkCodeVersion;
    }

    public String getOsName()
    {
        return osName;
    }

    public Integer getOsVersion()
    {
        return osVersion;
    }

    public String getModel()
    {
        return model;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public String getDevice()
    {
        return device;
    }

    public Float getDensityRatio()
    {
        return densityRatio;
    }

    public String getMadId()
    {
        return madId;
    }

    public Boolean getAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    public String getIlmId()
    {
        return ilmId;
    }

    public String getAppId()
    {
        return appId;
    }

    public List<String> getSimCountryIsos()
    {
        return simCountryIsos;
    }

    public List<String> getNetCountryIsos()
    {
        return netCountryIsos;
    }

    public List<String> getSimOperators()
    {
        return simOperators;
    }

    public List<String> getNetOperators()
    {
        return netOperators;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public String getMobileConnectionType()
    {
        return mobileConnectionType;
    }

    public String getPrivacyConsent()
    {
        return privacyConsent;
    }

    public UserConsent getConsentInfo()
    {
        return consentInfo;
    }

    /**
     * Returns the stored list itself. RequestParamsFactory fills it by adding through this getter
     * after setPermissions, so a copy here would leave the stored list empty.
     */
    public List<String> getPermissions()
    {
        return permissions;
    }

    /**
     * Also returned live, since populateConsentTypes adds granted permissions through it.
     */
    public Set<String> getRuntimePermissions()
    {
        return runtimePermissions;
    }


    public void setTimeZone(final String timeZone)
    {
        this.timeZone = timeZone;
    }

    public void setPackageName(final String packageName)
    {
        this.packageName = packageName;
    }

    public void setSdkVersion(final String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }

    public void setOsName(final String osName)
    {
        this.osName = osName;
    }

    public void setModel(final String model)
    {
        this.model = model;
    }

    public void setManufacturer(final String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public void setDevice(final String device)
    {
        this.device = device;
    }

    public void setMadId(final String madId)
    {
        this.madId = madId;
    }

    public void setIlmId(final String ilmId)
    {
        this.ilmId = ilmId;
    }

    public void setAppId(final String appId)
    {
        this.appId = appId;
    }

    public void setConnectionType(final String connectionType)
    {
        this.connectionType = connectionType;
    }

    public void setMobileConnectionType(final String mobileConnectionType)
    {
        this.mobileConnectionType = mobileConnectionType;
    }

    public void setPrivacyConsent(final String privacyConsent)
    {
        this.privacyConsent = privacyConsent;
    }

    public void setTimestamp(final Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setSdkCodeVersion(final Integer sdkCodeVersion)
    {
        this.sdkCodeVersion = sdkCodeVersion;
    }

    public void setOsVersion(final Integer osVersion)
    {
        this.osVersion = osVersion;
    }

    public void setNetOperators(final List<String> netOperators)
    {
        this.netOperators = netOperators;
    }

    /**
     * Installs the list that later additions through getPermissions go into; RequestParamsFactory
     * passes a new empty ArrayList here.
     */
    public void setPermissions(final List<String> permissions)
    {
        this.permissions = permissions;
    }

    public void setHour(final Integer hour)
    {
        this.hour = hour;
    }

    public void setNetCountryIsos(final List<String> netCountryIsos)
    {
        this.netCountryIsos = netCountryIsos;
    }

    public void setSimOperators(final List<String> simOperators)
    {
        this.simOperators = simOperators;
    }

    public void setDensityRatio(final Float densityRatio)
    {
        this.densityRatio = densityRatio;
    }

    public void setSdks(final Set<String> sdks)
    {
        this.sdks = sdks;
    }

    public void setAdTrackingEnabled(final Boolean adTrackingEnabled)
    {
        this.adTrackingEnabled = adTrackingEnabled;
    }

    public void setSimCountryIsos(final List<String> simCountryIsos)
    {
        this.simCountryIsos = simCountryIsos;
    }

    /**
     * Null is allowed, in which case RequestPayload leaves all three consent fields empty.
     */
    public void setConsentInfo(final UserConsent consentInfo)
    {
        this.consentInfo = consentInfo;
    }

    public void setRuntimePermissions(final Set<String> runtimePermissions)
    {
        this.runtimePermissions = runtimePermissions;
    }


}
