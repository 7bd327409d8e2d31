package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.errors.OnboardingData;

/** The phone step of the sign-up: the mask, the ninth digit and the check of the number. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTelefoneActivityTest {

    private ActivityController<OnboardingTelefoneActivity> start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent("CELCOIN_ONBOARDING_CHECK_TELEFONE").putExtra("OnboardingModel", new OnboardingData());
        return Robolectric.buildActivity(OnboardingTelefoneActivity.class, intent).setup();
    }

    private OnboardingTelefoneActivity open() {
        return start().get();
    }

    @Test
    public void aLandlineLengthNumberGetsTheNinthDigitAndIsChecked() {
        OnboardingTelefoneActivity activity = open();
        EditText phone = activity.findViewById(R.id.edt_celular_screen);

        phone.setText("1187654321");
        assertEquals("(11)8765-4321", phone.getText().toString());

        activity.findViewById(R.id.btn_celular_screen_continuar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("(11)98765-4321", phone.getText().toString());
        // the check of the number stops at the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_erro_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aShortNumberIsRefused() {
        OnboardingTelefoneActivity activity = open();
        EditText phone = activity.findViewById(R.id.edt_celular_screen);

        phone.setText("119876");
        activity.findViewById(R.id.btn_celular_screen_continuar).performClick();

        assertEquals(activity.getString(R.string.onboarding_telefone_invalido), phone.getError().toString());
    }

    @Test
    public void theCheckReplyForAClosedScreenIsDropped() {
        ActivityController<OnboardingTelefoneActivity> controller = start();
        OnboardingTelefoneActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.edt_celular_screen)).setText("11987654321");
        activity.findViewById(R.id.btn_celular_screen_continuar).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // no error dialog opens on the closed screen
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }
}
