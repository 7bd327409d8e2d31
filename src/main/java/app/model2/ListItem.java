/*
 * Plain holder for a list row's title, subtitle, description and icon; the fields are public, so
 * the setters are not the only way to change them.
 */
package app.model2;

import android.graphics.drawable.Drawable;

public class ListItem {

    public String title;
    public String description;
    public String subtitle;
    public Drawable icon;

    /**
     * Takes the icon second and the subtitle third, which differs from the field order, so
     * positional callers must follow this signature.
     */
    public ListItem(String title, Drawable icon, String subtitle, String description) {
        this.setTitle(title);
        this.setSubtitle(subtitle);
        this.setIcon(icon);
        this.setDescription(description);

    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public Drawable getIcon() {
        return icon;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
