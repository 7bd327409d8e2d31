/*
 * Collects a Pix payment either by key or by typing the recipient's bank account by hand, looks
 * the key's recipient up over the network, validates the form and hands a filled PixPayment to the
 * hosting activity. The chaveMode flag switches between the two forms, and onClick routes the two
 * main buttons by it, so contaButton toggles the manual form while chaveButton either continues
 * the key flow or pays by account. A key search goes buscarChave, then buscarChaveExterna, then
 * aplicarPagamento, then carregarInstituicao, which resolves the recipient's institution from
 * cache or network before mostrarDadosDestinatario shows it. pagar copies form values into the
 * shared pagamento field, hands it to the EventListener, sets pagamentoPendente and, when the
 * switch is on, saves a favorite on a background thread. View fields are bound in
 * onActivityCreated, so every handler assumes that binding already ran.
 */
package com.evroren.celcoin.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.evroren.celcoin.Activity.PixInstituicaoSheet;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.ExtendedEditText;
import com.evroren.celcoin.ClassesAuxiliares.InputValidator;
import com.evroren.celcoin.ClassesAuxiliares.TextFormatter;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.model2.PixPayment;
import app.pix.ContaDestino;
import app.pix.KeyList;
import app.pix.favorite.BankInstitution;
import app.pix.favorite.PixBankAccount;
import app.net.callbacks.EventListener;
import app.net.callbacks.JsonResultListener;
import app.session.AnalyticsTracker;
import app.session.CacheManager;
import app.session.RequestManager;
import app.session.SessionManager;
import app.net.pix.ExternalKeyModel;
import app.model.FavoriteModel;
import app.model.InstituicaoModel;
import app.model.types.BankAccountField;
import app.model.types.PayrollCode;
import app.model.types.PixKeyType;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment de pagamento Pix. Tem 2 modos:
 *  - chaveMode = true: usuario digita a chave pix
 *  - chaveMode = false: usuario digita os dados da conta manualmente
 */
public class PixPagamentoChaveFragment extends Fragment implements View.OnClickListener {

    /**
     * Created by mostrarProgresso and dismissed by fecharProgresso; fecharProgresso dereferences
     * it, so it must only be called after mostrarProgresso has run at least once.
     */
    private ProgressDialog progressDialog;
    /**
     * True while the key form is active and false while the manual agency/account form is shown;
     * onClick, onPeriodoChanged, chaveJaExiste, pagar and montarFavorito all branch on it.
     */
    private boolean chaveMode = true;
    /**
     * Opened in onActivityCreated and only read once, for the balance text shown by initActions.
     */
    private SharedPreferences prefs;
    /**
     * The hosting activity, cast in onAttach; pagar hands the finished payment to it and skips the
     * hand-off and the favorite save when it is null after onDetach.
     */
    private EventListener pagamentoListener;
    /**
     * Recipient institution, set by the cache or network lookup, by the institution sheet, or
     * rebuilt from a favorite; validarDadosConta refuses to go on while it is null, and pagar
     * reads its ISPB in account mode.
     */
    private BankInstitution instituicao;
    /**
     * Key type, chosen from the spinner position or from a favorite's type id; it picks the input
     * mask, the validation rule and whether the key is stripped of formatting before sending.
     */
    PixKeyType tipoChave;
    /**
     * Payment being assembled; replaced by the lookup result, nulled by the clearing methods, and
     * created fresh by pagar when still null.
     */
    private PixPayment pagamento;
    /**
     * Favorite loaded by preencherFormulario; montarFavorito updates this same object in place
     * when the user chooses to save.
     */
    private PixBankAccount favorito;
    /**
     * Set by buscarChave; while true, limparChave and limparCamposConta keep the recipient data,
     * and a successful lookup rebuilds the institution from favorito.
     */
    private boolean editandoFavorito = false;
    private boolean chaveEncontrada;
    /**
     * Set by pagar once the payment is handed off; estaEmEtapaChave reads and clears it, so the
     * key button's next press searches again instead of paying the same recipient twice.
     */
    private boolean pagamentoPendente = false;

    // views chave
    private LinearLayout informeChaveLayout;
    private Spinner tipoChaveSpinner;
    private RelativeLayout buscarChaveButtonLayout;
    private TextInputLayout chaveInputLayout;
    /**
     * ExtendedEditText supplies clearWatchers, which configurarTipoChave calls before installing
     * the mask for a newly chosen key type.
     */
    private ExtendedEditText chaveEdit;
    /**
     * Area holding the key input; its visibility tells validarChave whether to show an inline
     * error or a toast.
     */
    private RelativeLayout buscarChaveArea;

    // views destinatario
    private LinearLayout contentLayout;
    /**
     * When this and contentLayout are both visible, a recipient is on screen, which is the state
     * estaEmEtapaChave tests for.
     */
    private LinearLayout destinatarioChaveLayout;
    private RelativeLayout instituicaoLayout;
    private TextView instituicaoText;
    private RelativeLayout nomeLayout;
    private TextView nomeText;
    private RelativeLayout cpfLayout;
    private TextView cpfText;
    private EditText valorEdit;
    private TextView saldoText;

    // views conta manual
    private LinearLayout contaContentLayout;
    private EditText bancoEdit;
    private RelativeLayout bancoInfoLayout;
    private EditText agenciaEdit;
    private EditText contaEdit;
    private EditText nomeDestinatarioEdit;
    private EditText documentoDestinatarioEdit;
    /**
     * Read by pagar: when checked at payment time, the form is also saved as a favorite.
     */
    private Switch salvarFavoritoSwitch;

    // views comuns
    private EditText descricaoEdit;
    private LinearLayout dataLayout;
    /**
     * Empty means pay now; otherwise it holds a dd/MM/yyyy date checked strictly by validarValor
     * and converted by pagar.
     */
    private EditText dataEdit;
    private RadioGroup dataRadioGroup;
    private Button contaButton;
    private Button chaveButton;
    /**
     * Its selected position is used as an index into PayrollCode.values() by pagar, so the array
     * resource order must follow the enum order.
     */
    private Spinner tipoContaSpinner;
    private Spinner titularidadeSpinner;
    private LinearLayout importanteLayout;

    // === CICLO DE VIDA ===

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding and setup run inside one try; a failure is logged and swallowed, which can leave
        // later view fields null.
        try {
            AnalyticsTracker.create(getActivity()).trackPixPayKeyOption(getString(R.string.analytics_property_pix_pagar_chave_opcao_novo));
            // Must be assigned before initActions, which reads the stored balance from it.
            prefs = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            // bindViews has to run before initActions, because initActions dereferences every
            // bound view.
            bindViews();
            initActions();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("PixPagamentoChave", "onActivityCreated: ", e);
        }
        // Runs outside the try, so the soft keyboard stays hidden even when binding failed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.pix_pagamento_chave_fragment, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must implement EventListener; any other context gets a ClassCastException
            // with an explanatory message instead of failing later in pagar.
            pagamentoListener = (EventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IPixPagamento");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference makes pagar skip the hand-off once the fragment is detached.
        pagamentoListener = null;
    }

