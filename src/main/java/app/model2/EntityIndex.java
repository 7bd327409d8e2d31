package app.model2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps three parallel stores that callers fill separately: items in list order, a map by key, and
 * keys in insertion order. Nothing here keeps them in sync.
 */
public class EntityIndex {
    // The "areas of storage"
    public final List<ExtratoItem> items;          // Ordered collection of ExtratoItems
    public final LinkedHashMap<String, ExtratoItem> byKey;  // Fast storage
    public final List<String> keys;          // Ordered keys

    public EntityIndex() {
        items = new ArrayList<>();
        byKey = new LinkedHashMap<>();
        keys = new ArrayList<>();
    }

    /**
     * Add key to the ordered list
     *
     * @param key
     */
    public void addKey(String key) {
        keys.add(key);
    }

    /**
     * Add an item to the end of the list
     *
     * @param item
     */
    public void addItem(ExtratoItem item) {
        items.add(item);
    }

    /**
     * Puts element into a hashmap. Uses latest value for the already existing key
     *
     * @param key
     * @param extratoItem
     */
    public void putByKey(String key, ExtratoItem extratoItem) {
        // Replacing an existing key keeps that key's original position in the LinkedHashMap's
        // iteration order.
        byKey.put(key, extratoItem);
    }

    /**
     * Add an item to a certain position of the list via its index.
     *
     * @param index
     * @param entity
     */
    public void insertItem(int index, ExtratoItem entity) {
        // Follows List.add(index, ...): the index must be between 0 and size, or it throws
        // IndexOutOfBoundsException.
        items.add(index, entity);
    }

    /**
     * Hard release of the dataset
     */
    public void clear() {
        // Empties all three stores together.
        byKey.clear();
        items.clear();
        keys.clear();
    }
}
