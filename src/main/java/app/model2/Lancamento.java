package app.model2;

/**
 * One row of the account statement (a "Lancamento" of the statement reply).
 */
public class Lancamento {

    public final String transacaoId;
    public final String data;
    public final String descricao;
    public final String valor;
    public final String nomeLoja;
    public final String status;

    public Lancamento(String transacaoId, String data, String descricao, String valor,
                      String nomeLoja, String status) {
        this.transacaoId = transacaoId;
        this.data = data;
        this.descricao = descricao;
        this.valor = valor;
        this.nomeLoja = nomeLoja;
        this.status = status;
    }

    /**
     * The statement search matches on the description.
     */
    public String getSearchText() {
        return descricao;
    }
}
