/*
 * Declares three constants, UNDEFINED, SERVICO and PRODUTO, and no accessor of its own.
 */
package app.model.types;

public enum OfferType {

    UNDEFINED(0),
    SERVICO(1),
    PRODUTO(2);

    OfferType(int status) {}
}
