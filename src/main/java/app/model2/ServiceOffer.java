/*
 * Describes a service offer by code, id, title and description, and can list the offers tied to a
 * product. offersFor asks AppUtils for the product's key and, only when it equals SERASA ignoring
 * case, builds two fixed offers whose code and id also come from AppUtils lookups; any other
 * product gives an empty list. Instances are passed between components as Parcelables.
 */
package app.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.utils.AppUtils;

public class ServiceOffer implements Parcelable {
    private int code;
    private int id;
    private String title;
    private String description;

    public static ServiceOffer create(int code, int id, String title, String description){
        return new ServiceOffer(code, id, title, description);
    }

    /**
     * Uses neither context nor this instance's fields, so any instance, even one from the
     * no-argument constructor, gives the same list for a product id.
     */
    public ArrayList<ServiceOffer> offersFor(Context context, int productId){
        ArrayList<ServiceOffer> offers = new ArrayList<>();

        if(AppUtils.getProductKey(productId).equalsIgnoreCase("SERASA")){
            // create takes code then id, so in each call the first lookup supplies the offer's
            // code and the second its id.
            ServiceOffer offer = create(AppUtils.getProductCode("SERASA") ,AppUtils.getSubscriptionServiceId("MONITORAMENTO_SERASA"),"Serasa AntiFraude", "Consulte seu CPF e fique protegido contra fraudes");
            ServiceOffer offer2 = create(AppUtils.getProductCode("SERASA_PJ_PF"),AppUtils.getQueryServiceId("SERASA_PJ"),"Serasa Consulta PJ", "Consulte empresas");
            offers.add(offer);
            offers.add(offer2);

        }

        return offers;

    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ServiceOffer() {
    }

    public ServiceOffer(int code, int id, String title,  String description) {
        this.code = code;
        this.id = id;
        this.title = title;
        this.description = description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before code, the reverse of the constructor's parameter order; the Parcel
        // constructor reads id first too, and both sides must stay in step or the two ints swap.
        dest.writeInt(this.id);
        dest.writeInt(this.code);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    protected ServiceOffer(Parcel in) {
        this.id = in.readInt();
        this.code = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
    }

    public static final Creator<ServiceOffer> CREATOR = new Creator<ServiceOffer>() {
        @Override
        public ServiceOffer createFromParcel(Parcel source) {
            return new ServiceOffer(source);
        }

        @Override
        public ServiceOffer[] newArray(int size) {
            return new ServiceOffer[size];
        }
    };
}
