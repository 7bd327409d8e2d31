/*
 * Shows the terms of use in a web view and records the user's acceptance. onCreate sets the layout
 * and finds the views; setupWebView then takes the terms from the session's registration or
 * fetches them through loadTermo. The continue button is enabled only while the checkbox is
 * ticked. Tapping the link text also toggles that checkbox. Continue runs acceptTerms, which posts
 * the acceptance on a background executor and stores the reply in response for handleAcceptResult.
 * On Status 0 it clears the must-accept flag, returns result code 10 and finishes.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;
import com.utils.TouchyWebView;

import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.pix.favorite.TermsOfUse;
import app.net.callbacks.JsonResultListener;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import app.model.TermsOfUseModel;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class TermoDeUsoActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Comes from the session or from loadTermo; buildRequestBody reads its id when the user
     * accepts.
     */
    private TermsOfUse termo;
    private TouchyWebView webView;
    private CheckBox termsCheckBox;
    private TextView viewTermsLink;
    private TextView descriptionView;
    private Button continueButton;
    /**
     * Written by the background execute step and read on the main thread in handleAcceptResult. It
     * is null when the request failed.
     */
    private JSONObject response;
    private RelativeLayout checkLayout;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;

    /**
     * Builds the acceptance JSON with the OAuth token, the terms id and, when present, the device
     * data. Any exception is reported and null is returned instead of a reply.
     */
    private JSONObject buildRequestBody(Context context) {
        JSONObject response = null;
        try {
            JSONObject json = new JSONObject();
            SessionManager manager = new SessionManager(context);
            json.put("oAuth", manager.getAuthToken().toJson());
            // This sends the id of the terms shown on this screen, from the session or from
            // loadTermo.
            json.put("termoDeUsoId", termo.getTermsId());
            RequestBuilder devicePayload = new RequestBuilder();
            devicePayload.setDevice(DeviceInfo.create(null, context));
            JSONObject device = devicePayload.toDeviceJson();
            // The "Aparelho" key is omitted when the device JSON has no fields.
            if (device.length() > 0) {
                json.put("Aparelho", device);
            }
            CertificateLoader.reportSavedList(context);
            // Blocking HTTP call; only run it from execute on the background executor.
            String result = HttpRequests.httpPostSimple(AppUtils.TERMS_ACCEPT_URL, json.toString());
            response = new JSONObject(result);
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
        return response;
    }

    /**
     * Keeps the button state tied to the checkbox: enabled only while it is checked.
     */
    private void updateContinueButton() {
        continueButton.setEnabled(termsCheckBox.isChecked());
    }

    /**
     * onTaskStart shows the dialog, and execute runs off the main thread. TransactionTask then
     * chooses between onSuccess and onError; closeProgress dismisses the dialog.
     */
    private void acceptTerms() {
        new TransactionTask(new TransactionCallback() {

            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(TermoDeUsoActivity.this, "", "Aguarde...");
            }

            @Override
            public void execute() {
                try {
                    response = buildRequestBody(TermoDeUsoActivity.this);
                }catch(Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if(e instanceof SSLPeerUnverifiedException){
                        CertificateLoader.create(TermoDeUsoActivity.this).refresh();
                    }
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                handleAcceptResult();
            }

            @Override
            public void onError() {
                ToastHelper.show(TermoDeUsoActivity.this, "Não foi possivel registrar o aceite, tente mais tarde ");
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Status 0 means accepted. A null response makes getInt throw; the catch only prints it, and
     * the screen stays open.
     */
    private void handleAcceptResult(){
        try {
            boolean success = response.getInt("Status") == 0;
            if (success) {
                SessionManager.getCadastroUsuario().setMustAcceptTerms(false);
                // Returns result code 10 with the original intent, so the caller can tell that the
                // terms were accepted.
                setResult(10, getIntent());
                finish();
            } else {
                ToastHelper.show(this, "Não foi possivel registrar o aceite, tente mais tarde ");
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs a wallet request that reports to the listener below. The "TermoDeUso" object is parsed,
     * then replaced by its nested response, whose path is loaded in the web view. A missing object
     * or missing nested response shows the same error toast.
     */
    public void loadTermo() {
        try {
            RequestManager
                    .forWallet(this, TermsOfUseModel.create(this, new JsonResultListener() {

                        @Override
                        public void onFailure(JSONObject response) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            ToastHelper.show(TermoDeUsoActivity.this, "Ocorreu um erro ao consultar o termo de uso");
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                if (response.has("TermoDeUso") && !response.isNull("TermoDeUso")) {
                                    termo = new TermsOfUse(response.getJSONObject("TermoDeUso"));
                                }
                                if (termo != null) {
                                    if (termo.response != null) {
                                        // The outer object is replaced by the nested one, so
                                        // getTermsId and getTermsPath later read the inner terms.
                                        termo = termo.response;
                                        webView.loadUrl(termo.getTermsPath());
                                    } else {
                                        ToastHelper.show(TermoDeUsoActivity.this, "Ocorreu um erro ao consultar o termo de uso");
                                    }
                                } else {
                                    ToastHelper.show(TermoDeUsoActivity.this, "Ocorreu um erro ao consultar o termo de uso");
                                }
                            } catch (Exception e) {
                                Log.e("TermoDeUso", e.getMessage());
                                CrashlyticsLogger.logException(e);
                                ToastHelper.show(TermoDeUsoActivity.this, "Ocorreu um erro ao consultar o termo de uso");
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    })).executeWalletRequestWithBar(progressBar);
        } catch (Exception e2) {
            Log.e("TermoDeUso", e2.toString());
            CrashlyticsLogger.logException(e2);
        }
    }

    /**
     * JavaScript is enabled, and a plain WebViewClient keeps link navigation inside the view.
     */
    protected void setupWebView() {
        viewTermsLink.setOnClickListener(this);
        termsCheckBox.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (SessionManager.getCadastroUsuario().getTermoDeUso() != null) {
            termo = SessionManager.getCadastroUsuario().getTermoDeUso();
        } else {
            // The load is asynchronous, so termo is still null just below; the page loads when the
            // terms arrive.
            loadTermo();
        }
        if (termo != null) {
            webView.loadUrl(termo.getTermsPath());
        }
        // The checkbox area and description are shown only for a valid device; otherwise both are
        // hidden.
        if (new SessionManager(this).isDispositivoValido()) {
            checkLayout.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            return;
        }
        checkLayout.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
    }

    protected void findViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.configuracao_opc_termo_uso));
        setContentView(R.layout.termo_uso_activity);
        webView = (TouchyWebView) findViewById(R.id.webView);
        termsCheckBox = (CheckBox) findViewById(R.id.termo_uso_check_termo_uso);
        viewTermsLink = (TextView) findViewById(R.id.termo_uso_ver_termo_uso);
        continueButton = (Button) findViewById(R.id.termo_uso_btn_continuar);
        checkLayout = (RelativeLayout) findViewById(R.id.termo_uso_ll_ck_termo_uso);
        descriptionView = (TextView) findViewById(R.id.tv_descricao_termo_de_uso);
    }

    /**
     * setChecked does not fire the checkbox's click listener, so the link branch calls
     * updateContinueButton itself.
     */
    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            acceptTerms();
        }
        if (v == viewTermsLink) {
            termsCheckBox.setChecked(!termsCheckBox.isChecked());
            updateContinueButton();
        }
        if (v == termsCheckBox) {
            updateContinueButton();
        }
    }

    /**
     * findViews must run before setupWebView, which uses every view it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termo_uso_activity);
        findViews();
        setupWebView();
    }
}
