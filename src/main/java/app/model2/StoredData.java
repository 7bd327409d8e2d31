package app.model2;

import java.io.Serializable;

/**
 * Holds only code, label and value.
 */
public class StoredData implements Serializable {
    public int code;
    public String label;
    public String value;

    public StoredData(){

    }

    /**
     * name, description and active are accepted but discarded.
     */
    public StoredData(int code, String label, String name, String description, int active, String value) {
        this.code = code;
        this.label = label;
        this.value = value;
    }
}
