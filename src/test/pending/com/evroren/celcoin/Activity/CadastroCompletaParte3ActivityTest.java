package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Part 3 of completing the registration: the mother's full name, or the card order it feeds. */
@RunWith(RobolectricTestRunner.class)
public class CadastroCompletaParte3ActivityTest {

    @Test
    public void inTheCardOrderTheNameGoesOnToTheCardChoice() {
        CadastroCompletaParte3Activity activity = Robolectric.buildActivity(CadastroCompletaParte3Activity.class,
                new Intent("CELCOIN_CADASTRO_COMPLETA_PARTE3").putExtra("CALLBACK_ACTIVITY", "CELCOIN_CARTAO_PEDIDO")).setup().get();
        EditText name = activity.findViewById(R.id.cadastro_completar_3_edt_nome_mae);

        name.setText("Ana");
        activity.findViewById(R.id.cadastro_completar_3_btn_avancar).performClick();
        assertEquals("Informe o sobrenome da sua mãe", name.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        name.setText("Ana da Silva");
        activity.findViewById(R.id.cadastro_completar_3_btn_avancar).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("CELCOIN_ESCOLHE_TIPO_CARTAO", next.intent.getAction());
        Bundle order = next.intent.getBundleExtra("BUNDLE_PEDIDO_CARTAO");
        assertEquals("Ana da Silva", order.getString("NOME_MAE"));
        assertEquals("CELCOIN_CADASTRO_COMPLETA_PARTE3", order.getString("CALLBACK_ACTIVITY"));
    }
}
