/*
 * Collects the establishment data for one step of the seller accreditation flow: trade name, store
 * type, CPF or CNPJ with opening date, business segment, phone, e-mail and social links. Views are
 * looked up through the hosting activity in onActivityCreated. setupForm then wires masks and
 * listeners, and either replays the record from Estabelecimento.getInstancia() in UPDATE mode or
 * fetches the segment list in a background task. Segment names map to ids through segmentoMap, and
 * the chosen id is kept in a hidden TextView. submitForm validates, copies the fields into an
 * Estabelecimento and hands it to the host listener; submitDraft does the same without validating.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.Estabelecimento;
import app.model2.PersonType;
import app.network.ConnectionHelper;
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.PaymentApi;
import app.session.SessionManager;

import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement OnSellerCredenciamentoStep1InteractionsListener; both onAttach
 * overloads throw ClassCastException otherwise.
 */
public class SellerCredenciamentoDadosEstabelecimentoFragment extends Fragment implements View.OnClickListener {
    /**
     * Maps each segment name, upper-cased, to its id as a string, so name lookups ignore case;
     * processSegmentos fills it, and the dropdown pick and segmentoWatcher read it.
     */
    private HashMap<String, String> segmentoMap = new HashMap<>();
    private AutoCompleteTextView segmentoInput;
    private ArrayAdapter<String> segmentoAdapter;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives it;
     * loadSavedData sets it to an id string, a dropdown pick sets it to a name, and any edit of
     * the segment text sets it back to null.
     */
    private static String selectedSegment;
    /**
     * Carries the raw segment reply from the background execute step to the UI-thread onSuccess;
     * null there means the fetch failed.
     */
    private JSONObject response = null;
    /**
     * Hidden holder for the chosen segment id as text; empty means no recognised segment, which
     * validateForm rejects outside UPDATE and saveFormData skips for an existing model.
     */
    private TextView segmentoIdText;
    private EditText websiteEdit;
    private EditText facebookEdit;
    private EditText twitterEdit;
    private OnSellerCredenciamentoStep1InteractionsListener listener;
    private ProgressBar loadingProgressBar;
    private TextView tituloText;
    private EditText nomeFantasiaEdit;
    private Spinner tipoLojaSpinner;
    private EditText cpfEdit;
    private EditText cnpjEdit;
    private EditText dataAberturaEdit;
    private EditText telefoneEdit;
    private CheckBox telefoneCheckBox;
    private EditText emailEdit;
    private CheckBox emailCheckBox;
    private TextInputLayout cpfInputLayout;
    private TextInputLayout cnpjInputLayout;
    private TextInputLayout dataAberturaInputLayout;
    private View rootView;
    private LinearLayout mainLayout;
    private ArrayAdapter<CharSequence> tipoLojaAdapter;
    private TextView tipoLojaIndexText;
    private TextInputLayout nomeFantasiaInputLayout;
    private TextInputLayout segmentoInputLayout;
    private RelativeLayout telefoneContainer, tipoEstabelecimentoContainer, emailContainer;
    private TextInputLayout websiteInputLayout, facebookInputLayout, twitterInputLayout;
    /**
     * Milliseconds between characters in the typing effect, so a 20-character text appears over
     * roughly 200 ms.
     */
    private long typingDelay = 10;
    private TextView stepNumberText;
    private AppUtils.PhotoState flowType = AppUtils.PhotoState.DEFAULT;
    private SellerCredenciamentoActivity.CredenciamentoOperation operation = SellerCredenciamentoActivity.CredenciamentoOperation.INSERT;
    /**
     * Shown in stepNumberText by setupForm.
     */
    private int stepIndex = 1;
    private TextView documentoText;
    /**
     * Set by updateDocumentoFields when the spinner lands on CPF or CNPJ and handed to the
     * listener on submit; stays CPF for any other position.
     */
    private PersonType tipoDocumento = PersonType.CPF;
    /**
     * Created once in bindViews and never placed in a layout; it mirrors telefoneCheckBox so that
     * setupForm can lock the phone field again when it runs another time.
     */
    private CheckBox sameAsRegisteredPhoneCheckBox;
    private TextView resumoText;
    /**
     * Model filled on save; when null, saveFormData builds a new one, and submitForm and
     * submitDraft return false if it is still null afterwards.
     */
    private Estabelecimento estabelecimento = null;

    /**
     * No-argument constructor used on framework re-creation; it leaves estabelecimento null,
     * operation INSERT and stepIndex 1.
     */
    public SellerCredenciamentoDadosEstabelecimentoFragment() {}

    /**
     * Clears the field, then schedules the first step of the typing effect after typingDelay; that
     * runnable reschedules itself until the whole text is shown.
     */
    private void typeTextIntoEdit(EditText editText, CharSequence text) {
        editText.setText("");
        Runnable runnable = createEditTypingRunnable(editText, text);
        editText.removeCallbacks(runnable);
        editText.postDelayed(runnable, typingDelay);
    }

    /**
     * Same typing effect as typeTextIntoEdit, for a plain TextView.
     */
    private void typeTextIntoView(TextView textView, CharSequence text) {
        textView.setText("");
        Runnable runnable = createViewTypingRunnable(textView, text);
        textView.removeCallbacks(runnable);
        textView.postDelayed(runnable, typingDelay);
    }

