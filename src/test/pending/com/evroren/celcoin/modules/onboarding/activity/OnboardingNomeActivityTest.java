package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.errors.OnboardingData;

/** The name step of the sign-up: name, birth date, mother's name and the CEP of the address. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingNomeActivityTest {

    private OnboardingNomeActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setCpf("52998224725");
        activity = Robolectric.buildActivity(OnboardingNomeActivity.class,
                new Intent("CELCOIN_ONBOARDING_NOME").putExtra("OnboardingModel", model)).setup().get();
    }

    @Test
    public void aCepTheServerDoesNotGiveOpensTheManualAddress() {
        type(R.id.edt_nome_screen, "Maria da Silva");
        type(R.id.edt_nome_screen_data_nascimento, "12051990");
        type(R.id.edt_nome_screen_nome_mae, "Ana da Silva");
        type(R.id.edt_nome_screen_cep, "01310100");

        activity.findViewById(R.id.btn_nome_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the CEP lookup stops at the server's address, a hidden string
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingEnderecoManualActivity.class.getName(), next.getComponent().getClassName());
        OnboardingData model = next.getParcelableExtra("OnboardingModel");
        assertEquals("Maria da Silva", model.getName());
        assertEquals("12/05/1990", model.getBirthDate());
        assertEquals("Ana da Silva", model.getMotherName());
        assertEquals("01310100", model.getCep());
        assertEquals("52998224725", model.getCpf());
    }

    @Test
    public void aNameWithoutSurnameIsRefused() {
        type(R.id.edt_nome_screen, "Maria");
        activity.findViewById(R.id.btn_nome_screen_continuar).performClick();

        EditText name = activity.findViewById(R.id.edt_nome_screen);
        assertEquals(activity.getString(R.string.onboarding_sobrenome_obrigatorio), name.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
