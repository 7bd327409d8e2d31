/*
 * Groups a name, a list of FormValues items and a Coordinates location for one order.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class Order {


	private String name;
	private List<FormValues> items;
	private Coordinates location;

	/**
	 * Starts with an empty list, so items is non-null unless setItems(null) is called.
	 */
	public Order() {
		setItems(new ArrayList<FormValues>());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setQuantity(int quantity) {

	}

	public void setNote(String note) {

	}

	public void setItems(List<FormValues> items) {
		this.items = items;
	}

	public void setLocation(Coordinates location) {
		this.location = location;
	}

	public Coordinates getLocation() {
		return location;
	}
}
