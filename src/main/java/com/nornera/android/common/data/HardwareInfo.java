/*
 * Holds device hardware strings and a list of SensorInfo entries, built through the nested
 * HardwareInfoBuilder in the same way as GeneralInfo: setters fill the builder, build() copies its
 * fields into a new instance, and getters expose them. Each ABI value is stored as a single string
 * rather than a list, so any joining of several ABIs happens before the value reaches the builder.
 * Equality and hashing cover all ten fields, including the sensor list.
 */
package com.nornera.android.common.data;

import java.util.List;

public class HardwareInfo {

    private final String fingerprint;

    private final String hardware;

    private final String bootloader;

    private final String supportedAbis;

    private final String supported32bitAbis;

    private final String supported64bitAbis;

    private final String model;

    private final String manufacturer;

    private final String device;

    /**
     * Stored by reference. The constructor keeps the exact list given to withSensorInfo, so
     * changes made to that list after build() show through getSensorInfo and also change the
     * results of equals and hashCode.
     */
    private final List<SensorInfo> sensorInfo;

    /**
     * Copies each builder field. A builder field that was never set stays null here, since there
     * are no primitive fields and no defaults.
     */
    private HardwareInfo(HardwareInfoBuilder builder) {

        this.fingerprint = builder.fingerprint;
        this.hardware = builder.hardware;
        this.bootloader = builder.bootloader;
        this.supportedAbis = builder.supportedAbis;
        this.supported32bitAbis = builder.supported32bitAbis;
        this.supported64bitAbis = builder.supported64bitAbis;
        this.sensorInfo = builder.sensorInfo;
        this.model = builder.model;
        this.manufacturer = builder.manufacturer;
        this.device = builder.device;
    }

    /**
     * Each with-method stores one value and returns this, and repeated calls keep the last value.
     * build() may be called several times; each call creates a new HardwareInfo, and all of them
     * share the same sensor list reference.
     */
    public static class HardwareInfoBuilder {

        private String fingerprint;

        private String hardware;

        private String bootloader;

        private String supportedAbis;

        private String supported32bitAbis;

        private String supported64bitAbis;

        private String model;

        private String manufacturer;

        private String device;

        private List<SensorInfo> sensorInfo;

        public HardwareInfoBuilder withFingerprint(String fingerprint) {

            this.fingerprint = fingerprint;

            return this;

        }

        public HardwareInfoBuilder withHardware(String hardware) {

            this.hardware = hardware;

            return this;

        }

        public HardwareInfoBuilder withBootloader(String bootloader) {

            this.bootloader = bootloader;

            return this;

        }

        public HardwareInfoBuilder withSupportedAbis(String supportedAbis) {

            this.supportedAbis = supportedAbis;

            return this;
        }

        public HardwareInfoBuilder withSupported32bitAbis(String supported32bitAbis) {

            this.supported32bitAbis = supported32bitAbis;

            return this;

        }

        public HardwareInfoBuilder withSupported64bitAbis(String supported64bitAbis) {

            this.supported64bitAbis = supported64bitAbis;

            return this;

        }

        public HardwareInfoBuilder withModel(String model) {

            this.model = model;

            return this;
        }

        public HardwareInfoBuilder withManufacturer(String manufacturer) {

            this.manufacturer = manufacturer;

            return this;
        }

        public HardwareInfoBuilder withDevice(String device) {

            this.device = device;

            return this;
        }

        public HardwareInfoBuilder withSensorInfo(List<SensorInfo> sensorInfo) {

            this.sensorInfo = sensorInfo;

            return this;

        }

        public HardwareInfo build() {

            return new HardwareInfo(this);
        }
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getHardware() {
        return hardware;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getSupportedAbis() {
        return supportedAbis;
    }

    public String getSupported32bitAbis() {
        return supported32bitAbis;
    }

    public String getSupported64bitAbis() {
        return supported64bitAbis;
    }

    /**
     * Returns the stored list itself, not a copy, so callers can modify this instance's sensor
     * data through it. It is null if withSensorInfo was never called.
     */
    public List<SensorInfo> getSensorInfo() {
        return sensorInfo;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Compares each field null-safely, with two nulls counted as equal. The sensor lists are
     * compared element by element in order through List.equals, so the result depends on
     * SensorInfo's own equals and on the sensors appearing in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HardwareInfo that = (HardwareInfo) o;

        if (fingerprint != null ? !fingerprint.equals(that.fingerprint) : that.fingerprint != null)
            return false;
        if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if (bootloader != null ? !bootloader.equals(that.bootloader) : that.bootloader != null)
            return false;
        if (supportedAbis != null ? !supportedAbis.equals(that.supportedAbis) : that.supportedAbis != null)
            return false;
        if (supported32bitAbis != null ? !supported32bitAbis.equals(that.supported32bitAbis) : that.supported32bitAbis != null)
            return false;
        if (supported64bitAbis != null ? !supported64bitAbis.equals(that.supported64bitAbis) : that.supported64bitAbis != null)
            return false;
        if (model != null ? !model.equals(that.model) : that.model != null)
            return false;
        if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
            return false;
        if (device != null ? !device.equals(that.device) : that.device != null)
            return false;
        return sensorInfo != null ? sensorInfo.equals(that.sensorInfo) : that.sensorInfo == null;

    }


    /**
     * Multiply-by-31 combination in field order, with 0 for null. The list hash is built from each
     * SensorInfo hash, so SensorInfo's hashCode must agree with its equals for this method to
     * agree with equals.
     */
    @Override
    public int hashCode() {
        int result = fingerprint != null ? fingerprint.hashCode() : 0;
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (bootloader != null ? bootloader.hashCode() : 0);
        result = 31 * result + (supportedAbis != null ? supportedAbis.hashCode() : 0);
        result = 31 * result + (supported32bitAbis != null ? supported32bitAbis.hashCode() : 0);
        result = 31 * result + (supported64bitAbis != null ? supported64bitAbis.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (sensorInfo != null ? sensorInfo.hashCode() : 0);
        return result;
    }

    /**
     * sensorInfo is printed without quotes through the list's own toString, which in turn uses
     * each SensorInfo's toString.
     */
    @Override
    public String toString() {
        return "HardwareInfo{" +
                "fingerprint='" + fingerprint + '\'' +
                ", hardware='" + hardware + '\'' +
                ", bootloader='" + bootloader + '\'' +
                ", supportedAbis='" + supportedAbis + '\'' +
                ", supported32bitAbis='" + supported32bitAbis + '\'' +
                ", supported64bitAbis='" + supported64bitAbis + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", device='" + device + '\'' +
                ", sensorInfo=" + sensorInfo +
                '}';
    }
}
