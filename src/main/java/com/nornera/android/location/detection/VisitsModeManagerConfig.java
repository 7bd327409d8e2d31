/*
 * Holds the settings for visits mode. These are an on/off switch, a home/work geofence radius,
 * latencies for home/work and for shopping malls, a Wi-Fi similarity threshold with keyword lists
 * for shopping malls and grocery stores, a velocity threshold and a constant wake-up interval.
 * Every value has a default; resetToDefaults applies them for the no-argument constructor, and the
 * builder constructor repeats them for any field left null. equals, hashCode and toString cover
 * all nine fields, so two configs built from the same values compare equal.
 */
package com.nornera.android.location.detection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VisitsModeManagerConfig
{
    /**
     * 30 minutes is 1,800,000 ms; the shopping malls default on the next line is the same value.
     */
    private static final long DEFAULT_HOME_WORK_LATENCY = TimeUnit.MINUTES.toMillis(30);
    private static final long DEFAULT_SHOPPING_MALLS_LATENCY = TimeUnit.MINUTES.toMillis(30);
    /**
     * Arrays.asList returns fixed-size lists, so add or remove on them throws; the same list
     * objects are shared by every instance that uses the defaults.
     */
    private static final List<String> SHOPPING_MALL_WIFI_NAMES = Arrays.asList("shopping", "mall", "outlet");
    private static final List<String> GROCERY_STORE_WIFI_NAMES = Arrays.asList("market", "grocery", "mercado", "walmart", "carrefour");

    /**
     * 15 minutes is 900,000 ms.
     */
    public static final long DEFAULT_CONSTANT_WAKE_UP_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    private boolean enabled;
    private int homeWorkGeofenceRadius;
    private long homeWorkLatency;
    private long shoppingMallsLatency;
    private float groceryStoresWifiSimilarityThreshold;
    private List<String> shoppingMallWifiNames;
    private List<String> groceryStoreWifiNames;
    private double velocityThreshold;
    private long constantWakeUpInterval;

    public VisitsModeManagerConfig()
    {
        resetToDefaults();
    }

    /**
     * Each builder field left null takes the same default as resetToDefaults, so the two sets of
     * literals (true, 500, 0.05f, 20.0) must be changed together. List arguments are stored by
     * reference.
     */
    private VisitsModeManagerConfig(VisitsModeManagerConfigBuilder builder)
    {
        this.enabled =
                builder.enabled != null ? builder.enabled : true;
        this.homeWorkGeofenceRadius =
                builder.homeWorkGeofenceRadius != null ? builder.homeWorkGeofenceRadius : 500;
        this.homeWorkLatency =
                builder.homeWorkLatency != null ? builder.homeWorkLatency : DEFAULT_HOME_WORK_LATENCY;
        this.shoppingMallsLatency =
                builder.shoppingMallsLatency != null ? builder.shoppingMallsLatency : DEFAULT_SHOPPING_MALLS_LATENCY;
        this.groceryStoresWifiSimilarityThreshold =
                builder.groceryStoresWifiSimilarityThreshold != null ? builder.groceryStoresWifiSimilarityThreshold : 0.05f;
        this.shoppingMallWifiNames =
                builder.shoppingMallWifiNames != null ? builder.shoppingMallWifiNames : SHOPPING_MALL_WIFI_NAMES;
        this.groceryStoreWifiNames =
                builder.groceryStoreWifiNames != null ? builder.groceryStoreWifiNames : GROCERY_STORE_WIFI_NAMES;
        this.velocityThreshold =
                builder.velocityThreshold != null ? builder.velocityThreshold : 20.0;
        this.constantWakeUpInterval =
                builder.constantWakeUpInterval != null ? builder.constantWakeUpInterval : DEFAULT_CONSTANT_WAKE_UP_INTERVAL;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getHomeWorkGeofenceRadius()
    {
        return homeWorkGeofenceRadius;
    }

    public long getHomeWorkLatency()
    {
        return homeWorkLatency;
    }
    
    /**
     * Returns the stored list itself, which for a default config is the shared static list.
     */
    public List<String> getShoppingMallWifiNames()
    {
        return shoppingMallWifiNames;
    }

    public List<String> getGroceryStoreWifiNames()
    {
        return groceryStoreWifiNames;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VisitsModeManagerConfig that = (VisitsModeManagerConfig) o;

        if (enabled != that.enabled) return false;
        if (homeWorkGeofenceRadius != that.homeWorkGeofenceRadius) return false;
        if (homeWorkLatency != that.homeWorkLatency) return false;
        if (shoppingMallsLatency != that.shoppingMallsLatency) return false;
        // Float.compare and Double.compare treat NaN as equal to itself and 0.0 as different from
        // -0.0, unlike ==.
        if (Float.compare(that.groceryStoresWifiSimilarityThreshold, groceryStoresWifiSimilarityThreshold) != 0)
            return false;
        if (Double.compare(that.velocityThreshold, velocityThreshold) != 0) return false;
        if (constantWakeUpInterval != that.constantWakeUpInterval) return false;
        if (shoppingMallWifiNames != null ? !shoppingMallWifiNames
                .equals(that.shoppingMallWifiNames) : that.shoppingMallWifiNames != null)
            return false;
        return groceryStoreWifiNames != null ? groceryStoreWifiNames
                .equals(that.groceryStoreWifiNames) : that.groceryStoreWifiNames == null;

    }

    public double getVelocityThreshold()
    {
        return velocityThreshold;
    }

    public long getConstantWakeUpInterval()
    {
        return constantWakeUpInterval;
    }

    /**
     * Also points both lists back at the shared defaults, dropping any lists that a builder
     * supplied.
     */
    public void resetToDefaults()
    {
        this.enabled = true;
        this.homeWorkGeofenceRadius = 500;
        this.homeWorkLatency = DEFAULT_HOME_WORK_LATENCY;
        this.shoppingMallsLatency = DEFAULT_SHOPPING_MALLS_LATENCY;
        this.groceryStoresWifiSimilarityThreshold = 0.05f;
        this.shoppingMallWifiNames = SHOPPING_MALL_WIFI_NAMES;
        this.groceryStoreWifiNames = GROCERY_STORE_WIFI_NAMES;
        this.velocityThreshold = 20.0;
        this.constantWakeUpInterval = DEFAULT_CONSTANT_WAKE_UP_INTERVAL;
    }

    @Override
    public int hashCode()
    {
        int result = (enabled ? 1 : 0);
        result = 31 * result + homeWorkGeofenceRadius;
        result = 31 * result + (int) (homeWorkLatency ^ (homeWorkLatency >>> 32));
        result = 31 * result + (int) (shoppingMallsLatency ^ (shoppingMallsLatency >>> 32));
        // Both +0.0f and -0.0f compare equal to +0.0f under !=, so either one hashes as 0; any
        // other value contributes its raw float bits.
        result = 31 * result + (groceryStoresWifiSimilarityThreshold != +0.0f ?
                Float.floatToIntBits(groceryStoresWifiSimilarityThreshold) :
                0);
        result = 31 * result + (shoppingMallWifiNames != null ?
                shoppingMallWifiNames.hashCode() :
                0);
        result = 31 * result + (groceryStoreWifiNames != null ?
                groceryStoreWifiNames.hashCode() :
                0);
        // The double is folded like a long: doubleToLongBits gives its 64 bits, and the high half
        // is XOR-ed into the low half.
        long temp;
        temp = Double.doubleToLongBits(velocityThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (constantWakeUpInterval ^ (constantWakeUpInterval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitsModeManagerConfig{" +
                "enabled=" + enabled +
                ", homeWorkGeofenceRadius=" + homeWorkGeofenceRadius +
                ", homeWorkLatency=" + homeWorkLatency +
                ", shoppingMallsLatency=" + shoppingMallsLatency +
                ", groceryStoresWifiSimilarityThreshold=" + groceryStoresWifiSimilarityThreshold +
                ", shoppingMallWifiNames=" + shoppingMallWifiNames +
                ", groceryStoreWifiNames=" + groceryStoreWifiNames +
                ", velocityThreshold=" + velocityThreshold +
                ", constantWakeUpInterval=" + constantWakeUpInterval +
                '}';
    }

    /**
     * Boxed fields let the config's constructor tell an unset value from zero or false. Each
     * setter returns the builder for chaining, and passing null returns that field to its default.
     */
    public static class VisitsModeManagerConfigBuilder
    {
        private Boolean enabled;
        private Integer homeWorkGeofenceRadius;
        private Long homeWorkLatency;
        private Long shoppingMallsLatency;
        private Float groceryStoresWifiSimilarityThreshold;
        private List<String> shoppingMallWifiNames;
        private List<String> groceryStoreWifiNames;
        private Double velocityThreshold;
        private Long constantWakeUpInterval;

        public VisitsModeManagerConfigBuilder()
        {
        }

        public VisitsModeManagerConfigBuilder setEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public VisitsModeManagerConfigBuilder setShoppingMallsLatency(Long shoppingMallsLatency)
        {
            this.shoppingMallsLatency = shoppingMallsLatency;
            return this;
        }

        public VisitsModeManagerConfigBuilder setConstantWakeUpInterval(
                Long constantWakeUpInterval)
        {
            this.constantWakeUpInterval = constantWakeUpInterval;
            return this;
        }

        public VisitsModeManagerConfigBuilder setHomeWorkGeofenceRadius(
                Integer homeWorkGeofenceRadius)
        {
            this.homeWorkGeofenceRadius = homeWorkGeofenceRadius;
            return this;
        }

        public VisitsModeManagerConfigBuilder setGroceryStoreWifiNames(
                List<String> groceryStoreWifiNames)
        {
            this.groceryStoreWifiNames = groceryStoreWifiNames;
            return this;
        }

        public VisitsModeManagerConfigBuilder setHomeWorkLatency(Long homeWorkLatency)
        {
            this.homeWorkLatency = homeWorkLatency;
            return this;
        }

        public VisitsModeManagerConfigBuilder setGroceryStoresWifiSimilarityThreshold(
                Float groceryStoresWifiSimilarityThreshold)
        {
            this.groceryStoresWifiSimilarityThreshold = groceryStoresWifiSimilarityThreshold;
            return this;
        }

        public VisitsModeManagerConfigBuilder setShoppingMallWifiNames(
                List<String> shoppingMallWifiNames)
        {
            this.shoppingMallWifiNames = shoppingMallWifiNames;
            return this;
        }

        public VisitsModeManagerConfigBuilder setVelocityThreshold(
                Double velocityThreshold)
        {
            this.velocityThreshold = velocityThreshold;
            return this;
        }

        public VisitsModeManagerConfig build()
        {
            return new VisitsModeManagerConfig(this);
        }
    }
}
