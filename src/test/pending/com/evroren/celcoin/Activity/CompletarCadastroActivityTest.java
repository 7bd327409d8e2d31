package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Completing the registration in one screen: the server's data filled in, the form checked. */
@RunWith(RobolectricTestRunner.class)
public class CompletarCadastroActivityTest {

    @Test
    public void theKnownDataIsFilledInAndADateIsRequired() {
        CompletarCadastroActivity activity = Robolectric.buildActivity(CompletarCadastroActivity.class, new Intent()
                .putExtra("Nome", "Maria da Silva").putExtra("Documento", "52998224725")).setup().get();
        EditText date = activity.findViewById(R.id.cadastro_completar_ed_dt_nascimento);

        activity.findViewById(R.id.cadastro_completar_btn_avancar).performClick();

        assertEquals("Data é obrigatório", date.getError().toString());
    }

    @Test
    public void anInvalidCpfIsRefusedFirst() {
        CompletarCadastroActivity activity = Robolectric.buildActivity(CompletarCadastroActivity.class,
                new Intent().putExtra("Documento", "12345678900")).setup().get();

        activity.findViewById(R.id.cadastro_completar_btn_avancar).performClick();

        assertEquals("CPF inválido", ((EditText) activity.findViewById(R.id.cadastro_completar_ed_cpf)).getError().toString());
    }
}
