/*
 * Describes the person behind a transaction: a document and its type id, an e-mail, a phone and a
 * name. Gson maps these to the @SerializedName keys. For Parcel, writeToParcel and the Parcel
 * constructor handle the five values in the same order. BankAccountTransfer and CardTransaction
 * embed it with writeParcelable.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Consumer implements Parcelable {
    @SerializedName("documento")
    private String document;
    @SerializedName("tipoDocumentoId")
    private int documentTypeId;
    @SerializedName("email")
    private String email;
    @SerializedName("numeroTelefone")
    private String phone;
    /**
     * name has no getter or setter, so only Gson and the parcel code set or read it.
     */
    @SerializedName("nome")
    private String name;

    /**
     * Parcel reaches this protected constructor through CREATOR, which the embedding classes find
     * via Consumer's class loader.
     */
    protected Consumer(Parcel in) {
        document = in.readString();
        documentTypeId = in.readInt();
        email = in.readString();
        phone = in.readString();
        name = in.readString();
    }

    public static final Creator<Consumer> CREATOR = new Creator<Consumer>() {
        @Override
        public Consumer createFromParcel(Parcel in) {
            return new Consumer(in);
        }

        @Override
        public Consumer[] newArray(int size) {
            return new Consumer[size];
        }
    };

    public String getDocument() {
        return document;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the numeric documentTypeId.
     */
    public int getDocumentType() {
        return documentTypeId;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDocumentTypeId(int documentTypeId) {
        this.documentTypeId = documentTypeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(document);
        dest.writeInt(documentTypeId);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(name);
    }

    /**
     * Creates an empty consumer whose fields are filled through the setters or by Gson.
     */
    public Consumer() {}

}
