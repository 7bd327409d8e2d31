package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.model2.TimeSlot;
import app.model2.UserRegistration;
import app.session.SessionManager;

/** Business hours and service opt-ins, and the operation limits and discount rules screens. */
@RunWith(RobolectricTestRunner.class)
public class BusinessRulesTest {

    @Before
    public void session() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza"))));
    }

    @Test
    public void withNoOpeningDayAndNoServiceSavingTheHoursAsksFirst() {
        GerenciarNegocioActivity activity = Robolectric.buildActivity(GerenciarNegocioActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_gerenciar_negocio)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // both lists stop at a hidden string, so no opening day and no service is known

        activity.findViewById(R.id.gerenciar_negocio_btn_horarios).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_salvar_periodicidade_operacao).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gerenciar_negocio_sem_periodo_sem_servico),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aTimePickedOnARowFurtherDownTheHoursListGoesToThatRowsPeriod() {
        GerenciarNegocioActivity activity = Robolectric.buildActivity(GerenciarNegocioActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_gerenciar_negocio)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the opening days, as the screen reads them from their reply (its transport is pinned)
        ArrayList<TimeSlot> periodos = new ArrayList<>();
        for (int i = 0; i < 8; i++)
            periodos.add(TimeSlot.create(i + 1, "Dia " + (i + 1), "[selecione]", "[selecione]", "N"));
        ReflectionHelpers.setField(activity, "periodos", periodos);

        activity.findViewById(R.id.gerenciar_negocio_btn_horarios).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lista_periodicidade_operacao);
        // scrolling down reuses the rows that leave the sheet for the days below
        rows.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getLayoutManager().findViewByPosition(7).findViewById(R.id.rl_label_horario_inicio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotEquals("[selecione]", periodos.get(7).getStartTime());
    }

    @Test
    public void theOperationLimitsShowTheLoadErrorWhenTheRulesCannotBeRead() {
        RegraLimiteOperacoesActivity activity = Robolectric.buildActivity(RegraLimiteOperacoesActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_limites_operacao)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the rules request stops at a hidden string
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_limite_operacoes_lista_content_erro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_limite_operacoes).getVisibility());

        activity.findViewById(R.id.limite_operacoes_lista_btn_reload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_limite_operacoes_lista_content_erro).getVisibility());
    }

    @Test
    public void theDiscountRulesOpenFromTheHomeActionAndShowTheLoadErrorWithoutTheServer() {
        Intent intent = new Intent("REGRA_LIMITES_DESCONTO");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(RegraLimitesDescontoActivity.class.getName(), info.activityInfo.name);

        RegraLimitesDescontoActivity activity = Robolectric.buildActivity(RegraLimitesDescontoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_limite_desconto_lista_content_erro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_regra_desconto).getVisibility());
    }
}
