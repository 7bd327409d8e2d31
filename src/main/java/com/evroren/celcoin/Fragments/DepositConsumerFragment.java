package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.DocumentValidator;
import app.network.TextMasks;
import app.model2.PersonType;
import app.payment.BankAccountTransfer;
import app.payment.Consumer;

/**
 * Bottom sheet that collects the depositing consumer's document (CPF or CNPJ), phone and optional
 * e-mail. It attaches them to the account passed in the arguments and hands the account back to
 * the host activity.
 */
public class DepositConsumerFragment extends BottomSheetDialogFragment {

    private EditText cpfField;
    private EditText phoneField;
    private EditText emailField;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Set only from the arguments bundle. While it is null, submit never builds a consumer or
     * notifies the listener.
     */
    private BankAccountTransfer clientData;

    private Button confirmButton;
    private CheckBox favorecidosCheck;

    /**
     * Starts as CPF. It is replaced from the holder type of the arguments or the checkbox, then
     * finally by the digit count of the typed document in validateDocument.
     */
    private PersonType documentType;

    private ConsumerSelectedListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound here rather than in onCreateView because setupBottomSheet and bindViews
        // both call getView(), which is only non-null after onCreateView returns.
        super.onActivityCreated(savedInstanceState);

        // Any failure during setup is logged and swallowed, so the sheet can stay open with some
        // fields not bound or configured.
        try {
            setupBottomSheet();
            bindViews();
            setupViews();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement ConsumerSelectedListener. Otherwise attaching fails
            // with a ClassCastException carrying the context's text.
            listener = (ConsumerSelectedListener) context;
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnContaSelectedListenerDepositoCliente");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deposito_cliente_consumidor_fragment, container, false);
    }

    private void bindViews() {
        phoneField = (EditText) getView().findViewById(R.id.deposito_cliente_edt_telefone_consumidor);
        cpfField = (EditText) getView().findViewById(R.id.deposito_cliente_edt_text_cpf_consumidor);
        emailField = (EditText) getView().findViewById(R.id.deposito_cliente_edt_email_terceiro);
        confirmButton = (Button) getView().findViewById(R.id.deposito_cliente_btn_confirmar_dados_consumidor);
        favorecidosCheck = (CheckBox) getView().findViewById(R.id.deposito_cliente_check_dados_favorecidos);
        TextInputLayout viewById = (TextInputLayout) getView().findViewById(R.id.deposito_cliente_edt_documento_consumidor_cpf);
    }

