/*
 * Turns the sticky battery-changed broadcast into a BatteryInfo. The constructor stores the
 * context in AppContext and registers a null receiver once, keeping the returned Intent. Every
 * read helper then parses extras from that same Intent, so repeated getBatteryInfo calls report
 * the state captured at construction, not fresh readings. When no Intent came back, getBatteryInfo
 * returns null instead of a snapshot of defaults.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.nornera.android.core.AppContext;

/**
 * Reads battery data using a system broadcast intent.
 */
public class BatteryInfoReader
        implements BatteryInfoProvider
{
    /**
     * Set once by the constructor and null when no sticky battery broadcast was returned; every
     * read helper checks it before use.
     */
    private Intent batteryIntent;

    private String readTechnology()
    {
        return batteryIntent != null ? batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
    }

    /**
     * Divides level by scale as a float and truncates the percent: level 3 of scale 4 gives 0.75,
     * times 100 gives 75; the cast to int drops any fraction instead of rounding.
     */
    private Integer readPercentage()
    {
        if (batteryIntent == null) {
            return null;
        }
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final float percentage = level / (float) scale;

        return (int) (percentage * 100);
    }

    /**
     * Casting to double before dividing keeps the tenth: 315 becomes 31.5, where integer division
     * would give 31; a missing extra reads as 0 and gives 0.0.
     */
    private Double readTemperature()
    {
        return batteryIntent != null ? ((double) batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10 : null;
    }

    /**
     * Passes the integer extra through unchanged; a missing extra gives 0, not null.
     */
    private Integer readVoltage()
    {
        return batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : null;
    }

    /**
     * Reads the flag through the extras Bundle and returns false when the intent, its bundle or
     * the key is missing.
     */
    private boolean readPresent()
    {
        return batteryIntent != null && batteryIntent.getExtras() != null && batteryIntent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
    }

    /**
     * Treats both the charging and full statuses as charging, so a device sitting full on a
     * charger reports true; a missing status reads as -1 and gives false.
     */
    private boolean readDeviceCharging()
    {
        boolean deviceCharging = false;

        if (batteryIntent == null) {
            return deviceCharging;
        }

        final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        deviceCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        return deviceCharging;
    }

    /**
     * Maps the plugged extra to a ChargingSource code; 0, which is also the default for a missing
     * extra, and any value other than the three listed stay NONE.
     */
    private @ChargingSource
    int readChargingSource()
    {
        int chargingSource = ChargingSource.NONE;

        if(batteryIntent != null) {
            final int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            switch (chargePlug) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargingSource = ChargingSource.AC;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargingSource = ChargingSource.USB;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    chargingSource = ChargingSource.WIRELESS;
                    break;
                default:
                    break;
            }
        }

        return chargingSource;
    }

    /**
     * UNKNOWN only when there is no intent; any other health, including a missing extra read as 0,
     * becomes OTHER unless it is the platform's good value.
     */
    private int readBatteryHealth()
    {
        if (batteryIntent == null) {
            return BatteryHealth.UNKNOWN;
        }

        final int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            return BatteryHealth.GOOD;
        } else {
            return BatteryHealth.OTHER;
        }
    }

    /**
     * Each call builds a new BatteryInfo from the one stored intent, running the eight read
     * helpers in the order the setters are chained.
     */
    @Override
    public BatteryInfo getBatteryInfo()
    {
        BatteryInfo batteryInfo = null;
        if (batteryIntent != null) {
            batteryInfo = new BatteryInfo.Builder()
                    .setTechnology(readTechnology())
                    .setPercentage(readPercentage())
                    .setTemperature(readTemperature())
                    .setVoltage(readVoltage())
                    .setPresent(readPresent())
                    .setDeviceCharging(readDeviceCharging())
                    .setChargingSource(readChargingSource())
                    .setBatteryHealth(readBatteryHealth())
                    .build();
        }
        return batteryInfo;
    }

    /**
     * Sets AppContext first because the registration that follows reads the context back through
     * AppContext.get() rather than using the argument directly.
     */
    public BatteryInfoReader(Context context)
    {
        AppContext.setContext(context);
        // Sticky broadcast: registering a null receiver returns the last battery status
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryIntent = AppContext.get().registerReceiver(null, filter);
    }
}
