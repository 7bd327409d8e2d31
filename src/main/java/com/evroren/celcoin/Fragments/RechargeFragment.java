/*
 * Drives a phone top-up screen: the user types or fills in a destination number, a remote lookup
 * or a manual choice sets its carrier, an amount and payment method are chosen, and a PIN
 * confirmation starts a payment transaction. A text watcher on the phone field starts the lookup
 * once eleven digits are present. The lookup runs in a TransactionTask, stores its reply in
 * lookupResult, and then either shows the carrier name or switches the screen to manual carrier
 * selection. Carrier, amount, area code and phone parts live in fields shared by these steps, and
 * buildRechargeRequest reads them all when the payment is assembled. The host activity must
 * implement RechargeListener, which receives the carrier, amount, payment, phone-ready and
 * contacts events. onActivityCreated runs bindViews before setupViews, because setup works on the
 * bound views.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.BaseToolbarActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.HttpRequests;
import app.network.RequestBuilder;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.AbstractTransaction;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.session.SessionManager;
import app.inappmessage.actions.RechargeReceipt;
import app.payment.PaymentData;
import app.payment.Transaction;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the change-carrier button; the payment and contacts buttons
 * get their own listeners.
 */
public class RechargeFragment extends Fragment implements OnClickListener {

    private EditText phoneField;
    private Spinner operatorSpinner;
    private Button contactsButton;
    private String operatorName;
    /**
     * Stored registration number read from preferences; setupViews and buildRechargeRequest treat
     * its first three characters as the country code and the next two as the area code.
     */
    private String registeredPhone;
    private String formattedPhone;
    /**
     * Two-digit area code and remaining subscriber digits of the destination, split from the
     * unmasked field text by the watcher and again by lookupPhoneNumber.
     */
    private String areaCode;
    private String phoneNumber;
    /**
     * Carrier id, loaded from preferences with -1 when none is stored; any value of zero or less
     * makes setupViews ask the user to pick a carrier.
     */
    private int operatorId;
    private TextView operatorNameText;
    /**
     * Reply of the latest carrier lookup, reset to null at the start of each request, so a failed
     * request leaves null here.
     */
    private JSONObject lookupResult;
    private ProgressBar loadingBar;
    private View listPanel;
    private LinearLayout autoPanel;
    private RelativeLayout manualPanel;
    /**
     * Area code taken from the displayed text in selectAmount; buildRechargeRequest and the
     * confirm and cancel analytics events read it.
     */
    private String ddd;
    /**
     * Stays -1 until selectAmount records the chosen value.
     */
    private double amount = -1;
    private SessionManager configStore;
    private Button cashButton, cardButton;
    private TextView errorText;
    private TextWatcher phoneMaskWatcher;
    private FirebaseAnalytics analytics;
    private AppEventsLogger facebookLogger;
    private View.OnClickListener cashClickListener, cardClickListener;

    /**
     * Requested with code 2 in onActivityCreated, the only code onRequestPermissionsResult
     * handles.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS, };
    private boolean contactsGranted = false;
    private Bundle analyticsParams = new Bundle();
    /**
     * Built from the PIN in onFinishEditDialog and attached as the request description by
     * createPaymentRequest.
     */
    private String paymentPayload = "";
    private RelativeLayout changeOperatorButton, changeOperatorLayout;
    private RechargeListener listener;
    /**
     * Country code sent with each carrier lookup.
     */
    private String countryCode = "+55";
    /**
     * True while the automatic carrier panel is shown, false after showManualEntry switches to the
     * manual panel.
     */
    private boolean autoMode = true;
    /**
     * Set through setCardEnabled; the card button is shown by updatePaymentOptions only when this
     * is true.
     */
    private boolean cardEnabled = false;

    public RechargeFragment() {
        RequestManager.OperationCode type = RequestManager.OperationCode.PHONE_RECHARGE;
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        // Last unmasked digits seen, so a change that only alters the formatting does nothing.
        String lastText = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only the stripped digits are compared and passed on, so the mask's punctuation never
            // reaches onNumberChanged.
            String number = TextMasks.stripFormatting(s.toString());

            if (lastText.equalsIgnoreCase(number)) {
                return;
            }

            lastText = number;

            onNumberChanged(number);

        }

