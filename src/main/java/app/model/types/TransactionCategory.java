/*
 * Transaction categories with sparse int codes (0, 17 to 20 and 22 to 28), plus resolveCode.
 * resolveCode maps a product code string to one of those int codes through a chain of exact string
 * comparisons and returns 0 for anything that does not match.
 */
package app.model.types;

public enum TransactionCategory {

    UNDEFINED(0),
    RETIRADA_CARTAO_PRE_PAGO(17),
    RETIRADA_SAQUE(18),
    RETIRADA_PODEROZA(19),
    RETIRADA_TRANSFERENCIA(20),
    CONFIGURACAO_CREDENCIAMENTO(22),
    CONFIGURACAO_PERFIL(23),
    CONFIGURACAO_INDICACAO(24),
    PRODUTO_PRE_VENDA_PODEROZA(25),
    PRODUTO_CHIP_CELULAR(26),
    PRODUTO_LEITORES_CODIGO_BARRA(27),
    PRODUTO_IMPRESSORAS_TERMICAS(28),

    /**
     * The lone semicolon ends the constant list, so new constants must go above it.
     */
    ;  //Fim ENUM

    private int value;

    TransactionCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * productCode must not be null, because each check calls equals on it. Matching is
     * case-sensitive and on the whole string; every literal is distinct, so the order of the
     * checks does not change the result.
     */
    public static int resolveCode(String productCode) {

        if (productCode.equals("CELCOIN_CHIP_CELULAR")) {
            return PRODUTO_CHIP_CELULAR.getValue();
        }

        if (productCode.equals("PODEROZA_MERCHANT")) {
            return PRODUTO_PRE_VENDA_PODEROZA.getValue();
        }

        if (productCode.equals("CELCOIN_PAGAMENTO_CELCOIN")) {
            // Two different literals, this one and the next, both resolve to
            // RETIRADA_TRANSFERENCIA's 20.
            return RETIRADA_TRANSFERENCIA.getValue();
        }

        if (productCode.equals("CELCOIN_VENDER_RETIRADA")) {
            return RETIRADA_TRANSFERENCIA.getValue();
        }

        if (productCode.equals("CELCOIN_SAQUE")) {
            return RETIRADA_SAQUE.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_PEDIDO")) {
            // This check and the seven after it all return RETIRADA_CARTAO_PRE_PAGO's 17.
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_PEDIDO_CONFIRMACAO")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_ESCOLHE_TIPO_CARTAO")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_ATIVACAO")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_SECURITY_PIN_CARTAO")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_MAIN")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_RECARREGAR")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }

        if (productCode.equals("CELCOIN_CARTAO_ALTERA_SENHA")) {
            return RETIRADA_CARTAO_PRE_PAGO.getValue();
        }
        if (productCode.equals("CELCOIN_CREDENCIAMENTO_LOJA")) {
            return CONFIGURACAO_CREDENCIAMENTO.getValue();
        }

        if (productCode.equals("CELCOIN_VERIFICAR_CADASTRO")) {
            return CONFIGURACAO_CREDENCIAMENTO.getValue();
        }

        if (productCode.equals("CELCOIN_CONFIGURACAO_INFO_PESSOAIS")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        if (productCode.equals("CELCOIN_CONFIGURACAO_INFO_PESSOAIS_ENDERECO_PRINCIPAL")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        // Only an exact match returns 23 here; the longer PIN literal checked earlier resolves to
        // 17 instead.
        if (productCode.equals("CELCOIN_SECURITY_PIN")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        if (productCode.equals("CELCOIN_ESQUECI_SENHA_1")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        if (productCode.equals("CELCOIN_CONFIGURACAO_AVISO_NOTIFICACAO")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        if (productCode.equals("CELCOIN_TROCA_NUMERO")) {
            return CONFIGURACAO_PERFIL.getValue();
        }

        // Fallback for unlisted or differently cased codes; for example, a lowercase variant of a
        // listed literal returns 0.
        return UNDEFINED.getValue();
    }
}
