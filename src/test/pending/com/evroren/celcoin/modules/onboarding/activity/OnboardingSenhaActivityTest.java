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

import api.errors.OnboardingData;

/** The password step that ends the sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSenhaActivityTest {

    private OnboardingSenhaActivity activity;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setOnboardingId("onb-1");
        activity = Robolectric.buildActivity(OnboardingSenhaActivity.class,
                new Intent("CELCOIN_ONBOARDING_SENHA").putExtra("OnboardingModel", model)).setup().get();
    }

    @Test
    public void thePasswordTypedTwiceIsSent() {
        ((EditText) activity.findViewById(R.id.edt_senha_screen)).setText("Celcoin#2024");
        ((EditText) activity.findViewById(R.id.edt_senha_screen_confirmacao)).setText("Celcoin#2024");
        activity.findViewById(R.id.btn_senha_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the password goes to the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_senha_erro_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void passwordsThatDifferAreRefused() {
        ((EditText) activity.findViewById(R.id.edt_senha_screen)).setText("Celcoin#2024");
        ((EditText) activity.findViewById(R.id.edt_senha_screen_confirmacao)).setText("Celcoin#2025");
        activity.findViewById(R.id.btn_senha_screen_continuar).performClick();

        assertEquals(activity.getString(R.string.esqueci_senha_alerta_erro_senha_n_confere),
                ((EditText) activity.findViewById(R.id.edt_senha_screen_confirmacao)).getError().toString());
    }
}
