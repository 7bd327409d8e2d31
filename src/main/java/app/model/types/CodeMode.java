/*
 * Declares UNDEFINED, STATIC and DYNAMIC, each with an int code from getValue.
 */
package app.model.types;

public enum CodeMode {

    UNDEFINED(0),
    STATIC(1),
    DYNAMIC(2);

    private int value;

    CodeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
