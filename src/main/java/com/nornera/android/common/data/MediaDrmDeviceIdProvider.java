/*
 * Returns a device-unique identifier from the platform MediaDrm API as a hex string, or null on
 * older releases or on any failure.
 */
package com.nornera.android.common.data;

import android.media.MediaDrm;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.HexUtils;
import com.nornera.android.core.util.Validator;

import java.util.UUID;

public class MediaDrmDeviceIdProvider implements DrmIdProvider {

    /**
     * Scheme UUID passed to MediaDrm; its two longs are the most and least significant halves.
     */
    final static UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    final static String LOG_TAG = Logger.getTag(MediaDrmDeviceIdProvider.class);

    @Override
    public String getDrmId() {
        if ( Validator.isAboveOrEqualsToAndroid18() ) {
            try {
                MediaDrm mediaDrm = new MediaDrm( WIDEVINE_UUID);
                //ID for Widevine (Google)
                byte[] deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

                return HexUtils.toHexString(deviceId);

            } catch (Throwable t) {
                // Catching Throwable covers an unsupported scheme and runtime errors alike,
                // turning all of them into null.
                return null;
            }
        }
        else {
            return null;
        }
    }
}