    @Override
    public void onDestroyView() {
        // Releases the view references so the destroyed hierarchy is not kept alive;
        // preencherFormulario looks up the agency field again if it finds it null.
        super.onDestroyView();
        tipoChaveSpinner = null;
        buscarChaveButtonLayout = null;
        chaveEdit = null;
        contentLayout = null;
        destinatarioChaveLayout = null;
        instituicaoLayout = null;
        instituicaoText = null;
        nomeLayout = null;
        nomeText = null;
        cpfLayout = null;
        cpfLayout = null;
        cpfText = null;
        valorEdit = null;
        contaContentLayout = null;
        bancoEdit = null;
        bancoInfoLayout = null;
        contaEdit = null;
        documentoDestinatarioEdit = null;
        salvarFavoritoSwitch = null;
        descricaoEdit = null;
        dataEdit = null;
        dataRadioGroup = null;
        contaButton = null;
        chaveButton = null;
        tipoContaSpinner = null;
        titularidadeSpinner = null;
        importanteLayout = null;
    }

    @Override
    public void onClick(View value) {
        // contaButton is a toggle: in key mode it opens the manual account form, in account mode
        // it cancels back to the key form.
        if (value == contaButton) {
            if (chaveMode) {
                iniciarContaManual();
            } else {
                cancelarContaManual();
            }
        } else if (value == chaveButton) {
            // In key mode chaveButton searches or continues to payment; in account mode it pays
            // using the typed account data.
            if (chaveMode) {
                continuarChave();
            } else {
                pagarChave();
            }
        } else if (value == buscarChaveButtonLayout) {
            // The search icon always starts a plain search, never a favorite-editing one.
            buscarChave(false);
        }
    }

    // === METODOS PRIVADOS ===

    private void bindViews() {
        // Views are looked up through the activity rather than the fragment's own view; this works
        // because onActivityCreated runs after the fragment view is attached, and an id missing
        // from the layout yields null.
        informeChaveLayout      = getActivity().findViewById(R.id.ll_pix_pagamento_informe_chave);
        tipoChaveSpinner        = getActivity().findViewById(R.id.pix_pagamento_tipo_chave);
        buscarChaveButtonLayout = getActivity().findViewById(R.id.btn_buscar_chave);
        chaveInputLayout        = getActivity().findViewById(R.id.input_buscar_chave);
        chaveEdit               = getActivity().findViewById(R.id.edt_buscar_chave);
        contentLayout           = getActivity().findViewById(R.id.ll_pix_pagamento_content);
        destinatarioChaveLayout = getActivity().findViewById(R.id.rl_pix_pagamento_destinatario_chave);
        instituicaoLayout       = getActivity().findViewById(R.id.rl_pix_pagamento_intituicao);
        instituicaoText         = getActivity().findViewById(R.id.txt_pix_pagamento_instituicao);
        nomeLayout              = getActivity().findViewById(R.id.rl_pix_pagamento_nome_destinatario);
        nomeText                = getActivity().findViewById(R.id.txt_pix_pagamento_nome_destinatario);
        cpfLayout               = getActivity().findViewById(R.id.rl_pix_pagamento_cpf_destinatario);
        cpfText                 = getActivity().findViewById(R.id.pix_pagamento_cpf_destinatario);
        valorEdit               = getActivity().findViewById(R.id.edt_pix_pagamento_valor);
        saldoText               = getActivity().findViewById(R.id.txt_pix_pagamento_saldo);
        contaContentLayout      = getActivity().findViewById(R.id.rl_pix_pagamento_conta_content);
        bancoEdit               = getActivity().findViewById(R.id.edt_banco);
        bancoInfoLayout         = getActivity().findViewById(R.id.rl_banco_info);
        agenciaEdit             = getActivity().findViewById(R.id.edt_pix_pagamento_agencia);
        contaEdit               = getActivity().findViewById(R.id.edt_pix_pagamento_conta);
        nomeDestinatarioEdit    = getActivity().findViewById(R.id.edt_pix_pagamento_nome_destinatario);
        documentoDestinatarioEdit = getActivity().findViewById(R.id.edt_pix_pagamento_documento_destinatario);
        salvarFavoritoSwitch    = getActivity().findViewById(R.id.switch_salvar_favorito);
        descricaoEdit           = getActivity().findViewById(R.id.edt_pix_pagamento_descricao);
        dataLayout        = getActivity().findViewById(R.id.ll_pix_pagamento_data);
        dataEdit          = getActivity().findViewById(R.id.edt_pix_pagamento_data);
        dataRadioGroup    = getActivity().findViewById(R.id.rg_pix_pagamento_data);
        contaButton       = getActivity().findViewById(R.id.btn_pix_pagamento_conta);
        chaveButton       = getActivity().findViewById(R.id.btn_pix_pagamento_chave);
        tipoContaSpinner  = getActivity().findViewById(R.id.pix_pagamento_tipo_conta);
        titularidadeSpinner = getActivity().findViewById(R.id.pix_pagamento_conta_titularidade);
        importanteLayout  = getActivity().findViewById(R.id.ll_importante);
        buscarChaveArea   = getActivity().findViewById(R.id.rl_buscar_chave);
    }

    /**
     * Configura os listeners e spinners dos campos da tela.
     * Deve ser chamado apos bindViews().
     */
    private void initActions() {
        // Any exception during setup is logged and swallowed, so a missing view leaves the later
        // listeners unregistered.
        try {
            contaButton.setOnClickListener(this);
            chaveButton.setOnClickListener(this);
            buscarChaveButtonLayout.setOnClickListener(this);

            // Each field gets its own formatting watcher; the money mask produces the
            // dot-and-comma text that validarValor and pagar parse back.
            dataEdit.addTextChangedListener(TextMasks.createDateWatcher(dataEdit));
            valorEdit.addTextChangedListener(TextMasks.createMoneyWatcher(valorEdit));
            // The agency is masked as a number of width 4; pagar later parses the text with
            // Integer.parseInt.
            agenciaEdit.addTextChangedListener(TextMasks.createPaddedNumberWatcher(agenciaEdit, 4));
            // The account is masked with a dash before its digit; montarFavorito splits on that
            // dash in account mode.
            contaEdit.addTextChangedListener(TextMasks.createPlateDashWatcher(contaEdit));
            documentoDestinatarioEdit.addTextChangedListener(TextMasks.createCpfCnpjWatcher(documentoDestinatarioEdit));

            // The date field appears only for the scheduling option; see onPeriodoChanged.
            dataRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onPeriodoChanged(group, checkedId));

            bancoInfoLayout.setOnClickListener(view -> onInfoBancoClick(view));
            getActivity().findViewById(R.id.rl_agencia_info).setOnClickListener(view -> onInfoAgenciaClick(view));
            getActivity().findViewById(R.id.rl_conta_info).setOnClickListener(view -> onInfoContaClick(view));

            configurarSpinnerTipoChave();
            configurarSpinnerTipoConta();
            configurarSpinnerTitularidade();

            // The stored balance string is formatted as currency, with an empty string as the
            // default when nothing is stored.
            saldoText.setText(CurrencyFormatter.formatCurrency(prefs.getString("CfgSaldoDisplay", "")));

            getActivity().findViewById(R.id.btn_buscar_instituicao).setOnClickListener(view -> onBuscarInstituicaoClick(view));

            salvarFavoritoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFavoritoChanged(buttonView, isChecked));

