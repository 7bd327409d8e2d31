/*
 * Describes one way to make a deposit: its texts, a release deadline and a list of InputField
 * entries. Gson fills it from the keys named in each @SerializedName, and it is passed between
 * components as a Parcelable. The Parcel constructor reads in the order writeToParcel writes,
 * ending with the typed list, so both must change together.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DepositType implements Parcelable {

	@SerializedName("id")
	private int id;

	@SerializedName("tipoDepositoId")
	private int depositTypeId;

	@SerializedName("tipoDeposito")
	private String depositTypeName;


	@SerializedName("disclaimer")
	private String disclaimer;

	@SerializedName("instrucao")
	private String instructions;

	@SerializedName("prazoLiberacao")
	private String releaseDeadline;

	@SerializedName("ListaInputFormaDeposito")
	private ArrayList<InputField> inputForms;

	protected DepositType(Parcel in) {
		id = in.readInt();
		depositTypeId = in.readInt();
		depositTypeName = in.readString();
		disclaimer = in.readString();
		instructions = in.readString();
		releaseDeadline = in.readString();
		// createTypedArrayList pairs with writeTypedList below. A null list is written as a -1
		// length and comes back as null, not as an empty list.
		inputForms = in.createTypedArrayList(InputField.CREATOR);
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public int getId() {
		return id;
	}

	public String getInstructions() {
		return instructions;
	}

	/**
	 * Returns the held list itself, so a caller that edits it changes this object.
	 */
	public ArrayList<InputField> getInputForms() {
		return inputForms;
	}

	public String getReleaseDeadline() {
		return releaseDeadline;
	}

	public String getDepositTypeName() {
		return depositTypeName;
	}

	public int getDepositTypeId() {
		return depositTypeId;
	}

	public static final Creator<DepositType> CREATOR = new Creator<DepositType>() {
		@Override
		public DepositType createFromParcel(Parcel in) {
			return new DepositType(in);
		}

		@Override
		public DepositType[] newArray(int size) {
			return new DepositType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.id);
		parcel.writeInt(this.depositTypeId);
		parcel.writeString(this.depositTypeName);
		parcel.writeString(this.disclaimer);
		parcel.writeString(this.instructions);
		parcel.writeString(this.releaseDeadline);
		parcel.writeTypedList(this.inputForms);
	}
}
