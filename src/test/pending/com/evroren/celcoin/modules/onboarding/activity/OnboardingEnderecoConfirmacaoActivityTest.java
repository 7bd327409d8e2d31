package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.errors.OnboardingData;

/** The address found by CEP: shown for confirmation, with what the CEP lacks asked for. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingEnderecoConfirmacaoActivityTest {

    @Test
    public void theAddressOfTheCepIsCompletedAndSent() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setCpf("52998224725");
        model.setCep("01310100");
        model.setEstado("SP");
        model.setCidade("São Paulo");
        model.setBairro("Bela Vista");
        OnboardingEnderecoConfirmacaoActivity activity = Robolectric.buildActivity(OnboardingEnderecoConfirmacaoActivity.class,
                new Intent().putExtra("OnboardingModel", model)).setup().get();

        assertEquals("Cidade: São Paulo", ((TextView) activity.findViewById(R.id.edt_endereco_confirmacao_screen_cidade)).getText().toString());
        // the CEP gave no street, so it is asked for
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_confirmacao_endereco_manual_screen_logradouro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_confirmacao_endereco_manual_screen_bairro).getVisibility());

        activity.findViewById(R.id.btn_endereco_confirmacao_screen_continuar).performClick();
        assertEquals(activity.getString(R.string.onboarding_logradouro_obrigatorio),
                ((EditText) activity.findViewById(R.id.edt_confirmacao_endereco_manual_screen_logradouro)).getError().toString());

        ((EditText) activity.findViewById(R.id.edt_confirmacao_endereco_manual_screen_logradouro)).setText("Avenida Paulista");
        ((EditText) activity.findViewById(R.id.edt_endereco_confirmacao_screen_numero)).setText("1000");
        activity.findViewById(R.id.btn_endereco_confirmacao_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the address is sent to the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_endereco_erro_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
