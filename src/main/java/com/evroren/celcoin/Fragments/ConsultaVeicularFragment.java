/*
 * Lets the user request a vehicle consultation by entering a plate and a phone number after
 * accepting the terms of use. newInstance packs the product data into arguments, and onCreate
 * reads them back. onCreateView inflates the layout; bindViews then calls setupViews, which wires
 * the clicks, input masks, focus validation and description panel, and starts the background
 * discount lookup. Every click goes through onClick, which submits, updates the consult button,
 * opens the terms or toggles the description. A valid form is handed to the host activity through
 * ConsultaVeicularListener, which onAttach requires the host to implement.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import at.blogc.android.views.ExpandableTextView;
import com.evroren.celcoin.R;

import app.common.util.BrowserHelper;
import app.network.CurrencyFormatter;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.RequestManager;

import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaVeicularFragment extends Fragment implements View.OnClickListener {

    /**
     * The whole stripped text must match: three letters then four digits, e.g. "ABC1234".
     */
    private static final Pattern OLD_PLATE_PATTERN = Pattern.compile("^[a-zA-Z]{3}[0-9]{4}");
    /**
     * Three letters, a digit, a letter and two digits, e.g. "ABC1D23"; a plate is valid if it
     * matches either pattern.
     */
    private static final Pattern NEW_PLATE_PATTERN = Pattern.compile("^[a-zA-Z]{3}[0-9][a-zA-Z][0-9]{2}");
    private ConsultaVeicularListener listener;
    private LinearLayout mainForm;
    private int productId;
    private String fullDescription;
    private double transactionAmount;
    private String termsUrl;
    /**
     * Set from the "codigo-produto" argument and sent with the discount request; it stays null if
     * the code is neither of the two known names.
     */
    private RequestManager.ProductCode consultationType;

    private TextInputEditText plateInput;
    private TextInputLayout plateLayout;
    private TextInputEditText phoneInput;
    private TextInputLayout phoneLayout;

    private LinearLayout readMorePanel;
    private ExpandableTextView descriptionText;
    private Button readMoreButton;
    private TextView amountText;
    private Button consultButton;
    private CheckBox termsCheckBox;
    private TextView termsLink;
    private TextView discountMessageView;
    private TextView discountNoteView;

    /**
     * The argument keys written here must match the ones onCreate reads; consultationType is the
     * product code name that setConsultationType maps to the enum.
     */
    public static ConsultaVeicularFragment newInstance(int productId, double value,
                                                       String title, String description, String termsUrl,
                                                       String consultationType) {

        ConsultaVeicularFragment fragment = new ConsultaVeicularFragment();
        Bundle args = new Bundle();
        args.putInt("produto-id", productId);
        args.putString("titulo", title);
        args.putString("descricao-completa", description);
        args.putDouble("valor-transacao", value);
        args.putString("termo-uso", termsUrl);
        args.putString("codigo-produto",consultationType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches the text after TextMasks.stripFormatting. It shows the invalid-plate error when
     * neither pattern matches and disables the error otherwise.
     */
    private boolean validatePlate() {
        String sourcePlate = TextMasks.stripFormatting(plateInput.getText().toString());
        if (!OLD_PLATE_PATTERN.matcher(sourcePlate).matches() && !NEW_PLATE_PATTERN.matcher(sourcePlate).matches()) {
            plateLayout.setErrorEnabled(true);
            plateLayout.setError(getString(R.string.placa_invalido));
            return false;
        } else {
            plateLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * An empty field, or one left empty once the mask is stripped, gives the "inform phone" error.
     * Fewer than 10 remaining characters gives the invalid-phone error, so 9 digits fail while 10
     * or 11 pass.
     */
    private boolean validatePhone() {
        if (phoneInput.length() == 0 || TextUtils.isEmpty(phoneInput.getText())) {
            phoneLayout.setErrorEnabled(true);
            phoneLayout.setError(getString(R.string.informe_telefone));
            return false;
        } else {
            String noMasks = TextMasks.stripFormatting(phoneInput.getText().toString());
            if (TextUtils.isEmpty(noMasks)) {
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(getString(R.string.informe_telefone));
                return false;
            } else if (noMasks.length() < 10) {
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(getString(R.string.telefone_invalido));
                return false;
            } else {
                phoneLayout.setErrorEnabled(false);
                return true;
            }
        }
    }

    /**
     * The plate is checked first and the phone only when the plate passes, so each attempt shows
     * at most one new error and focuses that field.
     */
    private boolean validateForm() {
        if (!validatePlate()) {
            plateInput.requestFocus();
            return false;
        } else if (!validatePhone()) {
            phoneInput.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes the plate and phone text as typed, mask included. Nothing is sent if validation fails
     * or if the fragment is detached and listener is null.
     */
    public void submitConsultation() {
        if (validateForm()) {
            if (listener != null) {
                listener.onConsultationRequested(productId, plateInput.getText().toString(),
                        phoneInput.getText().toString());
            }
        }
    }

    /**
     * Hides the form while the full description is shown and reports the text view's expanded
     * state to the host.
     */
    private void expandDescription() {
        mainForm.setVisibility(View.GONE);
        descriptionText.expand();
        readMoreButton.setText(R.string.produto_btn_ler_menos);
        if (listener != null) {
            listener.onDescriptionToggled(descriptionText.isExpanded());
        }
    }

    /**
     * Despite its name, this collapses the description and brings the form back.
     */
    public void showDescription() {
        collapseDescription();
    }

    /**
     * The inverse of expandDescription: it shows the form again, restores the read-more label and
     * reports the new state.
     */
    private void collapseDescription() {
        mainForm.setVisibility(View.VISIBLE);
        descriptionText.collapse();
        readMoreButton.setText(this.getString(R.string.produto_btn_ler_mais));
        if (listener != null)
            listener.onDescriptionToggled(descriptionText.isExpanded());
    }

    /**
     * Chooses by the text view's current state, so repeated button clicks alternate between
     * expanding and collapsing.
     */
    private void toggleDescription() {
        if (!descriptionText.isExpanded()) {
            expandDescription();
        } else {
            collapseDescription();
        }
    }

    /**
     * The consult button is enabled exactly while the terms box is checked; this runs only on
     * clicks of the box.
     */
    private void updateConsultButton() {
        consultButton.setEnabled(termsCheckBox.isChecked());
    }

    /**
     * A null or empty terms URL shows an error toast instead of opening the browser.
     */
    private void openTermsUrl() {
        if (termsUrl != null && !termsUrl.equalsIgnoreCase("")) {
            Uri uri = Uri.parse(termsUrl);
            BrowserHelper.open(getActivity(), uri);
        } else {
            Toast.makeText(getActivity(), getString(R.string.produto_erro_abrir_termo_uso),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setupTextWatchers() {
        phoneInput.addTextChangedListener(TextMasks.createPhoneWatcher(phoneInput));
        plateInput.addTextChangedListener(TextMasks.createPlateMaskWatcher(plateInput));
    }

    private void setupViews() {
        consultButton.setOnClickListener(this);
        termsCheckBox.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        readMoreButton.setOnClickListener(this);

        setupTextWatchers();

        termsLink.setText(Html.fromHtml(getString(R.string.produto_aceite_termos)));
        // transactionAmount comes from the "valor-transacao" argument read in onCreate.
        amountText.setText(CurrencyFormatter.format(transactionAmount));
        setupDescription();
        setupFocusListeners();

        // Called from setupViews, so each creation of the view sends the request again.
        loadDiscount();
    }

    /**
     * execute makes the product request and keeps the result in the callback's fields for
     * onSuccess. Any exception leaves response null; an SSLPeerUnverifiedException also refreshes
     * the certificates through CertificateLoader first.
     */
    private void loadDiscount() {
        new TransactionTask(new TransactionCallback() {
            JSONObject response = null;
            JSONObject discount = null;

            @Override
            public void execute() {
                try {
                    response = RequestManager.getInstance(getActivity()).requestProduct(consultationType);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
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
                        int retorno = response.getInt("Status");
                        String mensagem = response.getString("Mensagem");
                        // Status 0 means success. Any other status shows the server's Mensagem, or
                        // the generic discount error when Mensagem is empty.
                        boolean b = retorno == 0;
                        if (b) {
                            if (response.getJSONObject("DescontoAplicado") != null) {
                                discount = response.getJSONObject("DescontoAplicado");
                                // The applied discount is stored through RequestManager before its
                                // texts are shown.
                                RequestManager.getInstance(getActivity()).saveConfig(discount);

                                // The message is shown only when it is non-empty and not the
                                // literal text "null"; the view changes are posted to the UI
                                // thread.
                                if (!TextUtils.isEmpty(discount.getString("MensagemDesconto")) && !discount.getString("MensagemDesconto").equalsIgnoreCase("null")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            discountMessageView.setVisibility(View.VISIBLE);
                                            try {
                                                discountMessageView.setText(Html.fromHtml(discount.getString("MensagemDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("ConsultaVeicularVende", e.getMessage());
                                            }
                                        }
                                    });
                                }

                                // The discount note follows the same rule as the message.
                                if (!TextUtils.isEmpty(discount.getString("ObservacaoDesconto")) && !discount.getString("ObservacaoDesconto").equalsIgnoreCase("null")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            discountNoteView.setVisibility(View.VISIBLE);
                                            try {
                                                discountNoteView.setText(Html.fromHtml(discount.getString("ObservacaoDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("ConsultaVeicularVende", e.getMessage());
                                            }
                                        }
                                    });

                                }
                            }

                        } else {
                            if (!TextUtils.isEmpty(mensagem)) {
                                ToastHelper.show(getActivity(), mensagem);
                            } else {
                                ToastHelper.show(getActivity(), getString(R.string.msg_erro_simula_desconto));
                            }
                        }
                    } else {
                        // A null response, which includes any failed request, gives the generic
                        // discount error.
                        ToastHelper.show(getActivity(), getString(R.string.msg_erro_simula_desconto));
                    }
                } catch (Exception e) {
                    // JSON errors, such as a missing key, are logged and the remaining steps are
                    // skipped.
                    Log.e("ConsultaVeicularVende", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onError() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupDescription() {
        // The panel stays hidden when there is no description. Otherwise the HTML text animates
        // over 1000 ms with an overshoot on both expand and collapse.
        readMorePanel.setVisibility(View.GONE);
        if (fullDescription != null && fullDescription.length() > 0) {
            descriptionText.setText(Html.fromHtml(fullDescription));
            descriptionText.setAnimationDuration(1000L);
            descriptionText.setInterpolator(new OvershootInterpolator());
            descriptionText.setExpandInterpolator(new OvershootInterpolator());
            descriptionText.setCollapseInterpolator(new OvershootInterpolator());
            readMorePanel.setVisibility(View.VISIBLE);
        }
    }

    private void setupFocusListeners() {
        // Each field is validated when it loses focus, so errors appear before the user submits.
        plateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    validatePlate();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: productId 0, amount 0 and
        // consultationType null.
        if (getArguments() != null) {
            productId = getArguments().getInt("produto-id");
            getArguments().getString("titulo");
            fullDescription = getArguments().getString("descricao-completa");
            transactionAmount = getArguments().getDouble("valor-transacao");
            termsUrl = getArguments().getString("termo-uso");
            setConsultationType(getArguments().getString("codigo-produto"));
        }
    }

    public void setConsultationType(String strProductCode) {

        // strProductCode must be non-null, because a switch on a null String throws
        // NullPointerException. Any other unknown code leaves consultationType unchanged.
        switch (strProductCode) {
            case "GETNATIONALVEHICLECONSULTATION":
                consultationType = RequestManager.ProductCode.GETNATIONALVEHICLECONSULTATION;
                break;
            case "GETSTATEVEHICLECONSULTATION":
                consultationType = RequestManager.ProductCode.GETSTATEVEHICLECONSULTATION;
                break;
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consulta_veicular_vende_fragment, container, false);
        // bindViews also calls setupViews, so the listeners and the discount request are set up
        // right after inflation, before the view is returned.
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        mainForm = (LinearLayout) view.findViewById(R.id.consulta_veicular_main_form);
        plateInput = (TextInputEditText) view.findViewById(R.id.consulta_veicular_edt_placa);
        plateLayout = (TextInputLayout) view.findViewById(R.id.consulta_veicular_til_placa);

        phoneInput = (TextInputEditText) view.findViewById(R.id.consulta_veicular_edt_telefone);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.consulta_veicular_til_telefone);

        readMorePanel = (LinearLayout) view.findViewById(R.id.consulta_veicular_painel_ler_mais);
        descriptionText = (ExpandableTextView) view.findViewById(R.id.consulta_veicular_description_text);
        readMoreButton = (Button) view.findViewById(R.id.consulta_veicular_btn_ler_mais);
        amountText = (TextView) view.findViewById(R.id.consulta_veicular_valor_transacao);
        consultButton = (Button) view.findViewById(R.id.btn_consulta_veicular_consultar);
        termsCheckBox = (CheckBox) view.findViewById(R.id.consulta_veicular_check_termo_uso);
        termsLink = (TextView) view.findViewById(R.id.consulta_veicular_ver_termo_uso);
        discountMessageView = (TextView) view.findViewById(R.id.consulta_veicular_txt_mensagem_desconto);
        discountNoteView = (TextView) view.findViewById(R.id.consulta_veicular_txt_observacao_desconto);
        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement ConsultaVeicularListener. Other listener calls
        // still check for null because onDetach clears the field.
        if (context instanceof ConsultaVeicularListener) {
            listener = (ConsultaVeicularListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Compares the clicked view by identity against the bound views, so each click matches at most
     * one action.
     */
    @Override
    public void onClick(View v) {
        if (v == consultButton)
            submitConsultation();
        if (v == termsCheckBox)
            updateConsultButton();
        if (v == termsLink)
            openTermsUrl();
        if (v == readMoreButton)
            toggleDescription();
    }

    /**
     * Host callbacks for a validated consultation request and for each expand or collapse of the
     * description.
     */
    public interface ConsultaVeicularListener {
        void onConsultationRequested(int productId, String licensePlate, String recipientPhone);

        void onDescriptionToggled(boolean isExpanded);
    }
}
