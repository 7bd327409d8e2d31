package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;

import app.model2.PixPayment;
import app.net.pix.KeyServiceStandIn;
import app.session.CacheManager;
import app.session.SessionManager;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Pix payment by key and by bank account (CELCOIN_PIX_PAGAMENTO_CHAVE), up to the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PixPagamentoChaveActivityTest {

    private KeyServiceStandIn keyService;

    @Before
    public void setUp() throws Exception {
        keyService = KeyServiceStandIn.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgSaldoDisplay", "150.0").commit();
        SessionManager.setCadastroFromJson(new JSONObject(
                "{\"Cadastro\":{\"Nome\":\"Ana Lima\",\"Documento\":\"39053344705\",\"numeroConta\":\"998877\"}}"));
        cacheInstitutions();
    }

    /** The institution list as the app keeps it once loaded: the full list, for a month. */
    static void cacheInstitutions() throws Exception {
        JSONArray banks = new JSONArray();
        for (int i = 0; i < 20; i++) {
            banks.put(new JSONObject().put("codigoInstituicao", 100 + i).put("instituicaoISPBId", i)
                    .put("ispb", String.format("%08d", 12345670 + i)).put("nomeInstituicao", i == 8 ? "Banco Azul" : "Banco " + i));
        }
        CacheManager.getInstance().init(RuntimeEnvironment.getApplication()).put("com.utils.Global.instituicaoKeyCache",
                new JSONObject().put("Status", 0).put("Mensagem", "").put("InstituicaoISPB", banks).toString(),
                CacheManager.CacheDuration.ONE_MONTH.getSeconds());
    }

    @After
    public void tearDown() {
        keyService.close();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private PixPagamentoChaveActivity open() {
        Intent intent = new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE");
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PixPagamentoChaveActivity.class.getName(), info.activityInfo.name);
        PixPagamentoChaveActivity screen = Robolectric.buildActivity(PixPagamentoChaveActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Searches the institution sheet and taps the one result. */
    static void pickInstitution(Dialog sheet, String query) {
        RecyclerView banks = sheet.findViewById(R.id.rv_instituicao);
        ((SearchView) sheet.findViewById(R.id.edt_pix_pesquisar_instituicao)).setQuery(query, false);
        assertEquals(1, banks.getAdapter().getItemCount());
        banks.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        banks.layout(0, 0, 800, 800);
        banks.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private ConfirmaPinDialogFragment pinDialog(PixPagamentoChaveActivity screen) {
        idle();
        return (ConfirmaPinDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    @Test
    public void aKeyOfTheChosenTypeIsCheckedLookedUpAndPaidAfterThePin() throws Exception {
        keyService.addOthersKey("52998224725", "CPF", "Maria Souza", "52998224725", "12345678", false);
        PixPagamentoChaveActivity screen = open();
        ((Spinner) screen.findViewById(R.id.pix_pagamento_tipo_chave)).setSelection(1);
        idle();
        EditText key = screen.findViewById(R.id.edt_buscar_chave);
        View proceed = screen.findViewById(R.id.btn_pix_pagamento_chave);

        key.setText("12345678900");
        proceed.performClick();
        assertEquals(screen.getString(R.string.cpf_invalido), String.valueOf(key.getError()));
        assertTrue(keyService.received().isEmpty());

        key.setText("52998224725");
        proceed.performClick();
        TextView name = screen.findViewById(R.id.txt_pix_pagamento_nome_destinatario);
        KeyServiceStandIn.await(() -> name.getText().length() > 0);
        assertTrue(keyService.received().get(0).startsWith("GET /pix/chaves/externa/52998224725"));
        assertEquals("Maria Souza", name.getText().toString());
        assertEquals("Banco Azul", ((TextView) screen.findViewById(R.id.txt_pix_pagamento_instituicao)).getText().toString());

        ((EditText) screen.findViewById(R.id.edt_pix_pagamento_valor)).setText("15,00");
        proceed.performClick();
        ConfirmaPinDialogFragment pin = pinDialog(screen);
        assertNotNull(pin);
        assertEquals(15.0, pin.transactionValue, 0.001);
    }

    @Test
    public void theBankSearchPassesOverEmptyEntriesOfTheList() throws Exception {
        // the service's list with two empty entries at its end
        JSONObject list = new JSONObject(CacheManager.getInstance().get("com.utils.Global.instituicaoKeyCache"));
        list.getJSONArray("InstituicaoISPB").put(JSONObject.NULL).put(JSONObject.NULL);
        CacheManager.getInstance().put("com.utils.Global.instituicaoKeyCache", list.toString(), CacheManager.CacheDuration.ONE_MONTH.getSeconds());
        PixPagamentoChaveActivity screen = open();
        screen.findViewById(R.id.btn_pix_pagamento_conta).performClick();
        screen.findViewById(R.id.btn_buscar_instituicao).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        KeyServiceStandIn.await(() -> ((RecyclerView) sheet.findViewById(R.id.rv_instituicao)).getAdapter().getItemCount() == 22);
        pickInstitution(sheet, "azul");
        assertEquals("Banco Azul", ((EditText) screen.findViewById(R.id.edt_banco)).getText().toString());
    }

    @Test
    public void anAccountFoundByItsBankIsPaidButNotTheUsersOwn() throws Exception {
        PixPagamentoChaveActivity screen = open();
        screen.findViewById(R.id.btn_pix_pagamento_conta).performClick();
        screen.findViewById(R.id.btn_buscar_instituicao).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView banks = sheet.findViewById(R.id.rv_instituicao);
        KeyServiceStandIn.await(() -> banks.getAdapter().getItemCount() == 20);
        pickInstitution(sheet, "azul");
        assertEquals("Banco Azul", ((EditText) screen.findViewById(R.id.edt_banco)).getText().toString());

        ((EditText) screen.findViewById(R.id.edt_pix_pagamento_agencia)).setText("0001");
        EditText account = screen.findViewById(R.id.edt_pix_pagamento_conta);
        account.setText("998877");
        ((EditText) screen.findViewById(R.id.edt_pix_pagamento_nome_destinatario)).setText("Maria Souza");
        ((EditText) screen.findViewById(R.id.edt_pix_pagamento_documento_destinatario)).setText("52998224725");
        ((EditText) screen.findViewById(R.id.edt_pix_pagamento_valor)).setText("20,00");
        View transfer = screen.findViewById(R.id.btn_pix_pagamento_chave);
        transfer.performClick();
        assertNull(pinDialog(screen));
        assertTrue(ShadowDialog.getLatestDialog() != sheet);

        account.setText("123456");
        ((Spinner) screen.findViewById(R.id.pix_pagamento_tipo_conta)).setSelection(2);
        transfer.performClick();
        ConfirmaPinDialogFragment pin = pinDialog(screen);
        assertNotNull(pin);
        assertEquals(20.0, pin.transactionValue, 0.001);
        assertEquals("SVGS", ReflectionHelpers.<PixPayment>getField(screen, "pagamento").getAccountType());
    }
}
