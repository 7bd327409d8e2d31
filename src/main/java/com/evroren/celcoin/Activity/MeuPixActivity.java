/*
 * Shows the user's own Pix receiving QR code and account details, and lets them copy or share the
 * code. onCreate binds the views, then initViews wires every button to the shared onClick
 * dispatcher, fills the account panel from SessionManager and calls loadMeuPix. loadMeuPix runs a
 * TransactionTask whose execute stores the lookup result in pixResponse, and its onSuccess hands
 * that to showQrCode. showQrCode extracts the payload into pixCode, renders the bitmap and clears
 * pixResponse. pixCode backs the copy, email and share actions, so they carry null until a load
 * has succeeded; showState, resetErrorState and the progress helpers switch between the content,
 * error, empty and progress panels.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ConnectionHelper;
import app.network.ToastHelper;
import app.session.SessionManager;
import app.session.CertificateLoader;
import app.model2.PixKeyLookup;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class MeuPixActivity extends BaseToolbarActivity {

    /**
     * Looked up in showQrCode rather than bindViews, so it stays null until a QR code has been
     * rendered.
     */
    private ImageView qrCodeView;
    private ImageButton linkButton;
    private ImageButton emailButton;
    private ImageButton whatsAppButton;
    /**
     * EMV payload text from the last successful lookup; copyLink, onClickEmail and onClickWhatsApp
     * all read it.
     */
    private String pixCode;
    private LinearLayout progressLayout;
    /**
     * Written by the task's execute and read by showQrCode, which nulls it after rendering; null
     * at that point means the lookup threw or returned nothing.
     */
    private JSONObject pixResponse;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView errorLabel;
    private LinearLayout contentLayout;
    private Button reloadButton;
    private TextView accountLabel;
    private RelativeLayout copyAgencyButton;
    private RelativeLayout copyQrCodeButton;
    private Bitmap qrCodeBitmap;
    /**
     * Agency number, plus " - " and the agency digit when one is set; built by showAccountInfo and
     * reused by copyAgenciaConta, so that copy depends on showAccountInfo having run first.
     */
    String accountText;

    private void showErrorMessage(String message) {
        showState(message, true);
    }

    /**
     * Hides progress and the content panel, then shows either the error panel or the empty panel
     * and hides the other; the message only matters when isError is true.
     */
    private void showState(String message, boolean isError) {
        hideProgress();
        contentLayout.setVisibility(View.GONE);
        if (!isError) {
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            if (errorLabel != null) {
                // An empty or null message falls back to the generic load-error string.
                if (TextUtils.isEmpty(message)) {
                    errorLabel.setText(getString(R.string.extrato_sumarizado_erro_load_desc));
                } else {
                    errorLabel.setText(message);
                }
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With false this shows the empty panel; with true it shows the error panel with the default
     * text, because the message passed on is empty.
     */
    private void showStatus(boolean isError) {
        showState("", isError);
    }

    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs bindViews to have run first; every listener line dereferences a field that is
     * looked up there. The account panel is filled before the fetch starts, so it is visible even
     * if the QR code load fails.
     */
    private void initViews() {
        AppEventsLogger.newLogger(this);
        linkButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        copyAgencyButton.setOnClickListener(this);
        copyQrCodeButton.setOnClickListener(this);
        showAccountInfo();
        loadMeuPix();
    }

    /**
     * Must run after setContentView in onCreate, otherwise every lookup returns null and initViews
     * fails on the first listener.
     */
    private void bindViews() {
        linkButton = findViewById(R.id.ibt_link_meu_pix);
        emailButton = findViewById(R.id.ibt_email_meu_pix);
        whatsAppButton = findViewById(R.id.ibt_whatsapp_meu_pix);
        progressLayout = findViewById(R.id.ll_pbar_meu_pix);
        errorLayout = findViewById(R.id.ll_meu_pix_content_erro);
        emptyLayout = findViewById(R.id.ll_meu_pix_nenhuma_transacao);
        errorLabel = findViewById(R.id.lbl_meu_pix_load_error);
        contentLayout = findViewById(R.id.ll_meu_pix_tela);
        reloadButton = findViewById(R.id.btn_reload_meu_pix);
        accountLabel = findViewById(R.id.tv_exibeconta);
        copyAgencyButton = findViewById(R.id.btn_copia_agencia_conta);
        copyQrCodeButton = findViewById(R.id.btn_copia_qrcode);
    }

    private void showAccountInfo() {
        // The digit is appended only when non-empty, e.g. agency 0001 with digit 5 gives "0001 -
        // 5", while an empty digit leaves "0001".
        accountText = SessionManager.getInstance().getAgencyNumber();

        if (!TextUtils.isEmpty(SessionManager.getInstance().getAgencyDigit())) {
            accountText += " - " + SessionManager.getInstance().getAgencyDigit();
        }
        // The format string receives four arguments in this order: agency text, account number,
        // account digit and account holder name.
        accountLabel.setText(getString(R.string.pix_compartilhar_meu_pix_agencia_conta_painel, accountText, SessionManager.getInstance().getAccountNumber(), SessionManager.getInstance().getAccountDigit(), SessionManager.getInstance().getName()));
    }

    /**
     * Run from the task's onTaskStart; shows the content panel again and clears the error text and
     * empty panel left by an earlier attempt.
     */
    private void resetErrorState() {
        contentLayout.setVisibility(View.VISIBLE);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        if (errorLabel != null) {
            errorLabel.setText(null);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            if (progressLayout.isShown()) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    // Clipboard - CODIGO
    public void copyLink() {
        // Both the link button and the copy-QR button land here; any failure shows a toast and is
        // logged instead of propagating.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("MensagemCompartilhar", pixCode);
            clipboard.setPrimaryClip(clip);
            ToastHelper.show(this, "Link Copiado");
        } catch (Resources.NotFoundException error) {
            ToastHelper.show(this, "Não foi possível copiar o código");
            Log.e("MeuPix", "onClickClipboard: ", error);
        } catch (Exception error) {
            ToastHelper.show(this, "Não foi possível copiar o código");
            Log.e("MeuPix", "onClickClipboard: ", error);
        }
    }

    // Clipboard - AGENCIA e CONTA
    public void copyAgenciaConta() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Uses the same accountText as the panel but a different format string without the
            // holder name; failures are only logged, with no toast, unlike copyLink.
            ClipData clip = ClipData.newPlainText("MensagemCompartilhar", getString(R.string.pix_compartilhar_meu_pix_agencia_conta, accountText, SessionManager.getInstance().getAccountNumber(), SessionManager.getInstance().getAccountDigit()));
            clipboard.setPrimaryClip(clip);
            ToastHelper.show(this, "Agência e conta copiados");
        } catch (Exception error) {
            Log.e("MeuPix", "onClickClipboardAgenciaConta: ", error);
        }
    }

    public void showQrCode() {
        try {
            if (pixResponse != null) {
                JSONObject responseContent = pixResponse;
                // BRCodeEstatico holds a JSON document encoded as a string, so it is parsed a
                // second time before emvqrcps is read.
                JSONObject qrCodeContent = new JSONObject(responseContent.getString("BRCodeEstatico"));
                pixCode = qrCodeContent.getString("emvqrcps");

                // The same value 190 is passed as the generation size and used below as the view's
                // maximum height.
                qrCodeBitmap = com.utils.QrCodeUtils.generateQrCode(this, pixCode, 190);
                qrCodeView = findViewById(R.id.iv_meupix_qrcode);

                qrCodeView.setMaxHeight(190);
                qrCodeView.setMaxHeight(190);
                qrCodeView.setImageBitmap(qrCodeBitmap);

                contentLayout.setVisibility(View.VISIBLE);
                // Clearing the response means a later showQrCode without a fresh lookup shows the
                // empty panel rather than re-rendering old data.
                pixResponse = null;
                hideProgress();
            } else {
                // No response is treated as "nothing to show" and gets the empty panel, not the
                // error panel.
                showStatus(false);
            }
        } catch (Exception error) {
            Log.e("MeuPix", "prepararGetMeuPix: ", error);
            showErrorMessage("Erro ao gerar QRCode!");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view against the bound fields; reload restarts the
        // whole fetch, including the progress and panel switching.
        if (v == linkButton) {
            copyLink();
        } else if (v == emailButton) {
            onClickEmail(v);
        } else if (v == whatsAppButton) {
            onClickWhatsApp(v);
        } else if (v == reloadButton) {
            loadMeuPix();
        } else if (v == copyAgencyButton) {
            copyAgenciaConta();
        } else if (v == copyQrCodeButton) {
            copyLink();
        }
    }

    public void onClickEmail(View v) {
        String texto = getResources().getString(R.string.pix_compartilhar_pix_subject);
        try {
            // message/rfc822 limits the chooser to mail handlers; the body embeds pixCode through
            // a format string, and a missing handler gets its own toast while other failures get
            // the generic one.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, texto);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.pix_compartilhar_meu_pix, pixCode));
            try {
                startActivity(Intent.createChooser(intent, "Enviar email..."));
            } catch (ActivityNotFoundException ex) {
                ToastHelper.show(this, "Ops... Não há nenhum e-mail cadastrado.");
            }
        } catch (Resources.NotFoundException error) {
            ToastHelper.show(this, "Não foi possível enviar o código por email");
            Log.e("MeuPix", "onClickEmail: ", error);
        } catch (Exception error) {
            ToastHelper.show(this, "Não foi possível enviar o código por email");
            Log.e("MeuPix", "onClickEmail: ", error);
        }
    }

    public void onClickWhatsApp(View v) {
        PackageManager packageManager = this.getPackageManager();
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // getPackageInfo throws NameNotFoundException when the target package is absent, which
            // reaches the not-installed toast before any intent is started.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, pixCode);
            this.startActivity(Intent.createChooser(i, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        } catch (Exception error) {
            Toast.makeText(this, "Não foi possivel compartilhar o código,favor tentar novamente", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews; any exception from setup is reported to
        // Crashlytics and logged, and the activity stays open.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meu_pix);
        setTitle(R.string.texto_meu_pix);
        try {
            bindViews();
            initViews();
        } catch (Exception error) {
            CrashlyticsLogger.logException(error);
            Log.e("MeuPix", "onCreate: ", error);
        }
    }

    @Override
    public void onDestroy() {
        // Drops every field's reference; super.onDestroy sits in finally so it runs even if
        // clearing throws.
        try {
            qrCodeBitmap = null;
            qrCodeView = null;
            linkButton = null;
            emailButton = null;
            whatsAppButton = null;
            pixCode = null;
            progressLayout = null;
            pixResponse = null;
            errorLayout = null;
            emptyLayout = null;
            errorLabel = null;
            contentLayout = null;
            reloadButton = null;
            accountLabel = null;
            copyAgencyButton = null;
            copyQrCodeButton = null;
            accountText = null;
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            String error_message = (error.getMessage() != null ? error.getMessage() : "");
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + error_message);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadMeuPix() {
        try {
            // Without a network the request is skipped and the empty panel is shown, not the error
            // panel.
            if (ConnectionHelper.isNetworkConnected(this)) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the view is handed to the task rather than
                // attached to this layout.
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.progress_popup, null);

                TransactionTask task = new TransactionTask(new TransactionCallback() {

                    // Runs the request; every exception is swallowed here and pixResponse stays
                    // null, so onSuccess then shows the empty state. A certificate mismatch
                    // reloads the certificates, but this attempt is not retried; the reload button
                    // starts a new one.
                    @Override
                    public void execute() {
                        try {
                            pixResponse = PixKeyLookup.fetchPixKey(getBaseContext());
                        } catch (Exception e) {
                            if (e instanceof SSLPeerUnverifiedException) {
                                CertificateLoader.getInstance(getBaseContext()).reloadCertificates();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                        showQrCode();
                    }

                    @Override
                    public void onTaskStart() {
                        resetErrorState();
                    }

                    @Override
                    public void closeProgress() {
                    }
                }, this, view);
                task.execute();
                // Progress is shown and content hidden right after the task is started;
                // resetErrorState in onTaskStart makes the content panel visible again.
                showProgress();
                contentLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                showStatus(false);
            }
        } catch (Exception e) {
            Log.e("MeuPix", "consultarMeuPix: ", e);
        }
    }
}
