/*
 * Wraps a single feature id in a Parcelable. It is built directly from the id or rebuilt from a
 * parcel through CREATOR.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureParcel extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<FeatureParcel> CREATOR = new Parcelable.Creator<FeatureParcel>() {
        @Override
        public FeatureParcel createFromParcel(Parcel source) {
            return new FeatureParcel(source);
        }

        @Override
        public FeatureParcel[] newArray(int size) {
            return new FeatureParcel[size];
        }
    };
    private int featureId;

    public FeatureParcel(int featureId) {
        this.featureId = featureId;
    }

    public int getFeatureId() {
        return featureId;
    }

    /**
     * The super call writes nothing, so the parcel holds just this one int. The Parcel constructor
     * reads it back after its own super call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.featureId);
    }

    protected FeatureParcel(Parcel in) {
        super(in);
        this.featureId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
