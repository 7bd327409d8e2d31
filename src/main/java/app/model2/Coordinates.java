/*
 * Holds a latitude and longitude as public doubles with matching getters and setters. Order stores
 * one of these as its location.
 */
package app.model2;

public class Coordinates {

	public double latitude;
	public double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