    /**
     * @method private void setupViews()
     * Fun√ß√£o que define comportamentos utilizados na tela
     */
    private void setupViews() {
        // Read before any listener is set. Prefilled text below is written before the CPF/CNPJ
        // watcher is attached, so that watcher does not see the prefill.
        Bundle bundle = getArguments();
        // Define mscara para Telefone
        phoneField.addTextChangedListener(TextMasks.createPhoneWatcher(phoneField));
        // Define tipo de documento
        documentType = PersonType.CPF;
        // Define behavior para clique no bot√£o de confirma√ß√£o
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                }
        );
        // Define comportamento do clique do bot√£o voltar da Toolbar
        ((Toolbar) getView().findViewById(R.id.deposito_cliente_toolbar_consumidor))
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Dismisses first, then forces the keyboard hidden on the host window.
                    // Otherwise a keyboard opened for these fields could stay up after the sheet
                    // closes.
                    dismiss();
                    requireActivity()
                            .getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
        // Verifica se h√° informa√ß√µes de favorecido ou novo favorecido
        if (bundle != null && bundle.containsKey("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA")) {
            // Captura dados do cliente
            clientData = getArguments().getParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA");
            // Verifica se h√° dados de clientes para preencher campos
            if (clientData != null && clientData.getConsumer() != null) {
                // Define telefone
                phoneField.setText(TextMasks.formatPhone(clientData.getConsumer().getPhone()));
                // Define email
                emailField.setText(clientData.getConsumer().getEmail());
                // Define o tipo de documento baseado nos dados do favorecido
                documentType = PersonType.fromCode(clientData.getHolderType());
                // Verifica qual o tipo de documento para inserir m√°scara e validar
                if (documentType == PersonType.CPF) {
                    // Aplica m√°scara de CPF no campo de CPF
                    cpfField.setText(TextMasks.maskCpf(clientData.getConsumer().getDocument()));
                } else {
                    // Aplica m√°scara de CNPJ no campo de CPF
                    cpfField.setText(TextMasks.maskCnpj(clientData.getConsumer().getDocument()));
                }
            }
        }
        // Define o comportamento do campo do TextMacht
        cpfField.addTextChangedListener(TextMasks.createCpfCnpjWatcher(cpfField));
        // Cria o adapter de tipos de documento (o resultado não é usado)
        ArrayAdapter.createFromResource(this.getActivity(), R.array.deposito_cliente_tipo_documento, android.R.layout.simple_spinner_item);
        // Define o comportamento da caixa de sele√ß√£o de favorecido
        favorecidosCheck.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFavorecidosToggled(favorecidosCheck.isChecked());
                    }
                }
        );
    }

    /**
     * @method public void onFavorecidosToggled(boolean isChecked)
     * Adiciona informa√ß√µes do favorecido baseado no valor do evento da checkbox
     *
     * @param isChecked estado da checkbox de favorecido
     */
    public void onFavorecidosToggled(boolean isChecked) {
        // Clears the document first so no leftover text remains. When checked without client data,
        // the field stays empty and editable.
        cpfField.setText("");

        if (isChecked) {
            if (clientData != null) {
                // Checking the box replaces the document with the account holder's, masked by
                // holder type. The field is then locked so it matches the holder.
                documentType = PersonType.fromCode(clientData.getHolderType());

                if (documentType == PersonType.CPF) {
                    String cpf = TextMasks.maskCpf(clientData.getHolderDocument());
                    cpfField.setText(cpf);
                } else {
                    String cnpj = TextMasks.maskCnpj(clientData.getHolderDocument());
                    cpfField.setText(cnpj);
                }

                cpfField.setEnabled(false);
            }
        } else {
            // Unchecking unlocks the document and wipes phone and e-mail as well, not just the
            // field the checkbox filled.
            cpfField.setEnabled(true);
            cpfField.setText("");
            phoneField.setText("");
            emailField.setText("");
        }
    }

    private boolean validatePhone() {
        // An empty field gets a literal message. A field that has text but is empty after
        // stripping the mask gets the string resource instead.
        if (phoneField.length() == 0 || TextUtils.isEmpty(phoneField.getText())) {
            phoneField.setError("Preencha o telefone");
            return false;
        }

        String phone = TextMasks.stripFormatting(phoneField.getText().toString());

        if (TextUtils.isEmpty(phone)) {
            phoneField.setError(getString(R.string.informe_telefone));
            return false;
        } else if (phone.length() < 10) {
            phoneField.setError(getString(R.string.telefone_invalido));
            return false;
        }

        return true;
    }

    private boolean validateDocument() {
        // An undefined type rejects the document silently, with no error shown and no focus
        // change.
        if (documentType == PersonType.Indefinido) {
            return false;
        }

        String cpfCnpj = TextMasks.stripFormatting(cpfField.getText().toString());
        // The type is decided by length after stripping: 11 means CPF and 14 means CNPJ. For
        // example, "123.456.789-09" strips to 11 and is checked as a CPF, whatever the earlier
        // type was.
        if (cpfCnpj.length() == 11) {
            documentType = PersonType.CPF;
            if (!DocumentValidator.isValidCpf(cpfCnpj)) {
                cpfField.setError(getString(R.string.cpf_invalido));
                focusView(cpfField);
                return false;
            }
        } else if (cpfCnpj.length() == 14) {
            documentType = PersonType.CNPJ;
            if (!DocumentValidator.isValidCnpj(cpfCnpj)) {
                cpfField.setError(getString(R.string.cnpj_invalido));
                focusView(cpfField);
                return false;
            }
        } else { //documento incompleto ou muito grande
            Toast.makeText(getActivity(), "Insira um documento valido", Toast.LENGTH_SHORT).show();
            focusView(cpfField);
            return false;
        }

        return true;
    }

    private void focusView(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Verifica se os campos obrigat√≥rios foram preenchidos corretamente.
     * Realiza valida√ß√µes de documento (CPF/CNPJ), telefone e e-mail.
     *
     * @return true se todos os campos estiverem v√°lidos, false caso contr√°rio.
     */
    public boolean validateFields() {
        // Checks run in order phone, document, e-mail and stop at the first failure, so only one
        // field shows an error at a time.
        if (!validatePhone()) {
            focusView(phoneField);
            return false;
        }

        if (!validateDocument()) {
            // Mensagens de erro j√° foram tratadas dentro do m√©todo validateDocument()
            return false;
        }

        // Valida o e-mail, se informado
        String email = emailField.getText().toString();
        // An empty e-mail is allowed. Only a non-empty value must match the platform e-mail
        // pattern.
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("E-mail inv\u00e1lido");
            focusView(emailField);
            return false;
        }

        return true;
    }


    // Fun√ß√£o para enviar requisi√ß√£o
    public void submit() {
        // Verifica os dados informados
        if (validateFields()) {
            // Nothing happens, and the sheet stays open, when there is no listener or no client
            // data, even if all fields are valid.
            if (listener != null) {
                if (clientData != null) {
                    // Inicia objeto do novo consumidor
                    Consumer consumer = new Consumer();
                    // Verifica qual o tipo de documento
                    if (documentType == PersonType.CPF) {
                        // Define documento
                        consumer.setDocument(TextMasks.stripFormatting(cpfField.getText().toString()));
                        // Define o tipo de documento
                        consumer.setDocumentTypeId(PersonType.CPF.getCode());
                    } else {
                        // Define documento
                        consumer.setDocument(TextMasks.stripFormatting(cpfField.getText().toString()));
                        // Define o tipo de documento
                        consumer.setDocumentTypeId(PersonType.CNPJ.getCode());
                    }
                    // Define email
                    consumer.setEmail(emailField.getText().toString());
                    // Define telefone
                    consumer.setPhone(TextMasks.stripFormatting(phoneField.getText().toString()));
                    // Define os dados do consumidor no objeto da conta para dep√≥sito
                    clientData.setConsumer(consumer);
                    // Chama a fun√ß√£o que retorna as informa√ß√µes da conta selecionada para a tela principal
                    listener.onConsumerSelected(clientData);
                    // Fecha BottomSheet
                    dismiss();
                }
            }
        }
    }

    /**
     * Define o comportamento para o BottomSheet
     */
    public void setupBottomSheet() {
        // Define anima√ß√£o para o BottomSheet
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Busca o layout raiz
        ViewGroup root = (CoordinatorLayout) getView().findViewById(R.id.deposito_cliente_root_cl_consumidor);
        // Definde o comportamento para o layout raiz
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) root.getLayoutParams();
        // Define par√¢metros para o layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The root is sized to the full display height so the expanded sheet covers the screen.
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.height = displayMetrics.heightPixels;
        root.setLayoutParams(layoutParams);
        // Pegar tamanho total a ser expandido
        int screenHeight = displayMetrics.heightPixels;
        // Inicia comportamento do BottomSheet
        bottomSheetBehavior = BottomSheetBehavior.from((View) getView().getParent());
        // Define tamanho m√°ximo do BottomSheet
        bottomSheetBehavior.setPeekHeight(screenHeight);
        // Define comportamento de esconder o BottomSheet
        bottomSheetBehavior.setHideable(false);
        // Define comportamento para esconder o BottomSheet baseado em evento de click
        bottomSheetBehavior.setSkipCollapsed(true);
        // Define comportamento para iniciar o BottomSheet com o tamanho m√°ximo definido
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * @return int R.style.AppBaseTheme
     * @method getTheme()
     * Fun√ß√£o para definir o tema para o BottomSheet
     */
    @Override
    public int getTheme() {
        // Dialog theme for this sheet.
        return R.style.AppBaseTheme;
    }

    /**
     * @interface ConsumerSelectedListener
     * Interface para chamar fun√ß√£o da tela inicial para preencher os dados do consumidor de uma conta para depositar
     */
    public interface ConsumerSelectedListener {
        /**
         * Receives the same account object from the arguments, with its consumer replaced by the
         * entered data.
         */
        void onConsumerSelected(BankAccountTransfer account);
    }

}
