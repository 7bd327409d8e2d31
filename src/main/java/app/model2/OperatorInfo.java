/*
 * Describes an operator record whose fields Gson fills from the SerializedName keys and which
 * Android can move between components as a Parcelable through CREATOR. Getters expose most fields
 * under shorter names; siteImagePath has no getter and only travels through the Parcel.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OperatorInfo implements Parcelable {

    @SerializedName("operadoraId")
    private int operatorId;

    @SerializedName("descricaoOperadora")
    private String operatorDescription;

    @SerializedName("nomeDisplay")
    private String displayName;

    @SerializedName("instrucoes")
    private String instructions;

    @SerializedName("pathImagemApp")
    private String appImagePath;

    @SerializedName("pathImagemSite")
    private String siteImagePath;

    @SerializedName("termoDeUso")
    private String termsOfUse;

    @SerializedName("tipoOperadoraId")
    private int operatorTypeId;

    @SerializedName("produtoId")
    private int productId;

    @SerializedName("descontoPercentual")
    private double discountPercent;

    @SerializedName("descricaoMenu")
    private String menuDescription;

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read the fields in
     * the same order that writeToParcel writes them.
     */
    public static final Creator<OperatorInfo> CREATOR = new Creator<OperatorInfo>() {
        @Override
        public OperatorInfo createFromParcel(Parcel in) {
            return new OperatorInfo(in);
        }

        @Override
        public OperatorInfo[] newArray(int size) {
            return new OperatorInfo[size];
        }
    };

    /**
     * Returns discountPercent as stored; no scaling is applied here.
     */
    public double getDiscount() {
        return discountPercent;
    }

    public String getMenuDescription() {
        return menuDescription;
    }


    public String getDescription() {
        return operatorDescription;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return operatorId;
    }

    /**
     * Returns the app image path, not siteImagePath.
     */
    public String getImageUrl() {
        return appImagePath;
    }

    public int getProductId() {
        return productId;
    }

    public String getTermsOfUse() {
        return termsOfUse;
    }

    /**
     * Returns operatorTypeId, which is the tipoOperadoraId value.
     */
    public int getCategory() {
        return operatorTypeId;
    }

    /**
     * Leaves every field at its Java default of 0, 0.0 or null; there are no setters, so only
     * reflection-based mapping such as Gson's fills it.
     */
    public OperatorInfo() {}

    /**
     * Reads eleven values in declaration order: the int id, six strings, two ints, the double
     * discount and then the menu string.
     */
    protected OperatorInfo(Parcel in) {
        operatorId = in.readInt();
        operatorDescription = in.readString();
        displayName = in.readString();
        instructions = in.readString();
        appImagePath = in.readString();
        siteImagePath = in.readString();
        termsOfUse = in.readString();
        operatorTypeId = in.readInt();
        productId = in.readInt();
        discountPercent = in.readDouble();
        menuDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means adding it at the same position here and in the Parcel constructor;
     * otherwise later values are read from the wrong offsets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operatorId);
        dest.writeString(operatorDescription);
        dest.writeString(displayName);
        dest.writeString(instructions);
        dest.writeString(appImagePath);
        dest.writeString(siteImagePath);
        dest.writeString(termsOfUse);
        dest.writeInt(operatorTypeId);
        dest.writeInt(productId);
        dest.writeDouble(discountPercent);
        dest.writeString(menuDescription);
    }
}
