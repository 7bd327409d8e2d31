/*
 * Holds one snapshot of battery readings as a value object: four boxed readings that may be null,
 * two flags, and two int codes typed by the ChargingSource and BatteryHealth annotations.
 * Instances come from filling a Builder and calling build, which hands the builder to the public
 * constructor to copy each of the eight values across. The class has no setters, so a built
 * snapshot keeps the values it was given. equals and hashCode use the same eight values, so two
 * snapshots with identical readings compare equal and hash alike.
 */
package com.nornera.android.common.data;

/*
 * Battery details of a given device
 */
public class BatteryInfo
{
    /**
     * Technology used.
     */
    private String technology;

    /**
     * Percentage of charge remaining, takes values between 0 and 100.
     */
    private Integer percentage;

    /**
     * Temperature of the battery.
     */
    private Double temperature;

    /**
     * Voltage of the battery.
     */
    private Integer voltage;

    /**
     * Present battery state. signals if the battery is present.
     */
    private boolean present;

    /**
     * Indicates if the device is charging. Is true if the device is charging.
     */
    private boolean deviceCharging;

    /**
     * The method used by the charge source.
     */
    private @ChargingSource
    int chargingSource;

    /**
     * The battery health.
     */
    private @BatteryHealth
    int batteryHealth;

    public String getTechnology()
    {
        return technology;
    }

    /**
     * Boxed, so null means no reading; BatteryInfoReader stores whole percents here, for example
     * 75.
     */
    public Integer getPercentage()
    {
        return percentage;
    }

    /**
     * BatteryInfoReader stores the platform's integer reading divided by 10, so a raw 315 arrives
     * here as 31.5.
     */
    public Double getTemperature()
    {
        return temperature;
    }

    public Integer getVoltage()
    {
        return voltage;
    }

    public boolean isPresent()
    {
        return present;
    }

    public boolean isDeviceCharging()
    {
        return deviceCharging;
    }

    /**
     * A ChargingSource code; a builder that never set it leaves 0, which is NONE.
     */
    public int getChargingSource()
    {
        return chargingSource;
    }


    /**
     * A BatteryHealth code; a builder that never set it leaves 0, which is OTHER rather than
     * UNKNOWN.
     */
    public int getBatteryHealth()
    {
        return batteryHealth;
    }

    /**
     * Compares the four primitive values first, then the boxed ones with null-aware checks, so two
     * nulls match but null and a value do not; temperature uses Double.equals, which treats two
     * NaN values as equal and 0.0 and -0.0 as different.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BatteryInfo that = (BatteryInfo) o;

        if (present != that.present) {
            return false;
        }
        if (deviceCharging != that.deviceCharging) {
            return false;
        }
        if (chargingSource != that.chargingSource) {
            return false;
        }
        if (batteryHealth != that.batteryHealth) {
            return false;
        }
        if (technology != null ? !technology.equals(that.technology) : that.technology != null) {
            return false;
        }
        if (percentage != null ? !percentage.equals(that.percentage) : that.percentage != null) {
            return false;
        }
        if (temperature != null ? !temperature.equals(that.temperature) : that.temperature != null) {
            return false;
        }
        return voltage != null ? voltage.equals(that.voltage) : that.voltage == null;

    }

    /**
     * Mixes the eight values with multiplier 31, with nulls and false counting as 0; an info with
     * every value unset hashes to 0, and one with only present set to true gives 1, then 31, 961,
     * 29791 after the last three steps.
     */
    @Override
    public int hashCode()
    {
        int result = technology != null ? technology.hashCode() : 0;
        result = 31 * result + (percentage != null ? percentage.hashCode() : 0);
        result = 31 * result + (temperature != null ? temperature.hashCode() : 0);
        result = 31 * result + (voltage != null ? voltage.hashCode() : 0);
        result = 31 * result + (present ? 1 : 0);
        result = 31 * result + (deviceCharging ? 1 : 0);
        result = 31 * result + chargingSource;
        result = 31 * result + batteryHealth;
        return result;
    }

    /**
     * Wraps technology in single quotes, so a missing technology prints as 'null' while the other
     * nulls print bare.
     */
    @Override
    public String toString()
    {
        return "BatteryInfo{" +
                "technology='" + technology + '\'' +
                ", percentage=" + percentage +
                ", temperature=" + temperature +
                ", voltage=" + voltage +
                ", present=" + present +
                ", deviceCharging=" + deviceCharging +
                ", chargingSource=" + chargingSource +
                ", batteryHealth=" + batteryHealth +
                '}';
    }

    /**
     * Mutable and reusable; unset values default to null, false or 0, and each setter returns this
     * builder so calls chain, with a repeated call keeping the last value.
     */
    public static class Builder
    {
        private String technology;

        private Integer percentage;

        private Double temperature;

        private Integer voltage;

        private boolean present;

        private boolean deviceCharging;

        private @ChargingSource
        int chargingSource;

        private @BatteryHealth
        int batteryHealth;

        public BatteryInfo.Builder setTechnology(String technology)
        {
            this.technology = technology;
            return this;
        }

        public BatteryInfo.Builder setVoltage(Integer voltage)
        {
            this.voltage = voltage;
            return this;
        }

        public BatteryInfo.Builder setPercentage(Integer percentage)
        {
            this.percentage = percentage;
            return this;
        }

        public BatteryInfo.Builder setDeviceCharging(boolean deviceCharging)
        {
            this.deviceCharging = deviceCharging;
            return this;
        }

        public BatteryInfo.Builder setTemperature(Double temperature)
        {
            this.temperature = temperature;
            return this;
        }

        public BatteryInfo.Builder setBatteryHealth(@BatteryHealth int batteryHealth)
        {
            this.batteryHealth = batteryHealth;
            return this;
        }

        public BatteryInfo.Builder setPresent(boolean present)
        {
            this.present = present;
            return this;
        }

        public BatteryInfo.Builder setChargingSource(@ChargingSource int chargingSource)
        {
            this.chargingSource = chargingSource;
            return this;
        }

        /**
         * Each call makes a new BatteryInfo from the builder's current values, so one builder can
         * produce several snapshots.
         */
        public BatteryInfo build()
        {
            return new BatteryInfo(this);
        }

    }

    /**
     * Public, so a snapshot can also be made straight from a Builder; it copies the builder's
     * values at that moment, and later setter calls on the builder do not reach the built object.
     */
    public BatteryInfo(BatteryInfo.Builder builder)
    {
        technology = builder.technology;
        percentage = builder.percentage;
        temperature = builder.temperature;
        voltage = builder.voltage;
        present = builder.present;
        deviceCharging = builder.deviceCharging;
        chargingSource = builder.chargingSource;
        batteryHealth = builder.batteryHealth;
    }
}
