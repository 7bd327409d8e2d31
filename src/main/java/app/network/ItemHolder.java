/*
 * Keeps the list from the latest create call in a static instance; getInstance returns null before
 * any create, and each create replaces it.
 */
package app.network;

import java.util.List;

public class ItemHolder {
    private static ItemHolder instance;
    private List<String> items;

    ItemHolder (List<String> items) {
        this.items = items;
    }

    public static ItemHolder getInstance() {
        return instance;
    }

    public static ItemHolder create(List<String> items) {
        return (instance = new ItemHolder(items));
    }

    public List<String> getItems(){
        return items;
    }
}
