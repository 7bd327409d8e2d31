package app.model2;

/**
 * A store on the map and in the list of stores; latitude and longitude are kept as the reply's
 * strings.
 */
public class LocationItem {

    public final String title;
    public final String description;
    public final String distance;
    public final String latitude;
    public final String longitude;

    public LocationItem(String title, String description, String distance, String latitude,
                        String longitude) {
        this.title = title;
        this.description = description;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
