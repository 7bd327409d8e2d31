/*
 * Runs a Pix payment from a scanned or pasted EMV code. requestEMV sends the code to the wallet
 * service, and handleDecodedPix stores the decoded fields in pixData and picks the static or
 * dynamic route. Dynamic codes first load their charge payload through requestPurpose, and both
 * routes end in fetchChavePix, which looks up the receiving key and fills the screen. In the
 * requestEMV, requestPurpose and fetchChavePix listeners, onSuccess shows an error dialog and
 * onFailure carries the data the flow continues with. pixData is the state every step reads and
 * writes, so it must be filled in this order before tBaseModelObject builds the transaction that
 * confirmPayment sends after the PIN dialog.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import androidx.fragment.app.FragmentManager;

import app.net.callbacks.JsonResultListener;
import app.model.types.CodeMode;
import app.model2.PixPayment;
import app.pix.favorite.BankInstitution;
import app.session.AbstractTransaction;
import app.session.AnalyticsTracker;
import app.session.CacheManager;
import app.session.RequestManager;
import app.session.SessionManager;
import app.net.pix.ExternalKeyModel;
import app.model.BrCodeInformationModel;
import app.model.DynamicPayloadUrlModel;
import app.model.InstituicaoModel;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.ToastHelper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixPagamentoQRCodeActivity extends BaseToolbarActivity implements View.OnClickListener, ConfirmaPinDialogFragment.PinConfirmListener {

    /**
     * Payment state rebuilt by handleDecodedPix for each decoded code, then filled in step by step
     * by requestPurpose, fetchChavePix's data handler and tBaseModelObject; onDestroy sets it to
     * null.
     */
    private PixPayment pixData;
    /**
     * EMV code sent for decoding; taken from the intent extras, or from the paste field when
     * copiaColaMode is on, and also stored as the payment's creditor name.
     */
    private String emvCode;
    private SharedPreferences mSharedPrefs;
    /**
     * Ciphered PIN token built in onPinEntered and copied into pixData by tBaseModelObject.
     */
    private String token = "";
    /**
     * Set by handleDecodedPix to DYNAMIC or STATIC; in this class only STATIC changes behaviour,
     * by sending the fee to analytics in setAmountFields.
     */
    CodeMode paymentType = CodeMode.UNDEFINED;
    /**
     * True when the screen was opened with the copy-and-paste extra; it makes the screen start on
     * the search form instead of an immediate lookup, keeps the screen open on error retry and
     * adds the pasted-code check before payment.
     */
    boolean copiaColaMode = false;
    /**
     * Institution matched to pixData's participant code; reset to null at each lookup and read by
     * fillRecipientInfo, which falls back to the formatted participant number when it stays null.
     */
    private BankInstitution institution;
    /**
     * Set once a transaction is sent; the next positive-button click clears it and reruns the code
     * lookup instead of opening the PIN dialog.
     */
    boolean confirmPending = false;

    private RelativeLayout rlRoot;
    private ProgressBar pb;
    private TextView txtSaldo;
    private EditText edtValor;
    private TextView txtTitleEMVCopiaCola;
    private TextView txtSubtitleEMVCopiaCola;
    private RelativeLayout rlBuscarPixCopiaCola;
    private EditText edtPixCopiaCola;
    private TextView txtEMVCopiaCola;
    private RelativeLayout btnBuscarPixCopiaCola;
    private RelativeLayout btnEditarPixCopiaCola;
    private ProgressBar pbBuscarPixCopiaCola;
    private LinearLayout llPixInfo;
    private LinearLayout rlChave;
    private RelativeLayout rlInstituicao;
    private TextView txtInstituicao;
    private RelativeLayout rlDestinatario;
    private TextView txtNomeDestinatario;
    private RelativeLayout rlCpfDestinatario;
    private TextView txtCpfDestinatario;
    private LinearLayout rlDevedor;
    private RelativeLayout rlNomeDevedor;
    private TextView txtNomeDevedor;
    private RelativeLayout rlCpfDevedor;
    private TextView txtCpfDevedor;
    private LinearLayout llInfo;
    private RelativeLayout rlInfoDesc, rlInfoValorInicial;
    private TextView txtInfoDesc, txtInfoValorInicial;
    private RelativeLayout rlInfoValorTotal;
    private TextView txtInfoValorTotal;
    private RelativeLayout rlInfoJuros, rlInfoMulta, rlInfoDesconto;
    private TextView txtInfoJuros, txtInfoMulta, txtInfoDesconto;
    private LinearLayout llData;
    private EditText edtData;
    private RadioGroup rgData;
    private LinearLayout llPagamento;
    private Button btnPositive;
    private Button btnNegative;

    /**
     * Stops both spinners, tracks the error in analytics and shows a two-button alert: retry
     * closes it, and the other button opens the transfer-by-key screen. An empty or null message
     * falls back to the default error text.
     */
    private void showErrorDialog(String msg) {

        showPb(false);
        hideBuscarPixCopiaColaPb();
        AnalyticsTracker.getInstance(this).trackPixPayQrCodeError();

        msg = !TextUtils.isEmpty(msg) ? msg : getString(R.string.pix_pagamento_qrcode_error_msg_default);
        View dialogView = AppUtils.inflateLayout(PixPagamentoQRCodeActivity.this, R.layout.alerta_menu_dialog);
        final Dialog dialog = AlertDialogHelper.showAlertWithIcon(PixPagamentoQRCodeActivity.this, dialogView, msg, getString(R.string.txt_title_alert), R.drawable.ic_cancel_24px_rounded);

        // These buttons belong to the inflated dialog view, not to the activity's own btnPositive
        // and btnNegative fields, which they shadow inside this method.
        Button btnPositive = (Button) dialogView.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialogView.findViewById(R.id.btn_negative);
        btnPositive.setVisibility(View.VISIBLE);
        btnNegative.setVisibility(View.VISIBLE);

        btnPositive.setText(getString(R.string.pix_pagamento_qrcode_error_btn_tentar_novamente));
        btnNegative.setText(getString(R.string.pix_pagamento_qrcode_error_btn_realizar_transferencia));

        btnPositive.setOnClickListener(v -> onErrorRetry(dialog, v));
        btnNegative.setOnClickListener(v -> onErrorTransfer(dialog, v));
    }

    /**
     * Shows the error dialog with the default message, since an empty message selects it.
     */
    private void showDefaultError() {

        showErrorDialog("");
    }

    /**
     * Sends emvCode to the wallet service for decoding. In copy-and-paste mode the pasted text
     * replaces emvCode and is echoed in the result view before the request goes out; otherwise the
     * value read from the intent is used unchanged, which stays null if no code extra was given.
     */
    private void requestEMV() {

        if (copiaColaMode) {
            showPbBuscarPixCopiaCola();

            emvCode = edtPixCopiaCola.getText().toString();
            txtEMVCopiaCola.setText(emvCode);
        }

        RequestManager.forWallet(this, BrCodeInformationModel.create(this, emvCode, new JsonResultListener() {

            // This branch ends the flow: it shows the service's Mensagem text, or the default
            // message when that field is absent.
            @Override
            public void onSuccess(JSONObject json) {

                try {
                    hideBuscarPixCopiaColaPb();

                    String responseMessage = "";
                    if (!json.isNull("Mensagem")) {
                        responseMessage = json.getString("Mensagem");
                    }
                    showErrorDialog(responseMessage);
                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnError: ", ex);
                    CrashlyticsLogger.logException(ex);
                }
            }

            // The decoded code arrives on this branch and goes to handleDecodedPix, which
            // continues the flow.
            @Override
            public void onFailure(JSONObject json) {

                try {
                    handleDecodedPix(json);
                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnSucesso: ", ex);
                    CrashlyticsLogger.logException(ex);
                }
            }
        })).executeWalletRequest();
    }

    /**
     * Fetches the charge payload from the URL that handleDecodedPix stored in pixData's purpose
     * field for dynamic codes.
     */
    private void requestPurpose() {

        RequestManager.forWallet(this, DynamicPayloadUrlModel.create(this, pixData.getPurpose(), new JsonResultListener() {

            @Override
            public void onSuccess(JSONObject json) {

                try {
                    showDefaultError();

                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnError: ", ex);
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onFailure(JSONObject json) {

                try {
                    // the charge data of a dynamic code comes in payload.body
                    if (json == null || json.isNull("payload") || !json.isNull("body")) {
                        showDefaultError();
                        return;
                    }

                    // Every JSON getter below throws on a missing or mistyped value; the catch
                    // then shows the default error and the flow stops.
                    JSONObject body = json.getJSONObject("payload").getJSONObject("body");
                    // A charge without chave ends the flow here, because fetchChavePix queries the
                    // account by that key.
                    if (body.isNull("chave")) {
                        showDefaultError();
                        return;
                    }

                    pixData.setKey(body.getString("chave"));
                    // Whether the charge can still be paid after its due date is stored in the
                    // registered flag.
                    if (!body.isNull("calendario") && !body.getJSONObject("calendario").isNull("recebivelAposVencimento"))
                        pixData.setRegistered(body.getJSONObject("calendario").getBoolean("recebivelAposVencimento"));

                    // The debtor CPF goes to alias and the debtor name to pixType; fillDebtorInfo
                    // later reads them back through those same getters.
                    if (!body.isNull("devedor")) {
                        if (!body.getJSONObject("devedor").isNull("cpf"))
                            pixData.setAlias(body.getJSONObject("devedor").getString("cpf"));
                        if (!body.getJSONObject("devedor").isNull("nome"))
                            pixData.setPixType(body.getJSONObject("devedor").getString("nome"));
                    }

                    // Amounts map into pixData as original to interest, final to fee, fine to
                    // limit, interest to minLimit and discount to maxLimit; fillChargeInfo shows
                    // them in the original-value, total, fine, interest and discount rows.
                    // allowAmountChange sets active, which setAmountFields uses to decide whether
                    // the prefilled amount stays editable.
                    if (!body.isNull("valor")) {
                        if (!body.getJSONObject("valor").isNull("original"))
                            pixData.setInterest(body.getJSONObject("valor").getDouble("original"));
                        if (!body.getJSONObject("valor").isNull("final"))
                            pixData.setFee(body.getJSONObject("valor").getDouble("final"));
                        if (!body.getJSONObject("valor").isNull("fine"))
                            pixData.setLimit(body.getJSONObject("valor").getDouble("fine"));
                        if (!body.getJSONObject("valor").isNull("interest"))
                            pixData.setMinLimit(body.getJSONObject("valor").getDouble("interest"));
                        if (!body.getJSONObject("valor").isNull("discount"))
                            pixData.setMaxLimit(body.getJSONObject("valor").getDouble("discount"));
                        if (!body.getJSONObject("valor").isNull("allowAmountChange"))
                            pixData.setActive(body.getJSONObject("valor").getBoolean("allowAmountChange"));
                    }

                    // Each additional-info entry contributes only its value string, one list
                    // element per entry; the list is created lazily, only when the array has at
                    // least one entry.
                    if (!body.isNull("infoAdicionais")) {
                        JSONArray array = body.getJSONArray("infoAdicionais");
                        for (int i = 0; i < array.length(); i++) {
                            if (pixData.getItems() == null) {
                                pixData.setItems(new ArrayList<>());
                            }
                            pixData.getItems().add(array.getJSONObject(i).getString("value"));
                        }
                    }

                    // txid overwrites the bankCode that handleDecodedPix took from
                    // transactionIdentification.
                    if (!body.isNull("txid"))
                        pixData.setBankCode(body.getString("txid"));

                    // Continues with the same key lookup that static codes use.
                    fetchChavePix();
                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnSucesso: ", ex);
                    showDefaultError();
                }
            }
        })).executeWalletRequest();
    }

    /**
     * Looks up the receiving account for pixData's key; on its data branch it assembles the whole
     * payment screen, with pb shown as the request's progress bar.
     */
    private void fetchChavePix() {

        RequestManager.forWebRequest(this, ExternalKeyModel.create(this, pixData.getKey(), new JsonResultListener() {

            @Override
            public void onSuccess(JSONObject json) {

                try {
                    hideProgressBar();
                    hideBuscarPixCopiaColaPb();

                    // Shows the service's message, or the default text when none is given; the
                    // flow stops here.
                    String responseMessage = !json.isNull("message") ? json.getString("message") : getString(R.string.pix_pagamento_qrcode_error_msg_default);
                    showErrorDialog(responseMessage);
                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnError: ", ex);
                    CrashlyticsLogger.logException(ex);
                }
            }

            @Override
            public void onFailure(JSONObject json) {

                hideProgressBar();
                hideBuscarPixCopiaColaPb();
                // Switches the paste area to its result state, showing the looked-up code with an
                // edit button.
                showCopiaColaResult();

                // Order matters: fillKeyInfo must run before loadInstitutionIfNeeded, which reads
                // the participant it sets, and setAmountFields reads the fee stored earlier by
                // requestPurpose or handleDecodedPix. This handler has no try block, so a throw in
                // any of these calls skips the rest, including making the content visible.
                fillAccountInfo();
                fillKeyInfo(json);
                setAmountFields();
                loadInstitutionIfNeeded();
                fillDebtorInfo();
                fillChargeInfo();

                rlRoot.setVisibility(View.VISIBLE);
                llPixInfo.setVisibility(View.VISIBLE);
                llPagamento.setVisibility(View.VISIBLE);
                // The balance comes from the shared preferences loaded in onCreate; when no value
                // is stored, an empty string is formatted.
                txtSaldo.setText(CurrencyFormatter.formatDisplay(mSharedPrefs.getString("CfgSaldoDisplay", "")));
            }
        })).executeUserRequestWithBar(pb);
    }

    /**
     * Runs the institution lookup only for a participant code of zero or more; fillRecipientInfo,
     * and so the key owner's rows, is shown only through that callback, possibly after a network
     * reply.
     */
    private void loadInstitutionIfNeeded() {

        if (pixData.getParticipant() >= 0) {
            loadInstitutionCache(this::fillRecipientInfo);
        }
    }

    /**
     * Shows the debtor block when either the name (kept in pixType) or the CPF (kept in alias) is
     * present, with each row shown only for its own value.
     */
    private void fillDebtorInfo() {

        if (!TextUtils.isEmpty(pixData.getPixType())
                || !TextUtils.isEmpty(pixData.getAlias())) {
            rlDevedor.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(pixData.getPixType())) {
                rlNomeDevedor.setVisibility(View.VISIBLE);
                txtNomeDevedor.setText(pixData.getPixType());
            }

            if (!TextUtils.isEmpty(pixData.getAlias())) {
                rlCpfDevedor.setVisibility(View.VISIBLE);
                // subSequence(3, 9) keeps the six middle digits: an 11-digit 12345678901 gives
                // 456789, which is wrapped in asterisks, masked and wrapped again. A value shorter
                // than 9 characters throws here, and the calling handler does not catch it.
                String cpf = TextMasks.maskCpf("***" + pixData.getAlias().subSequence(3, 9) + "**");
                txtCpfDevedor.setText("***" + cpf + "**");
            }
        }
    }

    /**
     * Shows the charge block if there are items or any amount above zero; each amount row appears
     * only when its own value is positive, so zero or negative amounts stay hidden.
     */
    private void fillChargeInfo() {

        try {
            if (pixData.getItems() != null || pixData.getInterest() > 0 || pixData.getMinLimit() > 0 || pixData.getLimit() > 0 || pixData.getMaxLimit() > 0 || pixData.getFee() > 0) {
                llInfo.setVisibility(View.VISIBLE);

                if (pixData.getItems() != null) {
                    rlInfoDesc.setVisibility(View.VISIBLE);
                    txtInfoDesc.setText("");
                    for (String item : pixData.getItems()) {
                        // Items are appended one per line.
                        txtInfoDesc.setText(txtInfoDesc.getText().toString() + item + "\n");
                    }
                    // The bank name, when set, is appended right after the last item line.
                    if (!TextUtils.isEmpty(pixData.getBankName())) {
                        txtInfoDesc.setText(txtInfoDesc.getText().toString() + pixData.getBankName());
                    }
                }

                if (pixData.getInterest() > 0) {
                    rlInfoValorInicial.setVisibility(View.VISIBLE);
                    txtInfoValorInicial.setText(CurrencyFormatter.format(pixData.getInterest()));
                }
                if (pixData.getMinLimit() > 0) {
                    rlInfoJuros.setVisibility(View.VISIBLE);
                    txtInfoJuros.setText(CurrencyFormatter.format(pixData.getMinLimit()));
                }
                if (pixData.getLimit() > 0) {
                    rlInfoMulta.setVisibility(View.VISIBLE);
                    txtInfoMulta.setText(CurrencyFormatter.format(pixData.getLimit()));
                }
                if (pixData.getMaxLimit() > 0) {
                    rlInfoDesconto.setVisibility(View.VISIBLE);
                    txtInfoDesconto.setText(CurrencyFormatter.format(pixData.getMaxLimit()));
                }
                if (pixData.getFee() > 0) {
                    rlInfoValorTotal.setVisibility(View.VISIBLE);
                    txtInfoValorTotal.setText(CurrencyFormatter.format(pixData.getFee()));
                }
            }
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "initViewInfoPagamento: ", ex);
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Starts a fresh PixPayment for each decoded code and picks the route. A type equal to DYNAMIC
     * or any URL makes it dynamic; otherwise a static code needs a key and may carry a fixed
     * amount. Without informations nothing further happens and no dialog is shown.
     */
    private void handleDecodedPix(JSONObject json) {

        try {
            pixData = new PixPayment();
            // The raw EMV code is kept in the creditor name field.
            pixData.setCreditorName(emvCode);

            if (!json.isNull("informations")) {
                JSONObject informacoes = json.getJSONObject("informations");

                if (!informacoes.isNull("type"))
                    pixData.setPaymentTypeId(informacoes.getInt("type"));
                if (!informacoes.isNull("merchantAccountInformation")
                        && !informacoes.getJSONObject("merchantAccountInformation").isNull("url"))
                    pixData.setPurpose(informacoes.getJSONObject("merchantAccountInformation").getString("url"));
                if (!informacoes.isNull("transactionIdentification"))
                    pixData.setBankCode(informacoes.getString("transactionIdentification"));

                // Either signal alone is enough: a code with a URL but no dynamic type still takes
                // the dynamic route.
                if ((pixData.getPaymentTypeId() > 0 && pixData.getPaymentTypeId() == CodeMode.DYNAMIC.getValue()) || !TextUtils.isEmpty(pixData.getPurpose())) {
                    AnalyticsTracker.getInstance(this).trackPixPayDynamicQrCode();
                    paymentType = CodeMode.DYNAMIC;
                    requestPurpose();
                } else {
                    paymentType = CodeMode.STATIC;
                    if (!informacoes.isNull("merchantAccountInformation")
                            && !informacoes.getJSONObject("merchantAccountInformation").isNull("key")) {
                        pixData.setKey(informacoes.getJSONObject("merchantAccountInformation").getString("key"));
                        if (!informacoes.isNull("transactionAmount"))
                            pixData.setFee(informacoes.getDouble("transactionAmount"));
                        fetchChavePix();
                    } else {
                        showErrorDialog(getString(R.string.pix_pagamento_qrcode_error_msg_default));
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "initViewPagamento: ", ex);
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Same layout as showCopiaColaBusca but only in copy-and-paste mode: shows the search form and
     * hides the payment details before a new lookup runs.
     */
    private void showCopiaColaBuscaIfNeeded() {

        if (copiaColaMode) {
            hideProgressBar();
            rlRoot.setVisibility(View.VISIBLE);
            rlBuscarPixCopiaCola.setVisibility(View.VISIBLE);
            llPixInfo.setVisibility(View.GONE);
            llPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Prefills the amount only when fee is non-zero and locks it unless pixData allows a change;
     * with fee zero the field is left untouched for the user to type.
     */
    private void setAmountFields() {

        if (pixData.getFee() != 0) {
            edtValor.setText(CurrencyFormatter.format(pixData.getFee()));
            edtValor.setEnabled(pixData.isActive());
        }

        if (paymentType == CodeMode.STATIC) {
            AnalyticsTracker.getInstance(this).trackPixPayStaticQrCode(pixData.getFee());
        }
    }

    /**
     * show=true hides every content area so only the main spinner remains; show=false only hides
     * the spinner and leaves the content areas as they were.
     */
    private void showPb(boolean show) {

        if (show) {
            rlRoot.setVisibility(View.GONE);
            rlBuscarPixCopiaCola.setVisibility(View.GONE);
            llPixInfo.setVisibility(View.GONE);
            llPagamento.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        } else {
            hideProgressBar();
        }
    }

    /**
     * Hides the main spinner if it is currently visible or shown.
     */
    private void hideProgressBar() {
        if (pb.isShown() || pb.getVisibility() == View.VISIBLE) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the search spinner back for the search button.
     */
    private void hideBuscarPixCopiaColaPb() {
        if (pbBuscarPixCopiaCola.isShown() || pb.getVisibility() == View.VISIBLE) {
            pbBuscarPixCopiaCola.setVisibility(View.GONE);
            btnBuscarPixCopiaCola.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any option other than scheduling clears the date, so isValidFields and tBaseModelObject skip
     * it and the payment carries no date.
     */
    private void onDateOptionChanged(final RadioGroup group, final int checkedId) {

        if (checkedId == R.id.rb_pix_pagamento_agendar) {
            llData.setVisibility(View.VISIBLE);
        } else {
            edtData.setText("");
            llData.setVisibility(View.GONE);
        }
    }

    /**
     * Outside copy-and-paste mode retry leaves the screen; in copy-and-paste mode the dialog just
     * closes so a new code can be searched.
     */
    private void onErrorRetry(Dialog dialog, View v) {
        dialog.dismiss();
        if (!copiaColaMode) {
            onBackPressed();
        }
    }

    /**
     * Sends the user to the transfer-by-key screen through an implicit intent action.
     */
    private void onErrorTransfer(Dialog dialog, View v) {

        dialog.dismiss();
        startActivityWithTransition(new Intent("CELCOIN_PIX_PAGAMENTO_CHAVE"));
    }

    /**
     * Looks up every view once; it must run before initViews and before any request, since all
     * handlers use these fields. The identifier, due-date and expiry views are only held in
     * locals.
     */
    private void bindViews() {

        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        pb = (ProgressBar) findViewById(R.id.progressbar);
        txtSaldo = (TextView) findViewById(R.id.txt_pix_pagamento_saldo);
        edtValor = (EditText) findViewById(R.id.edt_pix_pagamento_valor);
        txtTitleEMVCopiaCola = (TextView) findViewById(R.id.txt_emv_copia_cola_titulo);
        txtSubtitleEMVCopiaCola = (TextView) findViewById(R.id.txt_emv_copia_cola_subtitulo);
        rlBuscarPixCopiaCola = (RelativeLayout) findViewById(R.id.rl_buscar_pix_copia_cola);
        edtPixCopiaCola = (EditText) findViewById(R.id.edt_emv_pix_copia_cola);
        txtEMVCopiaCola = (TextView) findViewById(R.id.txt_emv_copia_cola);
        btnBuscarPixCopiaCola = (RelativeLayout) findViewById(R.id.btn_buscar_pix_copia_cola);
        btnEditarPixCopiaCola = (RelativeLayout) findViewById(R.id.btn_editar_pix_copia_cola);
        pbBuscarPixCopiaCola = (ProgressBar) findViewById(R.id.progressbar_buscar_pix_copia_cola);
        llPixInfo = (LinearLayout) findViewById(R.id.ll_pix_pagamento_qrcode);
        rlChave = (LinearLayout) findViewById(R.id.rl_pix_pagamento_destinatario_chave);
        rlInstituicao = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_intituicao);
        txtInstituicao = (TextView) findViewById(R.id.txt_pix_pagamento_instituicao);
        rlDestinatario = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_nome_destinatario);
        txtNomeDestinatario = (TextView) findViewById(R.id.txt_pix_pagamento_nome_destinatario);
        rlCpfDestinatario = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_cpf_destinatario);
        txtCpfDestinatario = (TextView) findViewById(R.id.pix_pagamento_cpf_destinatario);
        rlDevedor = (LinearLayout) findViewById(R.id.rl_pix_pagamento_devedor);
        rlNomeDevedor = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_nome_devedor);
        txtNomeDevedor = (TextView) findViewById(R.id.txt_pix_pagamento_nome_devedor);
        rlCpfDevedor = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_cpf_devedor);
        txtCpfDevedor = (TextView) findViewById(R.id.pix_pagamento_cpf_devedor);
        llInfo = (LinearLayout) findViewById(R.id.pix_pagamento_info);
        RelativeLayout rlInfoIdentificador = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_info_identificador);
        TextView txtInfoIdentificador = (TextView) findViewById(R.id.txt_pix_pagamento_info_identificador);
        rlInfoDesc = (RelativeLayout) findViewById(R.id.rl_pix_pagamento_info_descricao);
        txtInfoDesc = (TextView) findViewById(R.id.txt_pix_pagamento_info_descricao);
        rlInfoValorInicial = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_valor_original);
        txtInfoValorInicial = (TextView) findViewById(R.id.txt_pix_pagamento_info_valor_original);
        rlInfoJuros = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_juros);
        rlInfoJuros = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_juros);
        txtInfoJuros = (TextView) findViewById(R.id.txt_pix_pagamento_info_juros);
        rlInfoMulta = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_multa);
        txtInfoMulta = (TextView) findViewById(R.id.txt_pix_pagamento_info_multa);
        rlInfoDesconto = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_disconto);
        txtInfoDesconto = (TextView) findViewById(R.id.txt_pix_pagamento_info_disconto);
        rlInfoValorTotal = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_valor_total);
        txtInfoValorTotal = (TextView) findViewById(R.id.txt_pix_pagamento_info_valor_total);
        RelativeLayout rlInfoVencimento = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_vencimento);
        TextView txtInfoVencimento = (TextView) findViewById(R.id.txt_pix_pagamento_info_vencimento);
        RelativeLayout rlInfoExpiracao = (RelativeLayout) findViewById(R.id.rl_pix_pagomento_info_expiracao);
        TextView txtInfoExpiracao = (TextView) findViewById(R.id.txt_pix_pagamento_info_expiracao);
        llData = (LinearLayout) findViewById(R.id.ll_pix_pagamento_data);
        edtData = (EditText) findViewById(R.id.edt_pix_pagamento_data);
        rgData = (RadioGroup) findViewById(R.id.rg_pix_pagamento_data);
        llPagamento = (LinearLayout) findViewById(R.id.ll_pagamento);
        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnNegative = (Button) findViewById(R.id.btn_negative);
    }

    /**
     * Shows the key owner's block when a name or tax ID is present. The institution row uses the
     * matched institution's name, or the formatted participant number if none matched. The tax ID
     * is cut and masked like the debtor CPF, so it also needs at least 9 characters.
     */
    private void fillRecipientInfo() {

        if (!TextUtils.isEmpty(pixData.getOwnerName())
                || !TextUtils.isEmpty(pixData.getTaxIdNumber())) {
            rlChave.setVisibility(View.VISIBLE);

            if (pixData.getParticipant() >= 0) {
                rlInstituicao.setVisibility(View.VISIBLE);

                txtInstituicao.setText(institution != null ? institution.getName() : TextFormatter.formatNumber(pixData.getParticipant(), "08"));
            }

            if (!TextUtils.isEmpty(pixData.getOwnerName())) {
                rlDestinatario.setVisibility(View.VISIBLE);
                txtNomeDestinatario.setText(pixData.getOwnerName().trim());
            }

            if (!TextUtils.isEmpty(pixData.getTaxIdNumber())) {
                rlCpfDestinatario.setVisibility(View.VISIBLE);
                String cpf = TextMasks.maskCpf("***" + pixData.getTaxIdNumber().subSequence(3, 9) + "**");
                txtCpfDestinatario.setText("***" + cpf + "**");
            }
        }
    }

    /**
     * Copies the lookup result into pixData, keeping a key or key type that is already set. key
     * and keyType are read with getString, which throws when they are absent; the catch then logs
     * and leaves every later field unset, including participant.
     */
    private void fillKeyInfo(JSONObject json) {

        try {
            if (TextUtils.isEmpty(pixData.getKey())) {
                pixData.setKey(json.getString("key"));
            }
            if (TextUtils.isEmpty(pixData.getKeyType())) {
                pixData.setKeyType(json.getString("keyType"));
            }
            if (!json.isNull("account")) {
                if (!json.getJSONObject("account").isNull("branch"))
                    pixData.setBranch(Integer.parseInt(json.getJSONObject("account").getString("branch")));
                if (!json.getJSONObject("account").isNull("accountNumber"))
                    pixData.setAccountNumber(json.getJSONObject("account").getString("accountNumber"));
                if (!json.getJSONObject("account").isNull("accountType"))
                    pixData.setAccountType(json.getJSONObject("account").getString("accountType"));
                if (!json.getJSONObject("account").isNull("participant"))
                    pixData.setParticipant(Integer.parseInt(json.getJSONObject("account").getString("participant")));
            }
            if (!json.isNull("owner")) {
                if (!json.getJSONObject("owner").isNull("taxIdNumber"))
                    pixData.setTaxIdNumber(json.getJSONObject("owner").getString("taxIdNumber"));
                if (!json.getJSONObject("owner").isNull("name"))
                    pixData.setOwnerName(json.getJSONObject("owner").getString("name"));
            }
            if (!json.isNull("payerid")) {
                pixData.setPayerId(json.getString("payerid"));
            }
            if (!json.isNull("endToEndId")) {
                pixData.setEndToEndId(json.getString("endToEndId"));
            }
            if (!json.isNull("isCelcoinParticipant")) {
                pixData.setCelcoinParticipant(json.getBoolean("isCelcoinParticipant"));
            }
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "setExternalKey: ", ex);
        }
    }

    /**
     * Fills the payer side from the logged-in user's profile: account number into transactionId,
     * agency into priority, document into reference, name into tokenName and the fixed CACC value
     * into endpoint.
     */
    private void fillAccountInfo() {

        pixData.setTransactionId(SessionManager.getCadastroUsuario().getAccountNumber());
        // The user's agency number is stored as a string and parsed here. A non-numeric value
        // throws into the caller's listener.
        pixData.setPriority(Integer.parseInt(SessionManager.getCadastroUsuario().getAgencyNumber()));
        pixData.setReference(SessionManager.getCadastroUsuario().getDocument());
        pixData.setEndpoint("CACC");
        pixData.setTokenName(SessionManager.getCadastroUsuario().getName());
    }

    // looks the institution up in the local cache first and falls back to the network
    private void loadInstitutionCache(Runnable callback) {

        // Clears the previous match first, so a stale institution never carries into a new lookup.
        // The callback runs once when the cached list holds the participant's ISPB; otherwise
        // fetchInstitutions runs it after the network reply. Any exception, such as a non-numeric
        // ISPB, is logged, and then neither the callback nor the network fallback runs.
        try {
            institution = null;
            CacheManager cacheManager = null;
            if (getApplicationContext() != null) {
                cacheManager = CacheManager.getInstance();
                cacheManager.init(getApplicationContext());
            }

            if (cacheManager != null) {
                String instituicaoCache = cacheManager.get("com.utils.Global.instituicaoKeyCache");

                if (!TextUtils.isEmpty(instituicaoCache)) {
                    JSONObject cache = new JSONObject(instituicaoCache);

                    if (!cache.isNull("InstituicaoISPB")) {
                        JSONArray instituicoes = cache.getJSONArray("InstituicaoISPB");

                        ArrayList<BankInstitution> listInstituicoes = null;
                        if (instituicoes != null && instituicoes.length() > 0) {
                            Type collection = new TypeToken<List<BankInstitution>>() {
                            }.getType();
                            listInstituicoes = new Gson().fromJson(instituicoes.toString(), collection);
                        }

                        if (listInstituicoes != null && listInstituicoes.size() > 0) {
                            for (BankInstitution item : listInstituicoes) {
                                // ISPB strings are compared as integers, so leading zeros don't
                                // matter: 00000208 matches participant 208.
                                if (Integer.parseInt(item.getIspb()) == pixData.getParticipant()) {
                                    institution = item;
                                    if (callback != null) {
                                        callback.run();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                if (institution == null) {
                    fetchInstitutions(callback);
                }
            }
        } catch (Exception e) {
            Log.e("PixPagamentoQRCode", e.getMessage());
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Switches the paste area from input to result: it hides the title, input, spinner and search
     * button and shows the code with an edit button.
     */
    private void showCopiaColaResult() {

        txtTitleEMVCopiaCola.setVisibility(View.GONE);
        txtSubtitleEMVCopiaCola.setText(getString(R.string.pix_pagamento_copia_cola_subtitulo_emv));

        edtPixCopiaCola.setVisibility(View.GONE);
        pbBuscarPixCopiaCola.setVisibility(View.GONE);
        btnBuscarPixCopiaCola.setVisibility(View.GONE);

        txtEMVCopiaCola.setVisibility(View.VISIBLE);
        btnEditarPixCopiaCola.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the search button with its spinner while the lookup runs.
     */
    private void showPbBuscarPixCopiaCola() {

        btnBuscarPixCopiaCola.setVisibility(View.GONE);
        pbBuscarPixCopiaCola.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the transaction as sent and submits the object built by tBaseModelObject.
     */
    private void confirmPayment() {

        confirmPending = true;
        RequestManager.forTransaction(this, tBaseModelObject()).executeTransaction();
    }

    /**
     * Opens the PIN dialog, whose result arrives in onPinEntered. The amount is parsed the same
     * way as in isValidFields, which has already accepted it.
     */
    private void showPinDialogFragment() {

        FragmentManager fm = getSupportFragmentManager();
        ConfirmaPinDialogFragment editNameDialogFragment = new ConfirmaPinDialogFragment();
        editNameDialogFragment.show(fm, "fragment_edit_name");
        // These fields are set right after show(), which commits a fragment transaction instead of
        // building the dialog at once.
        editNameDialogFragment.transactionValue = Double.parseDouble(edtValor.getText().toString().replace(".", "").replace(",", "."));
        editNameDialogFragment.titleText = getString(R.string.pin_confirmacao_titulo_default);
        editNameDialogFragment.messageHtml = getString(R.string.pin_confirmacao_msg_default);
        editNameDialogFragment.transactionType = ConfirmaPinDialogFragment.PinTransactionType.RETIRADA;
    }

    /**
     * Only checks that something was pasted; the decoding service judges the content.
     */
    private boolean isValidCopiaCola() {

        if (TextUtils.isEmpty(edtPixCopiaCola.getText().toString())) {
            ToastHelper.show(this, "Insira o código compartilhado para realizar o pagamento");
            AppUtils.focusField(this, edtPixCopiaCola);
            return false;
        }

        return true;
    }

    /**
     * Asks the wallet service for the participant's institution. onSuccess runs the callback with
     * no match, so fillRecipientInfo falls back to the participant number; onFailure parses the
     * returned ISPB list and runs the callback whether or not a match was found, unless parsing
     * throws.
     */
    private void fetchInstitutions(Runnable callback) {

        RequestManager.forWallet(this, new InstituicaoModel(this, TextFormatter.formatNumber(pixData.getParticipant(), "08"), new JsonResultListener() {

            @Override
            public void onSuccess(JSONObject json) {

                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFailure(JSONObject json) {

                try {
                    JSONArray instituicoes = json.getJSONArray("InstituicaoISPB");

                    ArrayList<BankInstitution> listInstituicoes = null;
                    if (instituicoes != null && instituicoes.length() > 0) {
                        Type collection = new TypeToken<List<BankInstitution>>() {
                        }.getType();
                        listInstituicoes = new Gson().fromJson(instituicoes.toString(), collection);
                    }

                    if (listInstituicoes != null && listInstituicoes.size() > 0) {
                        for (BankInstitution item : listInstituicoes) {
                            if (Integer.parseInt(item.getIspb()) == pixData.getParticipant()) {
                                institution = item;
                                break;
                            }
                        }
                    }

                    if (callback != null) {
                        callback.run();
                    }
                } catch (Exception ex) {
                    Log.e("PixPagamentoQRCode", "OnSucesso: ", ex);
                    CrashlyticsLogger.logException(ex);
                }
            }
        })).executeWalletRequest();
    }

    /**
     * Requires a positive amount and, when a date is typed, a real day. Example: 1.234,56 loses
     * the dot and has its comma swapped to give 1234.56. Text that still can't be parsed throws
     * out of this method.
     */
    private boolean isValidFields() {

        if (TextUtils.isEmpty(edtValor.getText().toString())) {
            edtValor.setError("Valor é obrigatório");
            AppUtils.focusField(this, edtValor);
            return false;
        } else if (Double.parseDouble(edtValor.getText().toString().replace(".", "").replace(",", ".")) <= 0) {
            edtValor.setError("Valor inválido");
            AppUtils.focusField(this, edtValor);
            return false;
        }

        if (!TextUtils.isEmpty(edtData.getText().toString())) {
            String input = edtData.getText().toString();
            // Non-lenient parsing rejects impossible days, such as 31 in a 30-day month, instead
            // of rolling them into the next month.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            formatter.setLenient(false);
            try {
                formatter.parse(input);
            } catch (ParseException e) {
                edtData.setError("Data inválida");
                AppUtils.focusField(this, edtData);
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after initExtras and bindViews: it wires the input masks and click handlers, then
     * either shows the search form or starts the lookup at once.
     */
    private void initViews() {

        getSupportActionBar().setTitle(getString(R.string.pix_pagamento_qr_code_toolbar_titulo));

        edtValor.addTextChangedListener(TextMasks.createMoneyWatcher(edtValor));
        edtData.addTextChangedListener(TextMasks.createDateWatcher(edtData));

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnBuscarPixCopiaCola.setOnClickListener(this);
        btnEditarPixCopiaCola.setOnClickListener(this);

        rgData.setOnCheckedChangeListener((group, checkedId) -> onDateOptionChanged(group, checkedId));

        if (copiaColaMode) {
            showCopiaColaBusca();
        } else {
            requestEMV();
        }
    }

    /**
     * Reads the start mode. EMV_PIX wins, and the copy-and-paste flag is read only when no code
     * was passed. A code containing a slash is percent-encoded with Uri.encode before it is sent.
     */
    private void initExtras() {

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("EMV_PIX")) {
                    if (bundle.getString("EMV_PIX").contains("/")) {
                        emvCode = Uri.encode(bundle.getString("EMV_PIX"));
                    } else {
                        emvCode = bundle.getString("EMV_PIX");
                    }
                } else if (bundle.containsKey("com.utils.Global.EXTRA_PIX_COPIA_COLA")) {
                    copiaColaMode = bundle.getBoolean("com.utils.Global.EXTRA_PIX_COPIA_COLA", false);
                }
            }
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "InitExtras: ", ex);
        }
    }

    /**
     * A confirmed PIN is turned into the token with the app's cipher key and IV, and the payment
     * is sent; if building the token throws, nothing is sent. A cancel only records analytics.
     */
    @Override
    public void onPinEntered(boolean result, String pin) {

        if (result) {
            AnalyticsTracker.getInstance(this).trackPixPayQrCodePinButton(getString(R.string.analytics_property_pix_pagar_qrcode_acao_pin_confirmar));
            try {
                token = new RequestBuilder(AppUtils.cipherKey, AppUtils.cipherIv, pin).build();
                confirmPayment();
            } catch (Exception ex) {
                Log.e("PixPagamentoQRCode", "onPinEntered: ", ex);
                CrashlyticsLogger.logException(ex);
            }
        } else {
            AnalyticsTracker.getInstance(this).trackPixPayQrCodePinButton(getString(R.string.analytics_property_pix_pagar_qrcode_acao_pin_cancelar));
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The positive button has two roles: after a sent payment it restarts the lookup, otherwise it
     * validates and asks for the PIN, with copy-and-paste mode also requiring a pasted code.
     */
    @Override
    public void onClick(View v) {

        if (v == btnPositive) {
            if (confirmPending) {
                // Cleared first so that the next click goes back to the payment path.
                confirmPending = false;
                if (copiaColaMode) {
                    showCopiaColaBuscaIfNeeded();
                } else {
                    showPb(true);
                }
                requestEMV();
            } else {
                AnalyticsTracker.getInstance(this).trackPixPayQrCodeButton(getString(R.string.analytics_property_pix_pagar_qrcode_acao_pagamento));
                if (copiaColaMode) {
                    if (isValidCopiaCola() && isValidFields()) {
                        showPinDialogFragment();
                    }
                } else {
                    if (isValidFields()) {
                        showPinDialogFragment();
                    }
                }
            }
        } else if (v == btnNegative) {
            AnalyticsTracker.getInstance(this).trackPixPayQrCodeButton(getString(R.string.analytics_property_pix_pagar_qrcode_acao_cancelar));
            onBackPressed();
        } else if (v == btnBuscarPixCopiaCola) {
            // A search reuses requestEMV, which reads the pasted text itself.
            if (isValidCopiaCola()) {
                showCopiaColaBuscaIfNeeded();
                requestEMV();
            }
        } else if (v == btnEditarPixCopiaCola) {
            // Resets the paste area to its input state; the previous result stays in pixData until
            // the next lookup replaces it.
            txtEMVCopiaCola.setText("");
            txtEMVCopiaCola.setVisibility(View.GONE);
            btnEditarPixCopiaCola.setVisibility(View.GONE);
            txtTitleEMVCopiaCola.setVisibility(View.VISIBLE);
            txtSubtitleEMVCopiaCola.setText(getString(R.string.pix_pagamento_copia_cola_subtitulo));
            btnBuscarPixCopiaCola.setVisibility(View.VISIBLE);
            edtPixCopiaCola.setVisibility(View.VISIBLE);
            showCopiaColaBusca();
        }
    }

    /**
     * Shows the search form and hides the payment details in any mode.
     */
    private void showCopiaColaBusca() {

        hideProgressBar();
        rlRoot.setVisibility(View.VISIBLE);
        rlBuscarPixCopiaCola.setVisibility(View.VISIBLE);
        llPixInfo.setVisibility(View.GONE);
        llPagamento.setVisibility(View.GONE);
    }

    /**
     * initExtras must come before initViews, which reads copiaColaMode and emvCode; any exception
     * during setup is logged and leaves the screen as inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pix_pagamento_qrcode);
        try {
            AnalyticsTracker.getInstance(this).trackPixPayQrCode();

            // These preferences are read later for the balance shown by fetchChavePix.
            this.mSharedPrefs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);

            initExtras();
            bindViews();
            initViews();
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "onCreate: ", ex);
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Drops view and payment references; super.onDestroy sits in finally so it runs even if
     * clearing throws. Any handler that runs after this sees these fields as null.
     */
    @Override
    public void onDestroy() {

        try {
            pb = null;
            pixData = null;
            rlRoot = null;
            txtSaldo = null;
            edtValor = null;
            rlInstituicao = null;
            txtInstituicao = null;
            rlDestinatario = null;
            txtNomeDestinatario = null;
            rlCpfDestinatario = null;
            txtCpfDestinatario = null;
            rlDevedor = null;
            rlNomeDevedor = null;
            txtNomeDevedor = null;
            rlCpfDevedor = null;
            txtCpfDevedor = null;
            rlInfoMulta = null;
            txtInfoMulta = null;
            rlInfoDesconto = null;
            txtInfoDesconto = null;
            llInfo = null;
            llData = null;
            edtData = null;
            rlBuscarPixCopiaCola = null;
            edtPixCopiaCola = null;
            btnBuscarPixCopiaCola = null;
            pbBuscarPixCopiaCola = null;
            llPixInfo = null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String msg = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Builds the transaction from pixData: the amount text becomes a double (50,00 gives 50.0),
     * the PIN token is attached, and a typed date is converted from dd/MM/yyyy to yyyy-MM-dd into
     * the reason field. Returns null if any step throws.
     */
    public AbstractTransaction tBaseModelObject() {

        AbstractTransaction tBase = null;
        try {
            double valor = Double.parseDouble(edtValor.getText().toString().replace(".", "").replace(",", "."));
            pixData.setAmount(valor);
            pixData.setToken(token);

            if (!TextUtils.isEmpty(edtData.getText().toString())) {
                pixData.setReason(DateUtils.convertDateFormat(edtData.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
            }

            tBase = app.inappmessage.actions.PixPayment.create(this, pixData);
            tBase.setReady(true);
        } catch (Exception ex) {
            Log.e("PixPagamentoQRCode", "tBaseModelObject: ", ex);
            CrashlyticsLogger.logException(ex);
        }

        return tBase;
    }
}
