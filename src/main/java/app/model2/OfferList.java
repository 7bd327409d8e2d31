/*
 * Wraps a list of PaymentPlan items so it can cross Android components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OfferList implements Parcelable {

	/**
	 * atributos
	 */
	private List<PaymentPlan> items;


	/**
	 * Construtores
	 *
	 */

	public OfferList () {
	}

    /**
     * Stays null after the no-argument constructor until setItems is called.
     */
    public List<PaymentPlan> getItems() {
        return items;
    }

    public void setItems(List<PaymentPlan> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		// A null list is read back as null by createTypedArrayList. Otherwise, every element must
		// be a PaymentPlan so that PaymentPlan.CREATOR can rebuild it.
		dest.writeTypedList(items);
    }

	protected OfferList(Parcel in) {
		items = in.createTypedArrayList(PaymentPlan.CREATOR);
	}

	public static final Creator<OfferList> CREATOR = new Creator<OfferList>() {
		@Override
		public OfferList createFromParcel(Parcel in) {
			return new OfferList(in);
		}

		@Override
		public OfferList[] newArray(int size) {
			return new OfferList[size];
		}
	};





}
