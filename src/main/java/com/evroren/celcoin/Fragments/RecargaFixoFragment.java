/*
 * Landline top-up screen that fills the phone field with the area code of the registered number
 * and offers operators from a fixed resource list. It also asks the server for a discount to
 * display. Setup runs in onActivityCreated in this order: preferences and analytics loggers, then
 * bindViews, then configurarTela, then the contacts permission check. The host activity, held as
 * listener, drives the rest. escolherValor validates the number and records value, area code and
 * operator. confirmarRecarga later builds a transaction id from the PIN hash and runs the
 * transaction that montarRecarga and criarTransacao assemble from that stored state. Each
 * analytics event goes to both Firebase and the Facebook logger through one shared Bundle.
 */
package com.evroren.celcoin.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evroren.celcoin.Activity.BaseToolbarActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.CurrencyFormatter;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.inappmessage.actions.RechargeReceipt;
import app.payment.PaymentData;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecargaFixoFragment extends Fragment {
    /**
     * Host activity, set in the attach callbacks and cleared in onDetach; notificarOperadora and
     * selecionarValor check it for null first, the contacts button does not.
     */
    private RecargaFixoListener listener;
    private AppEventsLogger eventLogger;

    //Campos e controles
    private EditText campoTelefone;
    private Spinner spinnerOperadora;
    private Button botaoContatos;
    private TextView descontoMensagem;
    private TextView descontoObservacao;
    /**
     * Stays -1 until selecionarValor stores the chosen amount, and montarRecarga passes whatever
     * value is here.
     */
    private double valor = -1;
    private String operadora; //Operadora
    private int operadoraId;
    private String ddd;
    private String telefoneCadastro;
    private String telefoneFormatado;
    /**
     * Only READ_CONTACTS is checked, both at setup and on each contacts-button tap.
     */
    private String[] permissoes = {Manifest.permission.READ_CONTACTS};
    private boolean permissaoConcedida = false;

    /**
     * Product code sent when asking the server for the discount in simularDesconto.
     */
    private RequestManager.ProductCode tipoRecarga = RequestManager.ProductCode.LANDLINE_RECHARGE;

    //Eventos GA
    private FirebaseAnalytics analytics;
    /**
     * One Bundle is reused for every event, so each logging block clears it first to avoid
     * carrying keys from the previous event.
     */
    private Bundle eventEventParams = new Bundle();
    /**
     * Empty until confirmarRecarga builds an id; montarRecarga copies it into the payment
     * description, so confirmarRecarga must run before the payment is built.
     */
    private String transacaoId = "";

    /**
     * Asks the server for the landline product and shows the discount message and note when
     * present; network work runs in execute, UI work in onSuccess.
     */
    private void simularDesconto() {

        new TransactionTask(new TransactionCallback() {
            JSONObject response = null;
            JSONObject descontoAplicado = null;

            @Override
            public void execute() {
                try {
                    RequestManager request = RequestManager.getInstance(getActivity());
                    response = request.requestProduct(tipoRecarga);

                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        // On a certificate verification failure the stored certificates are
                        // refreshed; response stays null, so if onSuccess then runs it shows the
                        // generic error toast.
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onSuccess() {
                try {
                    if (response != null) {
                        int status = response.getInt("Status");
                        String mensagem = response.getString("Mensagem");
                        // A Status of 0 means success; any other status shows the server message,
                        // or a fixed error text when that message is empty.
                        boolean responseOK = status == 0;

                        if (responseOK) {

                            // With org.json, getJSONObject throws when the key is missing instead
                            // of returning null, so a response without DescontoAplicado ends in
                            // the outer catch, which only logs.
                            if (response.getJSONObject("DescontoAplicado") != null) {
                                descontoAplicado = response.getJSONObject("DescontoAplicado");//Trata o JSONObject para extrair o desconto aplicado

                                RequestManager.getInstance(getActivity()).saveConfig(descontoAplicado);//Salva configurações do desconto

                                // The literal text "null" is treated as absent as well, since
                                // getString returns that text for a JSON null value.
                                if (!TextUtils.isEmpty(descontoAplicado.getString("MensagemDesconto")) && !descontoAplicado.getString("MensagemDesconto").equalsIgnoreCase("null")) {

                                    // The view change is posted to the UI thread; the view stays
                                    // hidden when the message is absent.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            descontoMensagem.setVisibility(View.VISIBLE);
                                            try {
                                                descontoMensagem.setText(Html.fromHtml(descontoAplicado.getString("MensagemDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("Recarga", e.getMessage());
                                            }
                                        }
                                    });
                                }

                                if (!TextUtils.isEmpty(descontoAplicado.getString("ObservacaoDesconto")) && !descontoAplicado.getString("ObservacaoDesconto").equalsIgnoreCase("null")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            descontoObservacao.setVisibility(View.VISIBLE);
                                            try {
                                                descontoObservacao.setText(Html.fromHtml(descontoAplicado.getString("ObservacaoDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("Recarga", e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(mensagem)) {
                                ToastHelper.show(getActivity(), mensagem);
                            } else {
                                // Erro na requisição
                                ToastHelper.show(getActivity(), getString(R.string.msg_erro_simula_desconto));
                            }


                        }
                    } else {
                        // Erro na requisição
                        ToastHelper.show(getActivity(), getString(R.string.msg_erro_simula_desconto));
                    }
                } catch (Exception e) {
                    Log.e("Recarga", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void closeProgress() {

            }
        }).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Host activities that do not implement RecargaFixoListener fail at attach time with a
            // ClassCastException.
            listener = (RecargaFixoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onValidaPin");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Aqui é feito o load do layout
        return inflater.inflate(R.layout.recarga_fixo_principal_fragment, container, false);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * The listener receives the operator id and the area code as an int, e.g. 21 for a number
     * typed as (21)....
     */
    private void notificarOperadora(int operadoraId, int ddd) {
        if (listener != null) {
            this.listener.selecionarOperadora(operadoraId, ddd);
        }
    }

    /**
     * Kept as a field so the spinner listener can read the selected operator's text by position.
     */
    ArrayAdapter<CharSequence> adapterOperadora;

    private void configurarTela() {

        adapterOperadora = ArrayAdapter.createFromResource(getContext(),
                R.array.recarga_fixo_operadora_array, R.layout.spinner_item);
        adapterOperadora.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOperadora.setAdapter(adapterOperadora);

        // The stored number is read as a 3-character country prefix, 2 area-code digits, then the
        // local number. Both 8- and 9-digit local parts prefill only "(" + area code + ")". Any
        // other length prefills the whole stored value, and a null stored value throws.
        String num = telefoneCadastro.substring(5);
        if (num.length() == 8) {
            telefoneFormatado = "(" + telefoneCadastro.substring(3, 5) + ")";
        } else if (num.length() == 9) {
            telefoneFormatado = "(" + telefoneCadastro.substring(3, 5) + ")";
        } else {
            telefoneFormatado = telefoneCadastro;
        }

        campoTelefone.setText(telefoneFormatado);
        campoTelefone.setSelection(telefoneFormatado.length());
        // The phone mask is attached after the prefill, so the text set above is not passed
        // through the watcher.
        campoTelefone.addTextChangedListener(TextMasks.createPhoneWatcher(campoTelefone));

        spinnerOperadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Operator changes are ignored while the phone field is empty.
                if (campoTelefone.getText().toString() != null && !campoTelefone.getText().toString().equals("")) {
                    operadora = (String) adapterOperadora.getItem(position);
                    telefoneFormatado = campoTelefone.getText().toString();
                    // At least two digits are needed to read the area code, so a selection made
                    // earlier is skipped silently.
                    if (TextMasks.stripFormatting(telefoneFormatado).length() < 2) {
                        return;
                    }
                    // The area code is the first two digits of the unmasked text, e.g. "(11)
                    // 3333-4444" gives "1133334444" and then 11.
                    int ddd = Integer.parseInt(TextMasks.stripFormatting(telefoneFormatado).substring(0, 2));

                    //Log Event Firebase 1.Operadora
                    eventEventParams.clear();
                    eventEventParams.putString("Operadora", operadora);
                    analytics.logEvent("SELECT_OPERADORA_RECARGA_FIXO", eventEventParams);
                    eventLogger.logEvent("SELECT_OPERADORA_RECARGA_FIXO", eventEventParams);
                    //Fim Event Firebase 1.Operadora

                    notificarOperadora(AppUtils.getOperatorId(operadora), ddd);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        botaoContatos.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NewApi", "ResourceAsColor"})
            @Override
            public void onClick(View v) {

                // Permission is checked again on every tap, since it may have been granted or
                // revoked in system settings after setup.
                if (!BaseToolbarActivity.hasPermissions(getActivity(), permissoes)) {
                    permissaoConcedida = false;
                } else {
                    permissaoConcedida = true;
                }

                if (permissaoConcedida) {
                    listener.abrirContatos();
                } else {
                    // From Android 6 on, the dialog offers a shortcut to the app's settings page;
                    // older versions only show a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GenericDialogStyle);
                        builder.setTitle("Lista de contatos indisponível");
                        builder.setMessage("Por favor, altere as configurações do seu dispositivo para permitir o acesso a lista de contatos no Celcoin.\n");
                        builder.setPositiveButton("Alterar permissões", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system details page for this app's package so the user
                                // can grant contacts access there.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        Dialog alertDialog = builder.create();
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Não foi possível acessar a lista de contatos.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //Realiza a chamada para buscar desconto a ser aplicado na recarga
        simularDesconto();
    }

    /**
     * Views are looked up through the activity, so this must run after the fragment layout is
     * attached; onActivityCreated calls it before configurarTela, which needs these fields.
     */
    private void bindViews() {
        //Iniciando os campos e controles da UI
        campoTelefone = (EditText) getActivity().findViewById(R.id.recarga_fixo_txt_numero_telefone);
        spinnerOperadora = (Spinner) getActivity().findViewById(R.id.recarga_fixo_txt_operadora);
        botaoContatos = (Button) getActivity().findViewById(R.id.recarga_fixo_img_contatos);
        descontoMensagem = (TextView) getActivity().findViewById(R.id.txt_mensagem_desconto);
        descontoObservacao = (TextView) getActivity().findViewById(R.id.txt_observacao_desconto);
    }

    /**
     * Restores the phone only when the saved value has at most 10 digits; a longer value shows an
     * error and focuses the field instead. Without saved state the field just gets focus.
     */
    public void restaurarEstado(Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            telefoneCadastro = savedInstanceState.getString("Telefone");
            String phoneStrip = TextMasks.stripFormatting(telefoneCadastro);
            if (phoneStrip.length()>10){
                Toast.makeText(getContext(),"Telefone inválido",Toast.LENGTH_SHORT).show();
                campoTelefone.requestFocus();
            }
            else{
                campoTelefone.setText(telefoneCadastro);
            }
        }
        else{
            campoTelefone.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // The SessionManager instance is not kept; only the side effects of its constructor
            // remain.
            new SessionManager(getActivity());

            // The same preferences file and CfgTelefoneCadastro key are read again in
            // montarRecarga.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            telefoneCadastro = sharedPreferences.getString("CfgTelefoneCadastro", null);

            operadoraId = sharedPreferences.getInt("CfgOperadorFixoId", -1);

            // Keeps the soft keyboard hidden when the screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            //Log Event Facebook / Firebase
            analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            eventLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

            // The balance is turned into dot-decimal text for the event, e.g. a formatted
            // "1.234,56" becomes "1234.56".
            String saldoDisplay = sharedPreferences.getString("CfgSaldoDisplay", "");
            String saldoSplit = CurrencyFormatter.formatValue(saldoDisplay);
            saldoSplit = saldoSplit.replace(".", "").replace(",", ".");

            //Log Event Firebase Acessou Menu Recarga Fixo
            eventEventParams.clear();
            eventEventParams.putString("Saldo",String.valueOf(saldoSplit));
            analytics.logEvent("ACESSOU_MENU_RECARGA_FIXO",eventEventParams);
            eventLogger.logEvent("ACESSOU_MENU_RECARGA_FIXO",eventEventParams);
            //Fim Event Firebase Acessou Menu Recarga Fixo

            bindViews();
            // Any exception in setup, for example a null stored phone, is swallowed by the empty
            // catch below, and the remaining steps, including the permission request, are skipped.
            configurarTela();

            if (!BaseToolbarActivity.hasPermissions(getActivity(), permissoes)) {
                // Request code 2 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), permissoes, 2);
            } else {
                permissaoConcedida = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the area code and value that montarRecarga and the confirm or cancel events read
     * later, then hands phone, value and operator to the host.
     */
    private void selecionarValor(double valor) {
        // DDD tirado do texto com máscara "(XX)..."
        ddd = campoTelefone.getText().toString().substring(1,3);
        this.valor = valor;

        //Log Event Firebase Valor
        eventEventParams.clear();
        eventEventParams.putString("Valor", String.valueOf(this.valor));
        analytics.logEvent("ESCOLHEU_VALOR_DE_RECARGA_FIXO", eventEventParams);
        eventLogger.logEvent("ESCOLHEU_VALOR_DE_RECARGA_FIXO", eventEventParams);
        //Fim Event Firebase Valor

        if (listener != null) {
            this.listener.selecionarRecarga(campoTelefone.getText().toString(), this.valor, operadora);
        }
    }

    /**
     * Returns false, with a toast, for an empty field or fewer than 10 digits, e.g. "(11)
     * 3333-444" has 9 digits; any exception also returns false.
     */
    public boolean validarTelefone() {
        try {
            if (this.campoTelefone.length() == 0 || TextUtils.isEmpty(this.campoTelefone.getText())) {
                Toast.makeText(getContext(), "Informe o telefone", Toast.LENGTH_SHORT).show();
                return false;
            }

            //Valida Telefone
            String telefone = this.campoTelefone.getText().toString();
            String telefoneNumeros = TextMasks.stripFormatting(telefone);
            if (TextUtils.isEmpty(telefoneNumeros)) {
                Toast.makeText(getContext(), "Informe o telefone", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (telefoneNumeros.length() < 10) {
                    Toast.makeText(getContext(), "Telefone inválido", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts only 10 or 11 digits after unmasking; any other length shows a dialog and stores
     * nothing.
     */
    public void escolherValor(double valor) {
        String numFormat = campoTelefone.getText().toString();
        String number = TextMasks.stripFormatting(numFormat);
        if (number.length()<10 || number.length()>11){
            DialogHelper.showSimpleDialog(getActivity(),"Telefone inválido.");
        }
        else{
            selecionarValor(valor);
        }
    }

    /**
     * Builds the payment from state left by earlier calls: valor, operadora and ddd from
     * selecionarValor, and transacaoId from confirmarRecarga.
     */
    public PaymentData montarRecarga() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
        String telefoneCadastro = sharedPreferences.getString("CfgTelefoneCadastro", null);

        String numFormat = campoTelefone.getText().toString();
        String numero = TextMasks.stripFormatting(numFormat);

        // The operator id is taken from the spinner's current selection, not from the stored
        // operadora text.
        operadoraId = AppUtils.getOperatorId(spinnerOperadora.getSelectedItem().toString());

        PaymentData pagamento = new PaymentData(operadoraId);

        pagamento.setAmount(this.valor);

        pagamento.setDescription(transacaoId);
        pagamento.setCountryCode(telefoneCadastro.substring(0, 3));
        // The first two digits of the typed number, e.g. "11" from "1133334444"; setAreaCode is
        // called again with ddd a few lines below.
        pagamento.setAreaCode(numero.substring(0, 2));
        pagamento.setRechargeNumber(numero);
        pagamento.setHolderPhone(telefoneCadastro.substring(3, telefoneCadastro.length()));
        pagamento.setAreaCode(ddd);
        pagamento.setOperatorName(operadora);
        pagamento.setFormattedRechargeNumber(numFormat);

        return pagamento;
    }

    public AbstractTransaction criarTransacao() {


        getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgTelefoneCadastro", null);
        TextMasks.stripFormatting(this.campoTelefone.getText().toString());
        operadoraId = AppUtils.getOperatorId(spinnerOperadora.getSelectedItem().toString());

        // The payment is wrapped in a RechargeReceipt transaction marked ready and given both
        // analytics loggers before it is returned.
        PaymentData pagamento = montarRecarga();
        AbstractTransaction transacao = RechargeReceipt.create(getActivity(), pagamento);
        transacao.setReady(true);
        transacao.setAnalytics(this.analytics);
        transacao.setFacebookLogger(this.eventLogger);

        return transacao;
    }

    /**
     * op true means the user confirmed with a PIN: a transaction id is built from the PIN hash and
     * the transaction runs. op false only logs the cancellation with the stored area code, value
     * and operator.
     */
    public void confirmarRecarga(boolean op, String hashPin) {
        if (op) {
            RequestBuilder transactionId = new RequestBuilder(AppUtils.transactionKey, AppUtils.transactionSeed, hashPin);
            // Set before criarTransacao so montarRecarga puts this id into the payment
            // description.
            this.transacaoId = transactionId.build();

            //Log Event Firebase / Facebook
            eventEventParams.clear();
            eventEventParams.putString("DDD", ddd);
            eventEventParams.putString("Valor", String.valueOf(valor));
            eventEventParams.putString("Operadora", operadora);
            analytics.logEvent("CONFIRMOU_RECARGA_FIXO", eventEventParams);
            eventLogger.logEvent("CONFIRMOU_RECARGA_FIXO", eventEventParams);
            //Fim Event
            RequestManager.forTransaction(getActivity(),criarTransacao()).executeTransaction();
        } else {
            //Log Event Firebase / Facebook
            eventEventParams.clear();
            eventEventParams.putString("DDD",ddd);
            eventEventParams.putString("Valor",String.valueOf(valor));
            eventEventParams.putString("Operadora",operadora);
            analytics.logEvent("CANCELOU_RECARGA_FIXO", eventEventParams);
            eventLogger.logEvent("CANCELOU_RECARGA",eventEventParams);
            //Fim Event
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The Context overload also enforces the listener contract, throwing a RuntimeException
        // instead of a ClassCastException.
        if (!(context instanceof RecargaFixoFragment.RecargaFixoListener)) {
            throw new RuntimeException("A activity deve implementar a interface RecargaFixo1PrincipalFragment.onValidaPin");
        }
        listener = (RecargaFixoFragment.RecargaFixoListener) context;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Marks permission granted only when the first result for request code 2 is
            // PERMISSION_GRANTED; the contacts button checks again on each tap in any case.
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissaoConcedida = true;
                }
        }
    }

    /**
     * Contract the host activity must implement: it receives the chosen phone, value and operator,
     * operator changes with their area code, and the request to open contacts.
     */
    public interface RecargaFixoListener {
        void selecionarRecarga(String telefone, double valor, String operadora);

        void selecionarOperadora(int operadoraId, int ddd);

        void abrirContatos();
    }
}
