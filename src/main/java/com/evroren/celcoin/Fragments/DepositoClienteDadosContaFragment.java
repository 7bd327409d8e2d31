/*
 * Drives a full-height bottom sheet where the user enters the destination account for a client
 * deposit: the bank (picked from a server-supplied list), agency, account with check digit,
 * account type, holder name and CPF or CNPJ. onActivityCreated runs setupBottomSheet, findViews
 * and initData in that order. initData prefills the form from a BankAccountTransfer argument,
 * attaches the watchers, and loads the bank list from cache or from the server into bankListJson,
 * which handleBankList turns into suggestions and bankCodes entries. Picking a bank stores its
 * code in bankCodeView. Confirm runs validateFields, writes the fields back into the same argument
 * object, hands it to the host and dismisses.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.DocumentValidator;
import app.network.HttpRequests;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.core.network.validation.AccountValidator;
import app.model2.AuthCredentials;
import app.model2.PersonType;
import app.payment.BankAccountTransfer;
import app.session.CacheManager;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnContaSelectedListenerDepositoCliente, or onAttach throws.
 * Views are looked up in onActivityCreated, not in onCreateView, so every view field stays null
 * until then.
 */
public class DepositoClienteDadosContaFragment extends BottomSheetDialogFragment {

    /**
     * Set in onAttach by casting the host context. onConfirm reports through it only while it is
     * non-null.
     */
    private OnContaSelectedListenerDepositoCliente listener;
    private AutoCompleteTextView bankInput;
    private EditText agencyInput, accountInput;
    private RelativeLayout favoredRoot;
    /**
     * Holds the selected bank's three-character code. findViews never assigns it, so initData
     * creates a detached TextView that only stores text for validateFields, validateAccount and
     * onConfirm.
     */
    private TextView bankCodeView;
    private EditText holderNameInput, documentInput;
    private ChipGroup accountTypeGroup;
    /**
     * Set from the chip index, the prefill or the CHECKING default in findViews. NONE makes
     * validateFields refuse the form.
     */
    private AppUtils.AccountKind accountType;
    /**
     * Comes only from the fragment arguments. onConfirm updates this same object and passes it to
     * the host, and does nothing while it is null.
     */
    private BankAccountTransfer depositData;
    /**
     * validateDocument sets it again from the digit count, so it is current by the time onConfirm
     * reads it.
     */
    private PersonType documentType;
    private Button confirmButton;
    private String logTag = "ContaDestino";
    /**
     * Each bank list entry maps to itself. It serves as a membership set for the typed text and as
     * the source of the three-character code.
     */
    private HashMap<String, String> bankCodes = new HashMap<>();
    private BottomSheetBehavior bottomSheet;
    /**
     * The list entry the user picked, or null once the text no longer matches an entry. onConfirm
     * stores it as the bank name.
     */
    private String selectedBank;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All wiring waits for onActivityCreated, because it needs
        // getView() and the dialog.
        return inflater.inflate(R.layout.deposito_cliente_dados_conta_fragment, container, false);
    }

    private void initData() {

        // No view in the layout backs this field, so a bare TextView is made on first use to carry
        // the code text.
        if(bankCodeView ==null){
            bankCodeView = new TextView(getActivity());
        }

        // Confirmar
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        Toolbar toolbar = getView().findViewById(R.id.deposito_cliente_toolbar_conta);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Closing from the toolbar also sets the activity window to keep the keyboard
                // hidden, so it does not stay open over the screen underneath.
                requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        });

        // This watcher is attached before the prefill below, so a prefilled agency also passes
        // through it. The account and document watchers come after the prefill.
        agencyInput.addTextChangedListener(TextMasks.createPaddedNumberWatcher(agencyInput,4));

        if(getArguments() != null) {
            if(getArguments().containsKey("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA")){
                // Prefill happens only when the extra holds a transfer with a positive bank id.
                // Otherwise the form starts empty apart from the defaults.
                depositData = getArguments().getParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA");
                if(depositData != null && depositData.getBankId() > 0){
                    agencyInput.setText(String.valueOf(depositData.getAgency()));
                    bankCodeView.setText(String.valueOf(depositData.getBankId()));
                    // The account is shown as number-dash-digit, the form that validateAccount and
                    // onConfirm split on. For example, account 12345 with an empty check digit
                    // shows as 12345-0.
                    accountInput.setText(String.valueOf(depositData.getAccount())+ ((TextUtils.isEmpty(depositData.getCheckDigit())) ?  "-0" : "-"+ depositData.getCheckDigit()));
                    bankInput.setText(String.valueOf(depositData.getBankName()));
                    selectedBank = String.valueOf(depositData.getBankName());
                    // The chip is picked from the account type, with 1 meaning checking and any
                    // other value savings.
                    accountTypeGroup.check((depositData.getAccountTypeId() == 1) ? R.id.deposito_cliente_cp_favorecido_corrente : R.id.deposito_cliente_cp_favorecido_poupanca);
                    // The chip is checked before the chip listener exists, so accountType has to
                    // be set here directly to match it.
                    accountType = (depositData.getAccountTypeId() == 1) ? AppUtils.AccountKind.CHECKING : AppUtils.AccountKind.SAVINGS;
                    holderNameInput.setText(String.valueOf(depositData.getHolderName()));
                    documentType = PersonType.fromCode(depositData.getHolderType());

                    // The stored document is masked per holder type here, because the CPF/CNPJ
                    // watcher is only attached after this prefill.
                    if(documentType == PersonType.CPF) {
                        documentInput.setText(TextMasks.maskCpf(depositData.getHolderDocument()));
                    }else{
                        documentInput.setText(TextMasks.maskCnpj(depositData.getHolderDocument()));
                    }
                }
            }
        }

        bankInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent motionEvent) {
                bankInput.showDropDown();
                // Returning false leaves the touch unconsumed, so the field still gets focus and
                // caret handling while the dropdown opens.
                return false;
            }
        });

        // Added after the prefill, so these two watchers only react to the user's later edits.
        documentInput.addTextChangedListener(TextMasks.createCpfCnpjWatcher(documentInput));
        accountInput.addTextChangedListener(TextMasks.createPlateDashWatcher(accountInput));
        // This resets any prefilled type to CPF. validateDocument overrides it again from the
        // digit count before onConfirm uses it.
        documentType = PersonType.CPF;

        accountTypeGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                // The chip is chosen by its position in the group: index 0 is checking, 1 is
                // savings. With no chip checked, the lookup finds no child, indexOfChild returns
                // -1 and the type becomes NONE.
                int chipId = group.indexOfChild(chip);
                if (chipId == 0) {
                    accountType = AppUtils.AccountKind.CHECKING;
                } else if (chipId == 1) {
                    accountType = AppUtils.AccountKind.SAVINGS;
                } else {
                    accountType = AppUtils.AccountKind.NONE;
                }
            }
        });

        TextWatcher listener = new TextWatcher() {
            // The caret position right after the latest edit (start + count). It is restored once
            // the capitalised text replaces the field's content.
            int cursor = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cursor = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                String noEmpty = inputText;

                // Deixa maiúscula a primeira letra da última palavra
                if (inputText.length() >= 1) {
                    // Only the last word is capitalised, and earlier words were capitalised while
                    // they were typed. For example, "Maria s" splits into "Maria " and "s" and
                    // becomes "Maria S". Text ending in a space is kept as is.
                    if (inputText.length() > 1 && inputText.contains(" ")) {
                        String firstWord = inputText.substring(0, inputText.lastIndexOf(" ") + 1);
                        if (firstWord.length() == inputText.length()) {
                            noEmpty = firstWord;
                        } else {
                            String nWord = inputText.substring(inputText.lastIndexOf(" ") + 1);
                            nWord = nWord.substring(0, 1).toUpperCase() + nWord.substring(1);
                            noEmpty = firstWord + nWord;
                        }
                    } else {
                        noEmpty = inputText.substring(0, 1).toUpperCase() + inputText.substring(1);
                    }
                }


                // setText below re-enters this watcher. The second pass finds the text already
                // equal and stops, so there is no loop.
                if (!noEmpty.equals(holderNameInput.getText().toString())) {

                    // This one-shot watcher runs during the setText below, moves the caret back to
                    // the recorded edit position, and then detaches itself so it never fires on
                    // later edits.
                    holderNameInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            holderNameInput.setSelection(cursor);
                            // Removendo o listener após o texto ser substituído
                            holderNameInput.removeTextChangedListener(this);
                        }
                    });

                    // Capitalisation keeps the length unchanged, so the recorded cursor stays
                    // within the new text.
                    holderNameInput.setText(noEmpty);
                }
            }
        };

        holderNameInput.addTextChangedListener(listener);


        // A cached list skips the network: loadCachedBanks fills bankListJson and it is handled at
        // once. Otherwise fetchBanks requests it and handles it on success.
        if(!loadCachedBanks()){
            fetchBanks();
        }else{
            handleBankList(getActivity());
        }
    }

    /**
     * Replaced on every showBankSuggestions call. The item click handler reads this field, and
     * onDestroy clears it.
     */
    private ArrayAdapter<String> bankAdapter;

    private void showBankSuggestions(String[] strarr) {

              bankAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custon_simple_dropdown_item_1, strarr);

        // An adapter is attached only if the field has none yet, so later calls do not swap the
        // list the dropdown shows.
        if (bankInput.getAdapter() == null) {
            bankInput.setAdapter(bankAdapter);
        }

        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBank= bankAdapter.getItem(position).toString();
                // The bank code is the first three characters of the chosen entry, and
                // validateFields later parses it with parseInt. For example, an entry that begins
                // with 033 gives the code "033", which parses to 33.
                String code = bankCodes.get(selectedBank);
                bankCodeView.setText(code.subSequence(0,3));
            }
        });

        // This watcher keeps bankCodeView in step when the user types or edits the bank text
        // instead of tapping a suggestion.
        bankInput.addTextChangedListener(bankTextWatcher);
    }

    private JSONObject bankListJson;
    private String message;
    private ArrayAdapter<CharSequence> dropdownAdapter;

    /**
     * Builds a JSON body with the numeric Token and the AccessToken from the saved session, posts
     * it to the bank list URL, and keeps the parsed reply in bankListJson for handleBankList.
     */
    private void loadBankList(Context context) throws Exception {

        try {

            JSONObject jsonObject = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            AuthCredentials authCredentials = sessionManager.getAuthToken();

            // The token must be numeric text, or parseInt throws; like a failed request, the error
            // is logged and rethrown, and bankListJson stays unset.
            jsonObject.put("Token", Integer.parseInt(authCredentials.getToken()));
            jsonObject.put("AccessToken", authCredentials.getAccessToken());

            final String requestBody = jsonObject.toString();

            CertificateLoader.reportSavedList(context);
            final String response = HttpRequests.httpPostSimple(AppUtils.BANK_LIST_URL, requestBody);

            // A reply that is not a JSON object throws here. That is logged and rethrown like any
            // other failure.
            bankListJson = new JSONObject(response);

        }catch (Exception exception){
            CrashlyticsLogger.logException(exception);
            throw exception;
        }

    }


    /**
     * Runs the bank list request through a TransactionTask shown with the progress popup view. A
     * successful run hands the reply to handleBankList, and a failed one only shows a retry toast.
     */
    private void fetchBanks(){

            LayoutInflater layoutInflater = getLayoutInflater();
            View v = layoutInflater.inflate(R.layout.progress_popup, null);

            new TransactionTask(new TransactionCallback() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onError() {
                    ToastHelper.show(getActivity(), "Não foi possivel carregar a lista de bancos, tente novamente");
                }

                @Override
                public void execute() throws Exception {
                    try {
                        // The bank list request runs on the TransactionTask callback; an SSL peer
                        // failure refreshes the certificates but does not retry the request, and
                        // every failure is rethrown so the task ends in onError.
                        if(getActivity() != null && getActivity() != null) {
                            loadBankList(getActivity());
                        }
                    }catch (Exception exception){
                        if(exception instanceof SSLPeerUnverifiedException){
                            if(getActivity() != null){
                                CertificateLoader certificateLoader = CertificateLoader.create(getActivity());
                                certificateLoader.refresh();
                            }
                        }
                        throw exception;
                    }
                }

                @Override
                public void onSuccess() {
                    // The fragment may have been detached while the request ran. In that case the
                    // list is dropped rather than handled without an activity.
                    if(getActivity() != null) {
                        handleBankList(getActivity());
                    }
                }

                @Override
                public void closeProgress() {

                }

            }, getActivity(), v).execute();
    }

    /**
     * Reports true whenever the cache holds a bank list entry, after parsing it into bankListJson.
     * It reports false when there is no activity, the cache fails to initialise, or the entry is
     * absent.
     */
    private boolean loadCachedBanks() {

        CacheManager cacheManager = null;

        try {
            if (getActivity() != null) {
                cacheManager = CacheManager.getInstance();
                cacheManager.init(getActivity());
            }
        }catch (Exception exception){
            CrashlyticsLogger.logException(exception);
        }

        if (cacheManager == null) {
            return false;
        } else {
            if (cacheManager.get("listaBancosCache") == null) {
                return false;
            }
            try {
                bankListJson = new JSONObject(cacheManager.get("listaBancosCache"));
            } catch (JSONException e) {
                CrashlyticsLogger.logException(e);
            }
            return true;
        }
    }

    /**
     * Moves focus to the field with the error. The keyboard is forced visible only when the view
     * actually accepts focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Binds the views this fragment keeps in fields. It has to run before initData, which uses all
     * of them without null checks.
     */
    private void findViews() {
        bankInput = getView().findViewById(R.id.deposito_cliente_edt_banco);
        agencyInput = getView().findViewById(R.id.deposito_cliente_edt_agencia);
        accountInput = getView().findViewById(R.id.deposito_cliente_edt_conta);
        favoredRoot = getView().findViewById(R.id.deposito_cliente_rl_dados_favorecido_root);
        TextView valor = getView().findViewById(R.id.deposito_cliente_desc_valor);
        TextView custo = getView().findViewById(R.id.deposito_cliente_desc_custo);
        TextView total = getView().findViewById(R.id.deposito_cliente_desc_total);
        holderNameInput = getView().findViewById(R.id.deposito_cliente_edt_nome);
        documentInput = getView().findViewById(R.id.deposito_cliente_edt_text_cpf);
        accountTypeGroup = getView().findViewById(R.id.deposito_cliente_cg_tipo_conta_favorecido);
        TextInputLayout bankInputLayout = getView().findViewById(R.id.input_layout_deposito_cliente_edt_banco);
        TextInputLayout agencyInputLayout = getView().findViewById(R.id.input_layout_deposito_cliente_edt_agencia);
        TextInputLayout accountInputLayout = getView().findViewById(R.id.input_layout_deposito_cliente_edt_conta);
        TextInputLayout nameInputLayout = getView().findViewById(R.id.deposito_cliente_input_nome);
        // Default account type until a prefill or a chip change replaces it.
        accountType = AppUtils.AccountKind.CHECKING;
        TextInputLayout docuemntInputLayout = getView().findViewById(R.id.deposito_cliente_edt_documento_terceiro_cpf);
        confirmButton = getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_conta);

    }

    /**
     * Splits the account text at the dash into number and check digit, then asks AccountValidator
     * to check them with the agency and the numeric bank code. It expects the text to be in the
     * number-dash-digit form.
     */
    private boolean validateAccount() {
        String agencia = agencyInput.getText().toString();
        String[] stringTokens = accountInput.getText().toString().split("-");
        String conta = stringTokens[0];
        String dv = stringTokens[1];
        return AccountValidator.checkAccount(Integer.parseInt(bankCodeView.getText().toString()), agencia, conta, dv).isValid();
    }

    /**
     * Checks the fields in screen order and stops at the first problem, marking that field and
     * focusing it: bank, agency, account, check digit, holder name, account type, document. It
     * returns true only if every check passes.
     */
    public boolean validateFields() {

        // An empty code means no list entry is selected. The bank text may still hold free-typed
        // text that matched nothing.
        if (TextUtils.isEmpty(bankCodeView.getText())) {
            bankInput.setError("Preencha o seu Banco");
            focusView(bankInput);
            return false;
        }

        if (agencyInput.getText().toString().trim().equals("")) {
            agencyInput.setError("Preencha a agencia da sua conta");
            focusView(agencyInput);
            return false;
        }

        if (accountInput.getText().toString().trim().equals("")) {
            accountInput.setError("Preencha o número da sua conta");
            focusView(accountInput);
            return false;
        }

        int bankCode = Integer.parseInt(bankCodeView.getText().toString());
        // The check-digit validation runs only for checking accounts at banks where
        // AppUtils.isAgencyCheckRequired holds for the code. Savings accounts skip it.
        if (accountType == AppUtils.AccountKind.CHECKING && AppUtils.isAgencyCheckRequired(bankCode)) {
            if (!validateAccount()) {
                accountInput.setError("Agencia/Conta inválida, Caso o digito for letra, favor digitar 0");
                focusView(accountInput);
                return false;
            }
        }

        if (TextUtils.isEmpty(holderNameInput.getText())) {
            holderNameInput.setError("Preencha o nome do titular");
            focusView(holderNameInput);
            return false;
        } else if (accountType == AppUtils.AccountKind.NONE) {
            Snackbar.make(favoredRoot, "Selecione o tipo de conta", Snackbar.LENGTH_SHORT).show();
            return false;
        }else if (!validateDocument()) {
            return false;
        }

        return true;

    }


    /**
     * Picks CPF or CNPJ from the length of the unformatted document: 11 characters means CPF and
     * 14 means CNPJ. Any other length is rejected with a snackbar. It records the type in
     * documentType as a side effect.
     */
    private boolean validateDocument() {

        String terceiroCpf = TextMasks.stripFormatting(documentInput.getText().toString());

        if (terceiroCpf.length() == 11) {
            documentType = PersonType.CPF;
            if (!DocumentValidator.isValidCpf(terceiroCpf)) {
                documentInput.setError(getString(R.string.cpf_invalido));
                focusView(documentInput);
                return false;
            }
        } else if (terceiroCpf.length() == 14) {
            documentType = PersonType.CNPJ;
            if (!DocumentValidator.isValidCnpj(terceiroCpf)) {
                documentInput.setError(getString(R.string.cnpj_invalido));
                focusView(documentInput);
                return false;
            }
        } else {
            Snackbar.make(favoredRoot, "Insira um documento valido", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Reads the stored reply. Status 0 fills bankCodes and the suggestions and caches the reply.
     * Any other status shows the server's Mensagem and optional ErroId in an error dialog.
     */
    private void handleBankList(Context context) {

        try {

            // Cleared first, so a repeated call does not keep entries from an earlier list.
            bankCodes.clear();
            //Obtem o Status retornado na requisição
            int Status = bankListJson.getInt("Status");
            //Status 0 indica sucesso
            boolean success = !(Status != 0);

            if (success) {
                // Lista de strings retornadas pela requisição
                JSONArray listaBancos = bankListJson.getJSONArray("ListaString");
                CacheManager cacheManager = null;
                try {
                    if (getActivity() != null) {
                        cacheManager = CacheManager.getInstance();
                        cacheManager.init(getActivity());
                    }

                    // The reply is stored only if no copy is cached yet, so an existing entry
                    // keeps its original expiry. The lifetime is eight times the ONE_HOUR
                    // duration.
                    if (!cacheManager.contains("listaBancosCache")) {
                        cacheManager.put("listaBancosCache", bankListJson.toString(), CacheManager.CacheDuration.ONE_HOUR.getSeconds() * 8);
                    }
                }catch (Exception exception){
                    CrashlyticsLogger.logException(exception);
                }

                // cria um array vazio de string para popular a lista com as strings retornadas
                if (listaBancos != null && listaBancos.length() > 0) {
                    // An empty or missing list leaves the suggestions untouched, and bankCodes
                    // stays empty after the clear above.
                    String[] values = new String[listaBancos.length()];

                  for (int j = 0; j < listaBancos.length(); j++) {
                        values[j] = listaBancos.getString(j);
                        bankCodes.put(listaBancos.getString(j),listaBancos.getString(j));
                    }

                    showBankSuggestions(values);
                }


            } else {

                //Caso o status não seja 0 (não ok)
                message = bankListJson.getString("Mensagem");
                int errorId = -1;

                // -1 stands for "no ErroId" when the reply lacks that field.
                errorId = (bankListJson.has("ErroId")) ? bankListJson.getInt("ErroId") : -1;

                //Mostra um dialog com o motivo do erro
                DialogHelper.showErrorWithIcon(getActivity(), Status, message, errorId);
            }
        } catch (Exception e) {
            // Parsing failures, including a missing Status or list, are only printed. The form
            // then stays without suggestions.
            e.printStackTrace();
        }

    }

    /**
     * Typing an entry exactly selects it and sets its code. Any edit away from an exact entry
     * clears both, so validateFields then reports the bank as missing.
     */
    private TextWatcher bankTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (bankCodes.containsKey(charSequence.toString())) {
                selectedBank = charSequence.toString();
                bankCodeView.setText(charSequence.subSequence(0,3));
            } else {
                selectedBank = null;
                bankCodeView.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This repeats the match after the edit completes, in case other watchers changed the
            // text after onTextChanged.
            if (bankCodes.containsKey(editable.toString())) {
                selectedBank = editable.toString();
                bankCodeView.setText(editable.subSequence(0,3));
            }
        }
    };

    /**
     * The order matters: the sheet is sized first, then views are bound, then data is wired. An
     * exception at any step is logged, and the remaining steps are skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupBottomSheet();
            findViews();
            initData();
        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
            Log.e(logTag, exception.toString());
        }
    }

    @Override
    public int getTheme() {
        return R.style.AppBaseTheme;
    }

    /**
     * Stretches the root to the screen height and sets the sheet behaviour to start expanded, skip
     * the collapsed state and refuse to hide on drag, so the form opens full screen.
     */
    public void setupBottomSheet() {

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        CoordinatorLayout root = getView().findViewById(R.id.deposito_cliente_root_cl_conta);
        CoordinatorLayout.LayoutParams rootParams = (CoordinatorLayout.LayoutParams) root.getLayoutParams();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        rootParams.height = displayMetrics.heightPixels;
        root.setLayoutParams(rootParams);
        root.setLayoutParams(rootParams);

        int screenHeight = displayMetrics.heightPixels;

        // The behaviour belongs to the dialog's container, the parent of this fragment's view, not
        // to the view itself.
        bottomSheet = BottomSheetBehavior.from((View) getView().getParent());
        bottomSheet.setPeekHeight(screenHeight);
        bottomSheet.setHideable(false);
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the callback interface. Otherwise the cast failure
            // is logged and rethrown with a clearer message.
            listener = (OnContaSelectedListenerDepositoCliente) context;
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnContaSelectedListenerDepositoCliente");
        }
    }

    /**
     * Drops references to views, adapters and data so they are not held after destruction.
     * super.onDestroy runs in the finally block, so it still runs if the clearing throws.
     */
    @Override
    public void onDestroy() {
        try {
            bankCodes= null;
            bankInput= null;
            agencyInput= null;
            accountInput= null;
            documentInput= null;
            holderNameInput= null;
            accountTypeGroup= null;
            favoredRoot= null;
            depositData = null;
            bankListJson= null;
            if (bankAdapter != null){
                bankAdapter.clear();
            }
            bankAdapter = null;
            if (dropdownAdapter != null){
                dropdownAdapter.clear();
            }
            dropdownAdapter = null;
            message= null;
            selectedBank= null;
            bankCodeView = null;
            listener = null;
            accountType= null;
            documentType= null;
            bottomSheet= null;
            confirmButton= null;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            String errorMessage = exception.getMessage() != null ? exception.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + errorMessage);
        } finally {
            super.onDestroy();
        }

    }

    /**
     * The host receives the same BankAccountTransfer it passed in as an argument, updated with the
     * confirmed form values.
     */
    public interface OnContaSelectedListenerDepositoCliente {
        void saveDepositData(BankAccountTransfer  data);
    }

    /**
     * Acts only after the form validates and while both the host callback and the argument object
     * exist. It then overwrites the object's bank, agency, account, type, holder and document
     * fields and dismisses the sheet.
     */
    public void onConfirm() {
        if (validateFields() && listener != null) {

            if(depositData != null) {
                // The agency goes in both as a number and as text (the text is what the summary
                // shows); a leading zero kept by the 4-digit padded text is lost in the numeric copy.
                this.depositData.setAgency(Integer.parseInt(agencyInput.getText().toString()));
                this.depositData.setStatusNote(agencyInput.getText().toString());
                this.depositData.setBankId(Integer.parseInt(bankCodeView.getText().toString()));//Código banco
                // For example, "01234-5" stores account 1234 as a number, "01234" as text in the
                // notes, and "5" as the check digit.
                String[] stringTokens = accountInput.getText().toString().split("-");
                String conta = stringTokens[0];
                String dv = stringTokens[1];
                this.depositData.setAccount(Integer.parseInt(conta));
                this.depositData.setNotes(conta);
                this.depositData.setCheckDigit(dv);
                this.depositData.setBankName(selectedBank);
                this.depositData.setAccountTypeId(accountType.getCode()); //tipo da conta destino
                this.depositData.setHolderName(holderNameInput.getText().toString());//nome do favorecido
                // The document is stored with its on-screen formatting. Its type comes from
                // validateDocument, which has just run inside validateFields.
                if (documentType == PersonType.CPF) {
                    this.depositData.setHolderDocument(documentInput.getText().toString());//cpf do favorecido
                    this.depositData.setHolderType(PersonType.CPF.getCode());//tipo da pessoa: Cpf
                } else {
                    this.depositData.setHolderDocument(this.documentInput.getText().toString());//cnpj do favorecido
                    this.depositData.setHolderType(PersonType.CNPJ.getCode());//tipo da pessoa: cNPJ
                }

                listener.saveDepositData(depositData);

                dismiss();
            }
        }
    }
}
