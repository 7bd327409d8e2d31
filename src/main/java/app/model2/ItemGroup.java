/*
 * Pairs a fixed name with a list of LineItem objects; the constructor keeps the given list itself
 * in place of the initial empty one.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    public final String name;
    public  List<LineItem> items = new ArrayList<>();

    public ItemGroup(String name, List<LineItem> items) {
        this.name = name;
        this.items = items;
    }



}
