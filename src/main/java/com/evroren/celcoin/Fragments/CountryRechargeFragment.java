/*
 * Runs the international mobile recharge screen: it loads a country list into a spinner, takes a
 * country code and phone number, asks the server which operator and values apply, and hands the
 * chosen value and payment method to the host activity. Country loading and value lookups run
 * through TransactionTask callbacks, each writing the shared response field that its success
 * handler then parses. Typing more than seven characters in the phone field schedules a delayed
 * lookup, and the query button triggers one after validation. The host activity must implement
 * RechargeListener and receives every selection, confirmation and payment choice. After payment,
 * onPaymentResult builds and executes the transaction from the stored selection fields.
 */
package com.evroren.celcoin.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.BaseToolbarActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.InternationalRecharge;
import app.model2.ResultMessage;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.RequestBuilder;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.payment.PaymentData;
import app.payment.Transaction;
import app.inappmessage.actions.RechargeReceipt;
import app.session.AbstractTransaction;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import app.svg.SvgLoader;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryRechargeFragment extends Fragment{

    /**
     * Host activity callbacks, set in onAttach and cleared in onDetach; every notification checks
     * it for null so callbacks arriving after detach are dropped.
     */
    private RechargeListener listener;
    //========================================================================================
    //  VIEWS
    //========================================================================================
    private View countryListView;
    private EditText countryCodeField;
    private EditText phoneField;
    private Spinner countrySpinner;
    private ProgressBar loadingBar;
    private Button cashButton, cardButton, queryValuesButton;
    private TextView operatorDescription, operatorErrorText;

    /**
     * Country models built by onCountriesSuccess; each call appends, and nothing shown clears the
     * list.
     */
    private ArrayList<InternationalRecharge> countries = new ArrayList<>();

    /**
     * Stays -1 until selectValue stores a chosen value, so a request built before any choice
     * carries -1 as its amount.
     */
    private double selectedValue = -1;
    private String phoneNumber;
    /**
     * Initial code; the watcher, the query button and validation later overwrite it with the code
     * field's text.
     */
    private String countryCode = "+55";
    private String countryName;
    /**
     * Registered phone read from preferences in onActivityCreated, used only for analytics
     * parameters.
     */
    private String registeredPhone;

    private View.OnClickListener cashClickListener;
    private View.OnClickListener cardClickListener;

    /**
     * Requested in onActivityCreated with request code 2 when not already granted.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS};

    private String operatorName;
    private String productId;
    /**
     * Shared result slot: each task's execute writes it and that task's success handler reads it,
     * so the country fetch and the value query both pass their payloads through this field.
     */
    private JSONObject response;
    private FirebaseAnalytics analytics;
    private Bundle eventParams = new Bundle();
    /**
     * Built in onPaymentResult and copied into the transaction description by buildPaymentRequest,
     * so it must be set before that call.
     */
    private String paymentReference = "";
    private double destinationValue;
    private RequestManager.ProductCode productCode = RequestManager.ProductCode.LANDLINE_RECHARGE;

    /**
     * Set from outside via setCardEnabled; showPaymentOptions shows the card button only when it
     * is true.
     */
    private boolean cardEnabled = false;

    private AppEventsLogger eventLogger;

    /**
     * Spinner rows kept in the same order as countries, since both are appended together; this
     * list backs the adapter.
     */
    private ArrayList<CountryItem> countryItems = new ArrayList<>();


    private void notifyListenerReady() {
        if(listener != null) listener.onReady();
    }


    /**
     * Linear scan comparing each item's code, ignoring case, against a "+"-prefixed code; returns
     * 0 when nothing matches, and callers treat 0 as "not found", which also fits the blank row
     * the adapter draws at position 0.
     */
    private int findCountryPosition(Spinner spinner, String countryCode){
        int position = 0;

        for(int i=0;i<spinner.getCount();i++){
            String paramName = ((CountryItem)countrySpinner.getItemAtPosition(i)).code.toString() ;
            if(paramName.equalsIgnoreCase(countryCode)){
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Built once at the end of setupListeners; showPaymentOptions attaches these to the buttons
     * only when it shows them.
     */
    private void createClickListeners() {
        cashClickListener = view -> onCashClicked(view);
        cardClickListener = v -> onCardClicked(v);
    }

    private void onCashClicked(View v) {
        if (listener != null) listener.onCashSelected();
    }

    private void onCardClicked(View v) {
        if (listener != null) listener.onCardSelected(createRechargeRequest());
    }


    /**
     * Shows the error text and hides the operator description, so only one of the two is visible.
     */
    private void showOperatorError(String erroMessage) {
        operatorErrorText.setText(erroMessage);
        operatorErrorText.setVisibility(TextView.VISIBLE);
        operatorDescription.setVisibility(TextView.GONE);
    }

    /**
     * Displays the stored country name in upper case, reveals the value list, tells the listener
     * about the operator, and moves focus to the phone field.
     */
    private void showOperatorInfo(InternationalRecharge recharge) {
        operatorDescription.setText(recharge.getCountryName().toUpperCase());
        operatorDescription.setVisibility(TextView.VISIBLE);
        countryListView.setVisibility(View.VISIBLE);

        notifyOperatorSelected(recharge);

        phoneField.requestFocus();
    }



    /**
     * Task callbacks may run off the UI thread, so view changes are posted to the activity's UI
     * thread; the fragment must still be attached because getActivity() is used directly.
     */
    private void postOperatorError(String errorMsg) {
        getActivity().runOnUiThread(() -> {
            showOperatorError(errorMsg);
        });

    }

    private void postOperatorInfo(InternationalRecharge recharge) {
        getActivity().runOnUiThread(() -> {
            showOperatorInfo(recharge);
        });
    }


    /**
     * Records the chosen value, operator, product id and country for later request building, logs
     * the choice to both analytics loggers, then forwards all arguments to the listener.
     */
    private void selectValue(String pais, String codigoPais, String telefone, double valor, double valorCotacao, String moedaBase, String moedaAlvo, String nomeOperadora, int ProdutoId) {
        selectedValue = valor;
        operatorName = nomeOperadora;
        productId = String.valueOf(ProdutoId);
        countryName = pais;

        eventParams.clear();
        eventParams.putString("Valor", String.valueOf(selectedValue));
        analytics.logEvent("ESCOLHEU_VALOR_DE_RECARGA_INTERNACIONAL", eventParams);
        eventLogger.logEvent("ESCOLHEU_VALOR_DE_RECARGA_INTERNACIONAL", eventParams);

        if(listener != null) listener.onRechargeConfirmed(pais,codigoPais, telefone, valor, valorCotacao, moedaBase, moedaAlvo, nomeOperadora);
    }

    private void loadCountries() {
        fetchCountryList();
    }


    private void notifyOperatorSelected(InternationalRecharge recharge) {
        if(listener != null) listener.onOperatorSelected(recharge);
    }

    /**
     * Starts a plain thread whose only job is to launch a TransactionTask on the shared
     * thread-pool executor; the task's execute fetches the list into response and onSuccess parses
     * it.
     */
    private void fetchCountryList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
               new TransactionTask(new TransactionCallback() {
                   @Override
                   public void execute() {
                       try {
                           Log.d("Recarga Internacional", " Executar GetListaPaises");
                           response = InternationalRecharge.fetchCountries(getContext());
                       }
                       catch (Exception ex){
                           FirebaseCrashlytics.getInstance().recordException(ex);
                           // A certificate pinning failure triggers a refresh of the stored
                           // certificates so a later attempt can use them; other exceptions are
                           // only reported to Crashlytics.
                           if((ex instanceof SSLPeerUnverifiedException)){
                               CertificateLoader.create(getContext()).refresh();
                           }
                       }
                   }

                   @Override
                   public void onTaskStart() {
                   }

                   @Override
                   public void onSuccess() {
                       onCountriesSuccess();
                   }

                   @Override
                   public void onError() {
                   }

                   @Override
                   public void closeProgress() {
                   }
               }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).start();
    }
    /**
     * Looks up operator and values for the current countryCode and phoneNumber, so callers must
     * set both fields first; the task shows the progress bar on start, parses in onSuccess and
     * hides the bar in closeProgress.
     */
    private void queryOperatorValues() {
        Log.d("Recarga Internacional","INICIO Consulta Valores Internacionais - start TransacaoTask at " + DateUtils.currentDateTimeMillis());
        new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {
                Log.d("Recarga Internacional","FIM Carga Operadora - finalizar() at " + DateUtils.currentDateTimeMillis());
                Activity activity = CountryRechargeFragment.this.getActivity();
                if (activity != null) activity.runOnUiThread(() -> hideLoading());
            }

            @Override
            public void onError() {
                Log.d("Recarga Internacional","erro()");
            }

            @Override
            public void execute() {
                try {
                    // Clearing first means a failed call leaves null, not the previous payload
                    // such as the country list, for the success handler to read.
                    response = null;
                    response = InternationalRecharge.fetchInternationalValues(getContext(), countryCode, phoneNumber);
                }
                catch (Exception ex){
                    if((ex instanceof SSLPeerUnverifiedException)){
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            @Override
            public void onTaskStart() {
                Log.d("Recarga Internacional","preparar()");
                Activity activity = CountryRechargeFragment.this.getActivity();
                if (activity != null) activity.runOnUiThread(() -> showLoading());
            }

            @Override
            public void onSuccess() {
                Log.d("Recarga Internacional","sucesso()");
                onOperatorValuesSuccess();
            }

            private void hideLoading() {

                loadingBar.setVisibility(View.GONE);
            }

            private void showLoading() {
                loadingBar.setVisibility(View.VISIBLE);
                operatorDescription.setText(R.string.identificando);
                operatorErrorText.setVisibility(TextView.GONE);
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Debounce delay in milliseconds for phone-field lookups.
     */
    long queryDelay = 2000;
    long lastTypeTime = 0;
    Handler handler = new Handler();

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs the lookup only if at least 1500 ms have passed since the last keystroke;
            // typing at 10000 ms posts this for 12000 ms, and 12000 is greater than 11500, so the
            // query goes ahead.
            if (System.currentTimeMillis() > (lastTypeTime + queryDelay - 500)) {
                queryOperatorValues();
            }
        }
    };


    /**
     * Needs bindViews to have run first because it attaches listeners to the bound views; it ends
     * by signalling onReady to the host.
     */
    private void setupListeners() {
        phoneField.addTextChangedListener(phoneWatcher);

        loadingBar.setVisibility(View.GONE);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // ArrayAdapter item ids equal positions, so this skips the blank first row.
                if(countrySpinner.getSelectedItemId() != 0){
                    CountryItem countryItem = (CountryItem)parent.getItemAtPosition(position);
                    // Spinner codes carry a leading plus while the text field holds digits only,
                    // so "+351" becomes "351".
                    String selectecCode = countryItem.code.replace("+","");
                    countryCodeField.setText(selectecCode);
                    phoneField.requestFocus();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countryCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the check until the focus change has been applied, so hasFocus
                // below reflects the new state.
                countryCodeField.post(new Runnable() {
                    @Override
                    public void run() {

                        if(countryCodeField.getText().toString().compareToIgnoreCase("") != 0) {
                            int pos = findCountryPosition(countrySpinner, "+"+ countryCodeField.getText().toString());

                            // A known code syncs the spinner; an unknown one shows an invalid-code
                            // dialog only after the field has lost focus, then pulls focus back to
                            // it.
                            if(pos != 0){
                                countrySpinner.setSelection(pos);
                            }else{

                                if(!countryCodeField.hasFocus()) {
                                    DialogHelper.showSimpleDialog(getActivity(), "C\u00f3digo do pa\u00eds Inv\u00e1lido.");
                                    countryCodeField.requestFocus();
                                }
                            }
                        }

                    }
                });

            }
        });

        queryValuesButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NewApi", "ResourceAsColor"})
            @Override
            public void onClick(View v) {
                // Only validated input is copied into countryCode and phoneNumber before the
                // lookup runs.
                if(validateInput()) {
                    countryCode = countryCodeField.getText().toString();
                    phoneNumber = phoneField.getText().toString();
                    queryOperatorValues();
                }
            }
        });

        createClickListeners();

        notifyListenerReady();
    }

    /**
     * Debounces automatic lookups: every edit cancels any pending query, and a sufficiently long
     * number schedules a new one.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        String prev = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing here ensures only the runnable posted after the last edit can fire.
            handler.removeCallbacks(queryRunnable);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = s.toString();
            String codePhone = countryCodeField.getText().toString();
            // Acts only when the text really changed and a country code is present; with an empty
            // code field nothing is scheduled or reset.
            if (!this.prev.equalsIgnoreCase(phone) && !codePhone.equalsIgnoreCase("")) {
                this.prev = phone;
                // Numbers of eight or more characters schedule a lookup queryDelay ms later and
                // record the keystroke time that queryRunnable compares against.
                if (phone.length() > 7) {
                    countryCode = codePhone;
                    phoneNumber = phone;
                    lastTypeTime = System.currentTimeMillis();
                    handler.postDelayed(queryRunnable, queryDelay);
                } else {
                    // Shorter numbers hide the value list and both payment buttons and reset the
                    // operator text, so a stale selection cannot be paid.
                    countryListView.setVisibility(View.GONE);
                    cardButton.setVisibility(View.GONE);
                    cashButton.setVisibility(View.GONE);

                   operatorDescription.setText(R.string.recarga_operadora_nao_identificada);
                   operatorErrorText.setVisibility(TextView.GONE);
                }
            }
        }
    };


    /**
     * Views are found through the host activity rather than this fragment's own view; the country
     * load starts as the last step.
     */
    private void bindViews() {
        countryListView = getActivity().findViewById(R.id.list_internacional_fragment);

        countryCodeField = (EditText) getActivity().findViewById(R.id.edt_recarga_internacional_codigoPaises);
        phoneField = (EditText) getActivity().findViewById(R.id.edt_recarga_internacional_telefone);
        countrySpinner = (Spinner) getActivity().findViewById(R.id.spn_flag_Paises_operadora);
        loadingBar = (ProgressBar) getActivity().findViewById(R.id.progressbar_loading_operadora_internacional);
        operatorDescription = (TextView) getActivity().findViewById(R.id.recarga_inter_txt_desc_operadora);
        operatorErrorText = (TextView) getActivity().findViewById(R.id.erro_consulta_operadora_internacional);

        TextView txtMsg = (TextView) getActivity().findViewById(R.id.txt_mensagem_desconto);
        TextView txtDescCelular = (TextView) getActivity().findViewById(R.id.txt_observacao_desconto);
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.recarga_painel_pagamento);

        cashButton = (Button) getActivity().findViewById(R.id.recarga_inter_btn_pagamento_dinheiro);
        cardButton = (Button) getActivity().findViewById(R.id.recarga_inter_btn_pagamento_cartao);
        queryValuesButton = (Button) getActivity().findViewById(R.id.recarga_inter_btn_consultar_valores);

        loadCountries();
    }


    /**
     * Parses the value lookup: Status 0 means success, and Mensagem carries the error text shown
     * otherwise.
     */
    private void onOperatorValuesSuccess(){
        try {
            boolean success = response.getInt("Status") == 0;
            String errorMsg = response.getString("Mensagem");

                if (getActivity() != null) {
                    if (success) {
                        InternationalRecharge internationalRecharge = new InternationalRecharge();
                        ArrayList<ResultMessage> list = new ArrayList<ResultMessage>();
                        internationalRecharge.setCurrency(countryCode);
                        internationalRecharge.setOperator(phoneNumber);
                        // JSON keys are copied into setters whose names differ from the keys; for
                        // example NomeOperadora goes into setCountryName, which showOperatorInfo
                        // later displays.
                        JSONObject operadora = (JSONObject) response.get("Dados");

                        internationalRecharge.setLabel(operadora.getString("Pais"));
                        internationalRecharge.setCountryName(operadora.getString("NomeOperadora"));
                        internationalRecharge.setNote(operadora.getString("CotacaoDolar"));
                        internationalRecharge.setDescription(operadora.getString("OrigemCotacao"));
                        internationalRecharge.setRate(operadora.getDouble("SpreadPercentual"));
                        internationalRecharge.setPhoneNumber(operadora.getString("MoedaBase"));
                        internationalRecharge.setCountryCode(operadora.getString("MoedaDestino"));

                        JSONArray valoresJSON = operadora.getJSONArray("Produtos");

                        if (valoresJSON.length() > 0) {
                            // Each product becomes a ResultMessage holding its id, the amount to
                            // pay and the destination amount.
                            for (int i = 0; i < valoresJSON.length(); i++) {
                                int ProdutoId = valoresJSON.getJSONObject(i).getInt("ProdutoId");
                                String ValorDestino = valoresJSON.getJSONObject(i).getString("ValorDestino");
                                String ValorAPagar = valoresJSON.getJSONObject(i).getString("ValorAPagar");
                                list.add(new ResultMessage(ProdutoId, ValorAPagar, ValorDestino));
                            }

                            // With at least one product the soft keyboard is hidden from whichever
                            // view holds focus so the values are visible.
                            if (getActivity() != null) {
                                View view = getActivity().getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                        } else {
                            // With no products the error is posted, and then the info with an
                            // empty value list is posted too; both run on the UI thread in that
                            // order.
                            postOperatorError("Nenhum valor disponivel");
                        }

                        internationalRecharge.setValues(list);
                        postOperatorInfo(internationalRecharge);
                    }else{
                       postOperatorError(errorMsg);
                    }
                }

            } catch (Exception e) {
                  // Any parse failure, including a null response after a failed fetch, is only
                  // logged.
                  Log.e("Recarga Internacional","SucessoConsultaValoresInternacionais: ",e);
            }
    }

    /**
     * Parses the country list; on success it fills both lists and installs the spinner adapter,
     * and on failure only blocking status codes show an error dialog.
     */
    private void onCountriesSuccess(){

        try {

            boolean success = response.getInt("Status") == 0;
            String errorMsg = response.getString("Mensagem");

            if (success) {

                if (countries == null)
                    countries = new ArrayList<InternationalRecharge>();

                // Each entry supplies Codigo, FlagUrl and Nome, all required; a missing key throws
                // and ends parsing silently in the outer catch.
                JSONArray records = response.getJSONArray("Paises");

                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {

                        String codigo = records.getJSONObject(i).getString("Codigo");
                        String  flag = records.getJSONObject(i).getString("FlagUrl");
                        String  nome = records.getJSONObject(i).getString("Nome");

                        InternationalRecharge operadora = new InternationalRecharge(codigo, flag, nome);
                        countries.add(operadora);

                        CountryItem item = new CountryItem(codigo, flag, nome);
                        countryItems.add(item);

                    }

                    try {

                        // The adapter is installed only when at least one country arrived;
                        // otherwise the spinner keeps its previous adapter.
                        Resources res = getResources();
                        CountryAdapter spinenr_item_adapter = new CountryAdapter(getActivity(), R.layout.fragment_spinner_paises, countryItems, res);
                        countrySpinner.setAdapter(spinenr_item_adapter);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else {
                if(DialogHelper.isBlockingCode(response.getInt("Status"))) {
                    // Stays -1 when the response carries no ErroId.
                    int codigoErro = -1;

                    if(response.has("ErroId")){
                        codigoErro = response.getInt("ErroId");
                    }

                    DialogHelper.showErrorWithIcon(getActivity(), response.getInt("Status"), errorMsg, codigoErro);


                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the payment request from the selection stored by selectValue plus the current field
     * texts; the registered phone read from preferences must be present for the substring call.
     */
    public PaymentData createRechargeRequest(){
        PaymentData request = new PaymentData(999);
        String telefone = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).getString("CfgTelefoneCadastro", null);

        request.setAmount(selectedValue);
        // the stored phone starts with a 3-character prefix
        request.setHolderPhone(telefone.substring(3, telefone.length()));
        request.setCountryCode(countryCodeField.getText().toString());
        request.setRechargeNumber(phoneField.getText().toString());
        request.setOperatorName(operatorName);
        request.setIntlRechargeProductId(productId);

        return request;
    }

    /**
     * On success, builds the payment reference from the client credentials and the payment
     * response, logs the confirmation, then executes the transaction; on failure it logs a
     * cancellation with the same parameters.
     */
    public void onPaymentResult(boolean success, String response) {

        if(success) {
            paymentReference = new RequestBuilder(
                    AppUtils.clientId,
                    AppUtils.clientSecret,
                    response
                   ).build();

            // Logar evento no FB- Analytics
            eventParams.clear();
            eventParams.putString("nomePais", countryName);
            eventParams.putString("CodigoPais",countryCode);
            eventParams.putString("Telefone", registeredPhone);
            eventParams.putString("Valor", String.valueOf(selectedValue));
            eventParams.putString("ValorDestino", String.valueOf(destinationValue));
            eventParams.putString("Operadora",operatorName);
            eventParams.putString("ProdutoId",productId);
            analytics.logEvent("CONFIRMOU_RECARGA_INTERNACIONAL", eventParams);
            eventLogger.logEvent("CONFIRMOU_RECARGA_INTERNACIONAL", eventParams);

            // Runs after paymentReference is assigned because buildPaymentRequest copies it into
            // the request description.
            RequestManager.forTransaction(getActivity(), buildPaymentRequest()).executeTransaction();
        }
        else {
            // Logar evento no FB- Analytics
            eventParams.clear();
            eventParams.putString("nomePais",countryName);
            eventParams.putString("CodigoPais",countryCode);
            eventParams.putString("Telefone",registeredPhone);
            eventParams.putString("Valor", String.valueOf(selectedValue));
            eventParams.putString("ValorDestino", String.valueOf(destinationValue));
            eventParams.putString("Operadora",operatorName);
            eventParams.putString("ProdutoId",productId);
            analytics.logEvent("CANCELOU_RECARGA_INTERNACIONAL", eventParams);
            eventLogger.logEvent("CANCELOU_RECARGA_INTERNACIONAL", eventParams);
      }
    }

    /**
     * Checks phone, then country code, then that the code exists in the spinner; on success it
     * also selects the matching spinner row, and any exception counts as invalid.
     */
    public boolean validateInput() {

        try {
            if (phoneField.length() == 0 || TextUtils.isEmpty(phoneField.getText())) {
                Toast.makeText(getContext(), "Informe o telefone", Toast.LENGTH_SHORT).show();
                phoneField.requestFocus();
                return false;
            }

            if (countryCodeField.length() == 0 || TextUtils.isEmpty(countryCodeField.getText())){

                Toast.makeText(getContext(),"Informe o c\u00f3digo do pa\u00eds",Toast.LENGTH_SHORT).show();
                return false;

            }
            else if(countryCodeField.getText().toString().compareToIgnoreCase("")!=0){

                // The field holds digits only, so "351" is looked up as "+351"; position 0 means
                // no match.
                int pos = findCountryPosition(countrySpinner,"+" + countryCodeField.getText().toString());

                if(pos == 0) {
                    DialogHelper.showSimpleDialog(getActivity(), "C\u00f3digo do pa\u00eds Inv\u00e1lido.");
                    countryCodeField.requestFocus();
                    return false;
                }else{
                    countrySpinner.setSelection(pos);
                }
            }

            return true;
        }

        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

     }

    /**
     * With mostrar true it scrolls the form, shows the cash button and, if enabled, the card
     * button, then records the selection; with false it hides both buttons and detaches their
     * listeners so hidden buttons cannot fire.
     */
    public void showPaymentOptions(String pais, String telefone, double valor, double valorCotacao, String moedaBase, String moedaAlvo, String nomeOperadora, int ProdutoId, boolean mostrar) {
        String codigoPaisConcatenado = "+" + countryCodeField.getText().toString();
         // Phones shorter than four characters get an invalid-phone dialog and change nothing
         // else.
         if(telefone.length() < 4){
            DialogHelper.showSimpleDialog(getActivity(), "Telefone inv\u00e1lido.");
        }else {

            if (mostrar) {
                NestedScrollView parentScrolView = (NestedScrollView) getActivity().findViewById(R.id.scroll_inter_recarga);
                parentScrolView.fullScroll(130);
                cashButton.setVisibility(View.VISIBLE);
                cashButton.setOnClickListener(cashClickListener);
                if (cardEnabled) {
                    cardButton.setVisibility(View.VISIBLE);
                    cardButton.setOnClickListener(cardClickListener);
                }
                // The code passed on is the field text with a plus added, so "351" becomes "+351".
                selectValue(pais,codigoPaisConcatenado,telefone,valor,valorCotacao,moedaBase,moedaAlvo,nomeOperadora,ProdutoId);
            }else {
                cashButton.setVisibility(View.GONE);
                cardButton.setVisibility(View.GONE);
                cashButton.setOnClickListener(null);
                cardButton.setOnClickListener(null);
            }
        }
    }

    public void setCardEnabled(boolean value) {
        cardEnabled = value;
    }


    /**
     * Wraps a fresh request from createRechargeRequest in a receipt operation marked ready and
     * wired to both analytics loggers.
     */
    public AbstractTransaction buildPaymentRequest(){

        SharedPreferences settings = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

        RechargeReceipt operacao = RechargeReceipt.create(getActivity(),createRechargeRequest());
        // The description holds the reference built in onPaymentResult, so this should run after
        // that assignment.
        operacao.getRequest().setDescription(paymentReference);
        operacao.setReady(true);
        operacao.setAnalytics(analytics);
        operacao.setFacebookLogger(eventLogger);

        return operacao;
    }

    /**
     * Order matters: analytics loggers and the registered phone are set before bindViews starts
     * loading countries, and setupListeners runs after the views are bound; an exception at any
     * step is logged and the remaining steps are skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInputStance) {
        super.onActivityCreated(savedInputStance);

        try{

            SessionManager session = new SessionManager(getActivity());
            SharedPreferences settings = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            registeredPhone = settings.getString("CfgTelefoneCadastro",null);

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            eventLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

            // Logar evento no FB- Analytics
            eventParams.clear();
            // The formatted balance is turned into a decimal string by dropping dots and turning
            // the comma into a dot, so "1.234,56" becomes "1234.56".
            eventParams.putString("Saldo",String.valueOf(CurrencyFormatter.format(settings.getString("CfgSaldoDisplay","")).replace(".","").replace(",",".")));
            analytics.logEvent("ACESSOU_MENU_RECARGA_INTERNACIONAl", eventParams);
            eventLogger.logEvent("ACESSOU_MENU_RECARGA_INTERNACIONAl", eventParams);

            bindViews();
            setupListeners();

           // Contact access is requested with code 2, the code onRequestPermissionsResult switches
           // on.
           if(!BaseToolbarActivity.hasPermissions(getActivity(),permissions))
               ActivityCompat.requestPermissions(getActivity(), permissions,2);

        }catch (Exception ex){
            Log.d("Recarga Internacional","Erro onActivityCreated() ," + ex.getMessage());
        }
    }

    /**
     * Legacy attach path; a host that does not implement RechargeListener fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (RechargeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onValidaPin");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recarga_internacional_principal_fragment, container, false);
    }

    /**
     * Drops the listener and any pending debounced lookup so no query starts after detach.
     */
    @Override
    public void onDetach() {
        listener = null;
        handler.removeCallbacks(queryRunnable);
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

    /**
     * Context attach path; hosts not implementing RechargeListener fail with a RuntimeException
     * before the listener is stored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof RechargeListener))
            throw new RuntimeException("A activity deve implementar a interface RecargaInternacionalFragment.onValidaPin");
        listener = (RechargeListener) context;
    }

    /**
     * Spinner adapter over CountryItem objects even though it is typed for strings; both the
     * closed spinner and its drop-down use the same row builder.
     */
    public class CountryAdapter extends ArrayAdapter<String> {
        private ArrayList items;

        ArrayList<String> ddi= new ArrayList<>();
        LayoutInflater inflater;
        CountryItem currentItem = null;

        public CountryAdapter(Activity context, int txtViewResourceId, ArrayList list, Resources resources) {
            super(context, txtViewResourceId, list);
            this.items = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new row for each call; position 0 is left blank as a placeholder, while other
         * rows show the name, code and an SVG flag loaded from the item's URL.
         */
        public View getCountryView(int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.fragment_spinner_paises, parent, false);
            currentItem = null;
            currentItem = (CountryItem)items.get(position);
            TextView paisesText = (TextView) row.findViewById(R.id.txt_paises);
            TextView nomePais = (TextView) row.findViewById(R.id.txt_spn_paises);
            ImageView flag = (ImageView) row.findViewById(R.id.imgView_spn_paises);

            if(position == 0) {
                paisesText.setText("");
            } else {
                paisesText.setText(currentItem.getName());
                nomePais.setText(currentItem.getCode());
                     SvgLoader.getInstance()
                        .with(getActivity())
                        .resize(R.mipmap.icone_app_launcher,R.mipmap.icone_app_launcher)
                        .load(currentItem.getFlagUrl(),flag);
            }

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCountryView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCountryView(position, convertView, parent);
        }
    }

    /**
     * One spinner entry; code includes the leading plus, which the spinner handler strips and the
     * lookups add back.
     */
    public class CountryItem {
        String code = null;
        String flagUrl =  null;
        String name = null;

        public CountryItem(String code, String flagUrl, String name) {
            this.code = code;
            this.flagUrl = flagUrl;
            this.name = name;
        }

        public String getCode(){
            return this.code;
        }

        public String getName(){
            return name;
        }

        public String getFlagUrl(){
            return flagUrl;
        }
    }


    /**
     * Callbacks the host activity must implement; onReady fires at the end of setupListeners, and
     * onCardSelected receives the request from createRechargeRequest.
     */
    public interface RechargeListener {
        void onRechargeConfirmed(String pais, String countryCode, String phone, double value, double destinationValue, String currency, String currencyProduct, String operatorName);
        void onOperatorSelected(InternationalRecharge operadora);
        void onReady();
        void onCashSelected();
        void onCardSelected(Transaction request);
     };

}
