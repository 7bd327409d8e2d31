/*
 * Maps a partner's description, disclaimer, id, image URL and redirect URL from JSON, and parcels
 * them. The JSON constructor parses into a temporary PartnerInfo and then copies its five fields
 * into this one.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;

import org.json.JSONObject;

public class PartnerInfo implements Parcelable {

    public static final Parcelable.Creator<PartnerInfo> CREATOR = new Parcelable.Creator<PartnerInfo>() {
        @Override
        public PartnerInfo createFromParcel(Parcel source) {
            return new PartnerInfo(source);
        }

        @Override
        public PartnerInfo[] newArray(int size) {
            return new PartnerInfo[size];
        }
    };
    @SerializedName("descricao")
    private String description;
    @SerializedName("disclaimerResultado")
    private String disclaimer;
    @SerializedName("parceiroId")
    private int partnerId;
    @SerializedName("urlImagem")
    private String imageUrl;
    @SerializedName("urlRedirecionamento")
    private String redirectUrl;

    /**
     * Reads in writeToParcel order: description, partnerId, imageUrl, redirectUrl, disclaimer. The
     * disclaimer comes last in the parcel even though it is declared second.
     */
    protected PartnerInfo(Parcel in) {
        this.description = in.readString();
        this.partnerId = in.readInt();
        this.imageUrl = in.readString();
        this.redirectUrl = in.readString();
        this.disclaimer = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeInt(this.partnerId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.redirectUrl);
        dest.writeString(this.disclaimer);
    }

    /**
     * AppUtils.fromJson receives the JSONObject's text and a TypeToken for PartnerInfo. If it
     * returns null the copy is skipped, and any exception, including one from a null partner, is
     * swallowed. In both cases the fields keep their defaults: null strings and partnerId 0.
     */
    public PartnerInfo(JSONObject partner) {
        try {
            PartnerInfo partnerInfo = (PartnerInfo) AppUtils.fromJson(partner.toString(), new TypeToken<PartnerInfo>() {
            }.getType());

            // The fields are copied one by one because a constructor cannot replace itself with
            // the parsed instance; this is how the new object ends up populated.
            if (partnerInfo != null) {
                this.partnerId = partnerInfo.getPartnerId();
                this.description = partnerInfo.getDescription();
                this.redirectUrl = partnerInfo.getRedirectUrl();
                this.imageUrl = partnerInfo.getImageUrl();
                this.disclaimer = partnerInfo.getDisclaimer();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
