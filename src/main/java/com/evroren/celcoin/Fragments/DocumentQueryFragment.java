/*
 * Shows a product for a CPF or CNPJ document query, collects a document number and a phone number,
 * and hands them to the host activity once the user accepts the terms and both fields validate.
 * The factory packs the product data into the arguments, and onCreate unpacks it and derives the
 * document type and query code. onCreateView then inflates the layout, binds the views, wires the
 * listeners, applies the input masks and starts a discount request. The document type drives
 * validation, masks and the thumbnail, so it has to be resolved in onCreate before any view work.
 * Results leave the fragment only through the DocumentQueryListener that the host must implement.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.net.Uri;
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
import android.widget.ImageView;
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
import app.network.DocumentValidator;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.model2.PersonType;
import app.session.CertificateLoader;
import app.session.RequestManager;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentQueryFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String PRODUTO_ID = "produto-id";
    /**
     * Argument keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String PRODUTO_TITULO = "titulo";
    private static final String PRODUTO_DESCRICAO_COMPLETA = "descricao-completa";
    private static final String PRODUTO_VALOR_TRANSACAO = "valor-transacao";
    private static final String PRODUTO_TERMO_USO = "termo-uso";
    private static final String PRODUTO_CODIGO = "codigo-produto";
    // components
    private LinearLayout formPrincipal;
    /**
     * Holds either a CPF or a CNPJ depending on tipoPessoa, and setupInputMasks picks the matching
     * mask and hint.
     */
    private TextInputEditText edtCpfCnpj;
    private TextInputLayout tilCpfCnpj;
    private TextInputEditText edtTelefone;
    private TextInputLayout tilTelefone;
    /**
     * Stays hidden unless the product has a non-empty description.
     */
    private LinearLayout painelLerMais;
    private Button btnLerMais;
    private ExpandableTextView descricaoCompleta;
    private TextView txtValorTransacao;
    /**
     * Enabled or disabled to match the terms checkbox each time the checkbox is clicked.
     */
    private Button btnAvancar;
    private ImageView imgThumbnail;
    private CheckBox chkTermoUso;
    private TextView txtVerTermoUso;
    /**
     * Made visible only when the discount response carries a message that is neither empty nor the
     * text "null".
     */
    private TextView txtMensagemDesconto;
    private TextView txtObservacaoDesconto;
    // instance attributes
    private int produtoId;
    /**
     * HTML text, rendered through Html.fromHtml when the description is set up.
     */
    private String descricaoCompletaProduto;
    /**
     * Shown to the user after formatting by CurrencyFormatter.
     */
    private double valorTransacao;
    /**
     * URL of the terms page; when it is null or empty, a toast is shown instead of opening a
     * browser.
     */
    private String termoUso;
    /**
     * Derived from produtoId in onCreate and stays null if the fragment has no arguments, in which
     * case no mask is applied and the document is not checked.
     */
    private PersonType tipoPessoa;
    /**
     * Set by setQueryType and sent with the discount request; it stays null when the code matches
     * none of the four known names.
     */
    private RequestManager.ProductCode codigoConsulta;

    /**
     * The host activity, set in onAttach and cleared in onDetach; every callback site checks it
     * for null first.
     */
    private DocumentQueryListener listener;

    public DocumentQueryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param produtoId       Id of the product being displayed.
     * @param valorTitulo     Price of the product being displayed.
     * @param termoUso        Url for terms of use for this product.
     * @param tituloProduto   Title of the product being displayed.
     * @param descricaoUsuario Full description of the product being displayed.
     * @param codigoConsulta  Code of the query product.
     * @return A new instance of fragment DocumentQueryFragment.
     */
    public static DocumentQueryFragment newInstance(
            int produtoId, double valorTitulo, String tituloProduto, String descricaoUsuario,
            String termoUso, String codigoConsulta) {

        // Storing the values in the arguments Bundle lets them survive when the framework
        // recreates the fragment through the empty constructor.
        DocumentQueryFragment fragment = new DocumentQueryFragment();
        Bundle args = new Bundle();
        args.putInt(PRODUTO_ID, produtoId);
        args.putString(PRODUTO_TITULO, tituloProduto);
        args.putString(PRODUTO_DESCRICAO_COMPLETA, descricaoUsuario);
        args.putDouble(PRODUTO_VALOR_TRANSACAO, valorTitulo);
        args.putString(PRODUTO_TERMO_USO, termoUso);
        args.putString(PRODUTO_CODIGO, codigoConsulta);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks the document first and returns on failure, so a phone error is only flagged once the
     * document is valid.
     */
    private boolean validateForm() {
        boolean isFormValid = validateDocument();

        if (!isFormValid) return false;

        isFormValid = validatePhone();

        if (!isFormValid) return false;

        return true;
    }

    private boolean validateDocument() {
        boolean isFormValid = true;

        // Masks insert separators, so the validators receive the text with its formatting removed.
        String documentoInput = TextMasks.stripFormatting(edtCpfCnpj.getText().toString());

        if (tipoPessoa == PersonType.CPF) {
            if (!DocumentValidator.isValidCpf(documentoInput)) {
                isFormValid = false;

                tilCpfCnpj.setErrorEnabled(true);
                tilCpfCnpj.setError(getString(R.string.cpf_invalido));
            } else {
                tilCpfCnpj.setErrorEnabled(false);
            }
        } else if (tipoPessoa == PersonType.CNPJ) {
            if (!DocumentValidator.isValidCnpj(documentoInput)) {
                isFormValid = false;

                tilCpfCnpj.setErrorEnabled(true);
                tilCpfCnpj.setError(getString(R.string.cnpj_invalido));
            } else {
                tilCpfCnpj.setErrorEnabled(false);
            }
        } else {
            // With no known document type, the document is not checked at all and counts as valid.
            tilCpfCnpj.setErrorEnabled(false);
        }

        return isFormValid;
    }

    private boolean validatePhone() {
        boolean isFormValid = true;

        // An empty field gets the "enter phone" error.
        if (edtTelefone.length() == 0 || TextUtils.isEmpty(edtTelefone.getText())) {
            tilTelefone.setErrorEnabled(true);
            tilTelefone.setError(getString(R.string.informe_telefone));

            isFormValid = false;

        } else {
            String telefone = TextMasks.stripFormatting(edtTelefone.getText().toString());
            // Text that is non-empty but made only of formatting is treated as empty as well.
            if (TextUtils.isEmpty(telefone)) {
                isFormValid = false;

                tilTelefone.setErrorEnabled(true);
                tilTelefone.setError(getString(R.string.informe_telefone));

            } else if (telefone.length() < 10) {
                // Fewer than 10 characters after stripping is rejected: a 9-character value fails
                // and a 10-character value passes.
                isFormValid = false;

                tilTelefone.setErrorEnabled(true);
                tilTelefone.setError(getString(R.string.telefone_invalido));
            } else {
                tilTelefone.setErrorEnabled(false);
            }
        }

        return isFormValid;
    }

    /**
     * Sends the document and phone as typed, mask characters included, not the stripped values
     * used for validation. Nothing is sent if validation fails or no host is attached.
     */
    public void submitForm() {
        if (!validateForm()) return;

        if (listener != null) {
            listener.onFormSubmitted(produtoId, edtCpfCnpj.getText().toString(), tipoPessoa, edtTelefone.getText().toString());
        }
    }

    /**
     * The advance button is enabled only while the terms checkbox is checked.
     */
    private void updateAdvanceButton() {
        btnAvancar.setEnabled(chkTermoUso.isChecked());
    }

    /**
     * Picks the direction from the view's current expanded state, so repeated clicks alternate
     * between expand and collapse.
     */
    private void toggleDescription() {
        if (!descricaoCompleta.isExpanded()) {
            expandDescription();
        } else {
            collapseDescription();
        }
    }

    /**
     * Hides the form while the full description is open, so the text gets the space, and switches
     * the button to its "read less" label.
     */
    private void expandDescription() {
        formPrincipal.setVisibility(View.GONE);
        descricaoCompleta.expand();
        btnLerMais.setText(R.string.produto_btn_ler_menos);

        // Notify listener
        if (listener != null) {
            // Reports the view's expanded state as read right after the expand call.
            listener.onDescriptionToggled(descricaoCompleta.isExpanded());
        }
    }

    private void collapseDescription() {
        // Brings the form back and restores the "read more" label, undoing expandDescription.
        formPrincipal.setVisibility(View.VISIBLE);
        descricaoCompleta.collapse();
        btnLerMais.setText(getString(R.string.produto_btn_ler_mais));

        // Notify listener
        if (listener != null) {
            listener.onDescriptionToggled(descricaoCompleta.isExpanded());
        }
    }

    private void openTermsOfUse() {
        if (termoUso == null || termoUso.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getString(R.string.produto_erro_abrir_termo_uso), Toast.LENGTH_SHORT).show();
        } else {
            // The terms URL is parsed and handed to BrowserHelper, which opens it from the current
            // activity.
            Uri uri = Uri.parse(termoUso);
            BrowserHelper.open(getActivity(), uri);
        }


    }

    private void setupDescription() {
        // The read-more panel starts hidden and is shown only when there is description text, so
        // products without one never offer the toggle.
        painelLerMais.setVisibility(View.GONE);

        if (descricaoCompletaProduto != null && descricaoCompletaProduto.length() > 0) {
            // setup product description
            descricaoCompleta.setText(Html.fromHtml(descricaoCompletaProduto));
            // Expand and collapse animate over one second, with an overshoot curve in both
            // directions.
            descricaoCompleta.setAnimationDuration(1000L);
            descricaoCompleta.setInterpolator(new OvershootInterpolator());
            descricaoCompleta.setExpandInterpolator(new OvershootInterpolator());
            descricaoCompleta.setCollapseInterpolator(new OvershootInterpolator());

            painelLerMais.setVisibility(View.VISIBLE);
        }
    }

    private void setupFocusListeners() {
        // Each field is validated when it loses focus, so errors appear as the user moves between
        // fields and not only on submit.
        edtCpfCnpj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateDocument();
                }
            }
        });

        edtTelefone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePhone();
                }
            }
        });
    }

    private void fetchDiscount() {
        // The callback keeps the response and the discount configuration in its own fields, so
        // that execute can fill them and onSuccess and the posted runnables can read them later.
        TransactionTask task = new TransactionTask(new TransactionCallback() {
            JSONObject response = null;
            JSONObject configObj = null;

            @Override
            public void onTaskStart() {

            }

            @Override
            public void execute() {
                try {
                    // A failed request leaves response null, which onSuccess reports with the
                    // generic discount error toast.
                    response = RequestManager.getInstance(getActivity()).requestProduct(codigoConsulta);
                } catch (Exception e) {
                    // A peer-verification failure triggers a refresh of the loaded certificates.
                    // Any other exception is swallowed and leaves response null.
                    if (e instanceof SSLPeerUnverifiedException) {

                        CertificateLoader loader = CertificateLoader.create(getContext());
                        loader.refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                try {
                    if (response != null) {
                        int status = response.getInt("Status");
                        String mensagem = response.getString("Mensagem");
                        // Status 0 means success. Any other value shows the server message, or a
                        // generic error toast if that message is empty.
                        boolean success = (status == 0) ? true : false;

                        if (success) {
                            // getJSONObject throws JSONException when the key is missing, so a
                            // response without DescontoAplicado ends in the outer catch and is
                            // only logged.
                            if (response.getJSONObject("DescontoAplicado") != null) {
                                configObj = response.getJSONObject("DescontoAplicado");
                                // save configuration
                                RequestManager.getInstance(getActivity()).saveConfig(configObj);

                                // message
                                if (!TextUtils.isEmpty(configObj.getString("MensagemDesconto")) && !configObj.getString("MensagemDesconto").equalsIgnoreCase("null")) {
                                    // Reached only when the message is non-empty and not the text
                                    // "null", which getString also returns for a JSON null value.
                                    // The view change is posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtMensagemDesconto.setVisibility(View.VISIBLE);
                                            try {
                                                txtMensagemDesconto.setText(Html.fromHtml(configObj.getString("MensagemDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("ConsultaDocumento", e.getMessage());
                                            }
                                        }
                                    });
                                }

                                // note
                                if (!TextUtils.isEmpty(configObj.getString("ObservacaoDesconto")) && !configObj.getString("ObservacaoDesconto").equalsIgnoreCase("null")) {
                                    // Follows the same rule as the message, so a blank or "null"
                                    // note leaves the note view hidden.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtObservacaoDesconto.setVisibility(View.VISIBLE);
                                            try {
                                                txtObservacaoDesconto.setText(Html.fromHtml(configObj.getString("ObservacaoDesconto")));
                                            } catch (JSONException e) {
                                                Log.e("ConsultaDocumento", e.getMessage());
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
                        ToastHelper.show(getActivity(), getString(R.string.msg_erro_simula_desconto));
                    }
                } catch (Exception e) {
                    // A parse error at any step is only logged, and any discount views not yet
                    // shown stay hidden.
                    Log.e("ConsultaDocumento", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void closeProgress() {

            }
        });

        // execute async task
        task.execute();
    }

    /**
     * Adds the CPF or CNPJ mask and its hint only for a known type, while the phone watcher is
     * always added.
     */
    private void setupInputMasks() {
        // Input mask
        if (tipoPessoa == PersonType.CPF) {
            edtCpfCnpj.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", edtCpfCnpj));
            tilCpfCnpj.setHint(getString(R.string.produto_cpf));
        } else if (tipoPessoa == PersonType.CNPJ) {
            edtCpfCnpj.addTextChangedListener(TextMasks.createMaskWatcher("99.999.999/9999-99", edtCpfCnpj));
            tilCpfCnpj.setHint(getString(R.string.produto_cnpj));
        }

        edtTelefone.addTextChangedListener(TextMasks.createPhoneWatcher(edtTelefone));
    }

    /**
     * The icon follows the document type, and any other type falls back to a broken-image icon.
     */
    private int getProductIcon(int productId) {
        if (tipoPessoa == PersonType.CPF) {
            return R.drawable.ic_consulta_cpf;

        } else if (tipoPessoa == PersonType.CNPJ) {
            return R.drawable.ic_consulta_cnpj;
        }

        return R.drawable.ic_broken_image_black_36dp;
    }

    /**
     * Maps the product id to a document type by comparing it with four integer resources, two per
     * type. An id that matches none of them throws, and because this runs in onCreate, the
     * fragment then fails to be created.
     */
    private PersonType resolveDocumentType(int productId) {

        if (productId == getResources().getInteger(R.integer.produto_id_consulta_cpf) ||
                productId == getResources().getInteger(R.integer.produto_id_consulta_cpf_simples)) {

            return PersonType.CPF;
        } else if (productId == getResources().getInteger(R.integer.produto_id_consulta_cnpj) ||
                productId == getResources().getInteger(R.integer.produto_id_consulta_cnpj_simples)) {

            return PersonType.CNPJ;
        }

        throw new ExceptionInInitializerError("Produto não disponível");
    }

    /**
     * Routes clicks on the four controls to onClick, fills the static texts, installs masks and
     * focus checks, and starts the discount request, so each new view hierarchy triggers one
     * request.
     */
    private void setupView() {
        btnAvancar.setOnClickListener(this);
        chkTermoUso.setOnClickListener(this);
        txtVerTermoUso.setOnClickListener(this);
        btnLerMais.setOnClickListener(this);

        setupInputMasks();

        // The terms label is a string resource rendered as HTML.
        txtVerTermoUso.setText(Html.fromHtml(getString(R.string.produto_aceite_termos)));

        txtValorTransacao.setText(CurrencyFormatter.format(valorTransacao));

        imgThumbnail.setImageResource(getProductIcon(produtoId));

        setupDescription();

        setupFocusListeners();

        fetchDiscount();
    }

    /**
     * Looks up every view before setupView runs, because setupView and the methods it calls use
     * these fields.
     */
    private void bindViews(View v) {
        formPrincipal = (LinearLayout) v.findViewById(R.id.main_form);
        edtCpfCnpj = (TextInputEditText) v.findViewById(R.id.edt_cpfcnpj);
        tilCpfCnpj = (TextInputLayout) v.findViewById(R.id.til_cpfcnpj);
        edtTelefone = (TextInputEditText) v.findViewById(R.id.edt_telefone);
        tilTelefone = (TextInputLayout) v.findViewById(R.id.til_telefone);
        painelLerMais = (LinearLayout) v.findViewById(R.id.painel_ler_mais);
        descricaoCompleta = (ExpandableTextView) v.findViewById(R.id.description_text);
        btnLerMais = (Button) v.findViewById(R.id.btn_ler_mais);
        txtValorTransacao = (TextView) v.findViewById(R.id.valor_transacao);
        btnAvancar = (Button) v.findViewById(R.id.btn_avancar);
        imgThumbnail = (ImageView) v.findViewById(R.id.img_thumbnail);
        chkTermoUso = (CheckBox) v.findViewById(R.id.check_termo_uso);
        txtVerTermoUso = (TextView) v.findViewById(R.id.ver_termo_uso);
        txtMensagemDesconto = (TextView) v.findViewById(R.id.txt_mensagem_desconto);
        txtObservacaoDesconto = (TextView) v.findViewById(R.id.txt_observacao_desconto);

        setupView();
    }

    /**
     * Public entry point for the host: it collapses the description, brings the form back and
     * notifies the listener.
     */
    public void showDescription() {
        collapseDescription();
    }

    public void setQueryType(String queryCode) {
        // An unknown code leaves codigoConsulta unchanged, and a null code makes the String switch
        // throw NullPointerException.
        switch (queryCode) {
            case "GETCNPJLIGHT":
                codigoConsulta = RequestManager.ProductCode.GETCNPJLIGHT;
                break;
            case "GETCPFLIGHT":
                codigoConsulta = RequestManager.ProductCode.GETCPFLIGHT;
                break;
            case "GETCNPJ":
                codigoConsulta = RequestManager.ProductCode.GETCNPJ;
                break;
            case "GETCPF":
                codigoConsulta = RequestManager.ProductCode.GETCPF;
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DocumentQueryListener, otherwise attaching fails at
        // once.
        if (context instanceof DocumentQueryListener) {
            listener = (DocumentQueryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares the clicked view with a different control, so at most one action
        // runs per click.
        if (v == btnAvancar)
            submitForm();
        if (v == chkTermoUso)
            updateAdvanceButton();
        if (v == txtVerTermoUso)
            openTermsOfUse();
        if (v == btnLerMais)
            toggleDescription();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments none of the product fields are set, and tipoPessoa and codigoConsulta
        // stay null.
        if (getArguments() != null) {
            produtoId = getArguments().getInt(PRODUTO_ID);
            String tituloProduto = getArguments().getString(PRODUTO_TITULO);
            descricaoCompletaProduto = getArguments().getString(PRODUTO_DESCRICAO_COMPLETA);
            valorTransacao = getArguments().getDouble(PRODUTO_VALOR_TRANSACAO);
            termoUso = getArguments().getString(PRODUTO_TERMO_USO);
            // Must run before the view is created, because masks, validation and the thumbnail all
            // branch on tipoPessoa.
            tipoPessoa = resolveDocumentType(produtoId);
            setQueryType(getArguments().getString(PRODUTO_CODIGO));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.consulta_documento_vende_fragment, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface DocumentQueryListener {
        /**
         * Receives the document and phone as displayed, mask characters included.
         */
        void onFormSubmitted(int productId, String documento, PersonType tipoPessoa, String telefone);

        /**
         * Called after each expand or collapse with the view's expanded state at that moment.
         */
        void onDescriptionToggled(boolean expanded);
    }
}
