/*
 * Holds one Pix favourite record: the holder, the bank account (agency, account and digit), the
 * receiving institution, and the Pix key with its type id, mapped from JSON by the @SerializedName
 * keys. It can also be built empty and filled through setters. As a Parcelable it carries all
 * fifteen fields between components. writeToParcel and the Parcel constructor form one fixed
 * sequence and must be changed together.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PixBankAccount implements Parcelable {

    public static final Parcelable.Creator<PixBankAccount> CREATOR = new Parcelable.Creator<PixBankAccount>() {
        @Override
        public PixBankAccount createFromParcel(Parcel source) {
            return new PixBankAccount(source);
        }

        @Override
        public PixBankAccount[] newArray(int size) {
            return new PixBankAccount[size];
        }
    };
    /**
     * Identifier of the saved record. It has no setter, so it is set only by JSON mapping or by
     * the Parcel constructor.
     */
    @SerializedName("favoritoPixId")
    private int pixFavoriteId;
    @SerializedName("nome")
    private String name;
    @SerializedName("documentoTitular")
    private String holderDocument;
    /**
     * agency and accountDigit are ints, so a leading zero is not kept. account is text and keeps
     * its digits exactly as given.
     */
    @SerializedName("agencia")
    private int agency;
    @SerializedName("conta")
    private String account;
    @SerializedName("digitoConta")
    private int accountDigit;
    /**
     * Text form of the account number with its digit, kept apart from account and accountDigit.
     * Nothing here derives one from the others, so a caller that changes one must update the rest
     * itself.
     */
    @SerializedName("numeroContaDigito")
    private String accountNumberDigit;
    /**
     * The numeric ispbId, the text ISPB and the institution code use the same JSON keys as the
     * matching fields in BankInstitution.
     */
    @SerializedName("instituicaoISPBId")
    private int ispbId;
    @SerializedName("key")
    private String pixKey;
    @SerializedName("keyTypePixId")
    private int pixKeyTypeId;
    @SerializedName("nomeInstituicao")
    private String institutionName;
    @SerializedName("ispb")
    private String institutionIspb;
    @SerializedName("codigoInstituicao")
    private int institutionCode;
    /**
     * accountTypeId and inclusionDate have no accessors. They arrive only through JSON or a parcel
     * and are passed along unchanged by writeToParcel.
     */
    @SerializedName("tipoContaBancariaId")
    private int accountTypeId;
    @SerializedName("dataInclusao")
    private String inclusionDate;

    public PixBankAccount() {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setAccountNumberDigit(String accountNumberDigit) {
        this.accountNumberDigit = accountNumberDigit;
    }

    public int getAgency() {
        return agency;
    }

    public int getInstitutionCode() {
        return institutionCode;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountDigit() {
        return accountDigit;
    }

    public String getHolderDocument() {
        return holderDocument;
    }

    public int getPixFavoriteId() {
        return pixFavoriteId;
    }

    public int getIspbId() {
        return ispbId;
    }

    public String getInstitutionIspb() {
        return institutionIspb;
    }

    public String getPixKey() {
        return pixKey;
    }

    public int getPixKeyTypeId() {
        return pixKeyTypeId;
    }

    public String getName() {
        return name;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public String getAccountNumberDigit() {
        return accountNumberDigit;
    }

    public void setAgency(int agency) {
        this.agency = agency;
    }

    public void setInstitutionCode(int institutionCode) {
        this.institutionCode = institutionCode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountDigit(int accountDigit) {
        this.accountDigit = accountDigit;
    }

    public void setHolderDocument(String holderDocument) {
        this.holderDocument = holderDocument;
    }

    public void setIspbId(int ispbId) {
        this.ispbId = ispbId;
    }

    public void setPixKey(String pixKey) {
        this.pixKey = pixKey;
    }

    public void setPixKeyTypeId(int pixKeyTypeId) {
        this.pixKeyTypeId = pixKeyTypeId;
    }

    /**
     * Writes all fifteen fields in declaration order. Ints and strings alternate, so one wrong
     * read type in the constructor would misread every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pixFavoriteId);
        dest.writeString(this.name);
        dest.writeString(this.holderDocument);
        dest.writeInt(this.agency);
        dest.writeString(this.account);
        dest.writeInt(this.accountDigit);
        dest.writeString(this.accountNumberDigit);
        dest.writeInt(this.ispbId);
        dest.writeString(this.pixKey);
        dest.writeInt(this.pixKeyTypeId);
        dest.writeString(this.institutionName);
        dest.writeString(this.institutionIspb);
        dest.writeInt(this.institutionCode);
        dest.writeInt(this.accountTypeId);
        dest.writeString(this.inclusionDate);
    }

    /**
     * Reads in exactly the order in which writeToParcel writes. A new field must be added at the
     * same position in both methods.
     */
    protected PixBankAccount(Parcel in) {
        this.pixFavoriteId = in.readInt();
        this.name = in.readString();
        this.holderDocument = in.readString();
        this.agency = in.readInt();
        this.account = in.readString();
        this.accountDigit = in.readInt();
        this.accountNumberDigit = in.readString();
        this.ispbId = in.readInt();
        this.pixKey = in.readString();
        this.pixKeyTypeId = in.readInt();
        this.institutionName = in.readString();
        this.institutionIspb = in.readString();
        this.institutionCode = in.readInt();
        this.accountTypeId = in.readInt();
        this.inclusionDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
