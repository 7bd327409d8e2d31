/*
 * Account kinds, each carrying a fixed int code returned by getValue.
 */
package app.model.types;

public enum AccountKind {

    UNDEFINED(0),
    CC(1),
    FC(2);

    private int value;

    AccountKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
