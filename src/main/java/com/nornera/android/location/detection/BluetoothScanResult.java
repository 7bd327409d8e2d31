package com.nornera.android.location.detection;

/**
 * One Bluetooth device seen in a scan. The beacon fields (uuid, major, minor) are null for a
 * device that is not a beacon.
 */
public class BluetoothScanResult
{
    private final String address;
    private final int rssi;
    private final String name;
    private final String uuid;
    private final Integer major;
    private final Integer minor;

    private BluetoothScanResult(Builder builder)
    {
        address = builder.address;
        rssi = builder.rssi;
        name = builder.name;
        uuid = builder.uuid;
        major = builder.major;
        minor = builder.minor;
    }

    public String getAddress()
    {
        return address;
    }

    public int getRssi()
    {
        return rssi;
    }

    public String getName()
    {
        return name;
    }

    public String getUuid()
    {
        return uuid;
    }

    public Integer getMajor()
    {
        return major;
    }

    public Integer getMinor()
    {
        return minor;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BluetoothScanResult that = (BluetoothScanResult) o;

        if (rssi != that.rssi) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (major != null ? !major.equals(that.major) : that.major != null) return false;
        return minor != null ? minor.equals(that.minor) : that.minor == null;
    }

    @Override
    public int hashCode()
    {
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + rssi;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (major != null ? major.hashCode() : 0);
        result = 31 * result + (minor != null ? minor.hashCode() : 0);
        return result;
    }

    public static class Builder
    {
        private String address;
        private int rssi;
        private String name;
        private String uuid;
        private Integer major;
        private Integer minor;

        public Builder withAddress(String address)
        {
            this.address = address;
            return this;
        }

        public Builder withRssi(int rssi)
        {
            this.rssi = rssi;
            return this;
        }

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withUuid(String uuid)
        {
            this.uuid = uuid;
            return this;
        }

        public Builder withMajor(Integer major)
        {
            this.major = major;
            return this;
        }

        public Builder withMinor(Integer minor)
        {
            this.minor = minor;
            return this;
        }

        public BluetoothScanResult build()
        {
            return new BluetoothScanResult(this);
        }
    }
}
