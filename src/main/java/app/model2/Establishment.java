/*
 * Holds a place's address, position and level, plus coordinate and value lists and product fields,
 * and moves between components as a Parcelable. The Parcel constructor and writeToParcel handle
 * only street, city, zip code, latitude, longitude, state and level, in that order. coordinates
 * and values are not part of that stream, so they are null after a round trip.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Establishment implements Parcelable {

    private final String street;
    private final String city;
    private final String zipCode;
    private final String state;
    private final double latitude;
    private final double longitude;
    private int level = 0;
    private ArrayList<Double> coordinates;
    /**
     * The product fields of a transport ticket shown by TicketTransportFragment; not parcelled
     * either.
     */
    private int productId;
    private String productName;
    private double minValue;
    private double maxValue;
    private ArrayList<Double> values;

    /**
     * state is read after the two doubles, matching its place in writeToParcel rather than its
     * place among the field declarations.
     */
    protected Establishment(Parcel in) {
        street = in.readString();
        city = in.readString();
        zipCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        state = in.readString();
        level = in.readInt();
    }

    public static final Creator<Establishment> CREATOR = new Creator<Establishment>() {
        @Override
        public Establishment createFromParcel(Parcel in) {
            return new Establishment(in);
        }

        @Override
        public Establishment[] newArray(int size) {
            return new Establishment[size];
        }
    };

    public int getLevel() {
        return level;
    }

    public String getCity() { return city; }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public ArrayList<Double> getCoordinates() {
        return coordinates;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public ArrayList<Double> getValues() {
        return values;
    }

    /**
     * coordinates keeps the caller's list reference, so later changes to that list show through
     * getCoordinates.
     */
    public Establishment(
            String street,
            String city,
            String zipCode,
            double latitude,
            double longitude,
            String state,
            double id,
            int level,
            ArrayList<Double> coordinates
    ) {

        this.street = street;
        this.city = city;
        this.zipCode = zipCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.state = state;
        this.level = level;
        this.coordinates = coordinates;

    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Parcel values carry no field names, so any change to this write order must be mirrored in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(state);
        dest.writeInt(level);

    }

}
