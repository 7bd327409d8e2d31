package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Part 1 of completing the registration: name, e-mail and the referral code. */
@RunWith(RobolectricTestRunner.class)
public class CadastroCompletaParte1ActivityTest {

    private CadastroCompletaParte1Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(CadastroCompletaParte1Activity.class,
                new Intent().putExtra("Email", "joao@example.com")).setup().get();
    }

    @Test
    public void aKnownEmailIsLockedAndANameNeedsASurname() {
        EditText email = activity.findViewById(R.id.cadastro_completar_ed_email);
        assertEquals("joao@example.com", email.getText().toString());
        assertFalse(email.isEnabled());

        EditText name = activity.findViewById(R.id.cadastro_completar_ed_nome);
        name.setText("Maria");
        activity.findViewById(R.id.cadastro_completar_btn_avancar).performClick();

        assertEquals(activity.getString(R.string.cadastro_parte_1_sobrenome_obrigatorio), name.getError().toString());
    }

    @Test
    public void sayingNoOneReferredClearsTheCode() {
        activity.findViewById(R.id.rb_indicou).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cadastro_completar_codigo_promocional).getVisibility());
        EditText code = activity.findViewById(R.id.cadastro_completar_ed_codigo_Identificador_Indicacao);
        code.setText("ABC123");

        activity.findViewById(R.id.rb_naoIndicou).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.ll_cadastro_completar_codigo_promocional).getVisibility());
        assertEquals("", code.getText().toString());
    }
}
