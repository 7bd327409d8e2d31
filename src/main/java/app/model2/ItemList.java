/*
 * Wraps a public, mutable list of Lancamento entries with add, insert and clear helpers.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public final List<Lancamento> items = new ArrayList<>();
    public void addItem(Lancamento item) {
        items.add(item);
    }
    /**
     * The position must lie within 0..size.
     */
    public void insertItem(int position, Lancamento item) {
        items.add(position, item);
    }
    public void clearItems() {
        items.clear();
    }
}
