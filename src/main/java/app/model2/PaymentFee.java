/*
 * Holds one payment fee rule and moves between Android components as a Parcelable. Gson maps the
 * tipoTaxaPagamentoId, tipoTaxaPagamento, maxParcela and disclaimer JSON keys to its fields. There
 * are no setters; fields are filled when Gson reads JSON or when the Parcel constructor runs.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentFee implements Parcelable {

	/***
	 * Atributos
	 ***/

	@SerializedName("tipoTaxaPagamentoId")
	private int paymentTypeId;

	@SerializedName("tipoTaxaPagamento")
	private String paymentType;

	@SerializedName("maxParcela")
	private int maxInstallment;

	@SerializedName("disclaimer")
	private String disclaimer;



	/**
	 * Reads int, string, int, string in the same order writeToParcel writes them, so both methods
	 * must change together.
	 */
	protected PaymentFee(Parcel in) {

		paymentTypeId = in.readInt();
		paymentType = in.readString();
		maxInstallment = in.readInt();
		disclaimer = in.readString();

	}

	public static final Parcelable.Creator<PaymentFee> CREATOR = new Parcelable.Creator<PaymentFee>() {
		public PaymentFee createFromParcel(Parcel in) {
			return new PaymentFee(in);
		}

		public PaymentFee[] newArray(int size) {
			return new PaymentFee[size];
		}
	};

	public String getDisclaimer() {
		return disclaimer;
	}

	public int getMaxInstallment() {
		return maxInstallment;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public int getPaymentTypeId() {
		return paymentTypeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt( paymentTypeId );
		dest.writeString( paymentType );
		dest.writeInt( maxInstallment );
		dest.writeString( disclaimer );
	}
}
