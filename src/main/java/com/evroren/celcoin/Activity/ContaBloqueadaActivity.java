/*
 * Shows a blocked-account screen and polls the account's life-proof status to decide what the user
 * sees. onCreate binds the views, reads the blocking message and view mode from the intent extras,
 * and loads the status when the mode allows it. A background TransactionTask fetches the status
 * through DocumentUploader, and its onSuccess callback routes the JSON reply to one of three
 * outcomes. A known status code shows the blocked panel in the matching variant, a validated
 * status opens MainActivity, and any failure shows the error layout. Pull-to-refresh and the
 * reload button load the status again, and back closes the app's task instead of returning.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.ConnectionHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.LifeProof;
import app.session.CertificateLoader;
import app.session.DocumentUploader;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class ContaBloqueadaActivity extends BaseActivity implements View.OnClickListener {

    private TextView tituloText;
    private TextView mensagemText;
    private Button verificarButton;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private RelativeLayout painelLayout;
    private LinearLayout erroLayout;
    private TextView erroLabel;
    private Button reloadButton;
    /**
     * Created empty in bindViews and reused when a validated user is sent to MainActivity.
     */
    private Intent intent;
    /**
     * Holds the intent's message or the default one; showBlockedState writes it back into the
     * message view.
     */
    private String mensagemBloqueio;
    /**
     * Stays DEFAULT unless the intent sets ContaBloqueadaViewMode; at start only DEFAULT or null
     * triggers a load.
     */
    private AppUtils.ViewMode viewMode = AppUtils.ViewMode.DEFAULT;
    /**
     * Life-proof status text from the last reply; shown as the title while validation is in
     * progress.
     */
    private String statusMensagem;

    private void loadStatus() {
        // execute runs off the UI thread, so every view change made from the callbacks goes
        // through runOnUiThread.
        new TransactionTask(new TransactionCallback() {
            // Carries the fetched reply from execute to onSuccess; a failed fetch leaves it null,
            // which shows the error state.
            JSONObject response = null;

            @Override
            public void closeProgress() {
                hideProgress(progressBar);
            }

            @Override
            public void execute() {
                try {
                    response = DocumentUploader.getInstance(ContaBloqueadaActivity.this).fetchData();
                } catch (Exception ex) {
                    // A certificate verification failure refreshes the certificates through
                    // CertificateLoader; other exceptions are dropped.
                    if (ex instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(ContaBloqueadaActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onTaskStart() {
                showProgress(progressBar);
            }

            @Override
            public void onSuccess() {
                try {
                    if (response != null) {
                        // Status 0 means success. On success StatusProvaDeVida is read as a string
                        // first; org.json gives "null" for a JSON null, in which case statusId
                        // stays 0 and only the blocked panel is shown unless 0 matches a LifeProof
                        // code. A missing key throws and ends in the error state.
                        boolean success = response.getInt("Status") == 0;
                        String message = response.getString("Mensagem");
                        int statusId = 0;
                        if (success) {
                            if (!response.getString("StatusProvaDeVida").equalsIgnoreCase("null")) {
                                statusId = response.getJSONObject("StatusProvaDeVida").getInt("statusProvaDeVidaId");
                                statusMensagem = response.getJSONObject("StatusProvaDeVida").getString("statusProvaDeVida");
                            }
                            handleStatus(statusId);
                        } else if (!TextUtils.isEmpty(message)) {
                            showErrorMessage(message);
                        } else {
                            showErrorState();
                        }
                    } else {
                        showErrorState();
                    }
                } catch (Exception ex) {
                    Log.e("ContaBloqueadaActivity", ex.getMessage());
                    showErrorState();
                }
            }
        }).execute(new Void[0]);
    }

    /**
     * Clears whichever indicator is active: the swipe spinner while refreshing, otherwise the
     * progress bar if it is visible.
     */
    private void hideProgress(ProgressBar progressBar2) {
        if (!refreshLayout.isRefreshing()) {
            if (progressBar2.isShown()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar2.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void handleStatus(int status) {
        // The blocked panel is set up first, then each status changes part of it; a code matching
        // none of the three leaves the plain blocked panel.
        showBlockedState();
        if (status == LifeProof.Status.EM_VALIDACAO.getCode()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    verificarButton.setVisibility(View.GONE);
                    getSupportActionBar().setTitle(getString(R.string.conta_bloqueada_titulo_toolbar_conta_em_analise));
                    tituloText.setText(statusMensagem);
                }
            });
            // While validation is in progress the verify button is hidden, the toolbar shows the
            // in-analysis title, and the message says processing.
            mensagemText.setText(getString(R.string.seller_credenciamento_prova_vida_status_em_processamento));
        } else if (status == LifeProof.Status.VALIDADA_SUCESSO.getCode()) {
            // Reuses the empty intent created in bindViews and sends a validated user on to the
            // main screen.
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            ToastHelper.show(this, getString(R.string.prova_vida_status_validado));
        } else if (status == LifeProof.Status.REJEITADA.getCode()) { // Rejeitada
            // Rejected status shows the inactive message and brings back the verify button so the
            // user can start again.
            mensagemText.setText(getString(R.string.prova_vida_status_inativo));
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    verificarButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides the loading and error views, then shows the panel with the default title and the
     * stored blocking message.
     */
    private void showBlockedState() {
        hideContent();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                painelLayout.setVisibility(View.VISIBLE);
                verificarButton.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(getString(R.string.conta_bloqueada_titulo_toolbar));
                tituloText.setText(getString(R.string.conta_bloqueada_titulo));
                mensagemText.setText(mensagemBloqueio);
            }
        });
    }

    private void showErrorState() {
        showErrorMessage(null);
    }

    /**
     * Hides the panel and both loading indicators, then shows the error layout; an empty or null
     * message keeps the label's existing text.
     */
    private void showErrorMessage(String msg) {
        painelLayout.setVisibility(View.GONE);
        if (progressBar.isShown()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        if (refreshLayout.isRefreshing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                erroLayout.setVisibility(View.VISIBLE);
            }
        });
        if (!TextUtils.isEmpty(msg)) {
            erroLabel.setText(msg);
        }
    }

    private void reloadStatus() {
        loadStatusForMode(null);
    }

    /**
     * Null or DEFAULT loads the status and any other mode does nothing, so a non-default mode
     * skips the first load but refresh and reload still load through reloadStatus.
     */
    private void loadStatusForMode(AppUtils.ViewMode mode) {
        if (mode != null) {
            if (mode == AppUtils.ViewMode.DEFAULT) {
                loadStatus();
            }
        } else {
            loadStatus();
        }
    }

    /**
     * Clears the panel, the spinners and the error layout, leaving a blank screen before a reload.
     */
    private void hideContent() {
        painelLayout.setVisibility(View.GONE);
        if (progressBar.isShown()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        if (refreshLayout.isRefreshing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                erroLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The bar is not shown during a swipe refresh, so only one loading indicator appears at a
     * time.
     */
    private void showProgress(ProgressBar progressBar) {
        if (!refreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        try {
            // A missing action bar is only logged so the rest of the setup still runs.
            getSupportActionBar().setTitle(getString(R.string.conta_bloqueada_titulo_toolbar));
        } catch (NullPointerException ex) {
            Log.e("ContaBloqueadaActivity", ex.getMessage());
        }
        verificarButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                hideContent();
                // Both branches end in loadStatus: DEFAULT passes the mode, and any other mode
                // goes through reloadStatus with null.
                if (viewMode == AppUtils.ViewMode.DEFAULT) {
                    loadStatusForMode(viewMode);
                } else {
                    reloadStatus();
                }
            }
        });
        mensagemBloqueio = getString(R.string.conta_bloqueada_msg);
        if (getIntent().getExtras() != null) {
            // The session's blocked-onboarding action sends the message as "mensagem".
            String messageKey = getIntent().getExtras().containsKey("MsgContaBloqueada") ? "MsgContaBloqueada" : "mensagem";
            if (getIntent().getExtras().containsKey(messageKey)) {
                // The blocking message is kept so showBlockedState can show it again later. If the
                // extra is absent, mensagemBloqueio keeps the default message.
                mensagemBloqueio = getIntent().getExtras().getString(messageKey, "");
                mensagemText.setText(mensagemBloqueio);
            } else {
                mensagemText.setText(getString(R.string.conta_bloqueada_msg));
            }
            // The mode extra replaces DEFAULT; if it deserializes to null, the load below still
            // runs because null means load.
            if (getIntent().getExtras().containsKey("ContaBloqueadaViewMode")) {
                viewMode = (AppUtils.ViewMode) getIntent().getExtras().getSerializable("ContaBloqueadaViewMode");
            }
        }
        loadStatusForMode(viewMode);
    }

    /**
     * Must run before initViews, whose listeners and text updates use these fields.
     */
    private void bindViews() {
        verificarButton = (Button) findViewById(R.id.btn_verificar_conta);
        tituloText = (TextView) findViewById(R.id.txt_conta_bloqueada_titulo);
        mensagemText = (TextView) findViewById(R.id.txt_conta_bloqueada_msg);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_conta_bloqueada);
        painelLayout = (RelativeLayout) findViewById(R.id.painel_conta_bloqueada);
        erroLayout = (LinearLayout) findViewById(R.id.conta_bloqueada_ll_content_erro);
        erroLabel = (TextView) findViewById(R.id.conta_bloqueada_lbl_load_error);
        reloadButton = (Button) findViewById(R.id.conta_bloqueada_btn_reload);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshLayout.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);
        intent = new Intent();
    }

    @Override
    public void onBackPressed() {
        // On SDK 16 and later this finishes this activity and those below it in the same task;
        // older versions move the task back and end the process.
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity();
        } else {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network connection, clicks on both buttons are ignored.
        if (ConnectionHelper.isNetworkConnected(this)) {
            if (v == verificarButton) {
                // The verify button starts the identity verification screen through an implicit
                // intent action.
                startActivity(new Intent("CELCOIN_ONBOARDING_VERIFICACAO_IDENTIDADE"));
                ActivityHelper.applyTransition(this);
            } else if (v == reloadButton) {
                hideContent();
                if (viewMode == AppUtils.ViewMode.DEFAULT) {
                    loadStatusForMode(viewMode);
                } else {
                    reloadStatus();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conta_bloqueada);
        // A failure in binding or setup is printed and logged, leaving the layout as inflated.
        try {
            bindViews();
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ContaBloqueadaActivity", ex.getMessage());
        }
    }
}
