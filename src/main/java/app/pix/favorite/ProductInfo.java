/*
 * Holds one product's identifiers, amount and text attributes, and fetches product data from the
 * remote API. The static fetch methods build a JSON payload with the session's configuration
 * tokens and optional partner and product filters, post it, and return the parsed reply. Instances
 * are built from values the caller supplies and are passed between components as Parcelables.
 */
package app.pix.favorite;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ProductInfo implements Parcelable {
    private int productId;
    private int partnerId = 0;
    private double amount = 0;
    private String code = null;
    private String category = null;
    private String description = null;
    private String category2 = null;
    private String status = null;
    private String note = null;

    /**
     * -1 means no filter, so both the partner id and the product id are left out of the payload.
     */
    public static JSONObject fetchAll(Context context) {
        return fetchByPartnerAndProduct(context, -1, -1);
    }

    /**
     * For example, fetchByPartner(ctx, 7) sends ParceiroId 7 and no ProdutoId.
     */
    public static JSONObject fetchByPartner(Context context, int partnerId) {
        return fetchByPartnerAndProduct(context, partnerId, -1);
    }

    @SneakyThrows
    public static JSONObject fetchByPartnerAndProduct(Context context, int partnerId, int productId) {
        try {
            SessionManager session = new SessionManager(context);
            // Both tokens come from the session's token map; a missing entry gives null, and
            // JSONObject.put then leaves that key out.
            String tokenStr = session.getTokensMap().get("CfgToken");
            String accessTokenStr = session.getTokensMap().get("CfgAccessToken");
            JSONObject payload = new JSONObject();
            JSONObject tokensParam = new JSONObject();
            tokensParam.put("Token", tokenStr);
            tokensParam.put("AccessToken", accessTokenStr);
            payload.put("oAuth", tokensParam);
            // Filters are added only for ids other than -1, so 0 or any other value is sent as
            // given.
            if (productId != -1) {
                payload.put("ProdutoId", productId);
            }
            if (partnerId != -1) {
                payload.put("ParceiroId", partnerId);
            }
            payload.put("MensageriaId", 2);

            CertificateLoader.reportSavedList(context);
            // The raw response body must be valid JSON; otherwise the JSONObject constructor
            // throws and the catch below reports it.
            String jsonStringReturn = HttpRequests.httpPostSimple(AppUtils.apiUrl, payload.toString());
            return new JSONObject(jsonStringReturn);
        } catch (Exception error) {
            // Every failure is logged, then rethrown as a plain Exception with the original
            // message, or with ConsultaProduto when that message is null.
            CrashlyticsLogger.logExceptionWithMessage(error, "ProdutoConsultaProduto: ");
            throw new Exception(error.getMessage() == null ? "ConsultaProduto" : error.getMessage());
        }
    }

    /**
     * Factory that forwards all of its arguments unchanged to the ten-argument constructor.
     */
    public static ProductInfo create(int productCode, int partnerId, String reference, String name, String cardBrand,
                                       String categoryName, String accountType, double price, boolean acceptsChange,
                                       String logoUrl) {
        return new ProductInfo(productCode, partnerId, reference, name, cardBrand, categoryName, accountType, price, acceptsChange, logoUrl);
    }

    public ProductInfo() {
    }

    protected ProductInfo(Parcel in) {
        productId = in.readInt();
        partnerId = in.readInt();
        amount = in.readDouble();
        code = in.readString();
        category = in.readString();
        description = in.readString();
        category2 = in.readString();
        status = in.readString();
        in.readByte();
        note = in.readString();
    }

    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    public String getNote() {
        return this.note;
    }

    /**
     * getCategory, getDescription and getTitle read category2, category and description in that
     * order, so getDescription returns the constructor's name argument and getTitle returns its
     * cardBrand.
     */
    public String getCategory() {
        return this.category2;
    }

    public String getDescription() {
        return this.category;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.description;
    }

    /**
     * Arguments are stored under fields with different names: name goes to category, cardBrand to
     * description, categoryName to category2, accountType to status and logoUrl to note.
     */
    public ProductInfo(int productCode, int partnerId, String reference, String name, String cardBrand, String categoryName, String accountType, double price, boolean acceptsChange, String logoUrl) {
        this.productId = productCode;
        this.partnerId = partnerId;
        this.amount = price;
        this.code = reference;
        this.category = name;
        this.description = cardBrand;
        this.category2 = categoryName;
        this.status = accountType;
        this.note = logoUrl;
    }

    public String getCode() {return this.code;}
    public double getAmount() {return this.amount;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeInt(partnerId);
        dest.writeDouble(amount);
        dest.writeString(code);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(category2);
        dest.writeString(status);
        // the parcel constructor skips one byte here
        dest.writeByte((byte) 0);
        dest.writeString(note);
    }
}
