/*
 * Review states with int codes 0 to 5, looked up by code through fromValue and passed through
 * Android Parcels by ordinal. Ordinal and code coincide for every constant as declared, so both
 * numberings agree only while the declaration order stays as it is.
 */
package app.model.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum ReviewStatus implements Parcelable {

    UNDEFINED(0),
    APROVADO(1),
    PENDENTE(2),
    REVISÃO_MANUAL(3),
    FEEDBACK(4),
    REJEITADO(5);

    private int value;

    ReviewStatus(int value) {
        this.value = value;
    }

    /**
     * Unknown values, including any above 5, map to UNDEFINED.
     */
    public static ReviewStatus fromValue(int value) {
        // Linear scan over all six constants: fromValue(2) returns PENDENTE, and a negative code
        // also falls through to UNDEFINED.
        for (ReviewStatus entry : ReviewStatus.values())
            if (entry.value == value)
                return entry;

        return ReviewStatus.UNDEFINED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parceled by ordinal, not value.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ReviewStatus> CREATOR = new Parcelable.Creator<ReviewStatus>() {
        @Override
        public ReviewStatus createFromParcel(Parcel source) {
            // Indexes values() with the written ordinal, so reading 3 gives REVISÃO_MANUAL; an int
            // outside 0 to 5 throws ArrayIndexOutOfBoundsException instead of falling back the way
            // fromValue does.
            return ReviewStatus.values()[source.readInt()];
        }

        @Override
        public ReviewStatus[] newArray(int size) {
            return new ReviewStatus[size];
        }
    };
}
