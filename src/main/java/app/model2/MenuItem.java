/*
 * Holds the title, icon, subtitle and route of one menu entry. The fields are public and also have
 * getters and setters.
 */
package app.model2;

import android.graphics.drawable.Drawable;

public class MenuItem {

	public String title;
	public Drawable icon;
	public String subtitle;

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String route;

	/**
	 * Stores each argument through its setter exactly as given, including null.
	 */
	public MenuItem(String _title, Drawable _icon, String _subTitle, String _route) {
		setTitle(_title);
		setSubtitle(_subTitle);
		setIcon(_icon);
		setRoute(_route);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subTitle) {
		this.subtitle = subTitle;
	}
}
