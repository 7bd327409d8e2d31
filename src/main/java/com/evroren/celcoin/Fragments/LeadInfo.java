/*
 * Carries a lead's status, amount and value as strings, filled by Gson under the SerializedName
 * keys and moved between Android components as a Parcelable.
 */
package com.evroren.celcoin.Fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class LeadInfo implements Parcelable {
    @SerializedName("statusLead")
    private String statusLead;
    @SerializedName("amount")
    private String amount;
    @SerializedName("value")
    private String value;

    public String getAmount () {
        return this.amount;
    }

    public String getStatusLead () {
        return this.statusLead;
    }

    public String getValue () {
        return this.value;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap the values.
     */
    protected LeadInfo(Parcel in) {
        statusLead = in.readString();
        amount = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusLead);
        dest.writeString(amount);
        dest.writeString(value);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LeadInfo> CREATOR = new Creator<LeadInfo>() {
        @Override
        public LeadInfo createFromParcel(Parcel in) {
            return new LeadInfo(in);
        }

        @Override
        public LeadInfo[] newArray(int size) {
            return new LeadInfo[size];
        }
    };
}
