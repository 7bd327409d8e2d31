package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import api.errors.OnboardingData;

/** The code step of the sign-up: the code sent on opening, its resend and the help call. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingValidacaoActivityTest {

    private OnboardingValidacaoActivity activity;

    private String latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setEmail("joao@example.com");
        model.setPhone("+5511987654321");
        activity = Robolectric.buildActivity(OnboardingValidacaoActivity.class,
                new Intent("CELCOIN_ONBOARDING_VALIDACAO").putExtra("OnboardingModel", model)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCodeIsSentOnOpeningAndAgainOnRequest() {
        // sending stops at the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_validacao_erro_envio_token), latestDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.cadastro1_btn_reenvia_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.onboarding_validacao_erro_envio_token), latestDialog());
    }

    @Test
    public void anEmptyCodeIsRefused() {
        activity.findViewById(R.id.btn_codigo_screen_continuar).performClick();

        EditText code = activity.findViewById(R.id.edt_codigo_screen);
        assertEquals(activity.getString(R.string.onboarding_validacao_codigo_obrigatorio), code.getError().toString());
    }

    @Test
    public void aHelpCallThatCannotBeAskedForSaysSo() {
        activity.findViewById(R.id.cadastro1_btn_me_ajude).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.onboarding_validacao_erro_ligacao), latestDialog());
    }
}
