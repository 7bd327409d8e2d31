package app.model2;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fee text the card sale shows for each fee rule, payment method and total. */
@RunWith(RobolectricTestRunner.class)
public class FeeTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void merchantCostOnCreditDependsOnTheThreshold() {
        String atThreshold = FeeType.describeFee(FeeType.CUSTO_LOJISTA.getCode(), TipoLancamento.CREDITO, 100.0, 100.0, context);
        String below = FeeType.describeFee(FeeType.CUSTO_LOJISTA.getCode(), TipoLancamento.CREDITO, 99.99, 100.0, context);

        assertEquals(String.format(context.getString(R.string.descricao_tipotaxa_custo_lojista),
                context.getString(R.string.parcelado_logista)), atThreshold);
        assertEquals(context.getString(R.string.descricao_tipotaxa_parcelado_lojista), below);
        assertEquals(below, FeeType.describeFee(FeeType.CUSTO_LOJISTA.getCode(), TipoLancamento.DEBITO, 500.0, 100.0, context));
    }

    @Test
    public void customerRulesAndUnknownCodes() {
        assertEquals(String.format(context.getString(R.string.descricao_tipotaxa_repassartaxa), context.getString(R.string.title_repassar_taxa)),
                FeeType.describeFee(FeeType.CUSTO_CLIENTE.getCode(), TipoLancamento.DEBITO, 10.0, 100.0, context));
        assertEquals("", FeeType.describeFee(FeeType.INDEFINIDO.getCode(), TipoLancamento.CREDITO, 10.0, 100.0, context));
        assertEquals(FeeType.INDEFINIDO, FeeType.fromCode(42));
    }
}
