package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.Fragments.InAppMessageDialogFragment;
import com.evroren.celcoin.Fragments.MainBonusFragment;
import com.evroren.celcoin.Fragments.MainPixFragment;
import com.evroren.celcoin.Fragments.MainTransacoesFragment;
import com.evroren.celcoin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.model2.UserRegistration;
import app.session.SessionManager;

/**
 * The home screen (CELCOIN_PRINCIPAL): its tabs, its menu, the services its user's registration
 * opens, and an in-app message meant for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity openHome() {
        Intent principal = new Intent("CELCOIN_PRINCIPAL");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(principal, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, principal).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Menu menu(MainActivity home) {
        return ((Toolbar) home.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** The intent the home's menu item starts: the way in to the screens that hang off the home. */
    static Intent fromHomeMenu(int item) {
        MainActivity home = openHome();
        menu(home).performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The titles of the services tab's tiles, as its list binds them. */
    private static List<String> services(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_servicos);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            titles.add(row.itemView.findViewById(R.id.main_btn_servico).getContentDescription().toString());
        }
        return titles;
    }

    @Test
    public void theMenuOpensEachScreenThatHangsOffTheHome() throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true))));
        MainActivity home = openHome();
        Menu menu = menu(home);
        String[][] expected = {
                {"Configurações", ConfiguracaoActivity.class.getName()},
                {"Extrato", ExtratoSumarizadoActivity.class.getName()},
                {"Depósito", DepositoActivity.class.getName()},
                {"Vender", SellerMainActivity.class.getName()},
                {"Gerenciar negócio", GerenciarNegocioActivity.class.getName()},
                {"Limites de operação", RegraLimiteOperacoesActivity.class.getName()},
                {"Perguntas frequentes", PerguntasFrequentesActivity.class.getName()}};
        assertEquals(expected.length, menu.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], menu.getItem(i).getTitle().toString());
            assertTrue(menu.performIdentifierAction(menu.getItem(i).getItemId(), 0));
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i][1], opened.getComponent().getClassName());
            if (i == 2) {
                // back from the deposit menu returns home
                assertEquals("mainActivity", opened.getStringExtra("otherContext"));
            }
        }
    }

    @Test
    public void theServicesTabListsTheFullSetOnceTheRegistrationIsAtHand() throws Exception {
        SessionManager.setCadastroUsuario(null);
        MainActivity home = openHome();
        String ticket = home.getString(R.string.main_bilhete_unico);
        String loan = home.getString(R.string.main_emprestimo);
        assertFalse(services(home).contains(ticket));
        assertFalse(services(home).contains(loan));

        // the registration comes in (São Paulo, with a card on its way): a pull on the tab lists it
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro",
                new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true)
                        .put("EnderecoUsuario", new JSONObject().put("Uf", "SP")).put("HasPendingCards", true))));
        // Robolectric draws no frame, so the spinner's slide-in that ends a pull never ends: the
        // tab's pull listener is called as that end calls it
        SwipeRefreshLayout pull = home.findViewById(R.id.app_bar_main_transacoes_swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        ShadowLooper.idleMainLooper();
        assertTrue(services(home).contains(ticket));
        assertTrue(services(home).contains(loan));

        // a home that resumes with the registration at hand lists them too
        assertTrue(services(openHome()).contains(loan));
    }

    @Test
    public void theTabsSwitchTheScreenShown() throws Exception {
        MainActivity home = openHome();
        assertTrue(shown(home) instanceof MainTransacoesFragment);

        TabLayout tabs = home.findViewById(R.id.main_tabs);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof MainPixFragment);

        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(home) instanceof MainBonusFragment);
    }

    /** The home with its withdrawal tab shown, for the given registration. */
    private MainActivity withdrawalTab(JSONObject registration) throws Exception {
        SessionManager.setCadastroUsuario(UserRegistration.fromCadastroJson(new JSONObject().put("Cadastro", registration)));
        MainActivity home = openHome();
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void anIncompleteRegistrationIsCompletedFromPartOneOrFromPartTwoWhenPartial() throws Exception {
        MainActivity home = withdrawalTab(new JSONObject().put("Email", "maria@example.com").put("IndCompleto", false));
        home.findViewById(R.id.main_btn_saque).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult part1 = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(32772, part1.requestCode);
        assertEquals(CadastroCompletaParte1Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(part1.intent, 0).activityInfo.name);
        assertTrue(part1.intent.getBooleanExtra("PedeDocumento", false));
        CadastroCompletaParte1Activity form = Robolectric.buildActivity(CadastroCompletaParte1Activity.class, part1.intent).setup().get();
        assertEquals("maria@example.com", ((TextView) form.findViewById(R.id.cadastro_completar_ed_email)).getText().toString());

        // name and e-mail already held: straight on to part 2
        home = withdrawalTab(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", false).put("InParcial", true));
        home.findViewById(R.id.main_btn_saque).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CadastroCompletaParte2Activity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shadowOf(home).getNextStartedActivityForResult().intent, 0).activityInfo.name);
    }

    @Test
    public void anUnverifiedAccountIsAskedToVerifyItsIdentityBeforeAWithdrawal() throws Exception {
        MainActivity home = withdrawalTab(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true)
                .put("EnderecoUsuario", new JSONObject().put("Cep", "01001000").put("Uf", "SP").put("Municipio", "São Paulo")
                        .put("MunicipioId", 3550308).put("Bairro", "Sé").put("Logradouro", "Praça da Sé").put("Numero", 1)));
        home.findViewById(R.id.main_btn_saque).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_onboarding_alert_screen_positive).performClick();
        assertEquals("CELCOIN_ONBOARDING_VERIFICACAO_IDENTIDADE", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void theCardButtonWithNoCardOpensTheCardTypeChoice() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = withdrawalTab(new JSONObject().put("Nome", "Maria Souza").put("IndCompleto", true).put("PossuiPin", true));
        home.findViewById(R.id.main_btn_cartao).performClick();
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(CartaoEscolheTipoCartaoActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(order, 0).activityInfo.name);
        CartaoEscolheTipoCartaoActivity types = Robolectric.buildActivity(CartaoEscolheTipoCartaoActivity.class, order).setup().get();
        ShadowLooper.idleMainLooper();
        // the type list goes through the pinned transport, so the screen shows its load error
        assertEquals(types.getString(R.string.cartao_tipo_cartao_desc_erro_consulta),
                ((TextView) types.findViewById(R.id.cartao_tipo_cartao_lbl_load_error)).getText().toString());
    }

    @Test
    public void aPendingMessageForTheHomeIsShownAndItsActionOpensItsLink() throws Exception {
        String list = "{\"inAppMessages\":[{\"pedidoInAppMsgId\":7,"
                + "\"dataIniVigencia\":\"2020-01-01T00:00:00\",\"dataFimVigencia\":\"2099-01-01T00:00:00\","
                + "\"local\":{\"deepLink\":\"https://www.app-host.example/userenvironment\"},"
                + "\"inAppMessage\":{\"titulo\":\"Novidade\",\"mensagem\":\"Agora você pode pagar com Pix.\","
                + "\"tipoMensagem\":\"dialog\",\"grupoAction\":{\"actions\":[{\"actionId\":1,\"texto\":\"Ver\","
                + "\"deepLink\":\"https://www.app-host.example/pix\",\"tipoAction\":\"positive_button\"}]}}}]}";
        String entry = "{\"ttlSeconds\":-1,\"createdAt\":0,\"expiresAt\":-1,\"persistent\":false,\"value\":"
                + org.json.JSONObject.quote(list) + "}";
        RuntimeEnvironment.getApplication().getSharedPreferences("CelcoinInAppMessageCacheConfig", Context.MODE_PRIVATE)
                .edit().putString("InAppMessageManager.ListaPedidosPendentes", entry).commit();

        MainActivity home = openHome();
        InAppMessageDialogFragment message = (InAppMessageDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("InAppMessageDialogFragment");
        assertNotNull(message);
        assertEquals("Novidade", ((TextView) message.getView().findViewById(R.id.title_view)).getText().toString());
        assertEquals("Agora você pode pagar com Pix.", ((TextView) message.getView().findViewById(R.id.mensagem_dialog)).getText().toString());

        message.getView().findViewById(R.id.botao_confirmar).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.app-host.example/pix", opened.getDataString());
    }
}
