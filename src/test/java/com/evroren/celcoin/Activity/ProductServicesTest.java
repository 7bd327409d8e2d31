package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.ConsignadoBonusFragment;
import com.evroren.celcoin.Fragments.ProdutoParceiroFragment;
import com.evroren.celcoin.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.inappmessage.actions.TelesenaModel;
import app.model2.DateRange;
import app.payment.SaleRequest;
import app.pix.favorite.PartnerInfo;
import app.pix.favorite.ProductInfo;
import app.session.CacheManager;
import app.session.LocalServer;
import app.session.RequestManager;

/**
 * The services of the home grid: supportive change, Telesena, the vehicle and document queries, the
 * loan questionnaire and its result, and the payroll loan partner's bonuses and referrals.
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
    public void aRefusedTelesenaSaleShowsTheServersError() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // the refusal carries no receipt
        TelesenaModel.create(screen, 10.0, new SaleRequest()).onResponse(new JSONObject()
                .put("statusResposta", 7).put("mensagemErro", "Edição encerrada"));
        assertEquals("Edição encerrada", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTelesenaSaleKeepsItsAmountAndTypeThroughAParcel() {
        SaleRequest sale = new SaleRequest();
        sale.setAmount(10.0);
        sale.setQuantity(2);
        Parcel parcel = Parcel.obtain();
        sale.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SaleRequest read = SaleRequest.CREATOR.createFromParcel(parcel);
        assertEquals(10.0, read.getAmount(), 0);
        assertEquals(RequestManager.ProductCode.CAPTALIZATION_BONDS, read.getType());
        assertEquals(2, read.getQuantity());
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

    @Test
    public void theDocumentQueryChecksTheCpfAndThePhoneThenAsksForThePin() {
        ConsultaDocumentoActivity query = open("CELCOIN_CONSULTA_DOCUMENTOS", ConsultaDocumentoActivity.class);
        // the CPF query as the partner's product list hands it on: product 1, price, name, terms and query code
        query.onProductSelected(new ProductInfo(5, 1, "Consulta CPF", "Dados do CPF", null, null,
                "https://termos.example/", 9.9, true, "GETCPF"));
        shadowOf(Looper.getMainLooper()).idle();
        TextInputLayout document = query.findViewById(R.id.til_cpfcnpj);
        TextInputLayout phone = query.findViewById(R.id.til_telefone);
        query.findViewById(R.id.check_termo_uso).performClick();

        ((EditText) query.findViewById(R.id.edt_cpfcnpj)).setText("11144477736");
        query.findViewById(R.id.btn_avancar).performClick();
        assertEquals(query.getString(R.string.cpf_invalido), document.getError().toString());

        ((EditText) query.findViewById(R.id.edt_cpfcnpj)).setText("11144477735");
        ((EditText) query.findViewById(R.id.edt_telefone)).setText("119876");
        query.findViewById(R.id.btn_avancar).performClick();
        assertEquals(false, document.isErrorEnabled());
        assertEquals(query.getString(R.string.telefone_invalido), phone.getError().toString());

        ((EditText) query.findViewById(R.id.edt_telefone)).setText("11987654321");
        query.findViewById(R.id.btn_avancar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) query.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(pin.messageHtml, pin.messageHtml.contains("Documento Cliente: 111.444.777-35"));
        assertEquals(9.9, pin.transactionValue, 0);
    }

    @Test
    public void aProductOutsideTheDocumentQueriesIsUnavailable() {
        ConsultaDocumentoActivity query = open("CELCOIN_CONSULTA_DOCUMENTOS", ConsultaDocumentoActivity.class);
        query.onProductSelected(new ProductInfo(5, 9, "Score", "Pontuação", null, null, null, 4.9, true, "GETSCORE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(query.getString(R.string.produto_indisponivel_descricao),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(query.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProdutoParceiroFragment);
    }

    private static String question(int id, String text, String... alternatives) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < alternatives.length; i++) {
            list.put(new JSONObject().put("EmprestimoPerguntaId", id).put("EmprestimoPerguntaAlternativaId", id * 10 + i + 1)
                    .put("Descricao", alternatives[i]));
        }
        return new JSONObject().put("EmprestimoPerguntaId", id).put("Descricao", text).put("ListaAlternativas", list).toString();
    }

    private static TextView shownQuestion(EmprestimoActivity loan, int index) {
        return loan.getSupportFragmentManager().findFragmentByTag("EMPRESTIMO_PERGUNTA_" + index).getView().findViewById(R.id.emprestimo_pergunta);
    }

    private static void pick(EmprestimoActivity loan, int index, int alternative) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = loan.getSupportFragmentManager().findFragmentByTag("EMPRESTIMO_PERGUNTA_" + index).getView().findViewById(R.id.list_alternativas);
        list.getChildAt(alternative).findViewById(R.id.emprestimo_pergunta_alternativa_item).performClick();
    }

    private static EmprestimoActivity openLoan() throws Exception {
        // the questionnaire as the server last sent it, kept an hour in the cache
        CacheManager.getInstance().init(RuntimeEnvironment.getApplication()).put("QuestionarioEmprestimo",
                new JSONObject().put("Status", 0).put("Mensagem", "").put("EmprestimoQuestionario", new JSONObject()
                        .put("EmprestimoQuestionarioId", 7).put("ListaPerguntas", new JSONArray()
                                .put(new JSONObject(question(1, "Qual a sua ocupação?", "Assalariado", "Aposentado")))
                                .put(new JSONObject(question(2, "Quanto você precisa?", "Até R$ 1.000", "Mais de R$ 1.000"))))).toString(),
                CacheManager.CacheDuration.ONE_HOUR.getSeconds());
        EmprestimoActivity loan = open("CELCOIN_EMPRESTIMO", EmprestimoActivity.class);
        LocalServer.runUntil(() -> loan.getSupportFragmentManager().findFragmentByTag("EMPRESTIMO_PERGUNTA_0") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return loan;
    }

    @Test
    public void theLoanQuestionnaireGoesQuestionByQuestionToTheAnswers() throws Exception {
        EmprestimoActivity loan = openLoan();
        assertEquals("Qual a sua ocupação?", shownQuestion(loan, 0).getText().toString());
        Button advance = loan.findViewById(R.id.btn_emprestimo_avancar);

        // no answer yet: the same question stays
        advance.performClick();
        assertEquals("Selecione uma resposta", ShadowToast.getTextOfLatestToast());
        assertEquals(null, loan.getSupportFragmentManager().findFragmentByTag("EMPRESTIMO_PERGUNTA_1"));

        pick(loan, 0, 1);
        advance.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Quanto você precisa?", shownQuestion(loan, 1).getText().toString());
        assertEquals(loan.getString(R.string.emprestimo_instrucao_concluir), advance.getText().toString());

        pick(loan, 1, 0);
        advance.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loan.getString(R.string.emprestimo_envio_respostas),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void backDropsTheAnswerOfTheQuestionLeft() throws Exception {
        EmprestimoActivity loan = openLoan();
        Button advance = loan.findViewById(R.id.btn_emprestimo_avancar);
        pick(loan, 0, 0);
        advance.performClick();
        pick(loan, 1, 1);

        loan.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, loan.getSupportFragmentManager().findFragmentByTag("EMPRESTIMO_PERGUNTA_1"));
        assertEquals(loan.getString(R.string.emprestimo_instrucao_avancar), advance.getText().toString());

        // the first answer stays, the second is asked again
        advance.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        advance.performClick();
        assertEquals("Selecione uma resposta", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBonusTabTotalsTheLeadsByStatus() throws Exception {
        ConsignadoActivity menu = open("CELCOIN_CONSIGNADO_MENU", ConsignadoActivity.class);
        // no report comes (its transport is pinned): the tab says there is no bonus
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_consignado_nenhum_bonus).getVisibility());

        // the report's leads, as the tab reads them from its reply
        List leads = new Gson().fromJson("[{\"statusLead\":\"Aprovado\",\"amount\":\"2\",\"value\":\"150.0\"},"
                + "{\"statusLead\":\"Pendente\",\"amount\":\"3\",\"value\":\"90.0\"}]",
                TypeToken.getParameterized(List.class, Class.forName("com.evroren.celcoin.Fragments.LeadInfo")).getType());
        ConsignadoBonusFragment bonus = (ConsignadoBonusFragment) menu.getSupportFragmentManager().findFragmentById(R.id.consignado_fl_fragment);
        bonus.setBonusAdapter(leads);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = menu.findViewById(R.id.rv_consignado_bonus);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("R$150,00", ((TextView) rows.getChildAt(0).findViewById(R.id.consignado_bonus_item_value)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id.consignado_bonus_item_value)).getText().toString());
        assertEquals("3", ((TextView) rows.getChildAt(2).findViewById(R.id.consignado_bonus_item_value)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(3).findViewById(R.id.consignado_bonus_item_value)).getText().toString());
    }
}
