/*
 * Maps entry types to their integer codes and back.
 */
package app.model2;

public enum TipoLancamento {
    INDEFINIDO(0),
    CREDITO(3),
    DEBITO(2);

    private int valor;

    private TipoLancamento(int valor){
        this.valor = valor;
    }

    /**
     * Searches values() in order; an unknown code such as 1 gives INDEFINIDO, and 3 gives CREDITO.
     */
    public static TipoLancamento porValor(int valor){
        TipoLancamento[] itens =   TipoLancamento.values();

        for (TipoLancamento tipoLancamento: itens) {
            if(tipoLancamento.valor == valor) return tipoLancamento;
        }

        return INDEFINIDO;
    }

    public int getValor(){
        return this.valor;
    }
}
