/*
 * Groups operators under one operator type, with an id, a description and an operator list filled
 * by Gson, and moves the whole group through a Parcel.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model2.OperatorInfo;

import java.util.List;

public class OperatorType implements Parcelable {
    @SerializedName("tipoOperadoraId")
    private int operatorTypeId;
    @SerializedName("descricao")
    private String description;

    @SerializedName("Operadoras")
    private List<OperatorInfo> operators;

    protected OperatorType(Parcel in) {
        operatorTypeId = in.readInt();
        description = in.readString();
        // createTypedArrayList pairs with writeTypedList in writeToParcel and rebuilds each
        // element with OperatorInfo.CREATOR; the int and the string must be read first to match
        // the write order.
        operators = in.createTypedArrayList(OperatorInfo.CREATOR);
    }

    public static final Creator<OperatorType> CREATOR = new Creator<OperatorType>() {
        @Override
        public OperatorType createFromParcel(Parcel in) {
            return new OperatorType(in);
        }

        @Override
        public OperatorType[] newArray(int size) {
            return new OperatorType[size];
        }
    };

    /**
     * Returns the description field, which serves as the type's display name.
     */
    public String getName() {
        return description;
    }

    public List<OperatorInfo> getOperators() {
        return operators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operatorTypeId);
        dest.writeString(description);
        dest.writeTypedList(operators);
    }
}
