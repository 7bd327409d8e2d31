/*
 * Key types, each keeping its own constant name as the string returned by getCode.
 */
package app.model.types;

public enum PixKeyType {

    INDEFINIDO("INDEFINIDO"),
    CPF("CPF"),
    PHONE("PHONE"),
    EMAIL("EMAIL"),
    EVP("EVP"),
    CNPJ("CNPJ");

    String code = null;

    PixKeyType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
