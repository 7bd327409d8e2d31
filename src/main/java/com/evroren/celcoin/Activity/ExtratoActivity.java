/*
 * Shows the account statement screen: a list fragment of entries, a filter bar, and per-entry
 * receipt lookup. onCreate binds the views first, then reads the intent extras: a "Data" string
 * becomes a period filter and "showFiltro" reveals the filter bar. It then loads the list
 * fragment. The filtro field is the shared state. The filter dialog sets it, the clear button
 * nulls it, and every change rebuilds the list fragment from it. Tapping an entry either shows a
 * fixed dialog or runs a background TransactionTask that fetches the operation, then opens a
 * details screen or a receipt dialog.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.DrawerConfig;
import com.evroren.celcoin.ClassesAuxiliares.SwipeBackBaseActivity;
import com.evroren.celcoin.Fragments.ExtratoListFragment;
import com.evroren.celcoin.Fragments.StatementFilterDialog;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;
import com.utils.ReceiptPopup;

import app.network.ConnectionHelper;
import app.network.DateUtils;
import app.network.DialogHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.Lancamento;
import app.model2.OperacaoJson;
import app.model2.PeriodFilter;
import app.model2.Transacao;
import app.session.CertificateLoader;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ExtratoActivity extends SwipeBackBaseActivity implements View.OnClickListener, ExtratoListFragment.OnExtratoInteractionListener, StatementFilterDialog.FilterResultListener {

    private Toolbar toolbar;

    private LinearLayout filtrosLayout;
    private TextView filtrosLabel;
    private Button limparFiltroButton;

    private Calendar calendar;
    /**
     * Current period filter; null means the list is loaded unfiltered, and it is the value handed
     * to both the list fragment and the filter dialog.
     */
    private PeriodFilter filtro;

    private FirebaseAnalytics analytics;
    private AppEventsLogger facebookLogger;

    /**
     * Decides whether back opens the receipt menu instead of leaving; only ever reset to false in
     * this class.
     */
    private boolean dialogoAberto = false;
    private final Context context = this;

    private void configurarDados() {

        getSupportActionBar().setTitle("Histórico transações");
        limparFiltroButton.setOnClickListener(this);
        analytics = FirebaseAnalytics.getInstance(this);
        facebookLogger = AppEventsLogger.newLogger(this);
        // Extras are optional; without them the screen starts with no filter and the filter bar
        // stays hidden.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("Data")) {
                Date d = null;
                try {
                    d = DateUtils.parse(bundle.getString("Data"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The same Calendar instance is passed as both start and end of the filter, so
                // both ends carry the date parsed from the extra.
                calendar.setTime(d);
                filtro = new PeriodFilter(calendar, calendar);
            }

            // Runs after the "Data" block because setFiltrosVisiveis reads filtro's description,
            // so filtro must already be set when showFiltro is true.
            if (bundle.containsKey("showFiltro")) {
                setFiltrosVisiveis(bundle.getBoolean("showFiltro"));
            }

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Loaded last so the fragment receives whatever filter the extras produced, or null.
        carregarFragmentoExtrato();
    }

    private void vincularViews() {
        // Created here, before configurarDados, which writes the date from the extras into it.
        calendar = Calendar.getInstance();

        filtrosLayout = (LinearLayout) findViewById(R.id.extrato_ll_filtros);
        filtrosLabel = (TextView) findViewById(R.id.extrato_label_filtros);
        limparFiltroButton = (Button) findViewById(R.id.extrato_btn_limpa_filtro);

        toolbar = (Toolbar) findViewById(R.id.extrato_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void mostrarFiltros() {
        setFiltrosVisiveis(true);
    }

    /**
     * Only ever shows the bar; passing false changes nothing, and hiding is done directly in
     * onClick.
     */
    private void setFiltrosVisiveis(boolean visivel) {
        if (visivel) {
            filtrosLayout.setVisibility(View.VISIBLE);
            filtrosLabel.setText(filtro.getDescription());
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's own permission
     * request.
     */
    private static final int PERMISSION_REQUEST = 1000;

    protected String[] permissoes = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };


    /**
     * Returns true without checking below API 23 or when the context or list is null; otherwise it
     * stops at the first permission not granted, so with two permissions where the second is
     * denied the result is false.
     */
    public static boolean temPermissoes(Context contexto, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && contexto != null && perms != null) {
            for (String perm : perms) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(contexto, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void mostrarDialogoPendente(String titulo, String mensagem) {
        // Title and message come from the extrato_pendente string resources rather than the
        // parameters; the single button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.extrato_pendente_dialog_titulo);
        builder.setMessage(R.string.extrato_pendente_dialog_msg);
        builder.setPositiveButton(getString(R.string.btn_entendi), null);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void carregarFragmentoExtrato() {
        ExtratoListFragment fragment = ExtratoListFragment.newInstance(filtro);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace discards any previous list fragment in the container, so each filter change
        // starts a fresh list built from the current filtro.
        transaction.replace(R.id.list_fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onAddClicked() {
        // Mostrar diálogo de filtro
        StatementFilterDialog dialog = StatementFilterDialog.newInstance(filtro);
        // The dialog starts from the current filter; its choice comes back through
        // onFilterSelected.
        dialog.show(getSupportFragmentManager(), "extrato_filtro_fragment");
    }

    /* Clique em 1 item do ListView, chamado pelo ExtratoListFragment. */
    @Override
    public void onItemClicked(final Lancamento lancamento) {

        // Entries whose status contains "2" never reach the network and only get the fixed dialog.
        if (lancamento.status.contains("2")) {

            mostrarDialogoPendente(getString(R.string.extrato_pendente_dialog_titulo), getString(R.string.extrato_pendente_dialog_msg));

        } else {
            try {
                // With no connection the tap does nothing, and any exception while starting the
                // task is swallowed.
                if (ConnectionHelper.isNetworkConnected(this)) {

                    View view = getLayoutInflater().inflate(R.layout.progress_popup, null);

                    // The fields below are written in execute and read afterwards in onSuccess,
                    // so they carry the result from the work step to the result step.
                    TransactionTask task = new TransactionTask(new TransactionCallback() {
                        boolean sucesso = false;
                        String mensagem = "";
                        JSONObject json;
                        Transacao transacao;

                        @Override
                        public void onError() {
                            DialogHelper.show(ExtratoActivity.this, "Erro ao consultar extrato", mensagem, "Entendi", 0);
                        }

                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void execute()  {

                            try {
                                // A non-numeric lancamento.transacaoId throws NumberFormatException here;
                                // the catch below turns it into an error message instead of a
                                // crash.
                                json = OperacaoJson.consultarRegraOperacao(ExtratoActivity.this, Integer.parseInt(lancamento.transacaoId));

                                // A null response leaves sucesso false and mensagem empty, so
                                // onSuccess shows the error dialog with an empty message.
                                if (json != null) {
                                    // A Status of 0 counts as success; any other value shows
                                    // Mensagem in an error dialog from onSuccess.
                                    sucesso = json.getInt("Status") == 0;
                                    mensagem = json.getString("Mensagem");

                                    // transacao stays null when the response has no "Transacao"
                                    // object, which sends onSuccess down the receipt-dialog path.
                                    if (json.optJSONObject("Transacao") != null) {
                                        transacao = new Transacao();
                                        transacao = OperacaoJson.lerTransacao(json);
                                    }
                                }
                            } catch (Exception e) {
                                // On a certificate mismatch the certificate loader is refreshed
                                // before the failure is logged and reported.
                                if (e instanceof SSLPeerUnverifiedException) {
                                    CertificateLoader sh = CertificateLoader.create(ExtratoActivity.this);
                                    sh.refresh();
                                }
                                CrashlyticsLogger.logExceptionWithMessage(e, "ExtratoonExtratoListFragmentInteraction: erro ao executar " );
                                // The exception's message becomes the error text that onError
                                // shows; it may be null.
                                mensagem = e.getMessage();
                                onError();
                            }
                        }

                        @Override
                        public void closeProgress() {
                        }

                        @Override
                        public void onSuccess() {
                            try {

                                if (sucesso) {
                                    // Historico id 146 or 151 opens whatever activity handles this
                                    // intent action, passing the parsed transaction. Every other
                                    // success, including one with no transacao, shows the receipt
                                    // dialog.
                                    if (transacao != null && (transacao.getHistoricoId() == 146 || transacao.getHistoricoId() == 151)) {
                                        startActivity(new Intent("CELCOIN_COMPROVANTE_DEVOLUCAO_TRANSACTION_DETAILS")
                                                .putExtra("TRANSACTION_DETAILS", transacao));
                                    } else {
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        String titulo = "Comprovante";
                                        ReceiptDialogFragment df = ReceiptDialogFragment.newInstance(titulo);
                                        // Parsing the same id already succeeded in execute, so
                                        // this normally cannot throw here.
                                        int trxId = Integer.parseInt(lancamento.transacaoId);
                                        df.setTransactionId(trxId);
                                        df.show(fragmentManager, "fragment_edit_name");
                                    }
                                } else {
                                    DialogHelper.show(ExtratoActivity.this, "Erro ao consultar extrato", mensagem, "Entendi", 0);
                                }

                            } catch (IllegalStateException e) {
                                // Every failure is only recorded to Crashlytics, with nothing
                                // shown to the user. One example is showing a fragment after the
                                // activity has saved its state, which throws
                                // IllegalStateException.
                                FirebaseCrashlytics.getInstance().recordException(e);
                            } catch (NumberFormatException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }, this, view);
                    // AsyncTask's shared thread pool lets lookups from several taps run in
                    // parallel instead of queuing on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception ignored) {
            }
        }


    }

    // FilterResultListener
    @Override
    public void onFilterSelected(PeriodFilter periodo) {
        // Stored before the next two calls, because the bar text and the new fragment are both
        // read from filtro.
        this.filtro = periodo;
        mostrarFiltros();
        carregarFragmentoExtrato();
    }

    /*
     * Override methods.
     */

    @Override
    public void onBackPressed() {
        if (dialogoAberto) {
            // Consumes the back press to show the receipt menu and clears the flag, so the next
            // back press leaves the screen normally.
            ReceiptPopup.showReceiptMenu(context, false, null, -1, null);
            dialogoAberto = false;
        } else {
            super.onBackPressed();
            // Called after super so the exit transition applies to the finishing activity.
            ActivityHelper.transitionBack(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == limparFiltroButton) {
            // Clearing sets filtro to null, hides the bar and reloads the list with no filter.
            filtro = null;
            filtrosLayout.setVisibility(View.GONE);
            carregarFragmentoExtrato();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before vincularViews, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.extrato);
        // Setup exceptions are swallowed, so a failure part-way, such as a bad "Data" extra,
        // leaves the screen partly configured instead of crashing.
        try {
            vincularViews();
            configurarDados();
            setDragEdge(DrawerConfig.Side.LEFT);
        } catch (Exception ignored) {
        }
        // Logged outside the try, so these calls need configurarDados to have reached the
        // analytics assignments.
        analytics.logEvent("ACESSOU_MENU_EXTRATO", null);
        facebookLogger.logEvent("ACESSOU_MENU_EXTRATO", null);
    }

    @Override
    public void onDestroy() {
        try {
            filtrosLayout = null;
            filtrosLabel = null;
            limparFiltroButton = null;
            analytics = null;
            facebookLogger = null;
            calendar = null;
            filtro = null;
            toolbar = null;
            permissoes = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String mensagem = e.getMessage() != null ?  e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + mensagem);
        } finally {
            // In finally so the framework's onDestroy always runs, even if clearing the fields
            // threw.
            super.onDestroy();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // All permissions granted means nothing more to do; any other result with this request
            // code shows the explanation dialog.
            if (temPermissoes(this, permissoes)) {
                return;
            } else {
                // The dialog cannot be cancelled. Its OK asks again with the same request code, so
                // a denial leads straight back here and the prompt repeats until every permission
                // is granted.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.bluetooth_permissoes_necessarias_titulo))
                        .setCancelable(false)
                        .setMessage(getString(R.string.bluetooth_permissoes_necessarias))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                androidx.core.app.ActivityCompat.requestPermissions(ExtratoActivity.this, permissoes, PERMISSION_REQUEST);
                                return;
                            }
                        }).show();
            }
        }
    }
}
