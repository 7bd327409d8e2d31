/*
 * Declares OWNERSHIP and PORTABILITY, each storing its own name as the getCode string.
 */
package app.model.types;

public enum TransferType {

    OWNERSHIP("OWNERSHIP"),
    PORTABILITY("PORTABILITY");

    String code = null;

    TransferType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
