package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model2.DateRange;
import app.pix.favorite.PartnerInfo;
import app.pix.favorite.ProductInfo;

/**
 * The services of the home grid: supportive change, Telesena, the vehicle query, the loan result
 * and the payroll loan partner's bonuses and referrals.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductServicesTest {

    private static <T extends Activity> T open(String action, Class<T> screen) {
        return open(new Intent(action), screen);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(screen.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSupportiveChangeStaysBetweenTenCentsAndTenReais() {
        TrocoSolidarioActivity change = open("CELCOIN_TROCO_SOLIDARIO", TrocoSolidarioActivity.class);
        ((EditText) change.findViewById(R.id.troco_solidario_txt_numero_telefone)).setText("11987654321");
        EditText value = change.findViewById(R.id.troco_solidario_edt_valor);

        value.setText("12,00");
        change.findViewById(R.id.troco_solidario_btn_confirmar).performClick();
        assertEquals(change.getString(R.string.troco_solidario_validacao_valor_maximo), value.getError().toString());

        value.setText("0,05");
        change.findViewById(R.id.troco_solidario_btn_confirmar).performClick();
        assertEquals(change.getString(R.string.troco_solidario_validacao_valor_minimo), value.getError().toString());
    }

    @Test
    public void telesenaChecksTheBuyersCpf() {
        // the chosen edition, as the Telesena menu hands it on
        app.model2.CapitalizationPrize edition = new com.google.gson.Gson().fromJson(
                "{\"tituloCapitalizacaoCampanhaId\":9,\"nome\":\"de Natal\",\"quantidade\":2,\"valor\":5.0}", app.model2.CapitalizationPrize.class);
        TelesenaClienteActivity telesena = open(new Intent("CELCOIN_TELESENA_MENU").putExtra("mTelesena", edition), TelesenaClienteActivity.class);
        EditText cpf = telesena.findViewById(R.id.edt_cpf_telesena);
        cpf.setText("111.444.777-36");
        telesena.findViewById(R.id.btn_vender).performClick();
        assertEquals(telesena.getString(R.string.telesena_cpf_invalido), cpf.getError().toString());
    }

    @Test
    public void theVehicleQueryTakesAnOldOrAMercosulPlate() {
        ConsultaVeicularActivity query = open("CELCOIN_CONSULTA_VEICULAR", ConsultaVeicularActivity.class);
        // the product as the partner's product list hands it on: its partner, price, name, terms and query type
        query.onProductSelected(new ProductInfo(76, 76, "Consulta veicular", "Dados do veículo", null, null,
                "https://termos.example/", 19.9, false, "GETSTATEVEHICLECONSULTATION"));
        shadowOf(Looper.getMainLooper()).idle();
        TextInputLayout plate = query.findViewById(R.id.consulta_veicular_til_placa);
        ((EditText) query.findViewById(R.id.consulta_veicular_edt_telefone)).setText("11987654321");
        query.findViewById(R.id.consulta_veicular_check_termo_uso).performClick();

        ((EditText) query.findViewById(R.id.consulta_veicular_edt_placa)).setText("AB1234");
        query.findViewById(R.id.btn_consulta_veicular_consultar).performClick();
        assertEquals(query.getString(R.string.placa_invalido), plate.getError().toString());

        ((EditText) query.findViewById(R.id.consulta_veicular_edt_placa)).setText("ABC1D23");
        query.findViewById(R.id.btn_consulta_veicular_consultar).performClick();
        assertEquals(false, plate.isErrorEnabled());
    }

    @Test
    public void theLoanResultSendsToThePartnersSite() throws Exception {
        PartnerInfo partner = new PartnerInfo(new JSONObject().put("parceiroId", 3).put("disclaimerResultado", "Sujeito a análise")
                .put("urlImagem", "https://parceiro.example/logo.png").put("urlRedirecionamento", "https://parceiro.example/oferta"));
        // a device starts the manifest's providers with the app; this host (no process name) only on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.evroren.celcoin.com.squareup.picasso").close();
        EmprestimoResultadoActivity result = Robolectric.buildActivity(EmprestimoResultadoActivity.class,
                new Intent().putExtra(".com.ws.UsuarioDTO.Response.EmprestimoParceiro", partner)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        Intent site = shadowOf(result).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("https://parceiro.example/oferta", site.getStringExtra("BrowserActivity_Extra_Url"));
    }

    @Test
    public void aFilteredPeriodGoesToTheTabThatAskedForIt() {
        ConsignadoActivity menu = open("CELCOIN_CONSIGNADO_MENU", ConsignadoActivity.class);
        EditText bonusPeriod = menu.findViewById(R.id.et_consignado_bonus_data);
        String lastWeek = bonusPeriod.getText().toString();

        DateRange march = new DateRange("01/03/2026", "15/03/2026");
        menu.onFilterConfirmed(march, "INDICACOES");
        assertEquals(lastWeek, bonusPeriod.getText().toString());
        menu.onFilterConfirmed(march, "BONUS");
        assertEquals(march.formatPeriod(), bonusPeriod.getText().toString());

        ((TabLayout) menu.findViewById(R.id.consignado_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        menu.onFilterConfirmed(march, "INDICACOES");
        assertEquals(march.formatPeriod(), ((TextView) menu.findViewById(R.id.et_consignado_indicacoes_data)).getText().toString());
    }
}
