/*
 * Describes one form input: its ids, identifier name, data type, texts, required flag and length
 * limits, all mapped by Gson from Portuguese keys. The class also declares FieldDataType and
 * IdentifierType for classifying fields. Its Parcel constructor and writeToParcel carry all eleven
 * values in one shared order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InputField implements Parcelable {

    public enum FieldDataType {
        UNDEFINED,
        INT,
        STRING,
        DECIMAL
    }

    /**
     * Each constant carries a fixed numeric code from 1 to 3, returned by getCode. No lookup from
     * a code back to its constant is defined here.
     */
    public enum IdentifierType {

        NUMERO_DOCUMENTO(1),
        AGENCIA_BRADESCO(2),
        CORRESPONDETE_BANCARIO(3);

        private int code;

        IdentifierType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    @SerializedName("id")
    private int id;

    @SerializedName("identificadorInputId")
    private int inputId;

    @SerializedName("nomeIdentificador")
    private String identifierName;

    /**
     * Only dataType has a getter. dataTypeId and id are read and written only by the Gson mapping
     * and the Parcel methods in this class.
     */
    @SerializedName("tipoDadoId")
    private int dataTypeId;

    @SerializedName("tipoDado")
    private String dataType;

    @SerializedName("descricao")
    private String description;

    @SerializedName("titulo")
    private String title;

    @SerializedName("mensagemAdicional")
    private String additionalMessage;

    /**
     * Kept as the raw string from indObrigatorio; this class does not convert it to a boolean.
     */
    @SerializedName("indObrigatorio")
    private String required;

    /**
     * minLength and maxLength are ints, so they stay 0 when the JSON omits them.
     */
    @SerializedName("tamanhoMinimo")
    private int minLength;

    @SerializedName("tamanhoMaximo")
    private int maxLength;

    /**
     * Reads ints and strings in the exact sequence writeToParcel uses, from id through maxLength.
     * Reordering either side shifts every later value.
     */
    protected InputField(Parcel in) {

        id = in.readInt();
        inputId = in.readInt();
        identifierName = in.readString();
        dataTypeId = in.readInt();
        dataType = in.readString();
        description = in.readString();
        title = in.readString();
        additionalMessage = in.readString();
        required = in.readString();
        minLength = in.readInt();
        maxLength = in.readInt();

    }

    public String getDescription() {
        return description;
    }

    public int getInputId() {
        return inputId;
    }

    public String getRequired() {
        return required;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(inputId);
        dest.writeString(identifierName);
        dest.writeInt(dataTypeId);
        dest.writeString(dataType);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(additionalMessage);
        dest.writeString(required);
        dest.writeInt(minLength);
        dest.writeInt(maxLength);

    }

    public static final Creator<InputField> CREATOR = new Creator<InputField>() {
        @Override
        public InputField createFromParcel(Parcel source) {
            return new InputField(source);
        }

        @Override
        public InputField[] newArray(int size) {
            return new InputField[size];
        }
    };

}
