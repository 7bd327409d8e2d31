/*
 * Carries a capitalization bond sale: the campaign id, the number of titles, the holder phone and
 * the consumer, with Gson field names and Parcelable support. The no-argument constructor tags the
 * request CAPTALIZATION_BONDS through setType. The Parcel constructor first restores the
 * superclass state and then reads the four fields in writeToParcel's order.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.session.RequestManager;

public class SaleRequest extends Transaction implements Parcelable {

    public static final Parcelable.Creator<SaleRequest> CREATOR = new Parcelable.Creator<SaleRequest>() {
        @Override
        public SaleRequest createFromParcel(Parcel source) {
            return new SaleRequest(source);
        }

        @Override
        public SaleRequest[] newArray(int size) {
            return new SaleRequest[size];
        }
    };
    @SerializedName("tituloCapitalizacaoCampanhaId")
    private int campaignTitleId;
    @SerializedName("quantidadeTitulos")
    private int titleQuantity;
    @SerializedName("telefoneTitular")
    private String holderPhone;
    @SerializedName("consumidor")
    private Consumer consumer;

    /**
     * The read order must match writeToParcel: superclass state, two ints, the phone string, then
     * the nested consumer.
     */
    public SaleRequest(Parcel source) {
        super(source);
        this.campaignTitleId = source.readInt();
        this.titleQuantity = source.readInt();
        this.holderPhone = source.readString();
        // Passing Consumer's class loader lets the nested Parcelable be created. A null consumer
        // written by writeParcelable reads back as null.
        this.consumer = source.readParcelable(Consumer.class.getClassLoader());
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public int getQuantity() {
        return titleQuantity;
    }

    public int getCapitalizationCampaignId() {
        return campaignTitleId;
    }

    public void setConsumer(Consumer value) {
        consumer = value;
    }

    public void setQuantity(int value) {
        titleQuantity = value;
    }

    public void setCapitalizationCampaignId(int value) {
        campaignTitleId = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(campaignTitleId);
        dest.writeInt(titleQuantity);
        dest.writeString(holderPhone);
        // The consumer is written last with the caller's flags, matching readParcelable as the
        // final read.
        dest.writeParcelable(consumer, flags);
    }

    public SaleRequest() {
        this.setType(RequestManager.ProductCode.CAPTALIZATION_BONDS);
    }
}
