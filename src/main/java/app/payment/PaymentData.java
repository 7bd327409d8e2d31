/*
 * Holds the data for a recharge payment, with Gson field names for JSON and Parcelable support for
 * passing it between Android components. Each public constructor stores the operator id, and in
 * the two-argument form also the operator type id, seeds default country and state codes, then
 * classifies the request through the is...Recharge predicates and stores the chosen product code
 * with the inherited setType. Those predicates read only operatorId and operatorTypeId, so the
 * type chosen depends on which constructor ran. The other fields are filled through setters.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model2.Card;
import app.model2.CustomerData;
import app.session.RequestManager;
import app.strings.StringDecoder;

public class PaymentData extends Transaction implements Parcelable
{

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel; createFromParcel hands
     * the parcel to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PaymentData> CREATOR = new Parcelable.Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
    @SerializedName("numeroRecarga")
    private String rechargeNumber;
    @SerializedName("operadoraId")
    private int operatorId;
    /**
     * Set only by the two-argument and Parcel constructors, and no setter exists, so after the
     * one-argument constructor it stays 0 for the object's life.
     */
    @SerializedName("tipoOperadoraId")
    private int operatorTypeId;
    @SerializedName("telefoneTitular")
    private String holderPhone;
    @SerializedName("numeroRecargaFormatado")
    private String formattedRechargeNumber;
    @SerializedName("nomeOperadoraRecarga")
    private String operatorName;
    @SerializedName("dddRecarga")
    private String areaCode;
    @SerializedName("codigoProduto")
    private int productCode;
    @SerializedName("codigoCliente")
    private String customerCode;
    @SerializedName("nsuExternoConsulta")
    private String externalQueryNsu;
    @SerializedName("qtdRecarga")
    private int rechargeQuantity;
    @SerializedName("codigoPais")
    private String countryCode;
    @SerializedName("codigoEstado")
    private String stateCode;
    @SerializedName("comprador")
    private CustomerData buyer;
    @SerializedName("produtoIdRecargaInternacional")
    private String intlRechargeProductId;
    @SerializedName("codigoPaisRecargaInternacional")
    private String intlRechargeCountryCode;
    @SerializedName("quantidadeParcelas")
    private int installments;
    @SerializedName("tipoBilhete")
    private String ticketType;
    @SerializedName("documentoBilhete")
    private String ticketDocument;
    @SerializedName("cartaoBilhete")
    private Card ticketCard;
    /**
     * Classification runs while operatorTypeId is still 0, so an id outside every fixed list
     * becomes DIGITAL_RECHARGE: for 2200, the phone and Netflix checks fail, and isDigitalRecharge
     * passes because 0 is none of 2, 5, 1, 6, 4 and no other predicate matches.
     */
    public PaymentData(int operatorId) {
        // Default country and state codes; the setters or a parcel read can replace them.
        this.countryCode = StringDecoder.decode(1995);
        this.stateCode = String.valueOf(11);
        this.operatorId = operatorId;
        // This call must come after operatorId is assigned, because resolveOrderType reads it.
        this.setType(this.resolveOrderType());
    }

    /**
     * Tests the predicates in a fixed order and returns the first match. Netflix must be tested
     * before digital, because isDigitalRecharge does not exclude Netflix. With this order, 2128
     * resolves to NETFLIX_RECHARGE and not to DIGITAL_RECHARGE.
     */
    private RequestManager.ProductCode resolveOrderType() {
        if (this.isPhoneRecharge()) return RequestManager.ProductCode.PHONE_RECHARGE;
        else if (this.isNetflixRecharge()) return RequestManager.ProductCode.NETFLIX_RECHARGE;
        else if (this.isDigitalRecharge()) return RequestManager.ProductCode.DIGITAL_RECHARGE;
        else if (this.isGameRecharge()) return RequestManager.ProductCode.GAME_RECHARGE;
        else if (this.isTvRecharge()) return RequestManager.ProductCode.TV_RECHARGE;
        else if (this.isLandlineRecharge()) return RequestManager.ProductCode.LANDLINE_RECHARGE;
        else if (this.isTicketRecharge()) return RequestManager.ProductCode.TICKET_RECHARGE;
        else if (this.isInternationalPhoneRecharge()) return RequestManager.ProductCode.INTERNATIONAL_PHONE_RECHARGE;
        // Reached when nothing matches, for example type 5 with an id in no list:
        // isDigitalRecharge rejects type 5 and every other check fails, so setType receives null.
        return null;
    }

    public int getInstallments() {
        return installments;
    }

    public String getTicketType() {
        return ticketType;
    }

    public String getTicketDocument() {
        return ticketDocument;
    }

    public Card getTicketCard() {
        return ticketCard;
    }

    public String getIntlRechargeProductId() {
        return this.intlRechargeProductId;
    }

    public int getRechargeQuantity() {
        return rechargeQuantity;
    }

    public String getHolderPhone() {
        return holderPhone;
    }

    /**
     * Matches seven fixed operator ids and ignores operatorTypeId.
     */
    public boolean isPhoneRecharge() {
        return this.operatorId == 2086 ||
               this.operatorId == 2087 ||
               this.operatorId == 2088 ||
               this.operatorId == 2089 ||
               this.operatorId == 2093 ||
               this.operatorId == 2098 ||
               this.operatorId == 2130;
    }

    /**
     * True only when operatorTypeId is none of 1, 2, 4, 5, 6 and no other category except Netflix
     * matches. Because Netflix is not excluded, id 2128 also passes here, so the order in
     * resolveOrderType is what keeps it a Netflix request.
     */
    public boolean isDigitalRecharge() {
        return this.operatorTypeId != 2 &&
               this.operatorTypeId != 5 &&
               this.operatorTypeId != 1 &&
               this.operatorTypeId != 6 &&
               this.operatorTypeId != 4 &&
               !this.isGameRecharge() &&
               !this.isLandlineRecharge() &&
               !this.isPhoneRecharge() &&
               !this.isTvRecharge() &&
               !this.isTicketRecharge() &&
               !this.isInternationalPhoneRecharge();
    }

    /**
     * Matches six fixed operator ids.
     */
    public boolean isLandlineRecharge() {
        return this.operatorId == 2090 ||
               this.operatorId == 2091 ||
               this.operatorId == 2092 ||
               this.operatorId == 2095 ||
               this.operatorId == 2117 ||
               this.operatorId == 2120;
    }

    /**
     * Uses a single id, 999, independent of operatorTypeId.
     */
    public boolean isInternationalPhoneRecharge() {
        return this.operatorId == 999;
    }

    /**
     * Of the category checks, only this one and isDigitalRecharge read operatorTypeId. It always
     * returns false after the one-argument constructor, which leaves the type id at 0.
     */
    public boolean isGameRecharge() {
        return this.operatorTypeId == 2;
    }

    public boolean isNetflixRecharge() {
        return this.operatorId == 2128;
    }

    /**
     * Matches three fixed operator ids.
     */
    public boolean isTvRecharge() {
        return this.operatorId == 2126 ||
               this.operatorId == 2127 ||
               this.operatorId == 2140;
    }

    public boolean isTicketRecharge() {
        return this.operatorId == 2142;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIntlRechargeCountryCode(String countryCode) {
        this.intlRechargeCountryCode = countryCode;
    }

    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    public void setBuyer(CustomerData buyer) {
        this.buyer = buyer;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setExternalQueryNsu(String externalQueryNsu) {
        this.externalQueryNsu = externalQueryNsu;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public void setFormattedRechargeNumber(String formattedRechargeNumber) {
        this.formattedRechargeNumber = formattedRechargeNumber;
    }

    public void setIntlRechargeProductId(String intlRechargeProductId) {
        this.intlRechargeProductId = intlRechargeProductId;
    }

    public void setRechargeQuantity(int value) {
        rechargeQuantity = value;
    }

    public void setHolderPhone(String value) {
        holderPhone = value;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIntlRechargeCountryCode() {
        return intlRechargeCountryCode;
    }

    public int getProductCode() {
        return productCode;
    }

    public CustomerData getBuyer() {
        return buyer;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getExternalQueryNsu() {
        return externalQueryNsu;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field, with the superclass state
     * first. buyer, intlRechargeCountryCode and ticketCard are not written, so a copy read back
     * has null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // operatorId and operatorTypeId both travel, so on a copy read back the is...Recharge
        // predicates give the same answers as on the original.
        dest.writeInt(operatorId);
        dest.writeString(holderPhone);
        dest.writeString(countryCode);
        dest.writeString(stateCode);
        dest.writeString(rechargeNumber);
        dest.writeString(areaCode);
        dest.writeString(formattedRechargeNumber);
        dest.writeString(operatorName);
        dest.writeInt(productCode);
        dest.writeString(customerCode);
        dest.writeString(externalQueryNsu);
        dest.writeInt(rechargeQuantity);
        dest.writeString(intlRechargeProductId);
        // operatorTypeId is written late, after the strings, and the Parcel constructor reads it
        // at the same position.
        dest.writeInt(operatorTypeId);
        dest.writeInt(installments);
        dest.writeString(ticketType);
        dest.writeString(ticketDocument);
    }

    public int getOperatorId() {
        return this.operatorId;
    }

    /**
     * Sets operatorTypeId before classification, so the type-based checks take effect: (2300, 2)
     * fails the phone, Netflix and digital checks, then matches the game check and becomes
     * GAME_RECHARGE.
     */
    public PaymentData(int operatorId, int operatorTypeId) {
        this.countryCode = StringDecoder.decode(1996);
        this.stateCode = String.valueOf(11);
        this.operatorId = operatorId;
        this.operatorTypeId = operatorTypeId;
        this.setType(this.resolveOrderType());
    }

    /**
     * Unlike the public constructors, this one does not call resolveOrderType, so no product code
     * is derived here from the ids it reads.
     */
    protected PaymentData(Parcel in) {
        super(in);
        this.countryCode = StringDecoder.decode(1998);
        this.stateCode = String.valueOf(11);
        this.operatorId = in.readInt();
        this.holderPhone = in.readString();
        this.countryCode = in.readString();
        this.stateCode = in.readString();
        this.rechargeNumber = in.readString();
        this.areaCode = in.readString();
        this.formattedRechargeNumber = in.readString();
        this.operatorName = in.readString();
        this.productCode = in.readInt();
        this.customerCode = in.readString();
        this.externalQueryNsu = in.readString();
        this.rechargeQuantity = in.readInt();
        this.intlRechargeProductId = in.readString();
        // Read at the same late position where writeToParcel writes it. Moving either side would
        // shift every field after it.
        this.operatorTypeId = in.readInt();
        this.installments = in.readInt();
        this.ticketType = in.readString();
        this.ticketDocument = in.readString();
    }
}
