package com.evroren.celcoin.Activity;

import static com.evroren.celcoin.Activity.DepositFlows.METHOD_EXTRA;
import static com.evroren.celcoin.Activity.DepositFlows.form;
import static com.evroren.celcoin.Activity.DepositFlows.latestDialog;
import static com.evroren.celcoin.Activity.DepositFlows.method;
import static com.evroren.celcoin.Activity.DepositFlows.reaching;
import static com.evroren.celcoin.Activity.DepositFlows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens a deposit ends on: the bitcoin address with its countdown, the boleto's line, the
 * bank transfer's origin account, and the pending deposits the deposit menu counts. Each keeps
 * its deposit as pending in the preferences the deposit menu reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositInstructionsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aBitcoinDepositShowsItsAddressAndStaysPendingUntilCancelled() {
        Intent intent = reaching("CELCOIN_DEPOSITO_BITCOIN", DepositoBitcoin1Activity.class)
                .putExtra("targetWallet", "bc1qdeposito").putExtra("btcAmount", "0.00123").putExtra("qrcodeUrl", "")
                .putExtra("waitingTime", "15").putExtra("transactionId", "77").putExtra("valor", "50,00")
                .putExtra("initialTimeinMS", String.valueOf(System.currentTimeMillis()));
        DepositoBitcoin1Activity screen = Robolectric.buildActivity(DepositoBitcoin1Activity.class, intent).setup().get();

        assertEquals("bc1qdeposito", text(screen, R.id.bitcoin_3_txt_address));
        assertEquals("R$ 50,00", text(screen, R.id.bitcoin_3_txt_descricao_longa));
        assertEquals("true", prefs.getString("CfgDepositoPendente", null));
        assertEquals("bc1qdeposito", prefs.getString("CfgBtcTarget", null));

        screen.findViewById(R.id.bitcoin_3_img).performClick();
        assertEquals("bc1qdeposito", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.bitcoin_btn_cancelar).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("false", prefs.getString("CfgDepositoPendente", null));
        assertEquals(DepositoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBoletoShowsItsLineToCopyAndIsKeptAsThePendingDeposit() {
        Intent intent = reaching("CELCOIN_DEPOSITO_BOLETO_2", DepositoBoleto2Activity.class)
                .putExtra("linhaDigitavel", "34191.79001 01043.510047 91020.150008 1 90020000005000")
                .putExtra("valor", "50,00").putExtra("dataVencimento", "20/12/2026").putExtra("transactionId", 901)
                .putExtra("valorTarifa", "2,50").putExtra("instrucao", "Pague em qualquer banco.");
        DepositoBoleto2Activity screen = Robolectric.buildActivity(DepositoBoleto2Activity.class, intent).setup().get();

        assertEquals("R$ 50,00", text(screen, R.id.deposito_boleto_2_txt_valor));
        assertEquals("Vencimento: 20/12/2026", text(screen, R.id.deposito_boleto_2_txt_vencimento));
        screen.findViewById(R.id.deposito_boleto_2_btn_copiar).performClick();
        assertEquals("34191.79001 01043.510047 91020.150008 1 90020000005000",
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("true", prefs.getString("CfgDepositoPendente", null));
        assertEquals(1, prefs.getInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA", 0));
        assertEquals("901", prefs.getString("CfgTransacaoIdBoleto", null));
        assertEquals("false", prefs.getString("CfgJaPagouCancelouBoleto", null));
    }

    @Test
    public void aBankTransferTakesTheUsersOwnAccountAndEndsThePendingState() {
        Intent intent = reaching("CELCOIN_DEPOSITO_BANCO", DepositoBancoActivity.class)
                .putExtra(METHOD_EXTRA, method(12, "Transferência", 10, form(1, "Itaú")))
                .putExtra("com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA", 0).putExtra("valor", "100,00");
        DepositoBancoActivity screen = Robolectric.buildActivity(DepositoBancoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("R$ 100,00", text(screen, R.id.deposito_banco_txt_valor));
        assertEquals("Transfira para a conta informada.", text(screen, R.id.deposito_banco_txt_instrucao));
        assertEquals("true", prefs.getString("CfgDepositoPendente", null));
        assertEquals(12, prefs.getInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA", 0));

        EditText agency = screen.findViewById(R.id.referencia_bancaria_edt_agencia);
        EditText account = screen.findViewById(R.id.referencia_bancaria_edt_conta);
        EditText digit = screen.findViewById(R.id.referencia_bancaria_edt_digito);
        View confirm = screen.findViewById(R.id.referencia_bancaria_btn_confirmar);

        agency.setText("12");
        account.setText("12345");
        digit.setText("6");
        confirm.performClick();
        assertEquals("A agência deve possuir 4 dígitos.", agency.getError().toString());

        // the app's own deposit account at the chosen bank (Itaú, bank code 2) is refused
        agency.setText(screen.getString(R.string.deposito_banco_txt_agencia_itau));
        String[] own = screen.getString(R.string.deposito_banco_txt_conta_itau).split("-");
        account.setText(own[0]);
        digit.setText(own[1]);
        confirm.performClick();
        assertEquals("A agencia/conta deve ser sua conta bancária", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        agency.setText("1234");
        account.setText("12345");
        digit.setText("6");
        confirm.performClick();
        assertEquals("1234", prefs.getString("CfgDepositoAgenciaOrigem2", null));
        assertEquals("12345", prefs.getString("CfgDepositoContaOrigem2", null));
        assertEquals("false", prefs.getString("CfgDepositoPendente", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDepositMenuCountsThePendingDepositsUntilTheirTabIsSeen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putString("CfgPossuiDepositoPendente", "true").putString("CfgQtdDepositoPendente", "2")
                .putString("CfgIndJaVisualizouDepositoPendente", "false").putString("CfgIndNovoDepositoPendente", "false").commit();

        DepositoActivity menu = Robolectric.buildActivity(DepositoActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_deposito)).setup().get();
        TabLayout tabs = menu.findViewById(R.id.tabs);
        BadgeDrawable badge = tabs.getTabAt(1).getBadge();
        assertTrue(badge.isVisible());
        assertEquals("2", badge.getText());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertFalse(badge.isVisible());
        assertEquals("true", prefs.getString("CfgIndJaVisualizouDepositoPendente", null));

        // the list itself comes from the server, whose request ends at the hidden scheme: its error
        until(() -> menu.findViewById(R.id.deposito_dependente_ll_content_erro).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePendingDepositsScreenShowsItsErrorWhenTheRequestFails() throws Exception {
        DepositosPendentesActivity screen = Robolectric.buildActivity(DepositosPendentesActivity.class,
                reaching("CELCOIN_DEPOSITO_PENDENTES", DepositosPendentesActivity.class)).setup().get();
        // the request ends at the hidden scheme
        until(() -> screen.findViewById(R.id.deposito_dependente_ll_content_erro).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDepositMenuAsksForTheStoragePermissionBeforeItsTabsAndBadge() {
        prefs.edit().putString("CfgPossuiDepositoPendente", "true").putString("CfgQtdDepositoPendente", "3").commit();

        ActivityController<DepositoActivity> controller = Robolectric.buildActivity(DepositoActivity.class).setup();
        DepositoActivity menu = controller.get();
        TabLayout tabs = menu.findViewById(R.id.tabs);
        assertFalse(menu.isFinishing());
        assertEquals(0, tabs.getTabCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);

        // granted: the tabs come, and the badge when the menu is back from the permission's dialog
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.onRequestPermissionsResult(6, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        controller.pause().resume();
        assertEquals(2, tabs.getTabCount());
        assertEquals("3", tabs.getTabAt(1).getBadge().getText());
    }

    @Test
    public void aStoragePermissionTheSystemNoLongerAsksForStillGivesTheTabs() {
        DepositoActivity menu = Robolectric.buildActivity(DepositoActivity.class).setup().get();
        // recent Android refuses the write-storage permission at once, with nothing left to ask
        menu.onRequestPermissionsResult(6, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(2, ((TabLayout) menu.findViewById(R.id.tabs)).getTabCount());
    }
}
