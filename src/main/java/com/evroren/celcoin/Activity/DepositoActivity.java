/*
 * Runs the deposit screen: a two-page tab view with a new-deposit page first and a
 * pending-deposits page second, plus a count badge on the second tab. onCreate wires the views,
 * builds the pages once storage permission has been answered, and, when launched with otherContext
 * set to mainActivity, checks for unfinished deposits and may open the matching deposit screen at
 * once. onResume rebuilds the badge from the CfgConfigGeral preferences and fetches the count
 * again when the new-deposit flag is set. Selecting the pending tab marks those deposits as seen.
 * Each network check runs in a TransactionTask callback that leaves its JSON in a field read back
 * by onSuccess.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evroren.celcoin.ClassesAuxiliares.DepositBadgeView;
import com.evroren.celcoin.ClassesAuxiliares.TabFragmentAdapter;
import com.evroren.celcoin.Fragments.DepositoPendenteFragment;
import com.evroren.celcoin.Fragments.DepositoPrincipalFragment;
import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.PaymentMethod;
import app.model2.PaymentMethodType;
import app.model2.PendingDeposit;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.InAppMessageManager;
import app.session.SessionManager;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;

/**
 * Implements both fragment listener interfaces so the pages can ask this activity to select the
 * pending tab or to start an Intent for them.
 */
