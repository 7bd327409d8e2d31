/*
 * Keeps ItemGroup objects in insertion order in a public list that addGroup appends to and clear
 * empties.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class GroupCollection {

    public final List<ItemGroup> groups = new ArrayList<>();

    public void addGroup(ItemGroup group){
        groups.add(group);
    }

    public void clear(){
        groups.clear();
    }

}
