/*
 * Reads telephony details from the system TelephonyManager into a TelephonyInfo, turning a missing
 * service, a missing permission or an exception into null rather than an error. Operator, phone
 * type and network type are each wrapped in their own try, so one failure leaves the others set,
 * while an exception from the Device helpers drops the whole result.
 */
package com.nornera.android.common.data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

public class TelephonyInfoCollector
    implements TelephonyInfoProvider {

    private static final String LOG_TAG = Logger.getTag(TelephonyInfoProvider.class);

    private final PermissionProvider permissionChecker;

    /**
     * Stores the context globally for later AppContext.get calls; the permission checker gates
     * only the network type lookup.
     */
    public TelephonyInfoCollector(Context context, PermissionProvider permissionChecker) {
        AppContext.setContext(context);
        this.permissionChecker = permissionChecker;
    }

    @Override
    public TelephonyInfo getTelephonyInfo() {
        // Stays null when the telephony service is unavailable or building throws.
        TelephonyInfo telephonyInfo = null;
        try {
            TelephonyManager telephonyManager =
                (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyInfo = new TelephonyInfo.Builder()
                    .setSimCountryIso(Device.getSimCountryIso(telephonyManager))
                    .setNetworkCountryIso(Device.getNetworkCountryIso(telephonyManager))
                    .setSimCarrierName(Device.getSimCarrierName(telephonyManager))
                    .setNetworkCarrierName(Device.getNetworkCarrierName(telephonyManager))
                    .setNetworkOperator(getNetworkOperator(telephonyManager))
                    .setNetworkType(getNetworkTypeSafe(telephonyManager))
                    .setPhoneType(getPhoneType(telephonyManager))
                    .build();
            }
        } catch (Exception ignore) {

        }

        return telephonyInfo;
    }

    private String getNetworkOperator(TelephonyManager telephonyManager) {
        String networkOperator = null;
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            // hide exception
        }
        return networkOperator;
    }

    private Integer getPhoneType(TelephonyManager telephonyManager) {
        Integer phoneType = null;
        try {
            // getPhoneType returns an int that is boxed here; null only appears when the call
            // throws.
            phoneType = telephonyManager.getPhoneType();
        } catch (Exception ignore) {

        }
        return phoneType;
    }

    @SuppressLint("MissingPermission")
    private Integer getNetworkTypeSafe(TelephonyManager telephonyManager) {

        // Without READ_PHONE_STATE no telephony call is made and null is returned.
        if (!permissionChecker.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }

        Integer networkType = null;
        try {
            // API 30 and above read the data network type, 24 through 29 the general network type,
            // and older versions leave the result null.
            if (Validator.isAboveOrEqualsToAndroid30()) {
                networkType = telephonyManager.getDataNetworkType();
            } else if (Validator.isAboveOrEqualsToAndroid24()) {
                networkType = telephonyManager.getNetworkType();
            }
        } catch (Exception ignore) {

        }

        return networkType;
    }

}
