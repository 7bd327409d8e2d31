/*
 * Declares five share action constants, such as COMPROVANTE and IMPRIMIR, without any accessor.
 */
package app.model.types;

public enum ShareAction {

    COMPROVANTE("COMPROVANTE"),
    IMPRIMIR("IMPRIMIR"),
    EMAIL("EMAIL"),
    SMS("SMS"),
    WHATSAPP("WHATSAPP");

    ShareAction(String type) {}
}
