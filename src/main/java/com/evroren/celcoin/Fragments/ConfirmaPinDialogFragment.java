package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.network.CurrencyFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.ConfiguracaoPinSegurancaActivity;
import com.evroren.celcoin.R;

/**
 * Dialog that asks for a PIN of at least 4 characters and reports the result to the hosting
 * Activity, which must implement PinConfirmListener or the casts in the button handlers throw
 * ClassCastException.
 */
public class ConfirmaPinDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    /* Tipos de transações que podem ser digitadas a senha PIN */
    public enum PinTransactionType {
        UNDEFINED, RETIRADA, SERVICO, DEPOSITO
    }


    /* Callback acionado quando o usuário tecla PIN Entrer ou clica em um dos butões */
    public interface PinConfirmListener {
        /**
         * confirmPin is false on cancel and true only after the length check passed; strPin
         * carries the typed text in both cases, possibly empty on cancel.
         */
        void onPinEntered(boolean confirmPin, String strPin);
    }

    /* Campos da Interface */
    private TextView transactionValueLabel, titleLabel, yourNameLabel, posPaidMessageView;
    private EditText pinInput;
    private Button cancelButton, confirmButton;
    private LinearLayout balloonLayout, forgotPinLayout;

    /* Parâmetros */
    public String titleText = "", messageHtml = "";
    public boolean showBalloon = true;
    /**
     * Boxed Double: assigning null here makes onCreateView and showPosPaidWarning throw
     * NullPointerException when they unbox it.
     */
    public Double transactionValue = 0.0;
    public PinTransactionType transactionType = PinTransactionType.UNDEFINED;

    /* Cria o Fragmento */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog style before the view exists; calling setStyle after the dialog is
        // created has no effect.
        setStyle(STYLE_NORMAL, R.style.PinDialogStyle);
    }

    /* Cria a interface */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        /* Cria a interface com base no Layout */
        View rootView = inflater.inflate(R.layout.fragment_transaction_input_pin, container);

        /* Associa componentes da Interface com Objetos da Controladora */
        transactionValueLabel = (TextView) rootView.findViewById(R.id.valor_transacao);
        titleLabel = (TextView) rootView.findViewById(R.id.lbl_title);
        pinInput = (EditText) rootView.findViewById(R.id.txt_your_name);
        yourNameLabel = (TextView) rootView.findViewById(R.id.lbl_your_name);
        cancelButton = (Button) rootView.findViewById(R.id.pin_cancel_button);
        confirmButton = (Button) rootView.findViewById(R.id.pin_confirm_button);
        TextView forgotPinButton = (TextView) rootView.findViewById(R.id.pin_btn_esqueci_pin);
        forgotPinLayout = (LinearLayout) rootView.findViewById(R.id.pin_ll_esqueci_pin);
        balloonLayout = (LinearLayout) rootView.findViewById(R.id.ll_balao_valor);
        posPaidMessageView = (TextView) rootView.findViewById(R.id.txt_mensagem_pos_pago);

        /* Mantem o Fragmento transparente */
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        /* Atualiza a interface com os dados de transação */
        transactionValueLabel.setText(""+ CurrencyFormatter.formatValue(transactionValue.doubleValue()));
        titleLabel.setText(titleText);
        yourNameLabel.setText(Html.fromHtml(messageHtml));

        // The balloon is only ever hidden here, never re-shown, so showBalloon must be set before
        // the dialog is displayed.
        if (!showBalloon) balloonLayout.setVisibility(View.GONE);

        // Reaches into the decor view by child position to clear the frame background; the layout
        // of the window decor varies by platform, so any cast or index failure is swallowed and
        // the dialog just keeps its default frame.
        try {
            /* Mantem o Fragmento transparente */
            ViewGroup parent = (ViewGroup) getDialog().getWindow().getDecorView();
            ViewGroup content = (ViewGroup) parent.getChildAt(0);
            View contentHeader = content.getChildAt(1);
            contentHeader.setBackgroundColor(getResources().getColor(R.color.float_transparent));
        }
        catch (Exception ex) {
            /* Não conseguiu configurar as transparências */
        }

        /* Set focus on EditText */
        pinInput.requestFocus();

        /* Exibe o teclado */
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        /* Define o listener do Edit Text para quando o usuário pressionar teclas */
        pinInput.setOnEditorActionListener(this);

        /* Define o callback para chamado quando o usuário clicar no butão CANCELAR */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hides the keyboard before dismissing so it does not stay open over the
                    // Activity; a failure here is logged and the cancel still proceeds.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }catch(Exception ex){
                    Log.e("ConfirmaPinDialogF","onClick: ",ex);
                }
                /* Avisa a Activity que o usuário desistiu de continuar */
                ((PinConfirmListener)getActivity()).onPinEntered(false, pinInput.getText().toString());

                // The listener runs before dismiss, so the Activity sees the result while the
                // dialog is still attached.
                getDialog().dismiss();
            }
        }); /* Fim CANCELAR */

        /* Define o callback para chamado quando o usuário clicar no butão OK */
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(pinInput.getText())) {
                    /* O PIN não foi informado */
                    pinInput.setError("Informe seu PIN");
                }
                else {
                    // Length is counted in characters, not digits; the layout's input type decides
                    // what can be typed. Longer PINs pass.
                    if (pinInput.getText().toString().length() < 4) {
                        /* O PIN foi informado mas não tem 4 caracteres */
                        pinInput.setError("O PIN deve possuir 4 dígitos");
                    }
                    else {
                        /* Chama o callback da Activity para que trate os parâmetros */
                        try {
                            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }catch(Exception ex){
                            Log.e("ConfirmaPinDialogF","onClick: ",ex);
                        }
                        ((PinConfirmListener)getActivity()).onPinEntered(true, pinInput.getText().toString());

                        /* Fecha a janela e para por aqui */
                        getDialog().dismiss();
                    }
                }
            }
        }); /* Fim OK */

        /* Define o callback para quando o usuário clicar em 'Esqueci meu Pin' */
        forgotPinLayout.setOnClickListener(new View.OnClickListener() {
            // Dismisses first, then opens the PIN setup screen; CLEAR_TOP reuses an existing
            // instance of that Activity in the task, and the listener is not notified in this
            // path.
            @Override
            public void onClick(View view)
            {
                /* Fecha a janela */
                getDialog().dismiss();

                /* Abre a configuração do PIN de segurança */
                startActivity(new Intent(getActivity(), ConfiguracaoPinSegurancaActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("showDialog",true));
            }
        }); /* Fim Esqueci meu Pin */

        /* Exibe aviso de 'transação no pós pago', se estiver */
        showPosPaidWarning();

        return rootView;
    }

    /* onDestroy */
    @Override
    public void onDestroy()
    {
        // Only views are released; pinInput is left referenced and is still read by
        // onEditorAction.
        try
        {
            /*Destruindo...*/
            yourNameLabel = null;
            titleLabel = null;
            transactionValueLabel = null;
            cancelButton = null;
            confirmButton = null;
            forgotPinLayout = null;
            balloonLayout = null;
            posPaidMessageView = null;
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String msg = ex.getMessage() != null ? ex.getMessage(): "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações "+msg);
        }
        finally
        {
            // In finally so the superclass teardown runs even if the clearing above throws.
            super.onDestroy();
        }
    }

    /* Evento acionado quando o usuário confirma a digitação no teclado */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME "done" action is handled; other actions and hardware key events fall
        // through and return false so the system handles them.
        if (EditorInfo.IME_ACTION_DONE == actionId)
        {
            if (TextUtils.isEmpty(pinInput.getText()))
            {
                /* O PIN não foi informado */
                pinInput.setError("Informe seu PIN");
            } else {
                if (pinInput.getText().toString().length() < 4) {
                    /* O PIN foi informado mas não tem 4 caracteres */
                    pinInput.setError("O PIN deve possuir 4 dígitos");
                } else {
                    /* Chama o callback da Activity para que trate os parâmetros */
                    try
                    {
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }catch(Exception ex){
                        Log.e("ConfirmaPinDialogF","onClick: ",ex);
                    }
                    ((PinConfirmListener)getActivity()).onPinEntered(true, pinInput.getText().toString());

                    /* Fecha a janela */
                    dismiss();

                    // Returns true only when the PIN was accepted; validation errors return false
                    // and keep the dialog open.
                    return true; /* Acionou a ação */
                }
            }
        }
        return false; /* Não acionou nenhuma ação */
    }


    /* Exibe um aviso de transação no Pós Pago */
    public void showPosPaidWarning()
    {
        // Only SERVICO transactions can show the post-paid warning; other types leave the message
        // in its layout default state.
        if (transactionType == PinTransactionType.SERVICO)
        {
            /* Pega o Saldo Atual e o Limite Pos-Pago das preferências */
            SharedPreferences CfgConfigGeral = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            // Balances are stored as strings; a value with a comma decimal separator or other
            // non-numeric text makes parseDouble throw NumberFormatException, which reaches
            // onCreateView uncaught.
            double CfgSaldoDisplay = Double.parseDouble(CfgConfigGeral.getString("CfgSaldoDisplay", "0"));
            double limitePosPago = Double.parseDouble(CfgConfigGeral.getString("CfgLimitePosPagoDisplay", "0"));

            /* Se esta transação usar o pós-pago, apresenta a mensagem */
            if (limitePosPago > 0.0 && (CfgSaldoDisplay - transactionValue < 0.0))
            {
                posPaidMessageView.setVisibility(View.VISIBLE);
            }
        }
    }


}
