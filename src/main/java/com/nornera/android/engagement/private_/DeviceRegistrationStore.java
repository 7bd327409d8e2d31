/*
 * Implements DeviceRegistry by spreading device-registration state across three stores and
 * exposing plain getters and setters over them. The last registered config goes through
 * RegisterDeviceJson: it is encrypted on write and decrypted on read. A failure in either
 * direction deletes the stored value, so getConfig then returns null rather than stale or
 * unreadable data. Other values are direct preference reads and writes, and the version counter is
 * bumped under the instance lock.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.common.data.RegistrationProperties;
import com.nornera.android.common.data.UserAddress;
import com.nornera.android.common.data.InLocoUser;
import com.nornera.android.common.data.UserInfoStore;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.NetworkException;
import com.nornera.android.core.private_.PreferenceCache;
import com.nornera.android.engagement.request.PushProvider;

import java.security.GeneralSecurityException;

import org.json.JSONException;

public class DeviceRegistrationStore implements DeviceRegistry
{

    /**
     * Holds the push provider name, the push provider token and the push-enabled flag; none of
     * these are kept in the preference entry.
     */
    private final RegistrationProperties settings;
    /**
     * Used only for the user address, which is read, written and cleared here.
     */
    private final UserInfoStore configStore;

    public DeviceRegistrationStore(Context context, RegistrationProperties settings,
                                   UserInfoStore configStore)
    {
        // Initialised before any preference access, because every read and write below goes
        // through AppContext.get().
        AppContext.setContext(context);
        this.settings = settings;
        this.configStore = configStore;
    }

    /**
     * Returns 0 when no version has been saved yet.
     */
    private int getConfigVersion()
    {
        return getRegistryPrefs().getInt("registered_config_version", 0);
    }

    /**
     * Looked up again on every call rather than cached; the config, timestamp, version, channel id
     * and permission keys all live in this one named entry.
     */
    private PreferenceCache.PreferenceEntry getRegistryPrefs()
    {
        return PreferenceCache.getInstance(AppContext.get())
                              .getEntry("com.nornera.android.engagement.core.data.local.DeviceRegistry");
    }

    @Override
    public RegisterDeviceConfig getConfig()
    {
        try
        {
            // NetworkException may be thrown undeclared while the stored JSON is parsed
            if (false)
            {
                throw (NetworkException) null;
            }
            // A null string means no config has been stored, and the method falls through to
            // return null.
            String config = getRegistryPrefs().getString("registered_config");
            if (config != null)
            {
                // Decrypts the text, parses the JSON and then rebuilds the config through the
                // builder, so the builder's required-field checks run again on stored data.
                return new RegisterDeviceJson(config).toRegisterDeviceConfig();
            }
        }
        catch (GeneralSecurityException | JSONException | NetworkException e)
        {
            // Deleting the unreadable value makes later calls return null at once instead of
            // failing again on the same data.
            getRegistryPrefs().remove("registered_config").save();
        }
        return null;
    }

    @Override
    public long getLastUpdated()
    {
        // A result of 0 means no timestamp was ever saved.
        return getRegistryPrefs().getLong("registered_config_timestamp", 0);
    }

    @Override
    public PushProvider getPushProvider()
    {
        try
        {
            // If the builder rejects the stored name or token with IllegalArgumentException, the
            // catch below turns that into a null result.
            return new PushProvider.Builder().setName(settings.getString(
                    "push_provider_name"))
                    .setToken(settings.getString("push_provider_token"))
                    .build();
        }
        catch (IllegalArgumentException e)
        {
            //Invalid push provider data
            return null;
        }
    }

    @Override
    public void clear()
    {
        // Only the push provider keys are removed; the stored config, timestamp, version counter,
        // channel id, permission and enabled flag stay as they are.
        settings.removeProperty("push_provider_name");
        settings.removeProperty("push_provider_token");
    }

    @Override
    public boolean isEnabled()
    {
        Boolean enabled = settings.getBoolean("push_notifications_enabled");
        // An unset flag counts as enabled, so push stays on until setPushEnabled(false) is stored.
        return enabled != null ? enabled : true;
    }

    @Override
    public String getChannelId()
    {
        return getRegistryPrefs().getString("channel_id");
    }

    @Override
    public boolean hasLastNotificationPermission()
    {
        // Lets callers tell "never recorded" apart from a recorded value before they call
        // getLastNotificationPermission.
        return getRegistryPrefs().contains("last_push_notification_permission");
    }

    @Override
    public boolean getLastNotificationPermission()
    {
        return getRegistryPrefs().getBoolean("last_push_notification_permission");
    }

    @Override
    public UserAddress getAddress()
    {
        InLocoUser userInfo = configStore.getUserInfo();
        // Returns null both when no user info exists and when the user info has no address.
        return userInfo != null ? userInfo.getUserAddress() : null;
    }

    @Override
    public void clearAddress()
    {
        configStore.clearAddress();
    }

    @Override
    public synchronized int nextConfigVersion()
    {
        // The read, the increment and the write all run under this instance's lock, so two
        // concurrent calls on the same store get different numbers. With nothing saved yet, the
        // first call returns 1.
        int configVersion = getConfigVersion();
        configVersion++;
        // The new value is saved before it is returned, so a later call starts from it.
        getRegistryPrefs().putInt("registered_config_version", configVersion)
                          .save();
        return configVersion;
    }

    @Override
    public void setLastNotificationPermission(boolean granted)
    {
        getRegistryPrefs().putBoolean("last_push_notification_permission",
                                      granted)
                          .save();
    }

    @Override
    public void setConfig(RegisterDeviceConfig config)
    {
        // A null config is ignored, and any previously stored config is left in place.
        if (config != null)
        {
            try
            {
                String json = new RegisterDeviceJson(config).toEncryptedJson();
                getRegistryPrefs().putString("registered_config", json)
                                  .save();
            }
            catch (NetworkException | GeneralSecurityException e)
            {
                // Removing the old value keeps getConfig from returning a config older than the
                // one just passed in.
                getRegistryPrefs().remove("registered_config").save();
            }
        }
    }

    @Override
    public void setLastUpdated(long timestamp)
    {
        getRegistryPrefs().putLong("registered_config_timestamp", timestamp)
                          .save();
    }

    @Override
    public void setPushProvider(PushProvider pushProvider)
    {
        // pushProvider must not be null, because both of its getters are called on it.
        settings.setString("push_provider_name", pushProvider.getName());
        settings.setString("push_provider_token", pushProvider.getToken());
    }

    @Override
    public void setPushEnabled(boolean enabled)
    {
        settings.setBoolean("push_notifications_enabled", enabled);
    }

    @Override
    public void setAddress(UserAddress address)
    {
        configStore.setAddress(address);
    }

    @Override
    public void setChannelId(String channelId)
    {
        // A null id is ignored rather than clearing the stored channel id.
        if (channelId != null)
        {
            getRegistryPrefs().putString("channel_id", channelId).save();
        }
    }
}
