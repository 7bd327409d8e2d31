/*
 * Stored record of the last device registration: the config with its update time and a version
 * counter, plus the push provider, address, enabled flag, channel ID and last notification
 * permission, with setters and clear.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.UserAddress;
import com.nornera.android.engagement.request.PushProvider;

public interface DeviceRegistry {

    RegisterDeviceConfig getConfig();

    UserAddress getAddress();

    PushProvider getPushProvider();

    boolean isEnabled();

    String getChannelId();

    boolean hasLastNotificationPermission();

    void setPushEnabled(boolean enabled);

    void setChannelId(String channelId);

    void setPushProvider(PushProvider pushProvider);

    void setAddress(UserAddress address);

    void clearAddress();

    void setConfig(RegisterDeviceConfig config);

    long getLastUpdated();

    void setLastUpdated(long lastUpdated);

    void clear();

    /**
     * EngagePushManager draws one value for every registration request it sends, including
     * requests that later fail.
     */
    int nextConfigVersion();

    boolean getLastNotificationPermission();

    void setLastNotificationPermission(boolean granted);
}
