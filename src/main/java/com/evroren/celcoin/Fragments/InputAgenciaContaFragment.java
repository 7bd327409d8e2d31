/*
 * Collects the user's bank agency, account and check digit for the deposit method given in the
 * arguments, and pre-fills the fields from shared preferences stored under keys that end in that
 * method id. It then hands the values to the host activity once they pass validation.
 * onActivityCreated reads the id first and only then looks up the views and loads the saved
 * reference, so the keys are built from the right id. A confirm click runs validateFields, which
 * checks lengths and refuses the deposit account configured for the chosen bank. On success it
 * forwards the three raw strings through OnReferenceConfirmedListener.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;

import app.model2.BankReference;
import app.model2.PaymentMethod;
import app.network.ToastHelper;

public class InputAgenciaContaFragment extends Fragment implements View.OnClickListener {
    /**
     * Deposit method id read from the arguments; compared against the bank codes in both validity
     * checks and appended to the preference keys. It stays 0 until onActivityCreated assigns it.
     */
    private int meioDepositoId;

    private EditText agenciaInput;
    private EditText contaInput;
    private EditText digitoInput;

    private Button confirmButton;

    /**
     * Set in onAttach and cleared in onDetach; notifyReferenceConfirmed checks it for null, so
     * notifying after detach does nothing.
     */
    private OnReferenceConfirmedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_agencia_conta, container, false);
    }

    /**
     * True only when the id names one of the five banks and the agency equals that bank's
     * configured agency string, ignoring case; an id matching no bank yields false. For Banco do
     * Brasil only the first four characters of the resource string are compared, which lines up
     * with the four-character agency that validateFields requires.
     */
    private boolean isAgenciaValid(int meioDepositoId, String agencia){
    	return  (meioDepositoId == PaymentMethod.BankCode.BANCO_ITAU.getCode()
    			&& agencia.equalsIgnoreCase(getString(R.string.deposito_banco_txt_agencia_itau)))
        		||
        		(meioDepositoId == PaymentMethod.BankCode.BANCO_SANTANDER.getCode()
        		&& 	agencia.equalsIgnoreCase(getString(R.string.deposito_banco_txt_agencia_santander)))
        		||
        		(meioDepositoId == PaymentMethod.BankCode.BANCO_BRASIL.getCode()
        		&& 	agencia.equalsIgnoreCase(getString(R.string.deposito_banco_txt_agencia_bb).substring(0, 4)))
        		||
        		(meioDepositoId == PaymentMethod.BankCode.BANCO_CAIXA.getCode()
        		&& 	agencia.equalsIgnoreCase(getString(R.string.deposito_banco_txt_agencia_caixa)))
        		||
        		(meioDepositoId == PaymentMethod.BankCode.BANCO_BRADESCO.getCode()
        		&& 	agencia.equalsIgnoreCase(getString(R.string.deposito_banco_txt_agencia_bradesco)));
    }
    
    /**
     * Joins account and digit with a hyphen before comparing, so account "12345" with digit "6" is
     * checked as "12345-6" against the chosen bank's configured account; an empty digit gives
     * "12345-".
     */
    private boolean isContaValid(int meioDepositoId,String conta, String digito){
    	String numConta = conta + "-" + digito;
    	return (meioDepositoId == PaymentMethod.BankCode.BANCO_ITAU.getCode()
    	&& numConta.equalsIgnoreCase(getString(R.string.deposito_banco_txt_conta_itau)))
    	||
    	(meioDepositoId == PaymentMethod.BankCode.BANCO_BRASIL.getCode()
    	&& numConta.equalsIgnoreCase(getString(R.string.deposito_banco_txt_conta_bb)))
    	||
    	(meioDepositoId == PaymentMethod.BankCode.BANCO_SANTANDER.getCode()
    	&& numConta.equalsIgnoreCase(getString(R.string.deposito_banco_txt_conta_santander)))
    	||
    	(meioDepositoId == PaymentMethod.BankCode.BANCO_BRADESCO.getCode()
    	&& numConta.equalsIgnoreCase(getString(R.string.deposito_banco_txt_conta_bradesco)))
    	||
    	(meioDepositoId == PaymentMethod.BankCode.BANCO_CAIXA.getCode()
    	&& numConta.equalsIgnoreCase(getString(R.string.deposito_banco_txt_conta_caixa)));
    }
    
    
    // verdadeiro quando agência e conta coincidem com a conta de depósito do banco escolhido
    private boolean isOwnAccount(String agencia, String conta, String digito){
        // Both checks use the same stored id, so an agency from one bank paired with an account
        // from another never counts as a match.
        return isAgenciaValid(this.meioDepositoId, agencia) &&
                isContaValid(this.meioDepositoId, conta, digito);
    }

    /**
     * Views are found through the activity's hierarchy rather than the fragment's own view, so
     * this has to run after onCreateView has inflated the layout, as onActivityCreated ensures.
     */
    private void initViews(){
        agenciaInput = getActivity().findViewById(R.id.referencia_bancaria_edt_agencia);
        contaInput = getActivity().findViewById(R.id.referencia_bancaria_edt_conta);
        digitoInput = getActivity().findViewById(R.id.referencia_bancaria_edt_digito);

        confirmButton = getActivity().findViewById(R.id.referencia_bancaria_btn_confirmar);
    }

    private void populateFields(){
        // The click listener is attached only here, so when no arguments were supplied the confirm
        // button never responds.
        this.confirmButton.setOnClickListener(this);

        BankReference objBankReference = this.loadSavedReference();

        // The fields stay empty when no agency/account pair was saved for this deposit method.
        if(objBankReference != null){
            agenciaInput.setText(objBankReference.agency);
            contaInput.setText(objBankReference.account);
            digitoInput.setText(objBankReference.checkDigit);
        }
    }

    private boolean validateFields(){
        try{
            String valorAgencia = agenciaInput.getText().toString();
            String valorConta = contaInput.getText().toString();
            String valorDigito = digitoInput.getText().toString();

            // Only lengths are checked: "123" or "12345" fails for the agency, and the account
            // must be 4 to 11 characters. The first failing field gets the error and the check
            // stops there.
            if (valorAgencia.length() != 4) {
                agenciaInput.setError("A agência deve possuir 4 dígitos.");
                return false;
            }

            if (valorConta.length() < 4 || valorConta.length() > 11) {
                contaInput.setError("A conta deve ter de 4 a 11 dígitos.");
                return false;
            }

            // Entering the configured deposit account itself is refused with a toast, because the
            // reference must be the user's own bank account.
            boolean ehContaPropria = this.isOwnAccount(valorAgencia, valorConta, valorDigito);
            if (ehContaPropria) {

                ToastHelper.show(this.getContext(), "A agencia/conta deve ser sua conta bancária");
                return false;
            }


            return true;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public BankReference loadSavedReference(){
        Activity activity = this.getActivity();

        // Keys combine a fixed prefix with the deposit method id; for example, id 3 reads
        // "CfgDepositoAgenciaOrigem3". Each bank therefore keeps its own saved reference.
        SharedPreferences settings = activity .getSharedPreferences("CfgConfigGeral", Activity.MODE_PRIVATE);

        String agencia = settings.getString("CfgDepositoAgenciaOrigem" + String.valueOf(meioDepositoId), null);
        String conta = settings.getString("CfgDepositoContaOrigem" + String.valueOf(meioDepositoId), null);
        String digito = settings.getString("CfgDepositoDigitoOrigem" + String.valueOf(meioDepositoId), null);

        // Agency and account are both required; a missing check digit is passed on as null.
        if(agencia != null && conta != null) {
            return new BankReference(0,0,0, agencia, conta, digito, null, null, true, null);
        }

        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnReferenceConfirmedListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnReferenceConfirmedListener) {
            this.listener = (OnReferenceConfirmedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Without arguments nothing is initialized; any exception during setup is only logged.
            if(this.getArguments() != null) {
                meioDepositoId = this.getArguments().getInt("com.evroren.celcoin.ws.MEIO_DEPOSITO_ID_EXTRA");

                initViews();
                populateFields();
            }
        } catch (Exception e) {
            Log.e("InputAgenciaContaFr", e.getMessage());
        }
    }

    public void notifyReferenceConfirmed(String agencia, String contaView, String digito){
        if(this.listener != null){
            this.listener.onReferenceConfirmed(agencia, contaView, digito);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled, and the texts are read again after validation, so
        // the listener receives exactly what was validated.
        if(view == confirmButton){
            if(validateFields()){
                notifyReferenceConfirmed(agenciaInput.getText().toString(), contaInput.getText().toString(), digitoInput.getText().toString());
            }
        }
    }

    /**
     * Receives the three strings as typed, with no trimming or formatting.
     */
    public interface OnReferenceConfirmedListener {
        void onReferenceConfirmed(String agencia, String conta, String digito);
    }
}
