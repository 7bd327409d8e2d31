/*
 * Wraps one OptIn under the JSON key "servico" and parcels it as a nested Parcelable.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model2.OptIn;

public class ServicePayload extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<ServicePayload> CREATOR = new Parcelable.Creator<ServicePayload>() {
        @Override
        public ServicePayload createFromParcel(Parcel source) {
            return new ServicePayload(source);
        }

        @Override
        public ServicePayload[] newArray(int size) {
            return new ServicePayload[size];
        }
    };

    @SerializedName("servico")
    private OptIn service;


    public ServicePayload(OptIn service) {
        this.service = service;
    }

    public OptIn getService() {
        return service;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its contents, so the reader can
        // find OptIn's CREATOR.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.service, flags);
    }

    protected ServicePayload(Parcel in) {
        super(in);
        // OptIn's class loader is passed so that the nested class can be resolved when the parcel
        // is read.
        this.service = in.readParcelable(OptIn.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
