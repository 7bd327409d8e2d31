/*
 * Immutable snapshot of telephony details (carrier names and country codes as lists, the operator,
 * network type and phone type) built only through Builder, with every field optional and compared,
 * hashed and printed null-safely.
 */
package com.nornera.android.common.data;

import java.util.List;

public class TelephonyInfo {

    /**
     * Lists are stored by reference from the builder and returned as is, so a holder of the list
     * can still change what this object reports and its hash.
     */
    private List<String> simCarrierName;

    private List<String> networkCarrierName;

    private List<String> simCountryIso;

    private List<String> networkCountryIso;

    /**
     * A single string, unlike the list-valued carrier and country fields.
     */
    private String networkOperator;

    /**
     * Boxed so null can stand for an unset value, distinct from any int.
     */
    private Integer networkType;

    private Integer phoneType;

    public List<String> getSimCarrierName() {
        return simCarrierName;
    }

    public List<String> getNetworkCarrierName() {
        return networkCarrierName;
    }

    public List<String> getSimCountryIso() {
        return simCountryIso;
    }

    public List<String> getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TelephonyInfo that = (TelephonyInfo)o;

        // Fields are compared in declaration order and the first mismatch returns false; two null
        // fields count as equal.
        if (simCarrierName != null ? !simCarrierName.equals(that.simCarrierName)
                : that.simCarrierName != null)
            return false;
        if (networkCarrierName != null ? !networkCarrierName.equals(that.networkCarrierName)
                : that.networkCarrierName != null)
            return false;
        if (simCountryIso != null ? !simCountryIso.equals(that.simCountryIso)
                : that.simCountryIso != null)
            return false;
        if (networkCountryIso != null ? !networkCountryIso.equals(that.networkCountryIso)
                : that.networkCountryIso != null)
            return false;
        if (networkOperator != null ? !networkOperator.equals(that.networkOperator)
                : that.networkOperator != null)
            return false;
        if (networkType != null ? !networkType.equals(that.networkType)
                : that.networkType != null)
            return false;
        return phoneType != null ? phoneType.equals(that.phoneType) : that.phoneType == null;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public Integer getPhoneType() {
        return phoneType;
    }

    @Override
    public int hashCode() {
        // Folds all seven fields in declaration order with multiplier 31 and 0 for null. For
        // instance, with only phoneType set to 2, every earlier step stays 0 and the result is 2.
        int result = simCarrierName != null ? simCarrierName.hashCode() : 0;
        result = 31 * result + (networkCarrierName != null ? networkCarrierName.hashCode() : 0);
        result = 31 * result + (simCountryIso != null ? simCountryIso.hashCode() : 0);
        result = 31 * result + (networkCountryIso != null ? networkCountryIso.hashCode() : 0);
        result = 31 * result + (networkOperator != null ? networkOperator.hashCode() : 0);
        result = 31 * result + (networkType != null ? networkType.hashCode() : 0);
        result = 31 * result + (phoneType != null ? phoneType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // networkOperator is quoted in the text form; the lists and integers are not.
        return "TelephonyInfo{" +
                   "simCarrierName=" + simCarrierName +
                   ", networkCarrierName=" + networkCarrierName +
                   ", simCountryIso=" + simCountryIso +
                   ", networkCountryIso=" + networkCountryIso +
                   ", networkOperator='" + networkOperator + '\'' +
                   ", networkType=" + networkType +
                   ", phoneType=" + phoneType +
                   '}';
    }

    /**
     * Takes each builder field by reference; later setter calls on the builder do not change this
     * instance, though shared lists stay shared.
     */
    private TelephonyInfo(Builder builder) {
        simCarrierName = builder.simCarrierName;
        networkCarrierName = builder.networkCarrierName;
        simCountryIso = builder.simCountryIso;
        networkCountryIso = builder.networkCountryIso;
        networkOperator = builder.networkOperator;
        networkType = builder.networkType;
        phoneType = builder.phoneType;
    }

    /**
     * Every setter is optional and returns the same builder for chaining; unset fields stay null,
     * and calling a setter twice keeps the last value.
     */
    public static class Builder {

        private List<String> simCarrierName;

        private List<String> networkCarrierName;

        private List<String> simCountryIso;

        private List<String> networkCountryIso;

        private String networkOperator;

        private Integer networkType;

        private Integer phoneType;

        public Builder setSimCarrierName(List<String> simCarrierName) {
            this.simCarrierName = simCarrierName;
            return this;
        }

        public Builder setNetworkCarrierName(List<String> networkCarrierName) {
            this.networkCarrierName = networkCarrierName;
            return this;
        }

        public Builder setSimCountryIso(List<String> simCountryIso) {
            this.simCountryIso = simCountryIso;
            return this;
        }

        public Builder setNetworkCountryIso(List<String> networkCountryIso) {
            this.networkCountryIso = networkCountryIso;
            return this;
        }

        public Builder setNetworkOperator(String networkOperator) {
            this.networkOperator = networkOperator;
            return this;
        }

        /**
         * Both integer setters accept null, which leaves the field unset.
         */
        public Builder setPhoneType(Integer phoneType) {
            this.phoneType = phoneType;
            return this;
        }

        public Builder setNetworkType(Integer networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several.
         */
        public TelephonyInfo build() {
            return new TelephonyInfo(this);
        }
    }
}
