/*
 * Serializable record of a type, a title and a message.
 */
package app.model2;

import java.io.Serializable;

/**
 * Holds only type, title and message.
 */
public class StoredData implements Serializable {
    public int type;
    public String title;
    public String message;

    public StoredData(){

    }

    /**
     * Accepts name, description and active but stores none of them.
     */
    public StoredData(int type, String title, String name, String description, int active, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }
}
