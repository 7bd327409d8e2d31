/*
 * Parses a JSON array into a list of PaymentOption rules with Gson and carries that list across
 * Android components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

public class PaymentRuleList implements Parcelable  {


	private ArrayList rules;

	public PaymentRuleList( JSONArray array ){

		try {
			// The TypeToken subclass keeps the element type PaymentOption at runtime, so Gson
			// builds PaymentOption objects rather than generic maps.
			Type type = new TypeToken<ArrayList<PaymentOption>>(){}.getType();
			rules = (ArrayList) AppUtils.fromJson( array.toString(), type );

		}
		catch(Exception e) {
			// On a parse failure the error is logged and rules stays null, so getRules returns
			// null.
			CrashlyticsLogger.logExceptionWithMessage(e, "ListaRegraPagamento" + "ListaRegraPagamento: ");
		}
	}


    public ArrayList <PaymentOption> getRules() {
		return rules;
	}


	public static final Creator<PaymentRuleList> CREATOR = new Creator<PaymentRuleList>() {
		@Override
		public PaymentRuleList createFromParcel(Parcel in) {
			return new PaymentRuleList(in);
		}

		@Override
		public PaymentRuleList[] newArray(int size) {
			return new PaymentRuleList[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element must be a PaymentOption so that PaymentOption.CREATOR can rebuild it. A
		// null list is read back as null.
		dest.writeTypedList(rules);
	}

	protected PaymentRuleList(Parcel in) {
		rules = in.createTypedArrayList(PaymentOption.CREATOR);
	}
}
