package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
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

/** The e-mail step of the sign-up: the address, the terms of use and the check of the address. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingEmailActivityTest {

    private OnboardingEmailActivity activity;
    private EditText email;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setCpf("52998224725");
        // the CPF step opens this screen by its class
        activity = Robolectric.buildActivity(OnboardingEmailActivity.class,
                new Intent().putExtra("OnboardingModel", model)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        email = activity.findViewById(R.id.edt_email_screen);
    }

    @Test
    public void aValidAddressIsCheckedWithTheServer() {
        email.setText("joao");
        activity.findViewById(R.id.btn_email_screen_continuar).performClick();
        assertEquals(activity.getString(R.string.onboarding_email_invalido), email.getError().toString());

        email.setText("joao@example.com");
        activity.findViewById(R.id.btn_email_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the check stops at the server's address, a hidden string, and its error is shown
        assertEquals(activity.getString(R.string.onboarding_email_erro_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutTheTermsAcceptedTheStepDoesNotGoOn() {
        CheckBox terms = activity.findViewById(R.id.check_email_screen_termo_uso);
        terms.performClick();
        assertFalse(activity.findViewById(R.id.btn_email_screen_continuar).isEnabled());

        email.setText("joao@example.com");
        activity.findViewById(R.id.btn_email_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