            // The keyboard's search action starts the same lookup as the search button; returning
            // true consumes only that action and lets others pass through.
            chaveEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        buscarChave(false);
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            Log.e("PixPagamentoChave", "InitAction: ", e);
        }
    }

    private void configurarSpinnerTipoChave() {
        // Spinner entries come from a string array whose order must match the position mapping
        // below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.cfg_tipo_chave_pix_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoChaveSpinner.setAdapter(adapter);
        tipoChaveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position mapping is 0 undefined, 1 CPF, 2 phone, 3 e-mail, 4 EVP, 5 CNPJ;
                // preencherFormulario and montarFavorito use the same numbering, so all three must
                // change together.
                PixKeyType tmpTipo = PixKeyType.INDEFINIDO;
                if (position == 1) tmpTipo = PixKeyType.CPF;
                else if (position == 2) tmpTipo = PixKeyType.PHONE;
                else if (position == 3) tmpTipo = PixKeyType.EMAIL;
                else if (position == 4) tmpTipo = PixKeyType.EVP;
                else if (position == 5) tmpTipo = PixKeyType.CNPJ;
                tipoChave = tmpTipo;
                // Changing the type resets the key field and its mask.
                configurarTipoChave();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void configurarSpinnerTipoConta() {
        // PayrollCode.values() is indexed by this spinner's position in pagar, so position 0 must
        // map to the first enum constant.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pix_tipo_conta, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoContaSpinner.setAdapter(adapter);
    }

    private void configurarSpinnerTitularidade() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.pix_titularidade, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titularidadeSpinner.setAdapter(adapter);
    }

    private void configurarTipoChave() {
        // Each case removes the current watchers before adding a new mask, so masks from an
        // earlier type do not stack on the field.
        switch (tipoChave) {
            case INDEFINIDO:
                // With no type chosen the input area is hidden, and validarChave then reports an
                // empty key with a toast instead of an inline error.
                buscarChaveArea.setVisibility(View.GONE);
                chaveEdit.clearWatchers();
                chaveEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                chaveEdit.setText("");
                break;
            case CPF:
                buscarChaveArea.setVisibility(View.VISIBLE);
                chaveInputLayout.setHint("Digite o CPF");
                chaveEdit.clearWatchers();
                // The CPF pattern has eleven digit placeholders; buscarChaveExterna and pagar
                // strip the punctuation again before sending.
                chaveEdit.addTextChangedListener(TextMasks.createMaskWatcher("999.999.999-99", chaveEdit));
                chaveEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                chaveEdit.setText("");
                break;
            case CNPJ:
                buscarChaveArea.setVisibility(View.VISIBLE);
                chaveInputLayout.setHint("Digite o CNPJ");
                chaveEdit.clearWatchers();
                chaveEdit.addTextChangedListener(TextMasks.createMaskWatcher("99.999.999/9999-99", chaveEdit));
                chaveEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                chaveEdit.setText("");
                break;
            case PHONE:
                buscarChaveArea.setVisibility(View.VISIBLE);
                chaveInputLayout.setHint("Informe o n\u00famero");
                chaveEdit.clearWatchers();
                chaveEdit.addTextChangedListener(TextMasks.createPhoneWatcher(chaveEdit));
                chaveEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                chaveEdit.setText("");
                break;
            case EMAIL:
                buscarChaveArea.setVisibility(View.VISIBLE);
                chaveInputLayout.setHint("Informe o  e-mail");
                chaveEdit.clearWatchers();
                // No mask for e-mail, since the key is later sent exactly as typed, without
                // stripping.
                chaveEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                chaveEdit.setText("");
                break;
            case EVP:
                buscarChaveArea.setVisibility(View.VISIBLE);
                chaveInputLayout.setHint("Informe a chave");
                chaveEdit.clearWatchers();
                chaveEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                chaveEdit.setText("");
                break;
            default:
                break;
        }
        // Added after the switch so any later edit of the key clears the displayed recipient and
        // the payment, forcing a new search before paying.
        chaveEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                limparDestinatario();
            }
            @Override public void afterTextChanged(Editable s) { }
        });
    }

    /** Volta para state de busca de chave limpando destinatario. */
    private void limparDestinatario() {
        // Resets the payment and institution and hides the recipient block; with contentLayout
        // hidden, estaEmEtapaChave returns false and the next button press searches again.
        pagamento = null;
        instituicao = null;
        valorEdit.setText("");
        valorEdit.setError(null);
        descricaoEdit.setText("");
        descricaoEdit.setError(null);
        dataEdit.setText("");
        dataEdit.setError(null);
        contentLayout.setVisibility(View.GONE);
        destinatarioChaveLayout.setVisibility(View.GONE);
        instituicaoText.setText("");
        instituicaoLayout.setVisibility(View.GONE);
        cpfText.setText("");
        cpfLayout.setVisibility(View.GONE);
        nomeText.setText("");
        nomeLayout.setVisibility(View.GONE);
    }

    private void aplicarPagamento(final PixPayment pPagamento) {
        // The institution is resolved and the recipient shown only when the participant is zero or
        // more; a negative participant stores the payment but leaves the recipient hidden.
        pagamento = pPagamento;
        if (pagamento != null && pagamento.getParticipant() >= 0) {
            carregarInstituicao(new Runnable() {
                @Override public void run() {
                    mostrarDadosDestinatario(pPagamento);
                }
            });
        }
    }

    /** Limpa valor, data e descricao e volta a exibir o formulario de chave. */
    private void limparParaConta() {
        // Used after a favorite lookup: resets amount, date and description, hides the account
        // section and shows the key form again.
        valorEdit.setText("");
        valorEdit.setError(null);
        dataEdit.setText("");
        dataEdit.setError(null);
        descricaoEdit.setText("");
        descricaoEdit.setError(null);
        pagamento = null;
        instituicao = null;
        contaContentLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        informeChaveLayout.setVisibility(View.VISIBLE);
        importanteLayout.setVisibility(View.VISIBLE);
        contaButton.setText(getString(R.string.pix_pagamento_btn_conta));
    }

    private void mostrarFormularioConta() {
        // limparCamposConta keeps the account fields while a favorite is being edited; this then
        // shows the key form again and restores the toggle label.
        limparCamposConta();
        informeChaveLayout.setVisibility(View.VISIBLE);
        importanteLayout.setVisibility(View.VISIBLE);
        contaButton.setText(getString(R.string.pix_pagamento_btn_conta));
    }

    private void mostrarCamposConta() {
        // Hides the key form through limparChave and shows the account section; the toggle button
        // becomes a cancel button.
        limparChave();
        contentLayout.setVisibility(View.VISIBLE);
        contaContentLayout.setVisibility(View.VISIBLE);
        contaButton.setText(getString(R.string.pix_pagamento_conta_btn_cancelar));
    }

    private void onPeriodoChanged(RadioGroup group, int checkedId) {
        // Choosing the schedule option shows the date field; the other option empties the date,
        // which makes pagar treat the payment as immediate.
        if (checkedId == R.id.rb_pix_pagamento_agendar) {
            dataLayout.setVisibility(View.VISIBLE);
            // The analytics event depends on chaveMode, so the same radio change is reported under
            // the key or the account flow.
            if (chaveMode) {
                AnalyticsTracker.create(getActivity()).trackPixPayKeyPeriod(getString(R.string.analytics_property_pix_pagar_chave_periodo_agendar));
            } else {
                AnalyticsTracker.create(getActivity()).trackPixPayAccountPeriod(getString(R.string.analytics_property_pix_pagar_ag_conta_periodo_agendar));
            }
        } else {
            dataEdit.setText("");
            dataLayout.setVisibility(View.GONE);
            if (chaveMode) {
                AnalyticsTracker.create(getActivity()).trackPixPayKeyPeriod(getString(R.string.analytics_property_pix_pagar_chave_periodo_hoje));
            } else {
                AnalyticsTracker.create(getActivity()).trackPixPayAccountPeriod(getString(R.string.analytics_property_pix_pagar_ag_conta_periodo_hoje));
            }
        }
    }

    private void onInfoBancoClick(View view) {
        // Each info icon opens a dialog using its own title and message string pair.
        mostrarInfo(R.string.pix_favorito_edit_banco_info_title, R.string.pix_favorito_edit_banco_info_msg);
    }

    private void onInfoAgenciaClick(View view) {
        mostrarInfo(R.string.pix_favorito_edit_agencia_info_title, R.string.pix_favorito_edit_agencia_info_msg);
    }

    private void onInfoContaClick(View view) {
        mostrarInfo(R.string.pix_favorito_edit_conta_info_title, R.string.pix_favorito_edit_conta_info_msg);
    }

    private void onBuscarInstituicaoClick(View view) {
        abrirBuscaInstituicao();
    }

    /**
     * Only reports the choice to analytics; whether a favorite is saved is decided by reading the
     * switch state in pagar.
     */
    private void onFavoritoChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AnalyticsTracker.create(getActivity()).trackPixPayAccountFavorite(getString(R.string.analytics_property_pix_pagar_ag_conta_favorito_acao_favoritar));
        } else {
            AnalyticsTracker.create(getActivity()).trackPixPayAccountFavorite(getString(R.string.analytics_property_pix_pagar_ag_conta_favorito_acao_nao_favoritar));
        }
    }

    private void mostrarDadosDestinatario(PixPayment pPagamento) {
        // The block is shown when at least one of participant, owner name or tax id is present;
        // name and tax id rows appear only when their own value is non-empty.
        if (pPagamento.getParticipant() >= 0 || !TextUtils.isEmpty(pPagamento.getOwnerName()) || !TextUtils.isEmpty(pPagamento.getTaxIdNumber())) {
            contentLayout.setVisibility(View.VISIBLE);
            destinatarioChaveLayout.setVisibility(View.VISIBLE);
            instituicaoLayout.setVisibility(View.VISIBLE);
            // Shows the institution name if it was resolved, otherwise the participant number
            // formatted with the pattern "08".
            instituicaoText.setText(instituicao != null ? instituicao.getName() : TextFormatter.formatNumber(pPagamento.getParticipant(), "08"));
            if (!TextUtils.isEmpty(pPagamento.getOwnerName())) {
                nomeLayout.setVisibility(View.VISIBLE);
                nomeText.setText(pPagamento.getOwnerName().trim());
            }
            if (!TextUtils.isEmpty(pPagamento.getTaxIdNumber())) {
                cpfLayout.setVisibility(View.VISIBLE);
                // Takes the six characters at indexes 3 to 8 of the tax id; for an eleven-digit
                // value "12345678901" that is "456789", and a value shorter than nine characters
                // makes subSequence throw.
                CharSequence parteVisivel = pPagamento.getTaxIdNumber().subSequence(3, 9);
                String cpfMaskeado = "***" + parteVisivel + "**";
                cpfText.setText("***" + TextMasks.maskCpf(cpfMaskeado) + "**");
            }
        }
    }

    /** Limpa campos da chave (ao editar favorito mantem chave e destinatario). */
    private void limparChave() {
        // While a favorite is being edited, the key, payment and recipient texts are kept;
        // amounts, errors and visibility are reset in every case.
        if (!editandoFavorito) {
            pagamento = null;
            instituicao = null;
            chaveEdit.setText("");
            instituicaoText.setText("");
            cpfText.setText("");
            nomeText.setText("");
        }
        chaveEdit.setError(null);
        valorEdit.setText("");
        valorEdit.setError(null);
        descricaoEdit.setText("");
        descricaoEdit.setError(null);
        dataEdit.setText("");
        dataEdit.setError(null);
        instituicaoLayout.setVisibility(View.GONE);
        cpfLayout.setVisibility(View.GONE);
        nomeLayout.setVisibility(View.GONE);
        destinatarioChaveLayout.setVisibility(View.GONE);
        informeChaveLayout.setVisibility(View.GONE);
        importanteLayout.setVisibility(View.GONE);
    }

    private void limparCamposConta() {
        // Account fields, spinners, payment and institution are reset only when no favorite is
        // being edited; amounts, errors and the account section are always reset.
        if (!editandoFavorito) {
            bancoEdit.setText("");
            agenciaEdit.setText("");
            contaEdit.setText("");
            documentoDestinatarioEdit.setText("");
            nomeDestinatarioEdit.setText("");
            tipoContaSpinner.setSelection(0);
            titularidadeSpinner.setSelection(0);
            pagamento = null;
            instituicao = null;
        }
        valorEdit.setText("");
        valorEdit.setError(null);
        dataEdit.setText("");
        dataEdit.setError(null);
        descricaoEdit.setText("");
        descricaoEdit.setError(null);
        bancoEdit.setError(null);
        agenciaEdit.setError(null);
        contaEdit.setError(null);
        documentoDestinatarioEdit.setError(null);
        nomeDestinatarioEdit.setError(null);
        contaContentLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    private void abrirBuscaInstituicao() {
        // The sheet calls back with the institution the user picks.
        PixInstituicaoSheet.newInstance(getActivity(), pInstituicao -> selecionarInstituicao(pInstituicao)).show();
    }

    private void selecionarInstituicao(BankInstitution pInstituicao) {
        // Setting the institution is what lets validarDadosConta pass; the bank field only
        // displays its name.
        instituicao = pInstituicao;
        bancoEdit.setText(pInstituicao.getName());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Cache first: reads the cached JSON, parses its "InstituicaoISPB" array with Gson and looks
     * for the entry whose ISPB equals the payment's participant, falling back to a network lookup
     * when none matches.
     */
    private void carregarInstituicao(final Runnable callback) {
        try {
            Context ctx = getActivity().getApplicationContext();
            CacheManager cacheManager = null;
            // If getActivity() is null, the call above throws and the catch below logs it instead.
            if (ctx != null) {
                cacheManager = CacheManager.getInstance();
                cacheManager.init(getActivity().getApplicationContext());
            }
            if (cacheManager != null) {
                String json = cacheManager.get("com.utils.Global.instituicaoKeyCache");
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!jsonObject.isNull("InstituicaoISPB")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("InstituicaoISPB");
                        ArrayList<BankInstitution> lstInstituicoes = null;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Type listType = new TypeToken<List<BankInstitution>>(){}.getType();
                            lstInstituicoes = new Gson().fromJson(jsonArray.toString(), listType);
                        }
                        if (lstInstituicoes != null && lstInstituicoes.size() > 0) {
                            for (BankInstitution instituicaoAux : lstInstituicoes) {
                                // The ISPB string is parsed as an int before comparing, so
                                // "00012345" matches participant 12345; a non-numeric ISPB throws
                                // and ends the lookup in the catch.
                                if (Integer.parseInt(instituicaoAux.getIspb()) == pagamento.getParticipant()) {
                                    instituicao = instituicaoAux;
                                    if (callback != null) {
                                        callback.run();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // No cached match, or an empty cache, hands over to buscarInstituicoesISPB, which
                // runs the callback itself.
                if (instituicao == null) {
                    buscarInstituicoesISPB(callback);
                } else if (callback != null) {
                    callback.run();
                }
            }
        } catch (Exception e) {
            Log.e("PixPagamentoChave", e.getMessage());
            CrashlyticsLogger.logException(e);
        }
    }

    private void buscarInstituicoesISPB(final Runnable callback) {
        // Requests the institution by the participant number formatted with the pattern "08",
        // through the wallet request path.
        RequestManager.forWallet(getActivity(), new InstituicaoModel(getActivity(), TextFormatter.formatNumber(pagamento.getParticipant(), "08"), new JsonResultListener() {
            // This branch runs the callback without changing instituicao, so the recipient is
            // shown with whatever institution is already set, or with the raw number.
            @Override public void onSuccess(JSONObject resultado) {
                if (callback != null) callback.run();
            }

            // This branch parses the institution list from the response, matches the ISPB as in
            // carregarInstituicao, then runs the callback whether or not a match was found.
            @Override public void onFailure(JSONObject resultado) {
                try {
                    JSONArray json = resultado.getJSONArray("InstituicaoISPB");
                    ArrayList<BankInstitution> lstInstituicoes = null;
                    if (json != null && json.length() > 0) {
                        Type listType = new TypeToken<List<BankInstitution>>(){}.getType();
                        lstInstituicoes = new Gson().fromJson(json.toString(), listType);
                    }
                    if (lstInstituicoes != null && lstInstituicoes.size() > 0) {
                        for (BankInstitution instituicaoAux : lstInstituicoes) {
                            if (Integer.parseInt(instituicaoAux.getIspb()) == pagamento.getParticipant()) {
                                instituicao = instituicaoAux;
                                break;
                            }
                        }
                    }
                    if (callback != null) callback.run();
                } catch (Exception e) {
                    Log.e("PixPagamentoChave", "OnSucesso: ", e);
                    CrashlyticsLogger.logException(e);
                }
            }
        })).executeWalletRequest();
    }

    private void mostrarErro(String pMensagem) {
        // An empty or null message falls back to the default error text.
        String mensagem = TextUtils.isEmpty(pMensagem) ? getString(R.string.pix_pagamento_chave_error_msg_default) : pMensagem;
        View view = AppUtils.inflateView(getActivity(), R.layout.alerta_menu_dialog);
        Dialog dialog = AlertDialogHelper.showAlertWithIcon(getActivity(), view, mensagem, getString(R.string.txt_title_alert), R.drawable.ic_cancel_24px_rounded);
        Button button = view.findViewById(R.id.btn_positive);
        button.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.pix_pagamento_chave_error_btn_tentar_novamente));
        // The retry button only closes the dialog; the user repeats the action by hand.
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { dialog.dismiss(); }
        });
    }

    /**
     * Checks run in order and stop at the first failure; the institution comes first, so typed
     * bank text without a chosen institution still fails with a toast.
     */
    private boolean validarDadosConta() {
        if (instituicao == null) {
            ToastHelper.showToast(getActivity(), "Informe os dados do destinatário");
            return false;
        } else if (TextUtils.isEmpty(bancoEdit.getText().toString())) {
            ToastHelper.showToast(getActivity(), "Banco é obrigatório");
            AppUtils.focusView(getActivity(), bancoEdit);
            return false;
        } else if (TextUtils.isEmpty(agenciaEdit.getText().toString())) {
            agenciaEdit.setError("Agencia é obrigatória");
            AppUtils.focusView(getActivity(), agenciaEdit);
            return false;
        } else if (TextUtils.isEmpty(contaEdit.getText().toString())) {
            contaEdit.setError("Conta é obrigatória");
            AppUtils.focusView(getActivity(), contaEdit);
            return false;
        } else if (TextUtils.isEmpty(nomeDestinatarioEdit.getText().toString())) {
            nomeDestinatarioEdit.setError("Nome do destinatário é obrigatório");
            AppUtils.focusView(getActivity(), nomeDestinatarioEdit);
            return false;
        } else if (TextUtils.isEmpty(documentoDestinatarioEdit.getText().toString())) {
            documentoDestinatarioEdit.setError("Documento do destinatário é obrigatório");
            AppUtils.focusView(getActivity(), documentoDestinatarioEdit);
            return false;
        } else if (!InputValidator.isValidCpfOrCnpj(documentoDestinatarioEdit.getText().toString())) {
            documentoDestinatarioEdit.setError("Documento é inválido");
            AppUtils.focusView(getActivity(), documentoDestinatarioEdit);
            return false;
        }
        return true;
    }

    /**
     * Reads the displayed texts, so a lookup that returned no name or tax id leaves those texts
     * empty and blocks continuing.
     */
    private boolean validarDestinatario() {
        if (TextUtils.isEmpty(instituicaoText.getText().toString())) {
            ToastHelper.showToast(getActivity(), "Instituição é obrigatória");
            return false;
        } else if (TextUtils.isEmpty(nomeText.getText().toString())) {
            ToastHelper.showToast(getActivity(), "Nome do destinatário é obrigatório");
            return false;
        } else if (TextUtils.isEmpty(cpfText.getText().toString())) {
            ToastHelper.showToast(getActivity(), "Documento do destinatário é obrigatório");
            return false;
        }
        return true;
    }

    /**
     * An empty key gets an inline error when the input area is visible and a toast when no type is
     * chosen; EVP and undefined types need only be non-empty.
     */
    private boolean validarChave() {
        if (TextUtils.isEmpty(chaveEdit.getText().toString())) {
            if (buscarChaveArea.getVisibility() == View.VISIBLE) {
                chaveEdit.setError(getString(R.string.pix_chave_obrigatoria));
                AppUtils.focusView(getActivity(), chaveEdit);
            } else {
                ToastHelper.showToast(getActivity(), getString(R.string.pix_chave_obrigatoria));
            }
            return false;
        } else if (tipoChave == PixKeyType.CNPJ && !InputValidator.isValidCpfOrCnpj(chaveEdit.getText().toString())) {
            chaveEdit.setError(getString(R.string.cnpj_invalido));
            AppUtils.focusView(getActivity(), chaveEdit);
            return false;
        } else if (tipoChave == PixKeyType.CPF && !InputValidator.isValidCpfOrCnpj(chaveEdit.getText().toString())) {
            chaveEdit.setError(getString(R.string.cpf_invalido));
            AppUtils.focusView(getActivity(), chaveEdit);
            return false;
        } else if (tipoChave == PixKeyType.PHONE && !InputValidator.isValidPhone(chaveEdit.getText().toString())) {
            chaveEdit.setError(getString(R.string.telefone_invalido));
            AppUtils.focusView(getActivity(), chaveEdit);
            return false;
        } else if (tipoChave == PixKeyType.EMAIL && !InputValidator.isValidEmail(chaveEdit.getText().toString())) {
            chaveEdit.setError(getString(R.string.email_invalido));
            AppUtils.focusView(getActivity(), chaveEdit);
            return false;
        }
        return true;
    }

    /**
     * Required, and must parse to more than zero after converting from the masked format.
     */
    private boolean validarValor() {
        if (TextUtils.isEmpty(valorEdit.getText().toString())) {
            valorEdit.setError("Valor é obrigatório");
            AppUtils.focusView(getActivity(), valorEdit);
            return false;
        }
        // Brazilian format conversion: "1.234,56" loses its dots to "1234,56", then the comma
        // becomes a point, giving 1234.56; "0,00" gives 0 and is rejected.
        String valorSemPontos = valorEdit.getText().toString().replace(".", "");
        String valorFormatado = valorSemPontos.replace(",", ".");
        if (Double.parseDouble(valorFormatado) <= 0) {
            valorEdit.setError("Valor inválido");
            AppUtils.focusView(getActivity(), valorEdit);
            return false;
        }
        // The date is optional; when present it is parsed strictly, so a day 31 in February is
        // rejected instead of rolling into the next month.
        if (!TextUtils.isEmpty(dataEdit.getText().toString())) {
            String data = dataEdit.getText().toString();
            DateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
            dataFormat.setLenient(false);
            try {
                dataFormat.parse(data);
            } catch (ParseException e) {
                dataEdit.setError("Data inválida");
                AppUtils.focusView(getActivity(), dataEdit);
                return false;
            }
        }
        return true;
    }

    /** Pega o texto da chave + valida + busca destinatario na rede. */
    private void buscarChave(boolean pEditandoFavorito) {
        // The favorite-editing flag is stored before validation, so it stays set even when the key
        // is then rejected.
        editandoFavorito = pEditandoFavorito;
        AppUtils.hideKeyboard(getActivity(), chaveEdit);
        if (validarChave()) {
            buscarChaveExterna();
        }
    }

    private boolean estaEmEtapaChave() {
        // Destinatario ja exibido e nenhum pagamento pendente; senao limpa a flag de pendente.
        if (contentLayout.getVisibility() == View.VISIBLE && destinatarioChaveLayout.getVisibility() == View.VISIBLE && !pagamentoPendente) {
            return true;
        }
        // Any call that does not find a ready recipient resets the flag, so a search after a
        // hand-off re-enables the continue path.
        pagamentoPendente = false;
        return false;
    }

    /** Botao principal do fluxo chave: continua pra confirm se ja tem destinatario, senao busca. */
    private void continuarChave() {
        // The key is validated in both branches; with a recipient on screen the recipient and
        // amount are then checked and the payment is handed off, otherwise a new search starts.
        if (!validarChave()) return;
        if (estaEmEtapaChave()) {
            if (!validarDestinatario()) return;
            if (!validarValor()) return;
            AnalyticsTracker.create(getActivity()).trackPixPayKeyButton(getString(R.string.analytics_property_pix_pagar_chave_btn_acao_continuar));
            pagar();
        } else {
            buscarChave(false);
        }
    }

    private void pagarChave() {
        // Account flow: the amount is checked before the account data, so amount errors are
        // reported first.
        if (!validarValor()) return;
        if (!validarDadosConta()) return;
        AnalyticsTracker.create(getActivity()).trackPixPayAccountButton(getString(R.string.analytics_property_pix_pagar_ag_conta_btn_acao_transferir));
        pagar();
    }

    /** Verifica se o destinatario e o proprio usuario (mesma conta ou chave ja cadastrada). */
    private boolean chaveJaExiste() {
        // In account mode compares the stripped account number with the logged-in user's own; in
        // key mode looks for the normalized key in the user's stored key lists; a match shows the
        // error dialog and returns true.
        boolean existe = false;
        try {
            if (!chaveMode) {
                String conta = TextMasks.stripFormatting(contaEdit.getText().toString());
                if (SessionManager.getCadastroUsuario() != null && !TextUtils.isEmpty(SessionManager.getCadastroUsuario().getAccountNumber())
                        && SessionManager.getCadastroUsuario().getAccountNumber().equalsIgnoreCase(conta)) {
                    mostrarErro(getString(R.string.pix_pagamento_chave_erro_beneficiario_igual_pagador));
                    existe = true;
                }
                return existe;
            }
            // No stored key lists means nothing to compare against, so the key counts as someone
            // else's.
            if (SessionManager.getLojas() == null || SessionManager.getLojas().size() <= 0) return false;
            String chaveEnvio = chaveEdit.getText().toString();
            // Normalized the same way as in buscarChaveExterna: formatting stripped except for
            // e-mail, and the area-code string prefixed to phone keys.
            if (tipoChave != PixKeyType.EMAIL) {
                chaveEnvio = TextMasks.stripFormatting(chaveEnvio);
            }
            if (tipoChave == PixKeyType.PHONE) {
                chaveEnvio = getString(R.string.txt_codigo_area_br) + chaveEnvio;
            }
            // Percorre todas as listas; mostra o erro em cada lista que contem a chave
            for (int i = 0; i < SessionManager.getLojas().size(); i++) {
                for (ContaDestino ch : ((KeyList) SessionManager.getLojas().get(i)).getKeys()) {
                    if (ch.getKey().equalsIgnoreCase(chaveEnvio)) {
                        existe = true;
                        mostrarErro(getString(R.string.pix_pagamento_chave_erro_beneficiario_igual_pagador));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception is only logged, and whatever was found up to that point is returned.
            Log.e("PixPagamentoChave", "isAlreadyExistsKey: ", e);
        }
        return existe;
    }

    private void pagar() {
        try {
            // A payment to the user's own account or key stops here, after the error dialog has
            // been shown.
            if (chaveJaExiste()) return;
            // The lookup result is reused when present, so recipient data returned by the key
            // search travels with the payment.
            if (pagamento == null) pagamento = new PixPayment();

            // Payer name and document come from the session user, which must be set or the catch
            // below ends the payment.
            pagamento.setTokenName(SessionManager.getCadastroUsuario().getName());
            pagamento.setReference(SessionManager.getCadastroUsuario().getDocument());
            pagamento.setEndpoint(PayrollCode.CACC.getCode());

            if (chaveMode) {
                // Formatting is stripped from every key type except e-mail, matching how the key
                // was searched.
                String chave = chaveEdit.getText().toString();
                if (tipoChave != PixKeyType.EMAIL) {
                    chave = TextMasks.stripFormatting(chaveEdit.getText().toString());
                }
                pagamento.setKey(chave);
            } else {
                // The agency text is parsed as an int, so "0123" becomes 123; in account mode the
                // institution must be set, which validarDadosConta ensures.
                pagamento.setBranch(Integer.parseInt(agenciaEdit.getText().toString()));
                pagamento.setAccountNumber(TextMasks.stripFormatting(contaEdit.getText().toString()));
                pagamento.setOwnerName(nomeDestinatarioEdit.getText().toString());
                // The account type code is picked by spinner position from PayrollCode.values().
                pagamento.setAccountType(PayrollCode.values()[tipoContaSpinner.getSelectedItemPosition()].getCode());
                pagamento.setTaxIdNumber(TextMasks.stripFormatting(documentoDestinatarioEdit.getText().toString()));
                pagamento.setParticipant(Integer.parseInt(instituicao.getIspb()));
            }

            // Same conversion as validarValor: "1.234,56" becomes 1234.56.
            pagamento.setAmount(Double.parseDouble(valorEdit.getText().toString().trim().replace(".", "").replace(",", ".")));
            if (!TextUtils.isEmpty(dataEdit.getText().toString())) {
                // A filled date is converted from dd/MM/yyyy to yyyy-MM-dd and stored with
                // setReason; an empty date leaves that field unchanged.
                pagamento.setReason(DateUtils.convertDateFormat(dataEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
            }

            if (pagamentoListener != null) {
                // Set before handing off, so the key button's next press searches again instead of
                // paying twice.
                pagamentoPendente = true;
                pagamentoListener.onFieldEvent(pagamento, chaveMode ? BankAccountField.CHAVE : BankAccountField.AGENCIA_CONTA);
                // A favorite is saved only after a successful hand-off, and only when the switch
                // is on.
                if (salvarFavoritoSwitch.isChecked()) {
                    salvarFavorito();
                }
            }
        } catch (Exception e) {
            Log.e("PixPagamentoChave", "Pagar: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Shows the account fields before switching the mode.
     */
    private void iniciarContaManual() {
        AnalyticsTracker.create(getActivity()).trackPixPayKeyButton(getString(R.string.analytics_property_pix_pagar_chave_btn_acao_ag_conta));
        mostrarCamposConta();
        chaveMode = false;
    }

    /**
     * The mode is switched back before the form reset, so later handlers already see key mode.
     */
    private void cancelarContaManual() {
        AnalyticsTracker.create(getActivity()).trackPixPayAccountButton(getString(R.string.analytics_property_pix_pagar_ag_conta_btn_acao_cancelar));
        chaveMode = true;
        mostrarFormularioConta();
    }

    /**
     * The favorite is built on the calling thread, which reads the views, and only the network
     * send runs on a new thread; failures while building are logged.
     */
    private void salvarFavorito() {
        try {
            favorito = montarFavorito(favorito);
            Thread thread = new Thread(new Runnable() {
                @Override public void run() { enviarFavorito(); }
            });
            thread.start();
        } catch (Exception e) {
            Log.e("PixPagamentoChave", "onSalvarFavorito: ", e);
        }
    }

    /** Monta o PixBankAccount lendo o form. Se editando favorito existente, atualiza campos dele. */
    private PixBankAccount montarFavorito(PixBankAccount favorito) {
        // In key mode data comes from the lookup payment, whose account number ends in its check
        // digit: "123456" gives account "12345" and digit 6.
        if (favorito == null) favorito = new PixBankAccount();
        if (chaveMode) {
            favorito.setName(pagamento.getOwnerName());
            favorito.setHolderDocument(pagamento.getTaxIdNumber());
            favorito.setAgency(pagamento.getBranch());
            favorito.setAccountNumberDigit(pagamento.getAccountNumber());
            favorito.setAccount(pagamento.getAccountNumber().substring(0, pagamento.getAccountNumber().length() - 1));
            favorito.setAccountDigit(Integer.parseInt(pagamento.getAccountNumber().substring(pagamento.getAccountNumber().length() - 1)));
        } else {
            favorito.setName(nomeDestinatarioEdit.getText().toString());
            favorito.setHolderDocument(TextMasks.stripFormatting(documentoDestinatarioEdit.getText().toString()));
            // In account mode the masked text is split on the dash: "12345-6" gives account
            // "12345" and digit 6; text without a dash makes conta[1] throw, which salvarFavorito
            // catches.
            String[] conta = contaEdit.getText().toString().split("-");
            favorito.setAgency(Integer.parseInt(TextMasks.stripFormatting(agenciaEdit.getText().toString())));
            favorito.setAccountNumberDigit(TextMasks.stripFormatting(contaEdit.getText().toString()));
            favorito.setAccount(TextMasks.stripFormatting(conta[0]));
            favorito.setAccountDigit(Integer.parseInt(TextMasks.stripFormatting(conta[1])));
        }
        if (instituicao != null) {
            favorito.setIspbId(instituicao.getIspbId());
            favorito.setInstitutionName(instituicao.getName());
            favorito.setInstitutionCode(instituicao.getCode());
        }
        if (!TextUtils.isEmpty(chaveEdit.getText().toString())) {
            String chave = chaveEdit.getText().toString();
            // Positions 1, 2 and 5 (CPF, phone, CNPJ) are stripped of formatting; e-mail and EVP
            // keys are saved as typed.
            if (tipoChaveSpinner.getSelectedItemPosition() == 1 || tipoChaveSpinner.getSelectedItemPosition() == 2 || tipoChaveSpinner.getSelectedItemPosition() == 5) {
                chave = TextMasks.stripFormatting(chave);
            }
            favorito.setPixKey(chave);
            // The spinner position is stored as the key type id, the same numbering
            // preencherFormulario reads back.
            if (tipoChaveSpinner.getSelectedItemPosition() != 0) {
                favorito.setPixKeyTypeId(tipoChaveSpinner.getSelectedItemPosition());
            }
        }
        return favorito;
    }

    private void buscarChaveExterna() {
        try {
            // Any previous recipient is cleared before the new request, so a failed search leaves
            // nothing stale on screen.
            limparDestinatario();
            String chave = chaveEdit.getText().toString();
            if (tipoChave == PixKeyType.CPF) chave = TextMasks.stripFormatting(chave);
            if (tipoChave == PixKeyType.CNPJ) chave = TextMasks.stripFormatting(chave);
            // Phone keys are sent without punctuation and prefixed with the area-code string
            // resource.
            if (tipoChave == PixKeyType.PHONE) {
                chave = TextMasks.stripFormatting(chave);
                chave = getString(R.string.txt_codigo_area_br) + chave;
            }
            mostrarProgresso();
            // In this request the onSuccess branch is handled as a lookup failure and onFailure
            // carries the recipient data.
            RequestManager.forWebRequest(getActivity(), ExternalKeyModel.create(getActivity(), chave, new JsonResultListener() {
                @Override public void onSuccess(JSONObject resultado) {
                    try {
                        fecharProgresso();
                        String mensagem = null;
                        // Uses the response's "message" when present; otherwise mostrarErro falls
                        // back to its default text.
                        if (resultado != null && !resultado.isNull("message")) mensagem = resultado.getString("message");
                        mostrarErro(mensagem);
                        AnalyticsTracker.create(getActivity()).trackPixPayKeySearch(getString(R.string.analytics_property_pix_pagar_chave_pesquisar_resultado_falha), mensagem);
                    } catch (Exception e) {
                        fecharProgresso();
                        mostrarErro(null);
                        Log.e("PixPagamentoChave", "OnError: ", e);
                        CrashlyticsLogger.logException(e);
                    }
                }

                @Override public void onFailure(JSONObject resultado) {
                    try {
                        AnalyticsTracker.create(getActivity()).trackPixPayKeySearch(getString(R.string.analytics_property_pix_pagar_chave_pesquisar_resultado_sucesso), null);
                        PixPayment pPagamento = new PixPayment(resultado);
                        // For a favorite, the key is rewritten and the form reset first; the
                        // institution is rebuilt last because both of those steps null it, and a
                        // non-null institution lets carregarInstituicao skip the lookup.
                        if (editandoFavorito) {
                            chaveEdit.setText(favorito.getPixKey());
                            limparParaConta();
                            instituicao = new BankInstitution();
                            instituicao.setCode(favorito.getInstitutionCode());
                            instituicao.setName(favorito.getInstitutionName());
                            instituicao.setIspbId(favorito.getIspbId());
                            instituicao.setIspb(favorito.getInstitutionIspb());
                        } else {
                            // Normal search: resets the account fields and shows the key form
                            // before the recipient is displayed.
                            mostrarFormularioConta();
                        }
                        aplicarPagamento(pPagamento);
                        chaveEncontrada = true;
                        // The progress dialog closes two seconds later rather than at once.
                        Handler ha = new Handler();
                        ha.postDelayed(new Runnable() {
                            @Override public void run() { fecharProgresso(); }
                        }, 2000);
                    } catch (Exception e) {
                        fecharProgresso();
                        mostrarErro(null);
                        Log.e("PixPagamentoChave", "initViewPagamento: ", e);
                        CrashlyticsLogger.logException(e);
                    }
                }
            })).executeUserRequest();
        } catch (Exception e) {
            fecharProgresso();
            mostrarErro(null);
            Log.e("PixPagamentoChave", "GetExternalKey: ", e);
        }
    }

    /**
     * Public entry that loads a favorite: fills the account fields, then either searches its key
     * or opens the account form, and always rebuilds the institution from the favorite so
     * validarDadosConta can pass.
     */
    public void preencherFormulario(PixBankAccount pPixBankAccount) {
        favorito = pPixBankAccount;
        // The agency field may have been nulled by onDestroyView, so it is looked up again here.
        if (agenciaEdit == null) {
            agenciaEdit = getActivity().findViewById(R.id.edt_pix_pagamento_agencia);
        }
        agenciaEdit.setText(String.valueOf(pPixBankAccount.getAgency()));
        contaEdit.setText(String.valueOf(pPixBankAccount.getAccountNumberDigit()));
        bancoEdit.setText(pPixBankAccount.getInstitutionName());
        nomeDestinatarioEdit.setText(pPixBankAccount.getName());
        documentoDestinatarioEdit.setText(pPixBankAccount.getHolderDocument());
        if (!TextUtils.isEmpty(pPixBankAccount.getPixKey())) {
            if (pPixBankAccount.getPixKeyTypeId() > 0) {
                // The type id doubles as the spinner position, and the same 1 to 5 mapping sets
                // tipoChave directly.
                tipoChaveSpinner.setSelection(pPixBankAccount.getPixKeyTypeId());
                PixKeyType tmpTipo = PixKeyType.INDEFINIDO;
                if (pPixBankAccount.getPixKeyTypeId() == 1) tmpTipo = PixKeyType.CPF;
                else if (pPixBankAccount.getPixKeyTypeId() == 2) tmpTipo = PixKeyType.PHONE;
                else if (pPixBankAccount.getPixKeyTypeId() == 3) tmpTipo = PixKeyType.EMAIL;
                else if (pPixBankAccount.getPixKeyTypeId() == 4) tmpTipo = PixKeyType.EVP;
                else if (pPixBankAccount.getPixKeyTypeId() == 5) tmpTipo = PixKeyType.CNPJ;
                tipoChave = tmpTipo;
            }
            chaveEdit.setText("");
            chaveEdit.setError(null);
            // The key is written one second later, after the spinner selection has had time to run
            // configurarTipoChave, which empties the field.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() { restaurarFavorito(pPixBankAccount); }
            }, 1000);
        } else {
            // A favorite without a key opens the manual account form instead.
            mostrarCamposConta();
            chaveMode = false;
        }
        instituicao = new BankInstitution();
        instituicao.setCode(pPixBankAccount.getInstitutionCode());
        instituicao.setName(pPixBankAccount.getInstitutionName());
        instituicao.setIspbId(pPixBankAccount.getIspbId());
        instituicao.setIspb(pPixBankAccount.getInstitutionIspb());
    }

    /**
     * Writes the key, marks favorite editing so the clearing methods keep its data, and searches
     * in key mode.
     */
    private void restaurarFavorito(PixBankAccount pPixBankAccount) {
        chaveEdit.setText(pPixBankAccount.getPixKey());
        editandoFavorito = true;
        chaveMode = true;
        buscarChave(true);
    }

    /**
     * Runs on the thread started by salvarFavorito and sends the favorite built by montarFavorito.
     */
    private void enviarFavorito() {
        FavoriteModel baseRequest = FavoriteModel.create(getActivity(), favorito);
        RequestManager.forWallet(getActivity(), baseRequest).executeWalletRequest();
    }

    private void mostrarProgresso() {
        // Not cancelable, even by touching outside, so the screen stays blocked until
        // fecharProgresso runs.
        progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde. Estamos consultando a chave...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void fecharProgresso() {
        progressDialog.dismiss();
    }

    /**
     * Both strings are resource ids resolved here; the dialog's positive button is set up by the
     * helper.
     */
    private void mostrarInfo(int pTitulo, int pMensagem) {
        View view = AppUtils.inflateView(getActivity(), R.layout.alerta_menu_dialog);
        AlertDialogHelper.showDialogWithMessage(getActivity(), view, R.id.btn_positive, getString(pMensagem), getString(pTitulo));
    }
}
