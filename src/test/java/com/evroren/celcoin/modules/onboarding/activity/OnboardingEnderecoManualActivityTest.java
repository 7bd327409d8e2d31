package com.evroren.celcoin.modules.onboarding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.errors.ErrorInfo;
import api.errors.OnboardingData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The address by state and city: the states offered, the cities asked for, the address sent. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingEnderecoManualActivityTest {

    private ActivityController<OnboardingEnderecoManualActivity> controller;
    private OnboardingEnderecoManualActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void chooseSaoPaulo(AutoCompleteTextView state) {
        state.setText("SP");
        shadowOf(Looper.getMainLooper()).idle();
        state.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendAddressIn(String city) {
        continueWithAddressIn(city);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void continueWithAddressIn(String city) {
        type(R.id.act_endereco_manual_screen_cidade, city);
        type(R.id.edt_endereco_manual_screen_bairro, "Bela Vista");
        type(R.id.edt_endereco_manual_screen_logradouro, "Avenida Paulista");
        type(R.id.edt_endereco_manual_screen_numero, "1000");
        activity.findViewById(R.id.btn_endereco_manual_screen_continuar).performClick();
    }

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OnboardingData model = new OnboardingData();
        model.setCep("01310100");
        controller = Robolectric.buildActivity(OnboardingEnderecoManualActivity.class,
                new Intent().putExtra("OnboardingModel", model)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStateIsChosenAndTheAddressSent() {
        assertEquals("01310-100", ((EditText) activity.findViewById(R.id.edt_cep_manual_screen)).getText().toString());
        AutoCompleteTextView state = activity.findViewById(R.id.act_endereco_manual_screen_estado);
        assertEquals(27, state.getAdapter().getCount());

        chooseSaoPaulo(state);
        assertEquals("SP", activity.onboardingModel.getEstado());
        // the cities of the state are asked for at the server's address, a hidden string
        assertEquals(activity.getString(R.string.onboarding_erro_consultar_cidade), latestDialog());

        sendAddressIn("São Paulo");

        assertEquals(activity.getString(R.string.onboarding_endereco_erro_check), latestDialog());
    }

    @Test
    public void aCityTypedAfterPickingOneIsSentWithoutThePickedCode() {
        chooseSaoPaulo(activity.findViewById(R.id.act_endereco_manual_screen_estado));
        // the cities as the reply gives them: the name, then the id
        HashMap<String, List<ErrorInfo>> cities = new HashMap<>();
        cities.put("SP", Arrays.asList(new ErrorInfo("São Paulo", "3550308"), new ErrorInfo("Campinas", "3509502")));
        activity.showCidades(cities);

        AutoCompleteTextView city = activity.findViewById(R.id.act_endereco_manual_screen_cidade);
        city.setText("São Paulo");
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("3550308", activity.onboardingModel.getCidadeCodigo());

        sendAddressIn("Santos");

        assertEquals("Santos", activity.onboardingModel.getCidade());
        assertEquals("0", activity.onboardingModel.getCidadeCodigo());
    }

    @Test
    public void anIncompleteCepIsRefused() {
        type(R.id.edt_cep_manual_screen, "0131");
        activity.findViewById(R.id.btn_endereco_manual_screen_continuar).performClick();

        assertEquals("CEP inválido", ((EditText) activity.findViewById(R.id.edt_cep_manual_screen)).getError().toString());
    }

    @Test
    public void noNumberFillsTheNumberIn() {
        activity.findViewById(R.id.cb_endereco_manual_screen_sem_numero).performClick();

        EditText number = activity.findViewById(R.id.edt_endereco_manual_screen_numero);
        assertEquals(activity.getString(R.string.cartao_endereco_02_check_sem_numero_checked), number.getText().toString());
        assertEquals(false, number.isEnabled());
    }

    @Test
    public void aReplyForAClosedScreenIsDroppedAndItsProgressClosed() {
        type(R.id.act_endereco_manual_screen_estado, "SP");
        continueWithAddressIn("São Paulo");
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().stop().destroy();

        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // no error dialog opens on the closed screen
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }
}
