/*
 * Parses a JSON array into a list of PaymentMethod objects with Gson and carries that list across
 * Android components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import com.utils.AppUtils;

public class DepositMethodList implements Parcelable  {


	private ArrayList methods;

	public DepositMethodList( JSONArray array ){

		try {
			// The TypeToken subclass keeps the element type PaymentMethod at runtime, so Gson
			// builds PaymentMethod objects rather than generic maps.
			Type type = new TypeToken<ArrayList<PaymentMethod>>(){}.getType();
			methods = (ArrayList) AppUtils.fromJson( array.toString(), type );

		}
		catch(Exception e) {
			// On a parse failure the error is logged and methods stays null, so getMethods returns
			// null.
			Log.e("ListaMeioDeposito", e.getMessage());
		}
	}


    public ArrayList <PaymentMethod> getMethods() {
		return methods;
	}



	public static final Creator<DepositMethodList> CREATOR = new Creator<DepositMethodList>() {
		@Override
		public DepositMethodList createFromParcel(Parcel in) {
			return new DepositMethodList(in);
		}

		@Override
		public DepositMethodList[] newArray(int size) {
			return new DepositMethodList[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element must be a PaymentMethod so that PaymentMethod.CREATOR can rebuild it. A
		// null list is read back as null.
		dest.writeTypedList(methods);
	}

	protected DepositMethodList(Parcel in) {
		methods = in.createTypedArrayList(PaymentMethod.CREATOR);
	}
}
