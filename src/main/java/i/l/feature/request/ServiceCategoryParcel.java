/*
 * Carries partner, product, messaging and service category ids for a request, with JSON names
 * given by the @SerializedName keys, and parcels all four.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceCategoryParcel extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<ServiceCategoryParcel> CREATOR = new Parcelable.Creator<ServiceCategoryParcel>() {
        @Override
        public ServiceCategoryParcel createFromParcel(Parcel source) {
            return new ServiceCategoryParcel(source);
        }

        @Override
        public ServiceCategoryParcel[] newArray(int size) {
            return new ServiceCategoryParcel[size];
        }
    };
    @SerializedName("parceiroId")
    private int partnerId;
    @SerializedName("produtoId")
    private int productId;

    @SerializedName("mensageriaId")
    private int messagingId;

    @SerializedName("categoriaServicoId")
    private int serviceCategoryId;

    /**
     * productId is not a parameter, so it stays 0 unless JSON mapping or a parcel sets it.
     */
    public ServiceCategoryParcel(int partnerId, int messagingId, int serviceCategoryId) {
        this.partnerId = partnerId;
        this.messagingId = messagingId;
        this.serviceCategoryId = serviceCategoryId;
    }

    public int getServiceCategoryId() {
        return serviceCategoryId;
    }

    public int getMessagingId() {
        return messagingId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * The order is partnerId, productId, messagingId, serviceCategoryId. All four are ints, so if
     * two were swapped in only one of the two methods, values would move silently with no read
     * error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.partnerId);
        dest.writeInt(this.productId);
        dest.writeInt(this.messagingId);
        dest.writeInt(this.serviceCategoryId);
    }

    /**
     * Mirrors writeToParcel field for field, after the base class's empty read.
     */
    protected ServiceCategoryParcel(Parcel in) {
        super(in);
        this.partnerId = in.readInt();
        this.productId = in.readInt();
        this.messagingId = in.readInt();
        this.serviceCategoryId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