    /**
     * Copies each stored field of the shared Estabelecimento into its input, hides that input, and
     * appends a "label: value" line to resumoText. Any exception is logged and stops the copying,
     * so the fields after the failing one are left as they were.
     */
    private void loadSavedData() {
        try {
            resumoText.setText("");

            String nomeFantasia = Estabelecimento.getInstancia().getNomeFantasia();
            // Empty, null and the literal text "null" all count as absent here and in each check
            // below.
            if (!TextUtils.isEmpty(nomeFantasia) && nomeFantasia != null && !nomeFantasia.equals("null")) {
                nomeFantasiaEdit.setText(nomeFantasia);
                nomeFantasiaInputLayout.setVisibility(View.GONE);
                resumoText.setText("Nome fantasia: " + nomeFantasia);
            }

            // The type id is also the spinner position, so an id of 2 selects the third entry; the
            // same id goes into tipoLojaIndexText so setupForm can restore the selection.
            String tipoEstabelecimento = String.valueOf(Estabelecimento.getInstancia().getTipoEstabelecimentoId());
            if (tipoEstabelecimento != null && !tipoEstabelecimento.equals("null") && !tipoEstabelecimento.equalsIgnoreCase("")) {
                tipoLojaSpinner.setSelection(Integer.parseInt(tipoEstabelecimento));
                tipoEstabelecimentoContainer.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nTipo estabelecimento: " + Estabelecimento.getInstancia().getTipoEstabelecimento());
                tipoLojaIndexText.setText(tipoEstabelecimento);
            }

            String cpfCnpj = Estabelecimento.getInstancia().getCpfCnpj();
            if (cpfCnpj != null && !cpfCnpj.equals("null") && !cpfCnpj.equalsIgnoreCase("")) {
                // Reads the selection that was just set above; an ArrayAdapter's item id equals
                // its position, so the position is compared with the PersonType code.
                if ( tipoLojaSpinner.getSelectedItemId() == PersonType.CPF.getCode()) {
                    cpfEdit.setText(TextMasks.applyMask("999.999.999-99", cpfCnpj));
                    documentoText.setText(cpfEdit.getText().toString());
                    // Expects an unmasked document of at least 11 characters and shows only its
                    // last five digits; for 12345678901 the summary reads ***.***.789-01. Shorter
                    // input throws and ends the load.
                    String cpfVisible = "***.***." + cpfCnpj.subSequence(6, 9) + "-" + cpfCnpj.subSequence(9, 11) ;
                    resumoText.setText(resumoText.getText().toString() + "\nCPF: " + cpfVisible);
                } else {
                    cnpjEdit.setText(TextMasks.applyMask("99.999.999/9999-99", cpfCnpj));
                    documentoText.setText(cnpjEdit.getText().toString());
                    resumoText.setText(resumoText.getText().toString() + "\nCNPJ: " + cpfCnpj);
                }
                // Both document inputs are hidden once a stored document exists, whichever type it
                // is.
                cpfInputLayout.setVisibility(View.GONE);
                cnpjInputLayout.setVisibility(View.GONE);
            }

            String dataAbertura = Estabelecimento.getInstancia().getDataAbertura();
            if (dataAbertura != null && !dataAbertura.equals("null") && !dataAbertura.equalsIgnoreCase("")) {
                // The opening date is filled and summarised only for CNPJ stores, but the date
                // edit is hidden in either case.
                if (tipoLojaSpinner.getSelectedItemId() == PersonType.CNPJ.getCode()) {
                    dataAberturaEdit.setText(TextMasks.applyMask("99/99/9999", dataAbertura));
                    resumoText.setText(resumoText.getText().toString() + "\nData de abertura: " + TextMasks.applyMask("99/99/9999", dataAbertura));
                }
                dataAberturaEdit.setVisibility(View.GONE);
            }

            // The id goes to segmentoIdText, which validation and saving read, and to
            // selectedSegment.
            String idSegmento = String.valueOf(Estabelecimento.getInstancia().getSegmentoEstabelecimentoId());
            if (idSegmento!= null && !idSegmento.equals("null") && !idSegmento.equalsIgnoreCase("")) {
                segmentoIdText.setText(idSegmento);
                selectedSegment = idSegmento;
                segmentoInputLayout.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nSegmento: " + Estabelecimento.getInstancia().getSegmento());
            }

            String celular = Estabelecimento.getInstancia().getNumeroTelefone();
            if (celular != null && !celular.equals("null") && !celular.equalsIgnoreCase("")) {
                // Drops the first three characters of the stored number before formatting; onClick
                // makes the same cut on the session phone.
                telefoneEdit.setText(TextMasks.formatTelefone(celular.substring(3)));
                telefoneContainer.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nTelefone: " + telefoneEdit.getText().toString());
            }

            String email = Estabelecimento.getInstancia().getEmail();
            if (email != null && !email.equals("null") && !email.equalsIgnoreCase("")) {
                emailEdit.setText(email);
                emailContainer.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nE-mail: " + email);
            }

            String website = Estabelecimento.getInstancia().getWebsite();
            if (website != null && !website.equals("null") && !website.equalsIgnoreCase("")) {
                websiteEdit.setText(website);
                websiteInputLayout.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nWebsite: " + website);
            }

            String facebook = Estabelecimento.getInstancia().getFacebook();
            if (facebook != null && !facebook.equals("null") && !facebook.equalsIgnoreCase("")) {
                facebookEdit.setText(facebook);
                facebookInputLayout.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nFacebook: " + facebook);
            }

            String twitter = Estabelecimento.getInstancia().getTwitter();
            if (twitter != null && !twitter.equals("null") && !twitter.equalsIgnoreCase("")) {
                twitterEdit.setText(twitter);
                twitterInputLayout.setVisibility(View.GONE);
                resumoText.setText(resumoText.getText().toString() + "\nTwitter: " + twitter);
            }

            // The summary appears only if at least one stored field was found; otherwise it stays
            // hidden.
            if (!TextUtils.isEmpty(resumoText.getText())) {
                resumoText.setVisibility(View.VISIBLE);
                typeTextIntoView(resumoText, resumoText.getText());
            } else {
                resumoText.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("SellerCredenciamento", ex.getMessage());
        }
    }

    /**
     * Shows the document inputs that match the spinner: CPF alone, CNPJ with its opening date, or
     * none for any other position such as 0. It also records tipoDocumento and moves focus to the
     * input it shows. The CPF input is made visible only while it is empty; otherwise its current
     * visibility is kept.
     */
    private void updateDocumentoFields() {
        if (tipoLojaSpinner.getSelectedItemId() == PersonType.CPF.getCode()) {
            if(TextUtils.isEmpty(cpfEdit.getText().toString()))
                cpfInputLayout.setVisibility(View.VISIBLE);
            cnpjInputLayout.setVisibility(View.GONE);
            dataAberturaInputLayout.setVisibility(View.GONE);
            tipoDocumento = PersonType.CPF;
            focusShowingKeyboard(cpfInputLayout);
        } else if (tipoLojaSpinner.getSelectedItemId() == PersonType.CNPJ.getCode()) {
            cnpjInputLayout.setVisibility(View.VISIBLE);
            dataAberturaInputLayout.setVisibility(View.VISIBLE);
            cpfInputLayout.setVisibility(View.GONE);
            tipoDocumento = PersonType.CNPJ;
            focusShowingKeyboard(cnpjEdit);
        } else {
            cpfInputLayout.setVisibility(View.GONE);
            cnpjInputLayout.setVisibility(View.GONE);
            dataAberturaInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the TextMasks formatting watchers to the document, phone and date inputs;
     * addTextChangedListener adds watchers to the ones already present rather than replacing them.
     */
    private void setupInputMasks() {
        setupDocumentoMasks();
        telefoneEdit.addTextChangedListener(TextMasks.telefoneWatcher(telefoneEdit));
        dataAberturaEdit.addTextChangedListener(TextMasks.dataWatcher(dataAberturaEdit));
    }

    private void setupDocumentoMasks() {
        // In these patterns 9 marks a digit slot: 11 digits for CPF and 14 for CNPJ.
        cpfEdit.addTextChangedListener(TextMasks.maskWatcher("999.999.999-99", cpfEdit));
        cnpjEdit.addTextChangedListener(TextMasks.maskWatcher("99.999.999/9999-99", cnpjEdit));
    }

    /**
     * Fetches the segment list on a background thread and fills the dropdown once the reply
     * arrives. setupForm calls it only when there is no adapter, or an empty one, and the segment
     * input is blank.
     */
    private void loadSegmentos() {
        try {
            // execute runs off the UI thread, so showLoading posts its view change back to the UI
            // thread. onSuccess then builds the dropdown from the response field.
            TransactionTask task = new TransactionTask(new TransactionCallback() {
                @Override
                public void onTaskStart() {}

                @Override
                public void execute() {
                    try {
                        showLoading();
                        PaymentApi paymentApi = PaymentApi.getInstance(getActivity());
                        // The result is kept in a field for processSegmentos. If this call throws,
                        // the field is cleared and onSuccess reports the failure.
                        response = paymentApi.getSellerStatus();
                    } catch (Exception ex) {
                        response = null;
                        // On a peer-verification failure the certificate store is refreshed
                        // through CertificateLoader before the exception is logged; onSuccess
                        // still sees a null response.
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader.create(getContext()).refresh();
                        }
                        CrashlyticsLogger.logException(ex);
                    }
                }

                @Override
                public void onSuccess() {
                    // On failure the progress bar is hidden and a toast is shown; the main layout
                    // is not made visible.
                    if (response == null) {
                        hideLoading();
                        Toast.makeText(getActivity(), "Não foi possível carregar os segmentos", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The activity is the context for any error dialog that processSegmentos
                    // shows.
                    processSegmentos(getActivity());
                }

                @Override
                public void closeProgress() {}

                @Override
                public void onError() {}
            });

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("SellerCredenciamento", ex.getMessage());
        }
    }

    /**
     * Hides the progress bar only while it is shown. The Runnable runs on the calling thread, so
     * callers must already be on the UI thread.
     */
    private void hideLoading() {
        if (loadingProgressBar.isShown()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            };

            runnable.run();
        }
    }

    /**
     * Wires listeners, adapters and masks, then chooses what to load: UPDATE replays the stored
     * data, and INSERT fetches segments unless an adapter already holds them. Without a network
     * connection it returns at once and leaves the form unwired.
     */
    private void setupForm() {
        if (!ConnectionHelper.isNetworkConnected(getActivity())) {
            return;
        }
        telefoneCheckBox.setOnClickListener(this);
        emailCheckBox.setOnClickListener(this);
        stepNumberText.setText(String.valueOf(stepIndex));
        // UPDATE uses the final-step title string; every other operation uses the regular title.
        if (operation == SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE) {
            tituloText.setText(getString(R.string.seller_credenciamento_step_dados_estabelecimento_titulo_final));
        } else {
            tituloText.setText(getString(R.string.seller_credenciamento_step_dados_estabelecimento_titulo));
        }

        tipoLojaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position so that the selection can be restored the next time setupForm
                // runs with the same holder.
                tipoLojaIndexText.setText(String.valueOf(position));
                updateDocumentoFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        tipoLojaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.seller_credenciamento_tipo_loja, android.R.layout.simple_spinner_item);
        tipoLojaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Keeps an adapter the spinner already has, so its current selection is not reset.
        if (tipoLojaSpinner.getAdapter() == null) {
            tipoLojaSpinner.setAdapter(tipoLojaAdapter);
        }
        // Restores the last saved position; the holder survives view recreation because bindViews
        // creates it only when it is null.
        if (tipoLojaIndexText != null && !TextUtils.isEmpty(tipoLojaIndexText.getText())) {
            tipoLojaSpinner.setSelection(Integer.parseInt(tipoLojaIndexText.getText().toString()));
        }

        setupInputMasks();

        // Locks the phone field again if the hidden mirror says the registered phone was chosen.
        if (telefoneEdit != null && sameAsRegisteredPhoneCheckBox != null && sameAsRegisteredPhoneCheckBox.isChecked()) {
            telefoneEdit.setEnabled(false);
        }

        segmentoInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The setText below fires segmentoWatcher: onTextChanged clears the id and
                // afterTextChanged looks it up again from the map. After a pick, the id is
                // therefore set and selectedSegment ends as null.
                selectedSegment = segmentoAdapter.getItem(position).toString();
                segmentoIdText.setText(segmentoMap.get(selectedSegment.toUpperCase()));
                segmentoInput.setText(segmentoAdapter.getItem(position).toString());
            }
        });

