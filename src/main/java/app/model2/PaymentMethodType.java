/*
 * Maps the server's numeric payment-method codes to constants. The codes are not contiguous: 2, 3,
 * 5, 6, 13 and 14 are absent, and fromCode returns UNDEFINED for those and for any other unlisted
 * code.
 */
package app.model2;

public enum PaymentMethodType {
    UNDEFINED(0), BOLETO(1), ITAU(4), MOIP(7), BRADESCO(8), BANCO_BRASIL(9),
    VISA_ELECTRON(10), BANRISUL(11), COMPENSACAO_BANCARIA(12), BITCOIN(15), CARTAO_PRESENTE(16), CARTAO_N_PRESENTE(17), SALDO_CELCOIN(18),
    CARTAO_N_PRESENTE_VISA(19), CARTAO_N_PRESENTE_MASTER(20), BRINKS_PAY(21), LOTERICA(22), TECBAN(23);

    private int code;

    PaymentMethodType(int code) {
        this.code = code;
    }

    public static PaymentMethodType fromCode(int code) {
        for (PaymentMethodType method : PaymentMethodType.values()) {
            if (method.code == code) {
                return method;
            }
        }
        return UNDEFINED;
    }

    public int getCode() {
        return this.code;
    }

}
