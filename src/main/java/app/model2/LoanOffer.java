/*
 * Carries one loan offer's code, installment count, texts, rate and enabled flag, and moves it
 * between Android components as a Parcelable. The full constructor and the static create factory
 * build the same object. The Parcel constructor and writeToParcel must keep one shared field
 * order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanOffer implements Parcelable {

	/**
	 * atributos
	 */
	private int code = -1;
	/**
	 * With the no-argument constructor, code and installments stay -1, the texts stay null, the
	 * rate is 0 and the offer is enabled.
	 */
	private int installments = -1;
	private String name = null;
	private String description = null;
	private String category = null;
	private String subtitle = null;
	private String notes = null;
	private double rate = 0d;
	private boolean enabled = true;

	/**
	 * Construtores
	 */
	public LoanOffer() {
	}

	public LoanOffer( 	int _code,
						int _installments,
						String _name,
						String _description,
						String _category,
						String _subtitle,
						String _notes,
						double _rate,
						boolean _enabled ) {

		code = _code;
		installments = _installments;
		name = _name;
		description = _description;
		category = _category;
		subtitle = _subtitle;
		notes = _notes;
		rate = _rate;
		enabled = _enabled;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
	 * one place but not the other shifts every later value.
	 */
	protected LoanOffer(Parcel in) {
		super();
		code = in.readInt();
		installments = in.readInt();
		name = in.readString();
		description = in.readString();
		category = in.readString();
		subtitle = in.readString();
		notes = in.readString();
		rate = in.readDouble();
		// The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
		// true.
		enabled = in.readByte() != 0;
	}

	public static LoanOffer create ( int _code, int _installments, String _name,
									String _description, String _category, String _subtitle,
									String _notes, double _rate, boolean _enabled ) {

		return new LoanOffer( _code, _installments, _name, _description, _category, _subtitle,
				_notes, _rate, _enabled );
	}

	public String getSubtitle() {

		return subtitle;

	}

	public String getDescription() {

		return description;

	}

	public int getCode() {
		return code;
	}

	public int getInstallments() {
		return installments;
	}

	public String getName() {
		return name;
	}

	public double getRate() {
		return rate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt( code );
		dest.writeInt( installments );
		dest.writeString( name );
		dest.writeString( description );
		dest.writeString( category );
		dest.writeString( subtitle );
		dest.writeString( notes );
		dest.writeDouble( rate );
		dest.writeByte( (byte) (enabled ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LoanOffer> CREATOR = new Creator<LoanOffer>() {
		@Override
		public LoanOffer createFromParcel(Parcel in) {
			return new LoanOffer(in);
		}

		@Override
		public LoanOffer[] newArray(int size) {
			return new LoanOffer[size];
		}
	};
}