        // Keeps segmentoIdText in step with typing: any edit clears the id, and an exact name
        // match that ignores case restores it.
        segmentoInput.addTextChangedListener(segmentoWatcher);

        // Prefills the CPF from the logged-in user, or closes the activity if there is no user
        // record; it runs before the mode split, so both modes go through it.
        fillDocumentoFromSession();

        // In UPDATE mode the segment list is never fetched; the stored segment id is used instead.
        if (operation == SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE) {
            if (Estabelecimento.getInstancia() != null) {
                mainLayout.setVisibility(View.VISIBLE);
                resumoText.setVisibility(View.VISIBLE);
                loadSavedData();
            }
        } else {
            // Fetches only while the segment input is blank; if text is present and there are no
            // entries, nothing is loaded and the main layout is not revealed here.
            if (segmentoAdapter == null) {
                if (TextUtils.isEmpty(segmentoInput.getText())) {
                    loadSegmentos();
                }
            } else if (segmentoAdapter.getCount() == 0) {
                if (TextUtils.isEmpty(segmentoInput.getText())) {
                    loadSegmentos();
                }
            } else {
                // Entries are already loaded, so the existing adapter is attached to the current
                // input and the form is shown without a network call.
                mainLayout.setVisibility(View.VISIBLE);
                segmentoInput.setAdapter(segmentoAdapter);
            }
        }
    }

    /**
     * Builds a new adapter over the names and attaches it; the adapter is kept in a field so that
     * setupForm can reuse it later.
     */
    private void setSegmentoAdapter(String[] segmentos) {
        segmentoAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custon_simple_dropdown_item_1, segmentos);
        segmentoInput.setAdapter(segmentoAdapter);
    }

    /**
     * Looks views up through the activity rather than rootView, so the fragment's layout must
     * already be in the activity's hierarchy. It ends by running setupForm and focusing the trade
     * name with the keyboard hidden.
     */
    private void bindViews() {
        nomeFantasiaEdit = getActivity().findViewById(R.id.seller_cred_edt_nome_fantasia);
        tipoLojaSpinner = getActivity().findViewById(R.id.seller_cred_edt_tipo_loja);
        segmentoInput = getActivity().findViewById(R.id.seller_cred_segmento);
        websiteEdit = getActivity().findViewById(R.id.seller_cred_edt_web_site);
        facebookEdit = getActivity().findViewById(R.id.seller_cred_edt_facebook);
        twitterEdit = getActivity().findViewById(R.id.seller_cred_edt_twitter);
        loadingProgressBar = getActivity().findViewById(R.id.seller_cred_progressbar_loading);
        mainLayout = getActivity().findViewById(R.id.seller_cred_ll_principal);
        tituloText = getActivity().findViewById(R.id.seller_cred_dados_estabelecimento_titulo);
        cpfInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_cpf);
        cnpjInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_cnpj);
        dataAberturaInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_data_abertura);
        cpfEdit = getActivity().findViewById(R.id.seller_cred_edit_text_cpf);
        cnpjEdit = getActivity().findViewById(R.id.seller_cred_edit_text_cnpj);
        dataAberturaEdit = getActivity().findViewById(R.id.seller_cred_edit_data_abertura);
        telefoneEdit = getActivity().findViewById(R.id.seller_cred_edt_numero_telefone);
        telefoneCheckBox = getActivity().findViewById(R.id.seller_cred_check_numero_telefone);
        emailEdit = getActivity().findViewById(R.id.seller_cred_edt_email);
        emailCheckBox = getActivity().findViewById(R.id.seller_cred_check_email);
        resumoText = getActivity().findViewById(R.id.txt_seller_cred_dados_estabelecimento_preenchido);

        nomeFantasiaInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_nome_fantasia);
        segmentoInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_segmento);

        telefoneContainer = getActivity().findViewById(R.id.seller_cred_rl_numero_telefone);
        tipoEstabelecimentoContainer = getActivity().findViewById(R.id.seller_cred_rl_tipo_estabelecimento);
        emailContainer = getActivity().findViewById(R.id.seller_cred_rl_email);

        websiteInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_website);
        facebookInputLayout = getActivity().findViewById(R.id.seller_cred_textInut_facebook);
        twitterInputLayout = getActivity().findViewById(R.id.seller_cred_text_input_twitter);

        stepNumberText = getActivity().findViewById(R.id.seller_txt_numero_step);

        // Hidden holders that keep state not shown in the layout
        if (segmentoIdText == null) {
            segmentoIdText = new TextView(getActivity());
        }

        if (tipoLojaIndexText == null) {
            tipoLojaIndexText = new TextView(getActivity());
        }

        if (documentoText == null) {
            documentoText = new TextView(getActivity());
        }

        // Created only when null, so its checked state carries over to the next bindViews.
        if (sameAsRegisteredPhoneCheckBox == null) {
            sameAsRegisteredPhoneCheckBox = new CheckBox(getActivity());
        }

        // setupForm uses every view bound above, so it must run after them.
        setupForm();

        focusHidingKeyboard(nomeFantasiaEdit);
    }

    /**
     * Any exception while reading or masking the document is handled like a missing user: a toast
     * is shown and the activity is finished.
     */
    private void fillDocumentoFromSession() {
        try {
            if (SessionManager.getCadastroUsuario() != null) {
                // The session user's document goes into the CPF input with the 11-digit mask.
                cpfEdit.setText(TextMasks.applyMask("999.999.999-99", SessionManager.getCadastroUsuario().getDocument()));
            } else {
                Toast.makeText(getContext(), R.string.alerta_credenciamento_documento, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        } catch (Exception ex) {
            Toast.makeText(getContext(), R.string.alerta_credenciamento_documento, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
            getActivity().finish();
        }
    }

    /**
     * By onActivityCreated the fragment's view has been inflated and the activity created, so the
     * lookups in bindViews can find the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
    }

    /**
     * On androidx, super.onAttach(Context) below calls this overload when the host is an Activity,
     * so the same cast is attempted twice with the same result.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSellerCredenciamentoStep1InteractionsListener) activity;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(activity.toString()
                    + " must implement OnSellerCredenciamentoStep1InteractionsListener");
        }
    }

    /**
     * Handles the two "use registered" checkboxes. Checking one copies the logged-in user's phone
     * or e-mail into its field and locks the field; unchecking clears and unlocks it. If the data
     * is unavailable, the box is unchecked again and a toast explains why.
     */
    @Override
    public void onClick(View v) {
        if (v == telefoneCheckBox) {
            if (telefoneCheckBox.isChecked()) {
                if (SessionManager.getCadastroUsuario() != null) {
                    // Drops the first three characters of the stored phone, the same cut as in
                    // loadSavedData; the phone watcher then formats what remains.
                    telefoneEdit.setText(SessionManager.getCadastroUsuario().getPhone().substring(3));
                    telefoneEdit.setEnabled(false);
                } else {
                    telefoneEdit.setText("");
                    telefoneEdit.setEnabled(true);
                    telefoneCheckBox.setChecked(false);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_erro_telefone_cadastrado), Toast.LENGTH_SHORT).show();
                }
            } else {
                telefoneEdit.setText("");
                telefoneEdit.setEnabled(true);
            }
            // Copies the final state, including a forced uncheck, so that setupForm can restore
            // the lock later.
            sameAsRegisteredPhoneCheckBox.setChecked(telefoneCheckBox.isChecked());
        } else if (v == emailCheckBox) {
            if (emailCheckBox.isChecked()) {
                if (SessionManager.getCadastroUsuario() != null) {
                    if (!TextUtils.isEmpty(SessionManager.getCadastroUsuario().getEmail())) {
                        // The e-mail is shown with the typing effect, while the phone above is set
                        // at once.
                        typeTextIntoEdit(emailEdit, SessionManager.getCadastroUsuario().getEmail());
                        emailEdit.setEnabled(false);
                    } else {
                        emailEdit.setText("");
                        emailEdit.setEnabled(true);
                        emailCheckBox.setChecked(false);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_nao_possui_email_cadastrado), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    emailEdit.setText("");
                    emailEdit.setEnabled(true);
                    emailCheckBox.setChecked(false);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.seller_credenciamento_nao_possui_email_cadastrado), Toast.LENGTH_SHORT).show();
                }
            } else {
                emailEdit.setText("");
                emailEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container, and bindViews
        // later finds its children through the activity.
        rootView = inflater.inflate(R.layout.seller_credenciamento_dados_estabelecimento_fragment, container, false);

        return rootView;
    }

    /**
     * Checks a day/month/year date by ranges only: day 1 to 31, month 1 to 12, and year from 1800
     * up to the current year. Text that does not split into exactly three parts passes, and a
     * non-numeric part throws NumberFormatException to the caller. For example, 31/02/2020 passes
     * and 10/05/1799 fails.
     */
    public static boolean isValidDataAbertura(String date) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        String[] dateDivs = date.split("/");

        if (dateDivs.length == 3) {
            int day = Integer.parseInt(dateDivs[0]);
            int month = Integer.parseInt(dateDivs[1]);
            int year = Integer.parseInt(dateDivs[2]);

            if (!(day > 0 && day < 32 && month > 0 && month < 13 && year <= currentYear && year >= 1800)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false, and marks or focuses the input at fault, on the first failure: no store type
     * while both document inputs are hidden, an invalid CPF, an invalid CNPJ, or a blank or
     * out-of-range opening date for a CNPJ. Any other spinner position passes.
     */
    private boolean validateDocumento() {
        if (cpfInputLayout.getVisibility() == View.GONE && cnpjInputLayout.getVisibility() == View.GONE && tipoLojaSpinner.getSelectedItemId() == 0) {
            Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_tipo_estabelecimento), Toast.LENGTH_SHORT).show();
            tipoLojaSpinner.setFocusable(true);
            tipoLojaSpinner.setFocusableInTouchMode(true);
            tipoLojaSpinner.requestFocus();
            return false;
        } else {
            if ( tipoLojaSpinner.getSelectedItemId() == PersonType.CPF.getCode()) {
                String cpf = TextMasks.unmask(cpfEdit.getText().toString());
                String dataAbertura = dataAberturaEdit.getText().toString();
                if (!DocumentValidator.isValidCpf(cpf)) {
                    cpfEdit.setError(getString(R.string.cpf_invalido));
                    focusShowingKeyboard(cpfEdit);
                    return false;
                }
            } else {
                if (tipoLojaSpinner.getSelectedItemId() == PersonType.CNPJ.getCode()) {
                    String cnpj = TextMasks.unmask(cnpjEdit.getText().toString());
                    // The unmasked date is only tested for blank; the range check below takes the
                    // masked text, so there are slashes to split on.
                    String dataAbertura = TextMasks.unmask(dataAberturaEdit.getText().toString());
                    if (!DocumentValidator.isValidCnpj(cnpj)) {
                        cnpjEdit.setError(getString(R.string.cnpj_invalido));
                        focusShowingKeyboard(cnpjEdit);
                        return false;
                    }
                    if (dataAbertura.trim().equals("")) {
                        dataAberturaInputLayout.setError("Preencha a data de abertura");
                        focusShowingKeyboard(dataAberturaEdit);
                        return false;
                    }
                    if (!isValidDataAbertura(dataAberturaEdit.getText().toString())) {
                        dataAberturaInputLayout.setError("data de abertura invalida");
                        focusShowingKeyboard(dataAberturaEdit);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fails on an empty field, or when TextMasks.unmask leaves an empty string or fewer than 10
     * characters; a 9-character result, for instance, is rejected as invalid.
     */
    private boolean validateTelefone() {
        if (telefoneEdit.length() == 0 || TextUtils.isEmpty(telefoneEdit.getText())) {
            telefoneEdit.setError(getString(R.string.informe_telefone));
            focusShowingKeyboard(telefoneEdit);
            return false;
        } else {
            String telefone = TextMasks.unmask(telefoneEdit.getText().toString());

            if (TextUtils.isEmpty(telefone)) {
                telefoneEdit.setError(getString(R.string.informe_telefone));
                focusShowingKeyboard(telefoneEdit);
                return false;
            }
            if (telefone.length() < 10) {
                telefoneEdit.setError(getString(R.string.telefone_invalido));
                focusShowingKeyboard(telefoneEdit);
                return false;
            }
        }
        return true;
    }

    // Reveals the text one character per step, rescheduling itself until complete
    private Runnable createEditTypingRunnable(final EditText editText, final CharSequence text) {
        return new Runnable() {
            public void run() {
                // Grows the text by one character from its current length, so an edit made during
                // the animation changes where it resumes; it stops once the lengths match.
                if (editText.length() < text.length()) {
                    editText.setText(text.subSequence(0, editText.length() + 1));
                    editText.postDelayed(createEditTypingRunnable(editText, text), typingDelay);
                }
            }
        };
    }

    /**
     * Same self-rescheduling chain as createEditTypingRunnable, for a plain TextView.
     */
    private Runnable createViewTypingRunnable(final TextView textView, final CharSequence text) {
        return new Runnable() {
            public void run() {
                if (textView.length() < text.length()) {
                    textView.setText(text.subSequence(0, textView.length() + 1));
                    textView.postDelayed(createViewTypingRunnable(textView, text), typingDelay);
                }
            }
        };
    }

    /**
     * Changes the window's soft input mode only if the view actually took focus; the mode then
     * stays set for the whole window.
     */
    private void focusShowingKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void focusHidingKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Posts to the UI thread because it is called from the background execute step.
     */
    private void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar .setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Expects Status 0 for success and a ListaSegmentos array whose entries hold a name and an id,
     * for example ["Food","12"]. Brackets and quotes are stripped before splitting on the comma,
     * so the map gets FOOD -> 12 and the dropdown shows Food. A non-zero Status shows the server
     * message in an error dialog, and any parse error is only logged.
     */
    private void processSegmentos(final Context activity) {
        try {
            // Cleared first so that a repeated load does not mix old and new names.
            segmentoMap.clear();

            // A missing or non-numeric Status throws and lands in the catch.
            boolean success = response.getInt("Status") == 0;

            if (success) {
                JSONArray examplesArray = response.getJSONArray("ListaSegmentos");

                if (examplesArray != null && examplesArray.length() > 0) {
                    String segmentos[] = new String[examplesArray.length()];
                    for (int i = 0; i < examplesArray.length(); i++) {
                        String item = examplesArray.getString(i);
                        String cleaned = item.replace("[", "");
                        cleaned = cleaned.replace("]", "");
                        cleaned = cleaned.replace("\"", "");

                        // Each entry is "name,id"
                        String[] separate = cleaned.split(",");
                        // A later entry with the same upper-cased name overwrites the earlier id,
                        // while both names stay in the dropdown.
                        segmentoMap.put(separate[0].toUpperCase(), separate[1]);

                        segmentos[i] = separate[0];
                    }

                    setSegmentoAdapter(segmentos);

                    hideLoading();

                    mainLayout.setVisibility(View.VISIBLE);
                }
            } else {
                int statusCode = response.getInt("Status");
                String message = response.getString("Mensagem");
                // ErroId is optional; -1 is passed when the reply has none.
                int erroId = response.has("ErroId") ? response.getInt("ErroId") : -1;
                DialogHelper.showErrorWithIcon(activity, statusCode, message, erroId);
            }
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
        }
    }

    /**
     * Created with the fragment, before any view exists; its callbacks touch segmentoIdText only
     * after setupForm has registered it, by which time bindViews has set that holder.
     */
    private TextWatcher segmentoWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            selectedSegment = null;
            segmentoIdText.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matching is exact apart from case: typing "food" yields the id for FOOD, but "foo"
            // leaves the id empty.
            if (segmentoMap.containsKey(s.toString().toUpperCase())) {
                segmentoIdText.setText(segmentoMap.get(s.toString().toUpperCase()));
            }
        }
    };

    /**
     * Copies the form into estabelecimento, updating the given model in place or constructing a
     * new one; the opening date is stored as typed. documentoText first takes the CPF or CNPJ text
     * according to the spinner. Exceptions are only logged.
     */
    private void saveFormData() {
        try {
            if (tipoLojaSpinner.getSelectedItemId() == PersonType.CPF.getCode()) {
                documentoText.setText(cpfEdit.getText().toString());
            } else {
                documentoText.setText(cnpjEdit.getText().toString());
            }

            if (estabelecimento != null) {
                estabelecimento.setNomeFantasia(nomeFantasiaEdit.getText().toString());
                // The spinner's item id is its position, so the stored type id is the selected
                // position.
                estabelecimento.setTipoEstabelecimentoId(Integer.parseInt(String.valueOf(tipoLojaSpinner.getSelectedItemId())));
                // Both existing and new models receive the document and phone unmasked.
                estabelecimento.setCpfCnpj(TextMasks.unmask(documentoText.getText().toString()));
                estabelecimento.setDataAbertura(dataAberturaEdit.getText().toString());
                // An empty segment id keeps the stored one on an existing model. For a new model
                // it throws, and the catch leaves the model still null.
                if (!TextUtils.isEmpty(segmentoIdText.getText())) {
                    estabelecimento.setSegmentoEstabelecimentoId(Integer.parseInt(segmentoIdText.getText().toString()));
                }
                estabelecimento.setNumeroTelefone(TextMasks.unmask(telefoneEdit.getText().toString()));
                estabelecimento.setEmail(emailEdit.getText().toString());
                estabelecimento.setWebsite(websiteEdit.getText().toString());
                estabelecimento.setFacebook(facebookEdit.getText().toString());
                estabelecimento.setTwitter(twitterEdit.getText().toString());
            } else {
                estabelecimento = new Estabelecimento(
                        nomeFantasiaEdit.getText().toString(),
                        Integer.parseInt(String.valueOf(tipoLojaSpinner.getSelectedItemId())),
                        TextMasks.unmask(documentoText.getText().toString()),
                        dataAberturaEdit.getText().toString(),
                        Integer.parseInt(segmentoIdText.getText().toString()),
                        TextMasks.unmask(telefoneEdit.getText().toString()),
                        emailEdit.getText().toString(),
                        websiteEdit.getText().toString(),
                        facebookEdit.getText().toString(),
                        twitterEdit.getText().toString()
                );
            }
        } catch (Exception ex) {
            CrashlyticsLogger.logException(ex);
            Log.e("SellerCredenciamento", ex.getMessage());
        }
    }

    /**
     * Checks in this order and stops at the first failure: trade name, store type, document,
     * segment (skipped in UPDATE), phone, then e-mail format only when an e-mail is typed.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(nomeFantasiaEdit.getText())) {
            nomeFantasiaEdit.setError(getActivity().getString(R.string.seller_credenciamento_nome_fantasia_erro));
            focusShowingKeyboard(nomeFantasiaEdit);
            return false;
        } else if ( tipoLojaSpinner.getSelectedItemId() == 0) {
            Toast.makeText(getActivity(), getString(R.string.seller_credenciamento_erro_tipo_estabelecimento), Toast.LENGTH_SHORT).show();
            tipoLojaSpinner.setFocusable(true);
            tipoLojaSpinner.setFocusableInTouchMode(true);
            tipoLojaSpinner.requestFocus();
            return false;
        } else if (!validateDocumento()) {
            return false;
        } else if (TextUtils.isEmpty(segmentoIdText.getText()) && operation != SellerCredenciamentoActivity.CredenciamentoOperation.UPDATE) {
            segmentoInput.setError(getActivity().getString(R.string.seller_credenciamento_segmento_erro));
            focusShowingKeyboard(segmentoInput);
            return false;
        } else if (!validateTelefone()) {
            return false;
        } else if (!emailEdit.getText().toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
            emailEdit.setError(getString(R.string.seller_credenciamento_erro_email));
            focusShowingKeyboard(emailEdit);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when validation passes, a listener is attached and saveFormData leaves a
     * model; the listener receives the step, the document type, the model and the current
     * operation.
     */
    public boolean submitForm(SellerCredenciamentoActivity.CredenciamentoStep step) {
        if (validateForm() && listener != null) {
            saveFormData();

            if (estabelecimento != null) {
                listener.onFormSubmitted(step, tipoDocumento, estabelecimento, operation);
                return true;
            }
        }

        return false;
    }

    /**
     * The host receives onFormSubmitted after a validated submit and onDraftSaved for an
     * unvalidated draft; both are given the model instance this fragment keeps filling.
     */
    public interface OnSellerCredenciamentoStep1InteractionsListener {
        void onFormSubmitted(SellerCredenciamentoActivity.CredenciamentoStep step, PersonType tipoDocumento,
                             Estabelecimento estabelecimento, SellerCredenciamentoActivity.CredenciamentoOperation operation);
        void onDraftSaved(SellerCredenciamentoActivity.CredenciamentoOperation operation, Estabelecimento estabelecimento);
    }

    /**
     * Skips validation, so a draft may carry empty or partial fields; a new model cannot be built
     * without a segment id, and false is returned in that case.
     */
    public boolean submitDraft() {
        if (listener != null) {
            saveFormData();

            if (estabelecimento != null) {
                listener.onDraftSaved(operation, estabelecimento);
                return true;
            }
        }

        return false;
    }

    /**
     * Casts the host to the listener; the super call above may already have done the same through
     * the Activity overload.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnSellerCredenciamentoStep1InteractionsListener) context;
        } catch (ClassCastException ex) {
            CrashlyticsLogger.logException(ex);
            throw new ClassCastException(context.toString()
                    + " must implement OnSellerCredenciamentoStep1InteractionsListener");
        }
    }

    /**
     * Seeds the model, flow type, operation and step number; re-creation by the framework goes
     * through the no-argument constructor, which does not receive them.
     */
    public SellerCredenciamentoDadosEstabelecimentoFragment(Estabelecimento estabelecimento,
                                                            AppUtils.PhotoState flowType,
                                                            SellerCredenciamentoActivity.CredenciamentoOperation operation,
                                                            int stepIndex) {
        this.estabelecimento = estabelecimento;
        this.flowType = flowType;
        this.operation = operation;
        this.stepIndex = stepIndex;
    }

    /**
     * Returns the flow type set at construction or by setStepType; nothing else here reads it.
     */
    public AppUtils.PhotoState getStepType() {
        return flowType;
    }

    /**
     * Reaches stepNumberText the next time setupForm runs.
     */
    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    /**
     * Changes the branches that setupForm and validateForm take, and is passed to the listener on
     * submit.
     */
    public void setOperation(SellerCredenciamentoActivity.CredenciamentoOperation operation) {
        this.operation = operation;
    }

    /**
     * Replaces the model that saveFormData fills; passing null makes the next save build a new
     * one.
     */
    public void setCredenciamento(Estabelecimento estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public void setStepType(AppUtils.PhotoState flowType) {
        this.flowType = flowType;
    }
}
