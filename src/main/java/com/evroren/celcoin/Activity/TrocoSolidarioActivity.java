/*
 * Runs the "troco solidário" screen, where the user picks a phone number and an amount of at most
 * 10 and confirms it with a PIN to start a SupportiveChange transaction. onCreate takes an
 * optional phone prefill from the "mensagem1" extra, binds the views, sets up the expandable
 * description and starts a background discount simulation whose reply may reveal a discount
 * message and note. Pressing Confirm runs validarCampos, stores the parsed amount in valorTroco
 * and opens ConfirmaPinDialogFragment. onPinEntered then builds a token from the PIN and hands the
 * transaction from criarTransacao to RequestManager. onDestroy clears the event bundle and nulls
 * the fields.
 */
package com.evroren.celcoin.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import at.blogc.android.views.ExpandableTextView;
import com.evroren.celcoin.Fragments.ConfirmaPinDialogFragment;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AbstractTransaction;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.inappmessage.actions.SupportiveChange;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrocoSolidarioActivity extends BaseActivity implements View.OnClickListener, ConfirmaPinDialogFragment.PinConfirmListener {


    private EditText telefoneField;
    private EditText valorField;
    private Button btnConfirmar;
    private Button btnLerMais;
    private String mensagemInicial;
    private LinearLayout painelInfo;
    private LinearLayout painelLerMais;
    private ExpandableTextView descricaoTexto;
    private String telefoneCadastro;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger eventLogger;
    /**
     * Stays at -1 until a valid Confirm click parses the amount; onPinEntered and criarTransacao
     * read this stored value.
     */
    private double valorTroco = -1;
    private Bundle eventParams = new Bundle();
    /**
     * Empty until onPinEntered builds it from the PIN; criarTransacao passes it into
     * SupportiveChange.
     */
    private String token = "";
    private TextView mensagemDesconto, observacaoDesconto;
    /**
     * The product code sent in the discount simulation request.
     */
    private RequestManager.ProductCode tipoTroco = RequestManager.ProductCode.SUPPORTIVE_CHANGE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troco_solidario);
        try {

            // When the intent has no extras, getExtras returns null, the exception is swallowed
            // and mensagemInicial stays null, so no prefill happens.
            String msg = getIntent().getExtras().getString("mensagem1");
            mensagemInicial = msg;

        } catch (Exception e) {
        }

        bindViews();
        initViews();
    }

    /**
     * After this runs, eventParams is null, so no event may be logged afterwards; that is why it
     * is called only from onDestroy.
     */
    private void limparBundle() {
        try {
            if (eventParams != null) {
                eventParams.clear();
                eventParams = null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("clearBundle: erro ao limpar bundle | onDestroy ");
        }
    }

    private void initViews() {
        getSupportActionBar().setTitle("Sorteio Loteria/Doação");
        btnConfirmar.setOnClickListener(this);
        valorField.addTextChangedListener(TextMasks.moneyWatcher(valorField));
        telefoneField.addTextChangedListener(TextMasks.phoneWatcher(telefoneField));
        btnLerMais.setOnClickListener(this);

        configurarDescricao();

        // A non-null prefill is put in the phone field and focus moves to the amount field. An
        // empty prefill clears the field and attaches another phone watcher.
        if (mensagemInicial != null) {

            String phone = mensagemInicial;
            telefoneField.setText(phone);
            valorField.requestFocus();
            if (phone.length() <= 0) {
                telefoneField.setText("");
                telefoneField.addTextChangedListener(TextMasks.phoneWatcher(telefoneField));
            }
        }

        // The simulation is requested on every creation of the activity, independent of any user
        // input.
        simularDesconto();
    }

    private void bindViews() {

        RelativeLayout panelTelefoneTroco = (RelativeLayout) findViewById(R.id.troco_solidario_rl_telefone);
        painelInfo = (LinearLayout) findViewById(R.id.troco_solidario_ln_info);
        RelativeLayout painelValor = (RelativeLayout) findViewById(R.id.troco_solidario_rl_valor);
        TextView titulo = (TextView) findViewById(R.id.input_layout_troco_solidario_txt_numero_telefone);
        TextView textViewValor = (TextView) findViewById(R.id.troco_solidario_txt_valor);

        telefoneField = (EditText) findViewById(R.id.troco_solidario_txt_numero_telefone);
        valorField = (EditText) findViewById(R.id.troco_solidario_edt_valor);
        btnConfirmar = (Button) findViewById(R.id.troco_solidario_btn_confirmar);
        btnLerMais = (Button) findViewById(R.id.troco_solidario_btn_ler_mais);
        painelLerMais = (LinearLayout) findViewById(R.id.troco_solidario_painel_ler_mais);
        descricaoTexto = (ExpandableTextView) findViewById(R.id.troco_solidario_description_text);
        mensagemDesconto = (TextView) findViewById(R.id.txt_mensagem_desconto);
        observacaoDesconto = (TextView) findViewById(R.id.txt_observacao_desconto);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        eventLogger = AppEventsLogger.newLogger(this);
    }

    private void configurarDescricao() {

        // The "read more" panel is hidden while the HTML description and its overshoot animations
        // are configured, and shown again at the end.
        painelLerMais.setVisibility(View.GONE);

        String html = getText(R.string.troco_solidario_descricao).toString();

        descricaoTexto.setText(Html.fromHtml(html));
        descricaoTexto.setAnimationDuration(1000L);
        descricaoTexto.setInterpolator(new OvershootInterpolator());
        descricaoTexto.setExpandInterpolator(new OvershootInterpolator());
        descricaoTexto.setCollapseInterpolator(new OvershootInterpolator());

        painelLerMais.setVisibility(View.VISIBLE);

    }

    /**
     * Asks RequestManager for the discount terms of tipoTroco without a progress dialog. On status
     * 0 it saves the "DescontoAplicado" object through saveConfig and shows its message and note
     * when present. Otherwise it toasts the server message or a fallback.
     */
    private void simularDesconto() {

        TransactionTask task = new TransactionTask(new TransactionCallback() {
            // These callback fields carry the reply from execute to onSuccess; descontoAplicado
            // must be a field so the Runnables below can read it.
            JSONObject respostaSimulacao = null;
            JSONObject descontoAplicado = null;

            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {
                try {
                    // Any failure leaves respostaSimulacao null, which onSuccess reports with the
                    // generic simulation-error toast. A certificate mismatch also refreshes the
                    // stored certificates.
                    respostaSimulacao = RequestManager.getInstance(TrocoSolidarioActivity.this).requestProduct(tipoTroco);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(TrocoSolidarioActivity.this).refresh();
                    }
                }

            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                String msg = "";
                try {
                    if (respostaSimulacao != null) {
                        int status = respostaSimulacao.getInt("Status");
                        // getString throws when "Mensagem" is missing, which skips all branches
                        // and ends in the log-only catch.
                        msg = respostaSimulacao.getString("Mensagem");

                        if (status == 0) {
                            // getJSONObject throws JSONException when the key is missing or is not
                            // an object, so that case also ends in the catch and nothing is shown.
                            if (respostaSimulacao.getJSONObject("DescontoAplicado") != null) {
                                descontoAplicado = respostaSimulacao.getJSONObject("DescontoAplicado");
                                RequestManager.getInstance(TrocoSolidarioActivity.this).saveConfig(descontoAplicado);

                                // The literal "null" is filtered out because getString turns a
                                // JSON null into that text. The view changes are posted with
                                // runOnUiThread.
                                if (!TextUtils.isEmpty(descontoAplicado.getString("MensagemDesconto")) && !descontoAplicado.getString("MensagemDesconto").equalsIgnoreCase("null"))
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mensagemDesconto.setVisibility(View.VISIBLE);
                                            try {
                                                mensagemDesconto.setText(Html.fromHtml(descontoAplicado.getString("MensagemDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("Troco Solidario", e.getMessage());
                                            }
                                        }
                                    });

                                if (!TextUtils.isEmpty(descontoAplicado.getString("ObservacaoDesconto")) && !descontoAplicado.getString("ObservacaoDesconto").equalsIgnoreCase("null"))
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            observacaoDesconto.setVisibility(View.VISIBLE);
                                            try {
                                                observacaoDesconto.setText(Html.fromHtml(descontoAplicado.getString("ObservacaoDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("Troco Solidario", e.getMessage());
                                            }

                                        }
                                    });

                            }
                        } else {
                            // A non-zero status shows the server message, or the local
                            // simulation-error text when that is empty.
                            if (!TextUtils.isEmpty(msg))
                                ToastHelper.show(TrocoSolidarioActivity.this, msg);
                            else
                                ToastHelper.show(TrocoSolidarioActivity.this, getString(R.string.msg_erro_simula_desconto));
                        }
                    } else {
                        ToastHelper.show(TrocoSolidarioActivity.this, getString(R.string.msg_erro_simula_desconto));
                    }
                } catch (Exception e) {
                    Log.e("Troco Solidario", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    /**
     * Opens the PIN dialog and then sets its amount, title, HTML message and SERVICO type on the
     * fragment's public fields; the result comes back through onPinEntered.
     */
    private void mostrarConfirmacao(String msg, double valor) {
        try {

            FragmentManager fragmentManager = getSupportFragmentManager();
            ConfirmaPinDialogFragment confirmaPinDialogFragment = new ConfirmaPinDialogFragment();
            confirmaPinDialogFragment.show(fragmentManager, "fragment_edit_name");
            confirmaPinDialogFragment.transactionValue = valor;
            confirmaPinDialogFragment.titleText = "Confirmação";
            confirmaPinDialogFragment.messageHtml = msg;
            confirmaPinDialogFragment.transactionType = ConfirmaPinDialogFragment.PinTransactionType.SERVICO;

        } catch (Exception ex) {
            Log.e("Troco Solidario", ex.toString());
        }

    }

    /**
     * Checks run in order and stop at the first failure, which sets an error on the field and
     * focuses it. The amount is parsed by removing dots and turning the comma into a dot:
     * "1.234,56" gives 1234.56 and fails the 10.00 maximum, "0,05" gives 0.05 and fails the 0.1
     * minimum, and "10,00" passes.
     */
    private boolean validarCampos() {
        boolean retorno = false;
        double valor = 0;
        String numero = "";

        try {

            if (telefoneField.length() == 0 || TextUtils.isEmpty(telefoneField.getText())) {

                telefoneField.setError(getString(R.string.troca_numero_validacao_1));
                telefoneField.requestFocus();
                return retorno;

            } else if (valorField.getText().toString().trim().equals("") || telefoneField.length() == 0) {

                valorField.setError(getString(R.string.troco_solidario_validacao_valor_vazio));
                valorField.requestFocus();
                return retorno;

            } else {

                // After formatting is stripped, the phone must have at least 11 characters.
                numero = TextMasks.stripFormatting(telefoneField.getText().toString());
                valor = Double.parseDouble(valorField.getText().toString().replace(".", "").replace(",", "."));

                if (TextUtils.isEmpty(numero)) {

                    telefoneField.setError(getString(R.string.troca_numero_validacao_1));
                    telefoneField.requestFocus();
                    return retorno;

                } else if (numero.length() < 11) {

                    telefoneField.setError(getString(R.string.troca_numero_validacao_2));
                    telefoneField.requestFocus();
                    return retorno;

                } else if (valor == 0) {

                    valorField.setError(getString(R.string.troco_solidario_validacao_valor_vazio));
                    valorField.requestFocus();
                    return retorno;

                } else if (valor < 0.1) {

                    valorField.setError(getString(R.string.troco_solidario_validacao_valor_minimo));
                    valorField.requestFocus();
                    return retorno;

                } else if (valor > 10.00) {

                    valorField.setError(getString(R.string.troco_solidario_validacao_valor_maximo));
                    valorField.requestFocus();
                    return retorno;

                }
                return true;
            }
        } catch (Exception e) {
            // A NumberFormatException from an unparsable amount lands here, so the method returns
            // false without any field error.
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * Builds the transaction from stored state: the campaign is CfgTelefoneCadastro (the raw
     * number that the phone-change screen saves) without its first three characters, and the
     * reference is the stripped recipient phone. substring throws when that preference is absent.
     */
    public AbstractTransaction criarTransacao() {

        SharedPreferences configs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
        telefoneCadastro = configs.getString("CfgTelefoneCadastro", null);

        SupportiveChange c = SupportiveChange.create(this, valorTroco, token);
        c.setCampaign(telefoneCadastro.substring(3, telefoneCadastro.length()));
        c.setReference(TextMasks.stripFormatting(telefoneField.getText().toString()));
        c.setFacebookLogger(eventLogger);
        c.setAnalytics(firebaseAnalytics);

        return c;
    }

    @Override
    public void onPinEntered(boolean confirmed, String pin) {
        if (confirmed) {
            // The PIN is combined with the app's PIN key and secret into the token that
            // criarTransacao passes to SupportiveChange.
            token = new RequestBuilder(AppUtils.PIN_TOKEN_KEY, AppUtils.PIN_TOKEN_SECRET, pin).build();
            // Any comma in the formatted amount becomes a dot for the event value. Both confirm
            // and cancel log the amount stored in valorTroco.
            eventParams.putString("Valor", CurrencyFormatter.format(valorTroco).replace(",", "."));
            firebaseAnalytics.logEvent("CONFIRMOU_TROCO_SOLIDARIO", eventParams);
            eventLogger.logEvent("CONFIRMOU_TROCO_SOLIDARIO", eventParams);
            // The transaction is created only now, so it uses the token and valorTroco set just
            // before.
            RequestManager.forTransaction(this, criarTransacao()).start();
        } else {

            eventParams.putString("Valor", CurrencyFormatter.format(valorTroco).replace(",", "."));
            firebaseAnalytics.logEvent("CANCELOU_TROCO_SOLIDARIO", eventParams);
            eventLogger.logEvent("CANCELOU_TROCO_SOLIDARIO", eventParams);

        }
    }

    private void processarValor(double valor, String programa) {
        if (validarCampos()) {
            eventParams.putString("Valor", CurrencyFormatter.format(valor).replace(",", "."));
            firebaseAnalytics.logEvent("ESCOLHEU_VALOR_DE_PRODUTO", eventParams);
            eventLogger.logEvent("ESCOLHEU_VALOR_DE_PRODUTO", eventParams);
            // The confirmation message is HTML: the stripped phone and the formatted amount,
            // separated by the app's HTML line-break string.
            mostrarConfirmacao("Telefone: " + TextMasks.stripFormatting(telefoneField.getText().toString()) + getString(R.string.quebra_linha_html) + "Valor: R$ " + CurrencyFormatter.format(valor), valor);
        }
    }

    /**
     * When the text is collapsed, recolherDescricao expands it, hides the info panel and sets the
     * button to "ler menos". Otherwise expandirDescricao collapses it and restores the panel and
     * the "ler mais" label.
     */
    private void toggleLerMais() {
        if (!descricaoTexto.isExpanded()) {
            recolherDescricao();
        } else {
            expandirDescricao();
        }
    }

    private void expandirDescricao() {

        descricaoTexto.collapse();
        painelInfo.setVisibility(View.VISIBLE);
        btnLerMais.setText(getString(R.string.produto_btn_ler_mais));

    }

    private void recolherDescricao() {

        descricaoTexto.expand();
        painelInfo.setVisibility(View.GONE);
        btnLerMais.setText(R.string.produto_btn_ler_menos);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        if (v == btnLerMais) {
            toggleLerMais();
        }

        if (v == btnConfirmar) {
            if (validarCampos()) {
                // The amount is parsed again with the same dot and comma rules that validarCampos
                // uses, and the result is kept in valorTroco for the PIN step.
                valorTroco = Double.parseDouble(valorField.getText().toString().replace(".", "").replace(",", "."));
                processarValor(valorTroco, "Troco Solidário");
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Clearing runs before super.onDestroy, and the finally block makes sure the
            // superclass is called even if clearing throws.
            limparBundle();
            btnConfirmar = null;
            btnLerMais = null;
            telefoneField = null;
            valorField = null;
            mensagemInicial = null;
            painelLerMais = null;
            descricaoTexto = null;
            telefoneCadastro = null;
            firebaseAnalytics = null;
            eventLogger = null;
            token = "";
            mensagemDesconto = null;
            observacaoDesconto = null;
            tipoTroco = null;
            painelInfo = null;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações "+msg);
        } finally {
            super.onDestroy();
        }
    }
}
