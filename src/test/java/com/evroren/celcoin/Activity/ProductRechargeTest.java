package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone, landline and international recharge from the home grid's actions: the number (typed,
 * from the contacts or from the recent recharges), the value, and the PIN that pays it. The
 * requests themselves stop at the pinned HTTP path, whose scheme is a hidden string.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRechargeTest {

    @Before
    public void session() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RuntimeEnvironment.getApplication().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit()
                .putString("CfgTelefoneCadastro", "+5511987654321").putInt("CfgOperadoraId", 4)
                .putString("CfgSaldoDisplay", "150.0").commit();
    }

    private static <T extends Activity> T open(String action, Class<T> screen) {
        Intent intent = new Intent(action);
        assertEquals(screen.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPickedValueIsPaidFromTheBalanceAfterThePin() {
        RecargaActivity recharge = open("CELCOIN_RECARGA_CELULAR", RecargaActivity.class);
        EditText phone = recharge.findViewById(R.id.recarga_txt_numero_telefone);
        // the registered phone's area code comes first
        assertEquals("(11)", phone.getText().toString());

        phone.setText("11987654321");
        recharge.onValuePicked(20.0);
        View cash = recharge.findViewById(R.id.recarga_btn_pagamento_dinheiro);
        assertEquals(View.VISIBLE, cash.getVisibility());

        cash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) recharge.getSupportFragmentManager().findFragmentByTag("recarga_confirma_pin");
        assertEquals(20.0, pin.transactionValue, 0.001);
    }

    @Test
    public void aContactsPhoneAndARecentRechargeFillTheNumber() {
        RecargaActivity recharge = open("CELCOIN_RECARGA_CELULAR", RecargaActivity.class);
        EditText phone = recharge.findViewById(R.id.recarga_txt_numero_telefone);

        recharge.onContactsAccessGranted();
        Intent pick = shadowOf(recharge).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Telefone", "21976543210"));
        assertEquals("21976543210", digits(phone));

        TabLayout tabs = recharge.findViewById(R.id.recarga_tabs);
        tabs.getTabAt(1).select();
        recharge.onRecargaSelected("(31)99876-5432", "3", "TIM");
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals("31998765432", digits(phone));
    }

    @Test
    public void aLandlineValueNeedsAFullNumber() {
        RecargaFixoActivity landline = open("CELCOIN_RECARGA_FIXO", RecargaFixoActivity.class);
        EditText phone = landline.findViewById(R.id.recarga_fixo_txt_numero_telefone);
        phone.setText("1133");
        landline.onValuePicked(15.0);
        // a short number never reaches the PIN
        assertEquals(null, landline.getSupportFragmentManager().findFragmentByTag("recarga_fixo_confirma_pin"));

        phone.setText("1133334444");
        landline.onValuePicked(15.0);
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) landline.getSupportFragmentManager().findFragmentByTag("recarga_fixo_confirma_pin");
        assertEquals(15.0, pin.transactionValue, 0.001);
    }

    @Test
    public void anOperatorPickedWithOneDigitTypedWaitsForTheAreaCode() {
        RecargaFixoActivity landline = open("CELCOIN_RECARGA_FIXO", RecargaFixoActivity.class);
        ((EditText) landline.findViewById(R.id.recarga_fixo_txt_numero_telefone)).setText("1");
        Spinner operators = landline.findViewById(R.id.recarga_fixo_txt_operadora);
        operators.getOnItemSelectedListener().onItemSelected(operators, null, 0, 0);
        assertFalse(landline.isFinishing());
    }

    @Test
    public void anInternationalRechargeAsksForTheNumberFirstAndPaysTheValuePicked() {
        RecargaInternacionalActivity international = open("CELCOIN_RECARGA_INTERNACIONAL", RecargaInternacionalActivity.class);
        international.findViewById(R.id.recarga_inter_btn_consultar_valores).performClick();
        assertTrue(ShadowToast.showedToast("Informe o telefone"));

        // the operator's values as the fragment reads them from its reply (price here, value there)
        app.model2.InternationalRecharge operator = new app.model2.InternationalRecharge();
        operator.setOperator("5551234567");
        operator.setLabel("Portugal");
        operator.setCountryName("Vodafone");
        operator.setPhoneNumber("BRL");
        operator.setCountryCode("EUR");
        operator.setValues(new java.util.ArrayList<>(java.util.Collections.singletonList(new app.model2.ResultMessage(7, "62.5", "10"))));
        international.onOperatorSelected(operator);
        android.widget.ListView values = international.findViewById(R.id.list_internacional_fragment);
        values.performItemClick(null, 0, 0);
        View cash = international.findViewById(R.id.recarga_inter_btn_pagamento_dinheiro);
        assertEquals(View.VISIBLE, cash.getVisibility());

        cash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) international.getSupportFragmentManager().findFragmentByTag("recarga_internacional_confirma_pin");
        assertEquals(62.5, pin.transactionValue, 0.001);
    }

    @Test
    public void aTvRechargeTakesTheCustomerCodeBeforeThePin() {
        app.model2.OperatorInfo sky = new com.google.gson.Gson().fromJson(
                "{\"operadoraId\":2126,\"nomeDisplay\":\"TV pré-paga\",\"tipoOperadoraId\":4}", app.model2.OperatorInfo.class);
        Intent intent = new Intent("RECARGA_GENERICA_VALORES").putExtra("operadora", sky);
        assertEquals(RecargaGenericaActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        RecargaGenericaActivity tv = Robolectric.buildActivity(RecargaGenericaActivity.class, intent).setup().get();
        EditText code = tv.findViewById(R.id.recarga_generica_edt_codigo_cliente);

        tv.onValuePicked(30.0);
        assertEquals(tv.getString(R.string.recarga_generica_codigo_cliente_obrigatorio), code.getError().toString());

        code.setText("123456789");
        tv.onValuePicked(30.0);
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) tv.getSupportFragmentManager().findFragmentByTag("recarga_generica_confirma_pin");
        assertEquals(30.0, pin.transactionValue, 0.001);
    }

    @Test
    public void aGameOperatorFromTheProductsListOpensItsValues() throws Exception {
        assertEquals(RecargaOperadorasActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("CELCOIN_RECARGA_TV_PRE_PAGO"), 0).activityInfo.name);
        RecargaOperadorasActivity games = open("CELCOIN_RECARGA_JOGOS", RecargaOperadorasActivity.class);
        // no reply here: the request stops at the hidden HTTP scheme
        assertTrue(ShadowToast.showedToast(games.getString(R.string.recarga_erro_consulta_operadoras)));

        // a device starts the manifest's providers with the app; this host only on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.evroren.celcoin.com.squareup.picasso").close();
        games.showOperators(new org.json.JSONObject("{\"Status\":0,\"TiposOperadora\":[{\"tipoOperadoraId\":2,\"descricao\":\"Jogos\","
                + "\"Operadoras\":[{\"operadoraId\":2134,\"nomeDisplay\":\"Steam\",\"tipoOperadoraId\":2,\"pathImagemApp\":\"/img/steam.png\"}]}]}"));
        androidx.recyclerview.widget.RecyclerView list = games.findViewById(R.id.recarga_operadoras_lista);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup panel = list.getChildAt(0).findViewById(R.id.sub_item_tipo_operadora);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.getChildAt(0).findViewById(R.id.btn_asset_operadora_item).performClick();

        Intent values = shadowOf(games).getNextStartedActivity();
        assertEquals(RecargaGenericaActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(values, 0).activityInfo.name);
        RecargaGenericaActivity steam = Robolectric.buildActivity(RecargaGenericaActivity.class, values).setup().get();
        assertEquals("Steam", steam.getSupportActionBar().getTitle().toString());
    }

    private static String digits(EditText field) {
        return app.network.TextMasks.stripFormatting(field.getText().toString());
    }
}
