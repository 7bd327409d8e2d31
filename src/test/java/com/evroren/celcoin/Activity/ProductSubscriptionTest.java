package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.Fragments.SubscriberRegistrationDialog;
import com.evroren.celcoin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.utils.AppUtils;

import app.model2.Subscription;
import app.model2.UserRegistration;
import app.session.SessionManager;

/**
 * Subscriptions: the partner's list, subscribing to a plan, cancelling one, a plan's subscribers, and
 * subscribing another person (the subscriber's data is checked, then confirmed with the PIN). The
 * requests stop at the pinned HTTP path, whose scheme is a hidden string, so the screens' own reply
 * handlers get the server's replies here.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSubscriptionTest {

    private AssinaturaActivity subscription;
    private SubscriberRegistrationDialog dialog;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria da Silva").put("Email", "maria@example.com").put("Telefone", "+5511987654321"))));
        subscription = Robolectric.buildActivity(AssinaturaActivity.class, new Intent()).setup().get();
        // the plan's activation is confirmed with no subscriber yet: the screen asks for whom
        subscription.onAtivacaoConfirmed(19.9, 3, true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (SubscriberRegistrationDialog) subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private EditText field(int id) {
        return dialog.getView().findViewById(id);
    }

    @Test
    public void aSubscriberWithAValidCpfGoesToThePinAsADependent() {
        field(R.id.assinante_edt_nome).setText("João Souza");
        field(R.id.assinante_edt_cpf).setText("11144477736");
        field(R.id.assinante_edt_telefone).setText("11976543210");
        dialog.getView().findViewById(R.id.assinante_btn_confirmar).performClick();
        assertEquals(subscription.getString(R.string.cpf_invalido), field(R.id.assinante_edt_cpf).getError().toString());
        // no PIN yet: the tag still names the subscriber's form
        assertSame(dialog, subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        field(R.id.assinante_edt_cpf).setText("11144477735");
        dialog.getView().findViewById(R.id.assinante_btn_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) subscription.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(pin.messageHtml.startsWith("Assinante: João Souza - Dependente"));
    }

    @Test
    public void thePhoneCanComeFromTheContacts() {
        dialog.getView().findViewById(R.id.assinante_img_contatos).performClick();
        Intent pick = shadowOf(subscription).getNextStartedActivity();
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(subscription).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Telefone", "21976543210"));
        assertEquals("21976543210", app.network.TextMasks.stripFormatting(field(R.id.assinante_edt_telefone).getText().toString()));
    }

    private static final int MAPFRE = AppUtils.getProductCode("MAPFRE");
    private static final int SAUDE = AppUtils.getProdutoId("MAPFRE_BEM_ESTAR_SAUDE");

    /** One product of the subscriptions reply, as the server sends it. */
    private static JSONObject product(int productId, String title, boolean subscribed, int statusId) throws Exception {
        return new JSONObject().put("DataProximaCobranca", "20/01/2027").put("PossuiAssinatura", subscribed)
                .put("ProdutoId", productId).put("ParceiroId", MAPFRE).put("RegraAssinaturaId", 3).put("Valor", 19.9)
                .put("Periodicidade", "Mensal").put("TituloProdutoAssinatura", title).put("InformacaoAdicional", "Cobertura de " + title)
                .put("TermoUso", "").put("PeriodicidadeId", 1).put("PermiteAssinaturaDependente", subscribed)
                .put("QtdAssinantes", subscribed ? 1 : 0).put("TituloAuxiliar", title).put("DescricaoAuxiliar", "Plano " + title)
                .put("DataAgendamentoCancelamento", "20/02/2027").put("StatusAssinaturaId", statusId);
    }

    private static Subscription plan(JSONObject product) throws Exception {
        return new Subscription().parseSubscriptions(null, new JSONObject().put("Status", 0).put("Mensagem", "")
                .put("ProdutosAssinatura", new JSONArray().put(product))).get(0);
    }

    private static AssinaturaActivity openPlan(Intent intent) {
        AssinaturaActivity screen = Robolectric.buildActivity(AssinaturaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private AssinaturaListaActivity listOfMapfre(JSONObject... products) throws Exception {
        AssinaturaListaActivity list = Robolectric.buildActivity(AssinaturaListaActivity.class,
                new Intent().putExtra("parceiroId", MAPFRE)).setup().get();
        assertEquals(list.getString(R.string.assinatura_lista_titulo_lista_assinatura_mapfre), list.getSupportActionBar().getTitle());
        // the screen's own request got no reply (hidden scheme): the reply comes as a reload's would
        ReflectionHelpers.callInstanceMethod(list, "hideError");
        ReflectionHelpers.setField(list, "responseJson", new JSONObject().put("Status", 0).put("Mensagem", "")
                .put("ProdutosAssinatura", new JSONArray(java.util.Arrays.asList(products))));
        ReflectionHelpers.callInstanceMethod(list, "onSubscriptionsLoaded");
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void thePartnersPlansAreListedAndOpenTheirActivationOrTheirSubscribers() throws Exception {
        AssinaturaListaActivity list = listOfMapfre(product(SAUDE, "Bem estar", false, 0), product(SAUDE, "Saúde família", true, 1));
        RecyclerView rows = list.findViewById(R.id.rv_assinatura_lista);
        assertEquals(2, rows.getChildCount());
        assertEquals("Bem estar", ((TextView) rows.getChildAt(0).findViewById(R.id.assinatura_opc_item_titulo)).getText().toString());
        assertEquals("RS 19,90 mensal", ((TextView) rows.getChildAt(0).findViewById(R.id.assinatura_opc_item_subtitulo_desc_valor)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.rl_assinatura_btn_item).performClick();
        Intent activation = shadowOf(list).getNextStartedActivity();
        assertEquals(AssinaturaActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals("Bem estar", activation.<Subscription>getParcelableExtra("Assinatura").getTitle());

        rows.getChildAt(1).findViewById(R.id.rl_assinatura_btn_item).performClick();
        Intent subscribers = shadowOf(list).getNextStartedActivity();
        assertEquals(AssinaturaAssinanteActivity.class.getName(), subscribers.getComponent().getClassName());
        assertEquals("Saúde família", subscribers.<Subscription>getParcelableExtra("Assinatura").getTitle());
    }

    @Test
    public void aPartnersListThatGetsNoReplyShowsTheError() {
        AssinaturaListaActivity list = Robolectric.buildActivity(AssinaturaListaActivity.class,
                new Intent().putExtra("parceiroId", MAPFRE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the request stops at the hidden HTTP scheme
        assertEquals(list.getString(R.string.assinatura_lista_resposta_default_erro), text(list, R.id.assinatura_lista_lbl_load_error));
    }

    @Test
    public void aDeepLinkToAPartnerWithNoPlansShowsTheEmptyList() throws Exception {
        AssinaturaListaActivity list = Robolectric.buildActivity(AssinaturaListaActivity.class,
                new Intent().putExtra("parceiroId", MAPFRE).putExtra("fromDeepLink", true)).setup().get();
        ReflectionHelpers.setField(list, "responseJson", new JSONObject().put("Status", 0).put("Mensagem", "")
                .put("ProdutosAssinatura", new JSONArray()));
        ReflectionHelpers.callInstanceMethod(list, "onSubscriptionsLoaded");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_assinatura_lista)).getAdapter().getItemCount());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anOpenedPlanShowsItsOwnDescription() throws Exception {
        AssinaturaListaActivity list = listOfMapfre(product(SAUDE, "Bem estar", false, 0),
                product(SAUDE, "Funeral", false, 0), product(SAUDE, "Residencial", false, 0));
        RecyclerView rows = list.findViewById(R.id.rv_assinatura_lista);
        rows.getChildAt(2).findViewById(R.id.rl_assinatura_item_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows.getChildCount());
        assertEquals("Cobertura de Residencial",
                ((TextView) rows.getChildAt(3).findViewById(R.id.assinatura_txt_descricao_item_content)).getText().toString());
    }

    @Test
    public void aPlanShowsItsValueAndIsSubscribedAfterTheTermsAndThePin() throws Exception {
        AssinaturaActivity screen = openPlan(new Intent().putExtra("Assinatura", plan(product(SAUDE, "Bem estar", false, 0))));
        assertEquals("Bem estar e saúde", screen.getSupportActionBar().getTitle());
        assertEquals("Bem estar", text(screen, R.id.assinatura_ativacao_titulo_tituloProdutoAssinatura));
        assertEquals("19,90", text(screen, R.id.assinatura_ativacao_valor));
        assertEquals("mensal", text(screen, R.id.assinatura_ativacao_periodicidade));

        View subscribe = screen.findViewById(R.id.assinatura_ativacao_btn_assinar);
        assertFalse(subscribe.isEnabled());
        screen.findViewById(R.id.assinatura_check_termo_uso).performClick();
        assertTrue(subscribe.isEnabled());
        subscribe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals("Confirmação", pin.titleText);
        assertEquals(19.9, pin.transactionValue, 0.001);
        assertTrue(pin.messageHtml.startsWith("Assinante: Maria da Silva - Titular"));
    }

    @Test
    public void anActiveSubscriptionIsCancelledAfterThePin() throws Exception {
        AssinaturaActivity screen = openPlan(new Intent().putExtra("Assinatura", plan(product(SAUDE, "Bem estar", true, 1))));
        assertEquals("Titular: Maria da Silva", text(screen, R.id.assinatura_cancelamento_txt_tipo_assinante));
        assertEquals("19,90", text(screen, R.id.assinatura_cancelamento_valor));
        assertEquals("20/01/2027", text(screen, R.id.assinatura_cancelamento_data_cobranca));

        screen.findViewById(R.id.assinatura_btn_Cancelar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertEquals("Cancelamento", pin.titleText);
        assertEquals(screen.getString(R.string.assinatura_titulo_cancelamento), pin.messageHtml);
    }

    @Test
    public void aScheduledCancellationShowsItsDateAndCannotBeCancelledAgain() throws Exception {
        AssinaturaActivity screen = openPlan(new Intent().putExtra("Assinatura", plan(product(SAUDE, "Bem estar", true, 3))));
        assertEquals("20/02/2027", text(screen, R.id.assinatura_cancelamento_data_cobranca));
        assertEquals(View.GONE, screen.findViewById(R.id.assinatura_cancelamento_desc_ativado).getVisibility());
        assertEquals(screen.getString(R.string.assinatura_cancelamento_desc_cancel_agendado), text(screen, R.id.assinatura_btn_Cancelar));

        screen.findViewById(R.id.assinatura_btn_Cancelar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    /** A family plan's subscribers screen, as the list opens it, with its holder and one dependent. */
    private static AssinaturaAssinanteActivity subscribersOfAFamilyPlan() throws Exception {
        Subscription family = plan(product(SAUDE, "Saúde família", true, 1));
        AssinaturaAssinanteActivity screen = Robolectric.buildActivity(AssinaturaAssinanteActivity.class,
                new Intent().putExtra("Assinatura", family)).setup().get();
        assertEquals("Assinantes", screen.getSupportActionBar().getTitle());
        JSONArray subscribers = new JSONArray();
        for (String[] person : new String[][] {{"Maria da Silva", "true"}, {"João Souza", "false"}}) {
            subscribers.put(new JSONObject().put("AssinaturaId", 7).put("DataInclusaoAssinatura", "10/12/2026")
                    .put("DataNascimento", "01/01/1990").put("DescricaoProduto", "Saúde família").put("Documento", "11144477735")
                    .put("Email", "").put("Nome", person[0]).put("NumeroTelefone", "11976543210").put("ParceiroId", MAPFRE)
                    .put("ProdutoId", SAUDE).put("RegraAssinaturaId", 3).put("StatusAssinaturaId", 1).put("Valor", 9.9)
                    .put("IndTitular", Boolean.parseBoolean(person[1])).put("DataProximaCobranca", "20/01/2027")
                    .put("DataAgendamentoCancelamento", "null"));
        }
        ReflectionHelpers.setField(screen, "response", new JSONObject().put("Status", 0).put("Mensagem", "").put("Assinantes", subscribers));
        ReflectionHelpers.callInstanceMethod(screen, "showAssinantes");
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aPlansSubscribersAreListedAndADependentOpensItsCancellation() throws Exception {
        AssinaturaAssinanteActivity screen = subscribersOfAFamilyPlan();
        ListView rows = screen.findViewById(R.id.rv_assinatura_lista_assinantes);
        View dependent = rows.getChildAt(1);
        assertEquals("Dependente", ((TextView) dependent.findViewById(R.id.assinatura_assinante_txt_tipo)).getText().toString());
        assertEquals("Assinante: João Souza", ((TextView) dependent.findViewById(R.id.assinatura_assinante_nome_Assinante)).getText().toString());
        dependent.findViewById(R.id.assinatura_assinante_cv_item).performClick();

        AssinaturaActivity cancellation = openPlan(shadowOf(screen).getNextStartedActivity());
        assertEquals("Dependente: João Souza", text(cancellation, R.id.assinatura_cancelamento_txt_tipo_assinante));
        assertEquals("9,90", text(cancellation, R.id.assinatura_cancelamento_valor));
    }

    @Test
    public void theSerasaPlanAskedByItsIdsIsFetchedAndOffered() throws Exception {
        int serasa = AppUtils.getProductCode("SERASA");
        AssinaturaActivity screen = openPlan(new Intent()
                .putExtra("produtoIdAssinatura", AppUtils.getProdutoId("MONITORAMENTO_SERASA")).putExtra("parceiroId", serasa));
        assertEquals("Serasa AntiFraude", screen.getSupportActionBar().getTitle());
        // no reply: the request stops at the hidden HTTP scheme
        assertEquals(screen.getString(R.string.assinatura_resposta_default_erro), text(screen, R.id.assinatura_lbl_load_error));

        JSONObject plan = product(AppUtils.getProdutoId("MONITORAMENTO_SERASA"), "AntiFraude", false, 0).put("ParceiroId", serasa);
        ReflectionHelpers.setField(screen, "response", new JSONObject().put("Status", 0).put("Mensagem", "")
                .put("ProdutosAssinatura", new JSONArray().put(plan)));
        ReflectionHelpers.callInstanceMethod(screen, "handleSubscriptionResponse");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AntiFraude", text(screen, R.id.assinatura_ativacao_titulo_tituloProdutoAssinatura));
        assertEquals(R.drawable.logo_serasa_extenso_01_200dp,
                shadowOf(screen.findViewById(R.id.assinatura_img_fornecedor).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aNewDependentAddedToAPlanIsSubscribedAfterThePin() throws Exception {
        AssinaturaAssinanteActivity screen = subscribersOfAFamilyPlan();
        screen.findViewById(R.id.fab_assinatura_assinante).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        // the plan already has its holder: only a dependent can be added
        assertEquals(View.GONE, form.findViewById(R.id.assinante_rb_titular).getVisibility());
        ((EditText) form.findViewById(R.id.assinante_edt_nome)).setText("Ana Souza");
        ((EditText) form.findViewById(R.id.assinante_edt_cpf)).setText("11144477735");
        ((EditText) form.findViewById(R.id.assinante_edt_telefone)).setText("11976543210");
        form.findViewById(R.id.assinante_btn_confirmar).performClick();

        AssinaturaActivity activation = openPlan(shadowOf(screen).getNextStartedActivity());
        activation.findViewById(R.id.assinatura_check_termo_uso).performClick();
        activation.findViewById(R.id.assinatura_ativacao_btn_assinar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmaPinDialogFragment pin = (ConfirmaPinDialogFragment) activation.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        assertTrue(pin.messageHtml.startsWith("Assinante: Ana Souza - Dependente"));
        assertEquals(19.9, pin.transactionValue, 0.001);
    }
}
