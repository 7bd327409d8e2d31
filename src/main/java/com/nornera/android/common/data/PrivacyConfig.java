/*
 * Holds an opt-out flag and a set of country codes. A null argument, or the no-argument
 * constructor, falls back to false and to DEFAULT_OPT_OUT_COUNTRIES. equals and hashCode look only
 * at optOut, so two configs with different country sets compare equal.
 */
package com.nornera.android.common.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrivacyConfig
{

    // CONSTANTS
    public static boolean DEFAULT_OPT_OUT = false;
    public static final Set<String> DEFAULT_OPT_OUT_COUNTRIES = new HashSet<String>(Arrays.asList("AT","BE","BG","HR","CY","CZ","DK","EE","FI","FR","DE","GR","HU","IE","IT","LV","LT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","GB","GF","GP","MQ","ME","YT","RE","MF","GI","AX","PM","GL","BL","SX","AW","CW","WF","PF","NC","TF","AI","BM","IO","VG","KY","FK","MS","PN","SH","GS","TC","AD","LI","MC","SM","VA","JE","GG","GI","CH"));

    // FIELDS
    private boolean optOut;
    private Set<String> countryCodes;
    // CONSTRUCTORS
    public PrivacyConfig() {
        optOut = DEFAULT_OPT_OUT;
        // The shared default set itself is stored, not a copy, so every default-built config
        // refers to the same HashSet instance.
        countryCodes = DEFAULT_OPT_OUT_COUNTRIES;
    }
    public PrivacyConfig(Boolean optOut, Set<String> countryCodes) {
        this.optOut = optOut != null ? optOut.booleanValue() : DEFAULT_OPT_OUT;
        this.countryCodes = countryCodes == null ? DEFAULT_OPT_OUT_COUNTRIES : countryCodes;

    }
    // METHODS


    public boolean isOptOut() {
        return optOut;
    }

    public Set<String> getCountryCodes() {
        return countryCodes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclasses compare equal, unlike the getClass() check used by the
        // sibling config classes.
        if (!(o instanceof PrivacyConfig)) return false;

        PrivacyConfig that = (PrivacyConfig) o;

        return optOut == that.optOut;
    }

    @Override
    public int hashCode() {
        return (optOut ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PrivacyConfig{" +
            "optOut=" + optOut +
            '}';
    }
}
