/*
 * Maps numeric fee-type codes to constants and builds the localized text that explains who pays
 * the fee. fromCode falls back to INDEFINIDO for unknown codes. describeFee picks a string
 * resource from the fee code, the payment kind and whether the total reaches a threshold.
 */
package app.model2;

import android.content.Context;

import com.evroren.celcoin.R;

public enum FeeType {
    INDEFINIDO(0), CUSTO_LOJISTA(1), PARCELADO_CLIENTE(2), CUSTO_CLIENTE(3);

    private int code;

    FeeType(int code) {
        this.code = code;
    }

    /**
     * Returns an empty string when no case matches, for example code 0, or CUSTO_LOJISTA with a
     * payment kind other than CREDITO or DEBITO. With code 1, CREDITO, total 100 and threshold 50
     * the first branch is taken; with total 40 the second one is.
     */
    public static String describeFee(int tipo, TipoLancamento paymentMethod, double total, double threshold, Context context) {
        String message  = "";
        if(tipo == FeeType.CUSTO_LOJISTA.getCode() && paymentMethod == TipoLancamento.CREDITO && total >= threshold) {
            message = String.format(context.getString(R.string.descricao_tipotaxa_custo_lojista), context.getString(R.string.parcelado_logista));
        }  else if(tipo == FeeType.CUSTO_LOJISTA.getCode() && paymentMethod == TipoLancamento.CREDITO && total < threshold) {
            message = String.format(context.getString(R.string.descricao_tipotaxa_parcelado_lojista));
        }  else if(tipo == FeeType.CUSTO_LOJISTA.getCode() && paymentMethod == TipoLancamento.DEBITO) {
            message =  String.format(context.getString(R.string.descricao_tipotaxa_parcelado_lojista));
        }  else if(tipo == FeeType.PARCELADO_CLIENTE.getCode()) {
            message =  String.format(context.getString(R.string.descricao_tipotaxa_parcelado_cliente), context.getString(R.string.parcelado_cliente));
        }  else if (tipo == FeeType.CUSTO_CLIENTE.getCode()) {
            message = String.format(context.getString(R.string.descricao_tipotaxa_repassartaxa), context.getString(R.string.title_repassar_taxa));
        }
        return message;
    }

    public static FeeType fromCode(int code) {
        for (FeeType type : FeeType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return INDEFINIDO;
    }

    public int getCode() {
        return this.code;
    }
}
