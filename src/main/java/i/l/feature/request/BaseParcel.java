/*
 * Common base for the request parcels. It writes and reads nothing, so the super calls in
 * subclasses add no bytes and each subclass's own fields start the parcel.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseParcel implements Parcelable {

    protected BaseParcel() {
    }

    protected BaseParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
