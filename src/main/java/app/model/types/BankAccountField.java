/*
 * Declares two constants, CHAVE and AGENCIA_CONTA, and no accessor of its own.
 */
package app.model.types;

public enum BankAccountField {

    CHAVE("CHAVE"),
    AGENCIA_CONTA("AGENCIA_CONTA");

    BankAccountField(String status) {}
}