        private void onNumberChanged(String number) {

            Log.d("beforeTextChanged", number);
            // Eleven or more digits start a lookup; for example "11987654321" gives areaCode "11"
            // and phoneNumber "987654321". Ten-digit numbers, which validatePhone accepts, do not
            // start one here.
            if (number.length() >= 11) {

                areaCode = number.substring(0, 2);
                phoneNumber = number.substring(2, number.length());

                lookupOperator();
                Log.d("beforeTextChanged", "consultaOperadora");

            } else {

                // Shorter input clears the carrier display, detaches the change-carrier button,
                // hides any earlier error and, if manual mode was active, returns to the automatic
                // panel.
                listPanel.setVisibility(View.GONE);
                operatorNameText.setText(R.string.recarga_operadora_nao_identificada);
                changeOperatorButton.setOnClickListener(null);
                errorText.setVisibility(View.GONE);
                changeOperatorLayout.setVisibility(View.GONE);

                if (!autoMode) {

                    showAutoOperatorPanel();

                }

            }

        }

    };

    /**
     * Built from the carrier array resource in setupViews; its positions map carrier names to
     * spinner selections.
     */
    ArrayAdapter<CharSequence> operatorAdapter;

    /**
     * Switches to manual carrier selection and preselects the current carrier name in the spinner
     * when one is known. Reached from a lookup task error and from a failure message in the lookup
     * reply.
     */
    private void showManualEntry() {

        autoMode = false;
        autoPanel.setVisibility(View.GONE);
        manualPanel.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.VISIBLE);

        if (operatorName != null && !TextUtils.isEmpty(operatorName)) {

            int position = operatorAdapter.getPosition(operatorName);
            operatorSpinner.setSelection(position);

        }

    }

    /**
     * Posts to the UI thread, so lookup callbacks can change views whatever thread they run on.
     */
    private void showLookupError(final String message) {

        getActivity().runOnUiThread(() -> showErrorMessage(message));

    }

    /**
     * Same UI-thread hand-off, used both for a lookup result and for a pick in the change-carrier
     * dialog.
     */
    private void showOperator(int operatorId, String operatorName) {

        getActivity().runOnUiThread(() -> showOperatorName(operatorName, operatorId));

    }

    /**
     * Hides the keyboard, then runs the carrier lookup in a TransactionTask on the shared thread
     * pool. execute stores the reply in lookupResult, onSuccess turns it into a carrier or an
     * error message, and onError falls back to manual selection. An exception while creating or
     * starting the task is only logged.
     */
    private void lookupOperator() {

        Log.d("Recarga", "INICIO Consulta Operadora - start TransacaoTask at " + DateUtils.currentDateTimeMillis());

        if (getActivity() != null) {

            View view = getActivity().getCurrentFocus();

            if (view != null) {

                InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                methodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }

        }

        try {

            // Progress layout handed to the task; how it is shown is up to TransactionTask.
            View view = getLayoutInflater().inflate(R.layout.progress_popup, null);

            TransactionTask task = new TransactionTask(new TransactionCallback() {

                @Override
                public void closeProgress() {

                    Log.d("Recarga", "FIM Carga Operadora - finalizar() at " + DateUtils.currentDateTimeMillis());

                }

                @Override
                public void onError() {

                    Log.d("Recarga", "erro()");

                    showManualEntry();

                }

                @Override
                public void execute() {

                    try {

                        Log.d("Recarga", "executar()");

                        lookupResult = lookupPhoneNumber();

                    } catch (Exception e) {

                        // A certificate verification failure refreshes the stored certificates
                        // before the exception is logged.
                        if (e instanceof SSLPeerUnverifiedException) {

                            CertificateLoader mCertificateLoader = CertificateLoader.create(getContext());

                            mCertificateLoader.refresh();

                        }

                        CrashlyticsLogger.logExceptionWithMessage(e, "RecargaconsultaOperadora: erro no executar. ");

                    }

                }

                @Override
                public void onSuccess() {

                    Log.d("Recarga", "sucesso()");

                    processLookupResult();

                }

                @Override
                public void onTaskStart() {

                    Log.d("Recarga", "preparar()");

                }

            }, getActivity(), view);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {

            CrashlyticsLogger.logExceptionWithMessage(e, "RecargaConsultaOperadora: ");

        }

    }

    private void notifyPhoneReady() {

        if (listener != null) {
            listener.onPhoneReady();
        }

    }

    private void notifyOperatorChosen(int operatorId, int areaCode) {

        if (listener != null) {

            listener.onOperatorChosen(operatorId, areaCode);

        }

    }

    /**
     * Created at the end of setupViews; updatePaymentOptions attaches these fields to the buttons,
     * so they must exist before payment options are shown.
     */
    private void setupClickListeners() {

        cashClickListener = this::onCashClick;

        cardClickListener = this::onCardClick;

    }

    private void onCashClick(View v) {

        if (listener != null) {

            listener.onCashPaymentSelected();

        }

    }

    /**
     * Builds the request at click time, so it carries the amount and carrier current at that
     * moment.
     */
    private void onCardClick(View v) {

        if (listener != null) {

            listener.onCardPaymentSelected(buildRechargeRequest());

        }

    }

    /**
     * Takes the picked name from the dialog's adapter and maps it to an id; unlike
     * showOperatorSelectionDialog this neither sends nor stores the choice.
     */
    private void onOperatorPicked(ArrayAdapter<CharSequence> adapter, DialogInterface dialog, int which) {

        operatorName = adapter.getItem(which).toString();
        operatorId = AppUtils.getOperatorId(operatorName);

        showOperator(operatorId, operatorName);

    }

    /**
     * Shows the server message and switches to manual selection so the user can still pick a
     * carrier.
     */
    private void showErrorMessage(String message) {

        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);

        showManualEntry();

    }

    /**
     * Sends the chosen carrier id to the server with the stored tokens under AuthenticationToken;
     * the reply is not read. The token is parsed as an int here, unlike the string sent by
     * lookupPhoneNumber, so a non-numeric token throws NumberFormatException, which is caught and
     * logged like any other failure.
     */
    private void registerOperator(int operatorId) {

        try {

            JSONObject cfgInfo = new JSONObject();
            JSONObject params = new JSONObject();

            String token = configStore.getTokensMap().get("CfgToken");
            String accessToken = configStore.getTokensMap().get("CfgAccessToken");

            cfgInfo.put("Token", Integer.parseInt(token));
            cfgInfo.put("AccessToken", accessToken);

            params.put("AuthenticationToken", cfgInfo);
            params.put("OperadoraId", operatorId);

            CertificateLoader.reportSavedList(getContext());

            HttpRequests.post(AppUtils.REGISTER_OPERATOR_URL, params.toString());

        } catch (Exception e) {

            CrashlyticsLogger.logExceptionWithMessage(e, "RecargaCadastrarOperadora");

        }

    }

    /**
     * Takes the area code from characters 1 and 2 of the displayed text, which expects a leading
     * parenthesis: "(11) 98765-4321" gives "11". It then records the amount, logs it to both
     * analytics services and hands the displayed number, amount and carrier to the listener.
     */
    private void selectAmount(double amount) {

        ddd = phoneField.getText().toString().substring(1, 3);

        this.amount = amount;

        analyticsParams.clear();
        analyticsParams.putString("Valor", String.valueOf(amount));
        analytics.logEvent("ESCOLHEU_VALOR_DE_RECARGA", analyticsParams);
        facebookLogger.logEvent("ESCOLHEU_VALOR_DE_RECARGA", analyticsParams);
        
        if (listener != null) {

            String phoneDisplay = phoneField.getText().toString();

            listener.onAmountSelected(phoneDisplay, amount, operatorName);

        }

    }

    /**
     * Runs on the UI thread. Parses the areaCode string set by the watcher or lookupPhoneNumber,
     * so "11" becomes 11 for the listener.
     */
    private void showOperatorName(String operatorName, int operatorId) {

        operatorNameText.setText(operatorName.toUpperCase());
        operatorNameText.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.VISIBLE);
        changeOperatorLayout.setVisibility(View.VISIBLE);

        // Routes the button to onClick, which opens the manual carrier dialog.
        changeOperatorButton.setOnClickListener(this);

        notifyOperatorChosen(operatorId, Integer.parseInt(areaCode));

        phoneField.requestFocus();

    }

    /**
     * Prepares the spinner, pre-fills the phone field, attaches the watchers and the spinner and
     * contacts handlers, then shows the automatic panel, creates the payment click listeners and
     * tells the listener the phone is ready.
     */
    private void setupViews() {

        operatorAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.recarga_operadora_array,
                R.layout.spinner_item);

        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        operatorSpinner.setAdapter(operatorAdapter);

        loadingBar.setVisibility(View.GONE);

        // Characters after the country and area code; with "+5511987654321" this is "987654321",
        // nine long, so the field starts as "(11)" and the user types the rest. Lengths other than
        // eight or nine put the whole stored string in the field.
        String formatted = registeredPhone.substring(5);

        if (formatted.length() == 8) {

            formattedPhone = "(" + registeredPhone.substring(3, 5) + ")";

        } else if (formatted.length() == 9) {

            formattedPhone = "(" + registeredPhone.substring(3, 5) + ")";

        } else {

            formattedPhone = registeredPhone;

        }

        phoneField.setText(formattedPhone);
        phoneField.setSelection(formattedPhone.length());

        // The mask watcher is added before the digit watcher, so it runs first on each change.
        phoneMaskWatcher = TextMasks.createPhoneWatcher(phoneField);
        phoneField.addTextChangedListener(phoneMaskWatcher);

        phoneField.addTextChangedListener(phoneTextWatcher);

        // With no stored carrier the user is asked for one; otherwise the stored carrier's name is
        // preselected.
        if (operatorId <= 0) {

            showOperatorSelectionDialog();

        } else {

            operatorName = AppUtils.getOperatorName(operatorId);

            if (!operatorName.equals(null)) {

                int opPostion = operatorAdapter.getPosition(operatorName);
                operatorSpinner.setSelection(opPostion);

            }

        }

        operatorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Ignored while the field is empty, so a selection made before any number is typed
                // changes nothing.
                if (phoneField.getText().toString() != null && !phoneField.getText().toString().equals("")) {

                    operatorName = (String) operatorAdapter.getItem(pos);

                    formattedPhone = phoneField.getText().toString();

                    // The area code is the first two digits after stripping the mask; with fewer
                    // than two digits the selection is ignored.
                    if (TextMasks.stripFormatting(formattedPhone).length() < 2) {
                        return;
                    }
                    // The area code comes from the current text rather than the areaCode field, so
                    // it works even before any lookup has run.
                    int areaCode2 = Integer.parseInt(TextMasks.stripFormatting(formattedPhone).substring(0, 2));

                    logOperatorSelected();

                    operatorId = AppUtils.getOperatorId(operatorName);

                    notifyOperatorChosen(operatorId, areaCode2);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // nothing

            }

        });



        contactsButton.setOnClickListener(new OnClickListener() {

            @Override
            @SuppressLint({"NewApi", "ResourceAsColor"})
            public void onClick(View v) {

                // Permission is checked again on every click rather than relying on the stored
                // flag.
                if (BaseToolbarActivity.hasPermissions(getActivity(), permissions)) {

                    contactsGranted = true;

                } else {

                    contactsGranted = false;

                }

                if (contactsGranted) {

                    listener.onContactsAccessGranted();

                } else {

                    // From API 23 permissions are granted at runtime, so the dialog can send the
                    // user to this app's settings screen; older versions only show a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // Alert dialog
                        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity(), R.style.GenericDialogStyle);

                        alerta.setTitle("Lista de contatos indisponível");
                        alerta.setMessage("Por favor, altere as configurações do seu dispositivo para permitir o acesso a lista de contatos no MeuApp.\n");

                        alerta.setPositiveButton("Alterar permissões", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            }

                        });

                        alerta.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // nothing

                            }

                        });

                        Dialog dlg = alerta.create();
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.show();

                    } else {

                        Toast.makeText(getActivity().getApplicationContext(), "Não foi possível acessar a lista de contatos.",  Toast.LENGTH_SHORT).show();

                    }

                }

            }

        });

        // The listener is told the phone is ready only after every handler above is in place.
        showAutoOperatorPanel();

        setupClickListeners();

        notifyPhoneReady();

    }

    /**
     * Looks views up through the host activity, so it needs the fragment's layout to be in the
     * activity's hierarchy, as it is by onActivityCreated.
     */
    private void bindViews() {

        phoneField = getActivity().findViewById(R.id.recarga_txt_numero_telefone);
        loadingBar = getActivity().findViewById(R.id.progressbar_loading_operadora);
        operatorNameText = getActivity().findViewById(R.id.recarga_txt_nome_operadora);
        operatorSpinner = getActivity().findViewById(R.id.recarga_txt_operadora);
        contactsButton = getActivity().findViewById(R.id.recarga_img_contatos);
        TextView subtitleText = getActivity().findViewById(R.id.txt_mensagem_desconto);
        TextView subtitleExtraText = getActivity().findViewById(R.id.txt_observacao_desconto);
        listPanel = getActivity().findViewById(R.id.list_fragment);
        autoPanel = getActivity().findViewById(R.id.panel_operadora_automatico_info);
        manualPanel = getActivity().findViewById(R.id.panel_operadora_manual);
        errorText = getActivity().findViewById(R.id.erro_consulta_operadora);
        changeOperatorButton = getActivity().findViewById(R.id.btn_trocar_operadora);
        LinearLayout paymentPanel = getActivity().findViewById(R.id.recarga_painel_pagamento);
        cashButton = getActivity().findViewById(R.id.recarga_btn_pagamento_dinheiro);
        cardButton = getActivity().findViewById(R.id.recarga_btn_pagamento_cartao);
        changeOperatorLayout = getActivity().findViewById(R.id.rl_btn_trocar_operadora);

    }

    /**
     * Called from the task's execute: builds the lookup request from the field's digits and the
     * stored tokens, posts it and parses the reply. Any failure is logged and null is returned.
     */
    private JSONObject lookupPhoneNumber() {

        lookupResult = null;

        try {

            String phoneNumberFull = phoneField.getText().toString();

            phoneNumberFull = TextMasks.stripFormatting(phoneNumberFull);

            // Also overwrites areaCode and phoneNumber, which showOperatorName parses later.
            areaCode = phoneNumberFull.substring(0, 2);
            phoneNumber = phoneNumberFull.substring(2, phoneNumberFull.length());

            SessionManager session = new SessionManager(getActivity());

            String token = session.getTokensMap().get("CfgToken");
            String accessToken = session.getTokensMap().get("CfgAccessToken");

            JSONObject cfgInfo = new JSONObject();
            JSONObject params = new JSONObject();
            JSONObject phoneData = new JSONObject();

            cfgInfo.put("Token", token);
            cfgInfo.put("AccessToken", accessToken);

            // Tokens go under oAuth as strings, and the number is split into country, area and
            // subscriber parts: "11987654321" becomes "+55", "11" and "987654321".
            params.put("oAuth", cfgInfo);

            phoneData.put("CodigoPais", countryCode);
            phoneData.put("CodigoEstado", areaCode);
            phoneData.put("Numero", phoneNumber);

            params.put("NumeroTelefone", phoneData);

            CertificateLoader.reportSavedList(getContext());

            String response = HttpRequests.post(AppUtils.LOOKUP_PHONE_URL, params.toString());

            lookupResult = new JSONObject(response);

        } catch (Exception e) {

            CrashlyticsLogger.logExceptionWithMessage(e, "RecargaLookupPhoneNumber: ");

        }

        return lookupResult;

    }

    /**
     * Opened from the change-carrier button; lists carriers from the same array resource as the
     * spinner.
     */
    private void showOperatorDialog() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(), R.array.recarga_operadora_array,
                R.layout.support_simple_spinner_dropdown_item);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.YourAlertDialogTheme);

        builder.setTitle("Selecione a operadora");

        builder.setAdapter(adapter, (dialog, which) -> onOperatorPicked(adapter, dialog, which));

        builder.show();

    }

    /**
     * Asks for the user's own carrier when none is stored. The tapped name is sent to the server
     * in a task, and only in onSuccess is the id saved under CfgOperadoraId and selected in the
     * spinner. Returns operatorId as it stands when the dialog opens, because the choice arrives
     * later through the dialog callback.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private int showOperatorSelectionDialog() {

        // Array apenas para preencher a lista

        final CharSequence[] optionsList = {"TIM", "CLARO", "OI", "VIVO", "NEXTEL", "ALGAR CELULAR"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View progress = getLayoutInflater().inflate(R.layout.progress_popup, null);

        builder.setTitle("Selecione sua operadora");

        builder.setItems(optionsList, new DialogInterface.OnClickListener()
        {

            public void onClick(final DialogInterface dialog, final int item)
            {

                final int chosenOperatorId = AppUtils.getOperatorId(optionsList[item].toString());

                TransactionTask t = new TransactionTask(
                        new TransactionCallback() {

                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void closeProgress() {

                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void execute() {
                                try {

                                    registerOperator(chosenOperatorId);

                                } catch (Exception e) {

                                    if (e instanceof SSLPeerUnverifiedException) {

                                        CertificateLoader mCertificateLoader = CertificateLoader.create(getContext());

                                        mCertificateLoader.refresh();

                                    }

                                    CrashlyticsLogger.logExceptionWithMessage(e, "RecargaPerguntarOperadora: erro ao executar. ");

                                }

                            }

                            @Override
                            public void onSuccess() {

                                FragmentActivity activity = getActivity();
                                SharedPreferences settings = activity
                                        .getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();

                                editor.putInt("CfgOperadoraId", chosenOperatorId);

                                // commit writes synchronously, so the new id is stored before the
                                // fields and spinner change.
                                editor.commit();

                                operatorId = chosenOperatorId;

                                operatorName = AppUtils
                                        .getOperatorName(operatorId);

                                if (!operatorName.equals(null)) {

                                    int opPostion = operatorAdapter
                                            .getPosition(operatorName);

                                    operatorSpinner.setSelection(opPostion);

                                }

                            }
                        }, getActivity(), progress);

                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        });

        builder.show();

        return operatorId;

    }

    /**
     * Status 0 means the server found the carrier, whose id and name are then shown; any other
     * status shows the server's Mensagem. A null or incomplete reply throws inside the try and is
     * only logged, leaving the screen unchanged. Nothing is shown once the fragment has lost its
     * activity.
     */
    private void processLookupResult() {
        try {

            boolean success = (lookupResult.getInt("Status") == 0);
            String statusMessage = lookupResult.getString("Mensagem");

            if (getActivity() != null) {

                if (success) {

                    operatorId = lookupResult.getInt("OperadoraId");
                    operatorName = lookupResult.getString("NomeOperadora");

                    showOperator(operatorId, operatorName);

                } else {

                    showLookupError(statusMessage);

                }

            }

        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e,
                    "RecargaprocessaSucessoLookupPhoneNumber: ");

        }
    }

    /**
     * analyticsParams is shared by every event, so it is cleared before the carrier name is added.
     */
    private void logOperatorSelected() {

        analyticsParams.clear();
        analyticsParams.putString("Operadora", operatorName);
        analytics.logEvent("SELECIONOU_OPERADORA_RECARGA", analyticsParams);
        facebookLogger.logEvent("SELECIONOU_OPERADORA_RECARGA", analyticsParams);
        
    }

    /**
     * Restores the automatic carrier panel and hides the manual one.
     */
    private void showAutoOperatorPanel() {

        autoMode = true;
        autoPanel.setVisibility(View.VISIBLE);
        manualPanel.setVisibility(View.GONE);

    }

    /**
     * Loads the stored phone and carrier, logs the menu visit with the balance, binds and sets up
     * the views, then requests contacts permission if it is missing. An exception is logged and
     * leaves the remaining steps undone.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            configStore = new SessionManager(getActivity());
            FragmentActivity activity = getActivity();
            SharedPreferences settings = activity.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            registeredPhone = settings.getString("CfgTelefoneCadastro", null);
            operatorId = settings.getInt("CfgOperadoraId", -1);

            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            facebookLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

            analyticsParams.clear();
            String saldo = settings.getString("CfgSaldoDisplay", "");
            // Turns a display balance into a plain decimal: with the symbol removed, "1.234,56"
            // loses its dots and its comma becomes a dot, giving "1234.56".
            analyticsParams.putString("Saldo", String.valueOf(CurrencyFormatter.removeSymbol(saldo).replace( ".","").replace( ",",".")));
            analytics.logEvent("ACESSOU_MENU_RECARGA", analyticsParams);
            facebookLogger.logEvent("ACESSOU_MENU_RECARGA", analyticsParams);

            // bindViews must come first, since setupViews uses the bound views.
            bindViews();
            setupViews();

            if (!BaseToolbarActivity.hasPermissions(getActivity(), permissions)) {

                ActivityCompat.requestPermissions(getActivity(), permissions, 2);

            } else {

                contactsGranted = true;

            }

        } catch (Exception e) {

            CrashlyticsLogger.logExceptionWithMessage(e, "RecargaonActivityCreated");

        }

    }

    /**
     * Both attach callbacks require the host to implement RechargeListener and keep it as the
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = ((RechargeListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onValidaPin");
        }

    }

    /**
     * Only the change-carrier button is wired to this handler.
     */
    @Override
    public void onClick(View v) {

        if (v == changeOperatorButton) {

            showOperatorDialog();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recarga_principal_fragment,
                container, false);

        return fragmentView;
    }

    /**
     * Clearing the listener here is why the notify and payment click helpers check it for null.
     */
    @Override
    public void onDetach() {

        listener = null;

        super.onDetach();
    }

    /**
     * Only records the grant; the contacts button rechecks the permission itself on each click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    	
    	switch (requestCode) {
            case 2: {
            	
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                {
                
                	contactsGranted = true;
                    
                    
                }

            }
    	}
    	
    }

    /**
     * Wraps the current request in a ready RechargeReceipt with paymentPayload as its description
     * and both analytics loggers attached; onFinishEditDialog sets paymentPayload right before
     * calling this.
     */
    public AbstractTransaction createPaymentRequest() {

        RechargeReceipt transaction;

        transaction = RechargeReceipt.create(getActivity(), this.buildRechargeRequest());
        transaction.getRequest().setDescription(paymentPayload);
        transaction.setReady(true);
        transaction.setAnalytics(this.analytics);
        transaction.setFacebookLogger(this.facebookLogger);

        return transaction;

    }

    /**
     * Assembles payment data from the shared fields and the stored registration number:
     * "+5511987654321" gives country code "+55" and holder phone "11987654321".
     */
    public PaymentData buildRechargeRequest() {

        PaymentData request = new PaymentData(operatorId);

        FragmentActivity activity = getActivity();
        SharedPreferences settings = activity
                .getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

        String registeredPhone = settings.getString("CfgTelefoneCadastro", null);

        String destinationPhone = TextMasks.stripFormatting(phoneField.getText().toString());

        request.setAmount(amount);
        request.setHolderPhone(registeredPhone.substring(3, registeredPhone.length()));
        request.setCountryCode(registeredPhone.substring(0, 3));
        request.setAreaCode(destinationPhone.substring(0, 2));
        request.setRechargeNumber(destinationPhone);
        // This replaces the area code set two lines above, so the value sent is ddd from
        // selectAmount, which must have run first.
        request.setAreaCode(ddd);
        request.setFormattedRechargeNumber(phoneField.getText().toString());
        request.setOperatorName(operatorName);

        return request;

    }

    /**
     * Receives the PIN dialog result. On confirmation it builds paymentPayload from the PIN with
     * the key and IV constants, logs the confirmation and starts the transaction through
     * RequestManager; on cancel it only logs. Exceptions are logged.
     */
    public void onFinishEditDialog(boolean isOK, String pin) {
        try {
            if (isOK) {

                RequestBuilder requestBuilder = new RequestBuilder(AppUtils.PIN_KEY, AppUtils.PIN_IV, pin);

                paymentPayload = requestBuilder.build();

                analyticsParams.clear();
                analyticsParams.putString("DDD", ddd);
                analyticsParams.putString("Valor", String.valueOf(amount));
                analyticsParams.putString("Operadora", operatorName);
                analytics.logEvent("CONFIRMOU_RECARGA", analyticsParams);
                facebookLogger.logEvent("CONFIRMOU_RECARGA", analyticsParams);

                RequestManager.forTransaction(this.getActivity(), createPaymentRequest()).start();

            } else {

                analyticsParams.clear();
                analyticsParams.putString("DDD", ddd);
                analyticsParams.putString("Valor", String.valueOf(amount));
                analyticsParams.putString("Operadora", operatorName);
                analytics.logEvent("CANCELOU_RECARGA", analyticsParams);
                facebookLogger.logEvent("CANCELOU_RECARGA", analyticsParams);

            }

        } catch (Exception e) {

            CrashlyticsLogger.logExceptionWithMessage(e, "RecargaonFinishEditDialog");

        }

    }

    /**
     * Accepts ten or more digits once the mask is removed and shows a toast for each rejection;
     * any exception counts as invalid.
     */
    public boolean validatePhone() {

        try {
            if (phoneField.length() == 0 || TextUtils.isEmpty(phoneField.getText())) {

                Toast.makeText(this.getContext(), "Informe o telefone", Toast.LENGTH_SHORT).show();
                return false;

            }

            String number = TextMasks.stripFormatting(phoneField.getText().toString());

            if (TextUtils.isEmpty(number)) {

                Toast.makeText(this.getContext(), "Informe o telefone", Toast.LENGTH_SHORT).show();

                return false;
            } else if (number.length() < 10) {

                Toast.makeText(this.getContext(), "Telefone inválido", Toast.LENGTH_SHORT).show();
                return false;

            }

        } catch (Exception e) {

            e.printStackTrace();
            return false;

        }

        return true;
    }

    /**
     * Puts the saved Telefone value back in the field, looking the field up first if it is not
     * bound yet; with no saved state it only focuses the field. Setting the text triggers any
     * watchers already attached.
     */
    public void restoreState(Bundle savedInstanceState) {

        try {

            if (savedInstanceState != null) {

                this.registeredPhone = savedInstanceState.getString("Telefone");

                if (this.phoneField == null) {
                    this.phoneField = this.getActivity().findViewById(R.id.recarga_txt_numero_telefone);
                }

                this.phoneField.setText(this.registeredPhone);

            } else {
                this.phoneField.requestFocus();
            }

        } catch (NullPointerException e) {

            FirebaseCrashlytics.getInstance().recordException(e);

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Rejects numbers outside ten to eleven digits with a dialog. Showing scrolls to the bottom,
     * reveals the cash button and, when enabled, the card button, then records the amount through
     * selectAmount; hiding removes both buttons and their listeners.
     */
    public void updatePaymentOptions(double amount, boolean show) {

        String number = TextMasks.stripFormatting(phoneField.getText().toString());

        if (number.length() < 10 || number.length() > 11) {

            DialogHelper.showSimpleDialog(getActivity(), "Telefone inválido.");
            return;
        }

        if (show) {

            ((NestedScrollView) getActivity().findViewById(R.id.scroll_recarga)).fullScroll(View.FOCUS_DOWN);
            cashButton.setVisibility(View.VISIBLE);
            cashButton.setOnClickListener(cashClickListener);


            if (cardEnabled) {
                cardButton.setVisibility(View.VISIBLE);
                cardButton.setOnClickListener(cardClickListener);
            }

            selectAmount(amount);

        } else {

            cashButton.setVisibility(View.GONE);
            cardButton.setVisibility(View.GONE);
            cashButton.setOnClickListener(null);
            cardButton.setOnClickListener(null);

        }

    }

    /**
     * The id arrives as text and is parsed here; a non-numeric value throws NumberFormatException
     * to the caller.
     */
    public void setPhoneData(String phone, String operatorIdText, String operatorName) {

        setPhoneNumber(phone, Integer.parseInt(operatorIdText), operatorName);

    }

    /**
     * Fills the field with the given number and starts a lookup directly, whatever its length.
     */
    public void setPhoneNumber(String phoneNumber, int operatorId, String operatorName) {

        phoneField.setText(phoneNumber);
        phoneField.setSelection(phoneNumber.length());

        // inicializado por cá para a máscara ser removida e readicionada com a
        // inclusão do número
        if (phoneMaskWatcher == null) {
            phoneMaskWatcher = TextMasks.createPhoneWatcher(phoneField);
        }

        // Removing before adding keeps one copy of each watcher even when this runs repeatedly,
        // and keeps the mask watcher ahead of the digit watcher.
        phoneField.removeTextChangedListener(phoneMaskWatcher);
        phoneField.removeTextChangedListener(phoneTextWatcher);

        phoneField.addTextChangedListener(phoneMaskWatcher);
        phoneField.addTextChangedListener(phoneTextWatcher);

        lookupOperator();

    }

    /**
     * Affects only later calls to updatePaymentOptions, so it must be called before the buttons
     * are shown.
     */
    public void setCardEnabled(boolean enabled) {

        cardEnabled = enabled;

    }
    
    /**
     * Fails fast with a RuntimeException when the host does not implement RechargeListener.
     */
    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if( !(context instanceof RechargeListener)) {
			
			throw new RuntimeException("A activity deve implementar a interface Recarga1PrincipalFragment.onValidaPin");
			
		}
		
		listener = ((RechargeListener) context);
		
	}

    /**
     * Callbacks the host activity must implement; the fragment sends carrier, amount, payment,
     * phone-ready and contacts events through them.
     */
    public interface RechargeListener {

        void onOperatorChosen(int operatorId, int areaCode);

        void onCardPaymentSelected(Transaction rechargeData);

        void onCashPaymentSelected();

        void onPhoneReady();

        void onAmountSelected(String formattedPhone, double amount, String operator);

        void onContactsAccessGranted();
    }



}