public class DepositoActivity extends AppCompatActivity
        implements DepositoPrincipalFragment.OnDepositoPrincipalListener,
                   DepositoPendenteFragment.PendingDepositsListener
{

    /**
     * Set in initViews, where the tab layout is linked to the pager, so tabs appear only after
     * setupViewPager gives the pager an adapter.
     */
    private TabLayout             tabLayout;
    private ViewPager             viewPager;
    /**
     * Created in setupViewPager; the order in which pages are added fixes the tab positions used
     * elsewhere in the class.
     */
    private TabFragmentAdapter    pagerAdapter;
    /**
     * Created anew in every onResume and attached to tab index 1, so it is null until the first
     * onResume has run; the tab listener checks for that.
     */
    private DepositBadgeView      pendingBadge;
    /**
     * Written by the consultarDepositosPendentes task and read by its onSuccess; a fetch that
     * throws leaves whatever the field held before, which is null only on the first run.
     */
    private JSONObject            pendingDepositsResponse;
    /**
     * Shared by consultarStatusTransacao and consultarStatusDepositos; only one of them runs per
     * consultarPagamentosPendentes call, and its onSuccess reads this field as that call's reply.
     */
    private JSONObject            statusResponse;
    /**
     * Set by the boleto scan in the Status 0 path; it stays false when the server returns no
     * deposits, since that scan runs once per activity.
     */
    private boolean               hasPendingBoleto = false;
    /**
     * Working copies of one pending deposit. consultarPagamentosPendentes fills them from saved
     * preferences or from the first pending boleto in the server reply, then copies them into the
     * extras of the screen it opens. paymentType is 1 for the CfgDepositoBrinks keys and 2 for the
     * CfgDepositoLoterica keys; originContext holds the otherContext launch extra.
     */
    private String                dueDate, digitableLine, orderNumber, barCodeBase64, qrCodeBase64,
            tokenTransacao, tokenValor, transacaoId, convenio, product, amount, tariffValue, tariffDescription,
            instruction, depositsJson, paymentType, originContext;
    /**
     * Opened in initViews on the same CfgConfigGeral file that other methods open directly, so
     * reads through either handle see the same stored values.
     */
    private SharedPreferences     preferences;
    /**
     * TransacaoId of the pending boleto found in the server reply, passed on to the boleto screen
     * as an int extra.
     */
    private int                   transactionId;
    /**
     * Requested with code 6, which must match the case handled in onRequestPermissionsResult and
     * the code reused by the rationale dialog.
     */
    private String[]              storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Builds an InAppMessageManager for this activity and passes it an Intent made from a fixed
     * action string; it runs once per onCreate through initTabsAndPermissions, before any
     * pending-deposit check.
     */
    private void openDepositHelp()
    {
        InAppMessageManager inAppMessageManager = new InAppMessageManager(this);
        inAppMessageManager.showPendingMessage(
                this,
                new Intent("https://www.payments.example/deposito"));
    }

    /**
     * Runs from onCreate after initViews, because it uses tabLayout, viewPager and preferences. It
     * registers the tab listener, checks for unfinished deposits only when launched from the main
     * screen, and builds the pages either at once or after the permission answer arrives.
     */
    private void initTabsAndPermissions()
    {
        // TabLayout do view com badge para informar que tem deposito pendente
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener()
                {

                    // Selecting the pending tab while its badge shows counts as seeing the pending
                    // deposits: the badge is removed and two flags are saved. Example: viewed
                    // false and new true become viewed true and new false, so on the next onResume
                    // neither badge condition holds until a fresh fetch is requested.
                    @Override
                    public void onTabSelected(final TabLayout.Tab tab)
                    {
                        if (tab == null) {
                            return;
                        }

                        // pendingBadge exists only after onResume, so a tab selected before that
                        // changes no preferences.
                        if (pendingBadge != null) {
                            // Reselecting the tab after the badge was hidden fails isShown, so the
                            // flags are written once per shown badge.
                            if ((tab.getPosition() == 1) && pendingBadge.isShown()) {
                                pendingBadge.hide();
                                pendingBadge.setVisibility(View.GONE);

                                // Guardar nas preferencias
                                SharedPreferences cfgConfigGeral = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = cfgConfigGeral.edit();

                                // Each flag is written only if it differs from its target value;
                                // apply then saves both changes in one asynchronous write.
                                if (cfgConfigGeral.getString("CfgIndJaVisualizouDepositoPendente", "false").equalsIgnoreCase(
                                        "false")) {
                                    editor.putString("CfgIndJaVisualizouDepositoPendente", "true");
                                }

                                if (cfgConfigGeral.getString("CfgIndNovoDepositoPendente", "false").equalsIgnoreCase(
                                        "true")) {
                                    editor.putString("CfgIndNovoDepositoPendente", "false");
                                }

                                editor.apply();
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(final TabLayout.Tab tab)
                    {

                    }

                    @Override
                    public void onTabReselected(final TabLayout.Tab tab)
                    {

                    }
                });

        // Runs before the launch extras are read, so it happens on every launch whatever screen
        // started this one.
        openDepositHelp();

        // Ao voltar vai direto para a home
        Bundle extras = this.getIntent().getExtras();

        // originContext stays null unless otherContext is present and not nao, ignoring case.
        // Example: otherContext MainActivity sets the field and starts the pending-payment check;
        // otherContext nao or no extra leaves it null, and back then behaves normally.
        if (extras != null)
        {
            String invocacao = extras.getString("otherContext", "nao");

            if (!invocacao.equalsIgnoreCase("nao"))
            {
                originContext = extras.getString("otherContext");
                // Only the main screen as launcher triggers the check; any other non-nao value
                // changes nothing but back navigation.
                if (originContext.equalsIgnoreCase("mainActivity")) {
                    consultarPagamentosPendentes();
                }

            }
        }

        // Pages are built here only if the permission is already held; otherwise they wait for
        // onRequestPermissionsResult and the tabs stay empty until then.
        if (!BaseActivity.hasPermissions(this, storagePermissions))
        {
            ActivityCompat.requestPermissions(
                    this,
                    storagePermissions,
                    6);
        }
        else
        {
            setupViewPager(viewPager);
        }

    }

    /**
     * Bound to the rationale dialog's button; dialog and which are ignored, and request code 6 is
     * reused so the answer returns to the same case.
     */
    private void requestStoragePermission(DialogInterface dialog, int which)
    {
        ActivityCompat.requestPermissions(
                DepositoActivity.this,
                storagePermissions,
                6);
    }

    /**
     * Adds the new-deposit page at index 0 and the pending page at index 1; the badge, the tab
     * listener and onDepositsReady all address index 1, so the order must not change. A second
     * call builds a new adapter and sets it on the pager.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(
                new DepositoPrincipalFragment(),
                getString(R.string.title_activity_deposito_viewpager_depositar));
        pagerAdapter.addFragment(new DepositoPendenteFragment(),getString(R.string.title_activity_deposito_viewpager_pendentes));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Refreshes the pending count on the badge. Its only caller is onResume, after pendingBadge is
     * assigned, which is why the pending branch of onSuccess uses the badge without a null check.
     */
    private void consultarDepositosPendentes()
    {
        // The task keeps the fetched JSON in pendingDepositsResponse. onSuccess reads it back,
        // and it stays null if the fetch threw.
        AsyncTask<Void, Void, Boolean> TaskConsultaPendentes = new TransactionTask(new TransactionCallback()
        {

            @Override
            public void execute()
            {
                try
                {
                    pendingDepositsResponse = PendingDeposit.fetchPendingDeposits(DepositoActivity.this);
                }
                catch (Exception e)
                {
                    // On a certificate verification failure CertificateLoader.refresh runs before
                    // logging; the fetch is not repeated, so onSuccess sees no new reply.
                    if (e instanceof SSLPeerUnverifiedException)
                    {
                        CertificateLoader certificateLoader = CertificateLoader.create(DepositoActivity.this);
                        certificateLoader.refresh();
                    }

                    CrashlyticsLogger.logExceptionWithMessage(e,"DepositoActivity ConsultaDepositosPendentes: Exception on executar. ");

                }
            }

            @Override
            public void closeProgress()
            {
            }

            @Override
            public void onTaskStart()
            {
            }

            @Override
            public void onSuccess()
            {
                try
                {
                    if (pendingDepositsResponse != null)
                    {

                        boolean possuiDepositoPendente = false;
                        // Status 0 means the server reported pending deposits and any other value
                        // hides the badge; a missing Status key throws JSONException, which the
                        // catch below only logs, leaving the badge as it was.
                        if (pendingDepositsResponse.getInt("Status") == 0)
                        {
                            possuiDepositoPendente = true;

                        }

                        if (possuiDepositoPendente)
                        {
                            // Apenas atualiza as preferencias do possui deposito pendente e quantidade
                            SharedPreferences cfgConfigGeral = getSharedPreferences("CfgConfigGeral",
                                                                                    Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = cfgConfigGeral.edit();


                            // Example: Status 0, IndPossuiDeposito true and QtdDepositoPendente 2
                            // store true and 2 in the preferences and put 2 on the badge; onResume
                            // reads these stored values on later visits.
                            editor.putString("CfgPossuiDepositoPendente",
                                             pendingDepositsResponse.getString("IndPossuiDeposito"));
                            editor.putString("CfgQtdDepositoPendente",
                                             pendingDepositsResponse.getString("QtdDepositoPendente"));
                            // commit writes synchronously, so the values are saved before the
                            // badge changes; the other writers in this class use apply.
                            editor.commit();
                            pendingBadge.setText(pendingDepositsResponse.getString("QtdDepositoPendente"));
                            pendingBadge.setBadgePosition(DepositBadgeView.POSITION_TOP_RIGHT);

                            // Layout para não ficar cortado
                            pendingBadge.setBadgeMargin(0,0);
                            pendingBadge.show();

                        }
                        else
                        {
                            if (pendingBadge != null)
                            {
                                pendingBadge.hide();
                                pendingBadge.setVisibility(View.GONE);
                            }
                        }

                    }
                    else
                    {
                        if (pendingBadge != null)
                        {
                            pendingBadge.hide();
                            pendingBadge.setVisibility(View.GONE);
                        }
                    }
                }
                catch (JSONException ex)
                {
                    CrashlyticsLogger.logExceptionWithMessage(ex, "DepositoActivity ConsultaDepositosPendentes: Exception on sucesso. ");
                }

            }

            @Override
            public void onError()
            {

            }
        });

        // inicia a tarefa que consultara o assíncronamente WS para saber quais depositos pendentes existem.
        try
        {
            // execute queues the task on AsyncTask's default serial executor, unlike the payment
            // checks, which use THREAD_POOL_EXECUTOR; a failure to start is only logged.
            TaskConsultaPendentes.execute();
        }
        catch (Exception e)
        {
            CrashlyticsLogger.logException(e);
        }
    }


    // Consulta se existem depositos pendentes pela parte da app caso ocorra o rompimento da conexão
    private void consultarPagamentosPendentes()
    {

        // Validar se existirem depósito pendentes
        boolean existePagamentosPendentes = false;

        // SharedPreferences para ler, guardar as informações do usuário
        SharedPreferences cfgConfigGeral = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

        // Depositos pendentes Loterica
        if (cfgConfigGeral.getString("CfgDepositoLotericaPendente",
                                     "false").equalsIgnoreCase("true"))
        {
            // The CfgDepositoLoterica keys hold no bar code or QR code, so barCodeBase64 and
            // qrCodeBase64 stay null when only this flag is set.
            existePagamentosPendentes = true;

            // Se possuir algum depósito pendente devemos consultar cada um deles para saber seu status
            convenio = cfgConfigGeral.getString("CfgDepositoLotericaConvenio",
                                                null);
            orderNumber = cfgConfigGeral.getString("CfgDepositoLotericaNumPedido",
                                                   null);
            product = cfgConfigGeral.getString("CfgDepositoLotericaProduto",
                                               null);
            tokenTransacao = cfgConfigGeral.getString("CfgDepositoLotericatokenTransacao",
                                                      null);
            tokenValor = cfgConfigGeral.getString("CfgDepositoLotericaTokenValor",
                                                  null);
            transacaoId = cfgConfigGeral.getString("CfgDepositoLotericaTransacaoId",
                                                   null);
            // paymentType 2 is later used to pick the result screen without QR and to choose which
            // pending flag to clear.
            paymentType = "2";
        }

        // Depositos pendentes Brinks
        if (cfgConfigGeral.getString("CfgDepositoBrinksPendente",
                                     "false").equalsIgnoreCase("true"))
        {
            // Both blocks write the same fields and this one runs second, so when both flags are
            // true these values and paymentType 1 win and only this deposit is checked.
            existePagamentosPendentes = true;

            // Se possuir algum depósito pendente devemos consultar cada um deles para saber seu status
            barCodeBase64 = cfgConfigGeral.getString("CfgDepositoBrinksBarCodeBase64",
                                                     null);
            qrCodeBase64 = cfgConfigGeral.getString("CfgDepositoBrinksQrCodeBase64",
                                                    null);
            convenio = cfgConfigGeral.getString("CfgDepositoBrinksConvenio",
                                                null);
            orderNumber = cfgConfigGeral.getString("CfgDepositoBrinksNumPedido",
                                                   null);
            product = cfgConfigGeral.getString("CfgDepositoBrinksProduto",
                                               null);
            tokenTransacao = cfgConfigGeral.getString("CfgDepositoBrinksToken",
                                                      null);
            tokenValor = cfgConfigGeral.getString("CfgDepositoBrinksTokenValor",
                                                  null);
            transacaoId = cfgConfigGeral.getString("CfgDepositoBrinksTransacaoId",
                                                   null);
            paymentType = "1";
        }

        // The two queries are exclusive: saved deposits are checked by their transaction id, and
        // only when none is saved does the wider deposit status query run.
        if (existePagamentosPendentes)
        {
            // Consultamos todos os medios de depositos pendentes WS GetStatusTransacao
            AsyncTask<Void, Void, Boolean> asyncConsultaPagamentos = new TransactionTask(new TransactionCallback()
            {

                @Override
                public void execute()
                {
                    // consultarStatusTransacao leaves its parsed reply in statusResponse and
                    // rethrows any failure as a plain Exception holding only the original message,
                    // which is logged here.
                    try
                    {
                        // Efetua a consulta ao WS
                        consultarStatusTransacao();
                    }
                    catch (Exception e)
                    {
                        if (e instanceof SSLPeerUnverifiedException)
                        {
                            CertificateLoader certificateLoader = CertificateLoader.create(DepositoActivity.this);
                            certificateLoader.refresh();
                        }

                        CrashlyticsLogger.logExceptionWithMessage(e, "DepositoActivity ConsultaPendentes: Exception on executar. ");
                    }
                }

                @Override
                public void onSuccess()
                {
                    try
                    {
                        // If the query threw, statusResponse is still null because this runs once
                        // per activity; getInt then throws, the catch only prints it, and neither
                        // a screen opens nor a flag is cleared.
                        JSONObject jsonObject = statusResponse;

                        // Se status original = 2 confirmado (Depósito pago com sucesso) mostra tela verde de Depósito
                        //             caso contrário, deixa de tratar a transacao como pendente
                        if (jsonObject.getInt("statusOriginal") == 2)
                        {
                            // Example: paymentType 1 with statusOriginal 2 opens the
                            // REDE_CONVENIADA_FINAL action, the screen that also receives the bar
                            // and QR codes, while paymentType 2 opens the FINAL_SEM_QR action. The
                            // saved pending flag is left set on this path.
                            String intent = "CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL_SEM_QR";

                            if (paymentType.equals("1"))
                            {
                                intent = "CELCOIN_TRANSACAO_REDE_CONVENIADA_FINAL";
                            }

                            // Mostra tela final estilo confirmado
                            startActivity(new Intent(intent).putExtra("valorTransacao",
                                                                      tokenValor)
                                                  .putExtra("barCodeBase64",
                                                            barCodeBase64)
                                                  .putExtra("convenio",
                                                            convenio)
                                                  .putExtra("numeroPedido",
                                                            orderNumber)
                                                  .putExtra("produto",
                                                            product)
                                                  .putExtra("qRCodeBase64",
                                                            qrCodeBase64)
                                                  .putExtra("tokenTransacao",
                                                            tokenTransacao)
                                                  .putExtra("transacaoId",
                                                            transacaoId));

                        }
                        else
                        {
                            // Any statusOriginal other than 2 ends the pending state for the
                            // checked type only. With both flags set, only the
                            // CfgDepositoBrinksPendente flag is cleared, so the other deposit is
                            // checked on the next launch from the main screen.
                            SharedPreferences cfgConfigGeral = getSharedPreferences("CfgConfigGeral",
                                                                                    Context.MODE_PRIVATE);

                            SharedPreferences.Editor edit = cfgConfigGeral.edit();

                            // Tratamento a parte para caso o usuário cancele a transacao o Brinks
                            if (paymentType.equals("1"))
                            {
                                edit.putString("CfgDepositoBrinksPendente",
                                               "false");
                            }
                            else
                            {
                                edit.putString("CfgDepositoLotericaPendente",
                                               "false");
                            }

                            edit.apply();

                        }

                    }
                    catch (Exception ex)
                    {
                        // Failures here are only printed to the log output, unlike the other
                        // callbacks, which report them through CrashlyticsLogger.
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onError()
                {

                }

                @Override
                public void onTaskStart()
                {

                }

                @Override
                public void closeProgress()
                {
                }

            });

            // THREAD_POOL_EXECUTOR lets this task run without waiting behind tasks queued with
            // plain execute.
            asyncConsultaPagamentos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Caso não existissem depositos pendentes de Brinks ou Loterica consultamos
        // os depósitos pendentes de Banco, Bitcoin e Boleto
        if (!existePagamentosPendentes)
        {
            // Efetua a consulta assincronamente na rede para saber o status dos
            // depositos do usuario.
            AsyncTask<Void, Void, Boolean> cdTask = new TransactionTask(new TransactionCallback()
            {
                @Override
                public void onSuccess()
                {
                    try
                    {
                        // A null reply means consultarStatusDepositos threw, which leads to the
                        // simple error dialog below.
                        if (statusResponse != null)
                        {
                            JSONObject jsonObject = statusResponse;
                            // Status 0 is a successful query. The deposit list is scanned for a
                            // boleto, but a deposit saved with CfgDepositoPendente true still
                            // takes priority over what the scan finds.
                            int status = jsonObject.getInt("Status");

                            if (status == 0)
                            {

                                JSONArray arrayResult = jsonObject.getJSONArray("Depositos");

                                // Stops at the first entry whose StatusLancamentoId is 2 or 3.
                                // Example: ids 1, 3, 2 set the flag false at index 0, copy index
                                // 1's fields and break, so index 2 is never read.
                                for (int i = 0; i < arrayResult.length(); i++)
                                {
                                    JSONObject innerObject = arrayResult.getJSONObject(i);

                                    // Existe deposito pendente por boleto?
                                    if (innerObject.getInt("StatusLancamentoId") == 3 || innerObject.getInt(
                                            "StatusLancamentoId") == 2)
                                    {
                                        // Se existir deposito pendente no formato
                                        // boleto acumulamos as informações e
                                        // encerramos o loop.
                                        hasPendingBoleto = true;

                                        // Each getString or getInt throws JSONException if its key
                                        // is absent, which ends onSuccess in the logging catch
                                        // without opening any screen.
                                        dueDate = innerObject.getString("DataVencimento");
                                        digitableLine = innerObject.getString("LinhaDigitavel");
                                        transactionId = innerObject.getInt("TransacaoId");
                                        amount = innerObject.getString("Valor");
                                        tariffValue = innerObject.getString("ValorTarifa");
                                        tariffDescription = innerObject.getString("DescricaoTarifa");
                                        instruction = innerObject.getString("Instrucao");

                                        break;
                                    }
                                    else
                                    {
                                        // Reset on each entry that does not match; because a match
                                        // breaks the loop, the value after it tells only whether
                                        // some entry matched.
                                        hasPendingBoleto = false;
                                    }

                                }

                                // A deposit saved in preferences is resumed first. The payment
                                // method code defaults to 0 when none was saved, and only the bank
                                // and Bitcoin types open a screen on this path.
                                if (preferences.getString("CfgDepositoPendente",
                                                          "false").equalsIgnoreCase("true"))
                                {

                                    PaymentMethodType meioDeposito = PaymentMethodType.fromCode(preferences.getInt(
                                            "com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA",
                                            0));

                                    // Deposito pendente no formato banco
                                    if (meioDeposito == PaymentMethodType.COMPENSACAO_BANCARIA)
                                    {

                                        // The index defaults to -1 when not saved, and the stored
                                        // PaymentMethod JSON is turned back into an object with
                                        // Gson before being sent as an extra.
                                        int transactionIdValue = preferences.getInt(
                                                "com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA",
                                                -1);

                                        String depositInfo = preferences.getString(
                                                "com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA",
                                                null);

                                        PaymentMethod paymentMethod;
                                        paymentMethod = new Gson().fromJson(
                                                depositInfo,
                                                PaymentMethod.class);

                                        // Navega para a view de depósito, e exibe as informações relacionadas ao
                                        // depósito banco pendente
                                        Intent intent = new Intent("CELCOIN_DEPOSITO_BANCO").putExtra(
                                                "com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA",
                                                paymentMethod)
                                                              .putExtra(
                                                                      "com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA",
                                                                      transactionIdValue)
                                                              .putExtra("valor",
                                                                        preferences.getString(
                                                                                "CfgValor",
                                                                                ""));
                                        startActivity(intent);
                                    }
                                    // Deposito pendente em Bitcoin
                                    else if (meioDeposito == PaymentMethodType.BITCOIN)
                                    {

                                        // Every Bitcoin extra, including transactionId and
                                        // initialTimeinMS, is a stored string, and a missing key
                                        // gives an empty string.
                                        startActivity(new Intent("CELCOIN_DEPOSITO_BITCOIN")

                                                              .putExtra("valor",
                                                                        preferences.getString(
                                                                                "CfgValor",
                                                                                ""))

                                                              .putExtra("targetWallet",
                                                                        preferences.getString(
                                                                                "CfgBtcTarget",
                                                                                ""))
                                                              .putExtra("btcAmount",
                                                                        preferences.getString(
                                                                                "CfgBtcAmount",
                                                                                ""))
                                                              .putExtra("qrcodeUrl",
                                                                        preferences.getString(
                                                                                "CfgBtcQrCode",
                                                                                ""))
                                                              .putExtra("waitingTime",
                                                                        preferences.getString(
                                                                                "CfgBtcWaiting",
                                                                                ""))
                                                              .putExtra("transactionId",
                                                                        preferences.getString(
                                                                                "CfgTransactionId",
                                                                                ""))
                                                              .putExtra("initialTimeinMS",
                                                                        preferences.getString(
                                                                                "CfgBtcTempoInicial",
                                                                                "")));
                                    }
                                }
                                else
                                {
                                    // Validamos se possuimos algum boleto pendente
                                    // que ainda não foi pago ou cancelado
                                    if (hasPendingBoleto
                                            && preferences.getString(
                                            "CfgJaPagouCancelouBoleto",
                                            "false").equalsIgnoreCase("false"))
                                    {

                                        // Reached only when a boleto with status 2 or 3 was found
                                        // and CfgJaPagouCancelouBoleto is still false; the Intent
                                        // below carries that boleto's server fields, with valor
                                        // formatted by CurrencyFormatter and transactionId as an
                                        // int.
                                        depositsJson = arrayResult.toString();

                                        // Possui deposito pendente em boleto
                                        startActivity(new Intent("CELCOIN_DEPOSITO_BOLETO_2").putExtra(
                                                "linhaDigitavel",
                                                digitableLine)
                                                              .putExtra("valor",
                                                                        CurrencyFormatter.format(amount))
                                                              .putExtra("dataVencimento",
                                                                        dueDate)
                                                              .putExtra(
                                                                      "transactionId",
                                                                      transactionId)
                                                              .putExtra("valorTarifa",
                                                                        tariffValue)
                                                              .putExtra(
                                                                      "descricaoTarifa",
                                                                      tariffDescription)
                                                              .putExtra("instrucao",
                                                                        instruction)
                                                              .putExtra(
                                                                      "com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA",
                                                                      preferences.getString(
                                                                              "com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA",
                                                                              "")));

                                    }
                                }
                            }

                            // Status diferente de zero
                            else
                            {
                                // Se houver deposito pendente guardado nas preferencias, exibe a tela dele
                                if (preferences.getString("CfgDepositoPendente",
                                                          "false").equalsIgnoreCase("true"))
                                {
                                    // With a Status other than 0 a saved deposit is still resumed,
                                    // here for the bank type or an unpaid boleto; a saved Bitcoin
                                    // deposit opens nothing on this path.
                                    PaymentMethodType meioDeposito = PaymentMethodType.fromCode(preferences.getInt(
                                            "com.evroren.celcoin.ws.MEIO_DEPOSITO_MEIO_PAGAMENTO_ID_EXTRA",
                                            0));

                                    // Deposito pendente no formato banco
                                    if (meioDeposito == PaymentMethodType.COMPENSACAO_BANCARIA)
                                    {
                                        // Opens the same bank screen as the Status 0 path, built
                                        // only from preferences, with the index defaulting to -1.
                                        PaymentMethod paymentMethod = new Gson().fromJson(
                                                preferences.getString(
                                                        "com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA",
                                                        null),
                                                PaymentMethod.class);

                                        startActivity(new Intent("CELCOIN_DEPOSITO_BANCO").putExtra(
                                                "com.evroren.celcoin.ws.MEIO_DEPOSITO_EXTRA",
                                                paymentMethod)
                                                              .putExtra(
                                                                      "com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA",
                                                                      preferences.getInt(
                                                                              "com.evroren.celcoin.ws.FORMA_DEPOSITO_INDEX_ID_EXTRA",
                                                                              -1))
                                                              .putExtra("valor",
                                                                        preferences.getString(
                                                                                "CfgValor",
                                                                                "")));
                                    }
                                    // Deposito pendente em boleto ainda não pago ou cancelado
                                    else if (meioDeposito == PaymentMethodType.BOLETO
                                            && preferences.getString(
                                            "CfgJaPagouCancelouBoleto",
                                            "false").equalsIgnoreCase("false"))
                                    {
                                        // All boleto extras come from preferences: valor is passed
                                        // as stored rather than through CurrencyFormatter, and
                                        // transactionId is the string in CfgTransacaoIdBoleto
                                        // instead of the int used in the Status 0 path.
                                        startActivity(new Intent("CELCOIN_DEPOSITO_BOLETO_2").putExtra(
                                                "linhaDigitavel",
                                                preferences.getString(
                                                        "CfgLinhaDigitavel",
                                                        ""))
                                                              .putExtra("valor",
                                                                        preferences.getString(
                                                                                "CfgValor",
                                                                                ""))
                                                              .putExtra("dataVencimento",
                                                                        preferences.getString(
                                                                                "CfgVencimento",
                                                                                ""))
                                                              .putExtra(
                                                                      "transactionId",
                                                                      preferences.getString(
                                                                              "CfgTransacaoIdBoleto",
                                                                              ""))
                                                              .putExtra("valorTarifa",
                                                                        preferences.getString(
                                                                                "CfgTarifaBoleto",
                                                                                ""))
                                                              .putExtra("instrucao",
                                                                        preferences.getString(
                                                                                "CfgInstrucaoBoleto",
                                                                                ""))
                                                              .putExtra(
                                                                      "com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA",
                                                                      preferences.getString(
                                                                              "com.evroren.celcoin.ws.FORMA_DEPOSITO_INSTRUCAO_EXTRA",
                                                                              "")));
                                    }
                                }
                                else
                                {
                                    // With no saved deposit the server error is shown. getString
                                    // throws if Mensagem is absent, ending in the logging catch
                                    // with no dialog. Example: Status 5 with an empty Mensagem and
                                    // no ErroId shows the generic query error string with status 5
                                    // and code -1.
                                    String errorMessage = jsonObject.getString("Mensagem");
                                    int errorCode;

                                    if (jsonObject.has("ErroId")) {
                                        errorCode = jsonObject.getInt("ErroId");
                                    } else {
                                        errorCode = -1;
                                    }

                                    if (!TextUtils.isEmpty(errorMessage))
                                    {
                                        // Reutilizar método do super para apresentar o icone de
                                        // entrar em contato
                                        DialogHelper.showErrorWithIcon(DepositoActivity.this,status,errorMessage, errorCode);
                                    }
                                    else
                                    {
                                        DialogHelper.showErrorWithIcon(DepositoActivity.this,
                                                                      status,getString(R.string.deposito_consulta_pendentes_erro),
                                                                      errorCode);
                                    }
                                }

                            }
                        }
                        else
                        {
                            // Deverá exibir uma mensagem informando que houve um erro ao realizar a consulta dos depósitos pendentes
                            DialogHelper.showSimpleDialog(DepositoActivity.this,getString(R.string.deposito_consulta_pendentes_erro));
                        }
                    }
                    catch (Exception e)
                    {
                        // JSON, Gson or Intent failures in this callback are only logged, and the
                        // user sees no dialog for them.
                        CrashlyticsLogger.logExceptionWithMessage(e,"DepositoActivity ConsultaPendentes: Exception on sucesso");
                    }
                }

                @Override
                public void onError()
                {

                }

                @Override
                public void closeProgress()
                {
                }

                @Override
                public void onTaskStart()
                {
                }

                @Override
                public void execute()
                {

                    try
                    {
                        // consultarStatusDepositos leaves its reply in statusResponse for
                        // onSuccess; it logs a failure itself before rethrowing, so each failure
                        // is logged twice.
                        consultarStatusDepositos();
                    }
                    catch (Exception e)
                    {
                        if (e instanceof SSLPeerUnverifiedException)
                        {
                            CertificateLoader certificateLoader = CertificateLoader.create(DepositoActivity.this);
                            certificateLoader.refresh();
                        }

                        CrashlyticsLogger.logExceptionWithMessage(e, "DepositoActivity ConsultaPendentes: Exception on executar");
                    }
                }
            });

            cdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    /**
     * Must run after setContentView, since every findViewById here reads the deposito layout. The
     * up arrow it enables reaches onOptionsItemSelected, which passes it to super.
     */
    private void initViews()
    {
        Toolbar toolbar = findViewById(R.id.deposito_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar()
                .setTitle(getResources()
                                   .getString(R.string.title_activity_deposito));

        viewPager = findViewById(R.id.deposito_viewpager);

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds tabs from the pager adapter's titles, so they appear when
        // setupViewPager later sets that adapter.
        tabLayout.setupWithViewPager(viewPager);

        preferences = getSharedPreferences("CfgConfigGeral",
                                           MODE_PRIVATE);

    }

    // Serviço para consultar na rede o status da transação pendente
    private void consultarStatusTransacao() throws Exception
    {
        try
        {

            // Builds a body with oAuth holding Token and AccessToken, then codigoLoja APPUSUARIO,
            // descricaoCurta, tipoTransacao GETSTATUSTRAN and transacaoId, which
            // consultarPagamentosPendentes read from preferences before starting the task.
            String transacao = "APPUSUARIO";
            String descricao = "Consulta status";
            String tipoTransacao = "GETSTATUSTRAN";

            JSONObject jsonParam = new JSONObject();

            JSONObject joInner = new JSONObject();

            SessionManager sessionManager = new SessionManager(this);

            // Both tokens come from the SessionManager map; Token is sent here as a string, while
            // consultarStatusDepositos sends it as a number.
            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            joInner.put("Token",
                        token);
            joInner.put("AccessToken",
                        accessToken);
            jsonParam.put("oAuth",
                          joInner);

            jsonParam.put("codigoLoja",
                          transacao);
            jsonParam.put("descricaoCurta",
                          descricao);

            jsonParam.put("tipoTransacao",
                          tipoTransacao);

            jsonParam.put("transacaoId",
                          transacaoId);

            CertificateLoader.reportSavedList(this);
            // Its only caller is the execute callback of the payment check task, and the reply is
            // parsed straight into the shared statusResponse field.
            String response = HttpRequests.httpPostSimple(
                    AppUtils.URL_CONSULTA_STATUS_TRANSACAO,
                    jsonParam.toString());

            // A non-JSON response body makes this constructor throw, and the exception is rethrown
            // to execute.
            statusResponse = new JSONObject(response);

        }
        catch (Exception e)
        {
            // Any failure, including a parse error, is rethrown as a plain Exception with only the
            // message, so callers see neither the original type nor its stack trace.
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Queries the status of the user's deposits for the path with no saved deposit and stores the
     * parsed reply in statusResponse for the task's onSuccess.
     */
    private void consultarStatusDepositos() throws Exception
    {

        try
        {
            String token;
            String accessToken;
            JSONObject id = new JSONObject();

            JSONObject jsonParam = new JSONObject();

            SessionManager sessionManager = new SessionManager(this);

            token = sessionManager.getTokensMap().get("CfgToken");
            accessToken = sessionManager.getTokensMap().get("CfgAccessToken");

            // Token must be a decimal integer string: 12345 becomes the number 12345, giving
            // AuthenticationToken with Token 12345 and the access token, while a null or
            // non-numeric token throws NumberFormatException before any request is sent.
            id.put("Token",
                   Integer.parseInt(token));
            id.put("AccessToken",
                   accessToken);
            jsonParam.put("AuthenticationToken",
                          id);

            CertificateLoader.reportSavedList(this);
            String response = HttpRequests.httpPostSimple(
                    AppUtils.URL_CONSULTA_DEPOSITOS_PENDENTES,
                    jsonParam.toString());

            statusResponse = new JSONObject(response);
        }
        catch (Exception ex)
        {
            // Logged here and rethrown with only the message, so the execute callback receives a
            // plain Exception.
            CrashlyticsLogger.logException(ex);

            throw new Exception(ex.getMessage());
        }

    }

    /**
     * Switches to the pending page, index 1 in setupViewPager's order; that tab exists only once
     * setupViewPager has given the pager its two pages.
     */
    @Override
    public void onDepositsReady() {
       tabLayout.getTabAt(1).select();
    }

    /**
     * Lets the fragments start activities through this activity.
     */
    @Override
    public void openIntent(Intent intent) {
        this.startActivity(intent);
    }

    /**
     * When a launch extra set originContext, back opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which closes the activities above an existing MainActivity in the task; without the extra,
     * back works as usual.
     */
    @Override
    public void onBackPressed()
    {
        if (originContext != null)
        {
            if (originContext.equalsIgnoreCase("") && originContext.equalsIgnoreCase(null))
            {
                super.onBackPressed();
            }
            else
            {
                startActivity(new Intent(this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * setContentView must come before initViews, and initViews before initTabsAndPermissions,
     * which uses the views and preferences it assigns. An exception from either is logged and
     * swallowed, leaving the screen only partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposito);

        try
        {
            initViews();
            initTabsAndPermissions();
        }
        catch (Exception e)
        {
            Log.e("DepositoActivity",
                         "onCreate",
                        e);
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Returning true makes the support item show in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_suporte_menu,
                                  menu);
        return true;
    }

    /**
     * The support item opens the help center limited to one article section, whose id string
     * resource must parse as a long or Long.parseLong throws. Every other item, the up arrow
     * included, goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem itemMenu)
    {
        if (itemMenu.getItemId() == R.id.nav_suporte)
        {

            // Chamar a Zendesk
            long zendesk_suporte_deposito_id = Long.parseLong(getResources().getString(R.string.zendesk_suporte_deposito_id));

            // get access to the builder object which has customization methods
            HelpCenterActivity helpCenterActivity = new HelpCenterActivity();
            HelpCenterConfiguration.Builder helpCenterBuilder = helpCenterActivity.builder();

            // configure help center
            helpCenterBuilder
                    .withArticlesForSectionIds(zendesk_suporte_deposito_id);

            // show help center
            helpCenterBuilder.show(this);
            return true;
        }

        return super.onOptionsItemSelected(itemMenu);

    }

    /**
     * Handles only request code 6, used by initTabsAndPermissions and by the dialog button, after
     * super has run. The pages are built here in every case except a refusal that the system still
     * lets the app ask about again.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {

        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);

        switch (requestCode)
        {
            case 6:

                if (!AppUtils.permissionsGranted(this,
                        storagePermissions)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0]))
                {

                    // The dialog cannot be cancelled, and its only button asks for the permission
                    // again. While the permission is refused and the system still allows asking,
                    // the tabs stay empty and the user keeps seeing this prompt.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permissoes_necessarias_titulo))
                            .setCancelable(false)
                            .setMessage(getString(R.string.permissoes_necessarias))
                            .setPositiveButton("OK",
                                    (dialog, which) ->
                                            requestStoragePermission(dialog, which)
                            )
                            .show();

                }
                else
                {
                    // Permissao I/O storage concedida, ou negada sem possibilidade de novo pedido
                    setupViewPager(viewPager);
                }

                break;

        }

    }

    /**
     * Runs after onCreate and on each return, rebuilding the badge from stored flags. Example:
     * CfgPossuiDepositoPendente true, count 3, viewed false and new false put 3 on the tab; new
     * true ignores the stored count and fetches it again; any other mix never calls show on the
     * new badge.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SharedPreferences cfgConfigGeral = getSharedPreferences("CfgConfigGeral",
                                                                Context.MODE_PRIVATE);


        // Verifica se o depósito pendente já foi visualizado
        String possuiDepositoPendente = cfgConfigGeral.getString("CfgPossuiDepositoPendente",
                                                                 "false");
        String jaVisualizouDepositoPendente = cfgConfigGeral.getString("CfgIndJaVisualizouDepositoPendente",
                                                                       "false");

        String quantidadeDepositoPendente = cfgConfigGeral.getString("CfgQtdDepositoPendente",
                                                                     "0");
        // Parses the same stored string that the badge displays; it must be a decimal integer, and
        // the default 0 keeps the badge off.
        int quantidade = Integer.parseInt(cfgConfigGeral.getString("CfgQtdDepositoPendente",
                                                                   "0"));

        // Flag para dar fetch novamente nos depósitos pendentes
        String indNovoDepositoPendente = cfgConfigGeral.getString("CfgIndNovoDepositoPendente",
                                                                  "false");

        // Badge sobre a aba de depósitos pendentes
        pendingBadge = new DepositBadgeView(this,
                                            tabLayout,
                                            1);

        if (possuiDepositoPendente.equalsIgnoreCase("true") && quantidade > 0 && jaVisualizouDepositoPendente.equalsIgnoreCase(
                "false") && indNovoDepositoPendente.equalsIgnoreCase("false"))
        {
            pendingBadge.setText(quantidadeDepositoPendente);
            pendingBadge.setBadgePosition(DepositBadgeView.POSITION_TOP_RIGHT);

            pendingBadge.setBadgeMargin(0,0);
            pendingBadge.show();
        }
        else if (indNovoDepositoPendente.equalsIgnoreCase("true"))
        {
            // Atualizar lista de depositos pendentes e aparecer badge
            consultarDepositosPendentes();

        }
    }

}
