/*
 * Fragment where the user picks credit or debit for a transaction and chooses whether fees are
 * passed on to the customer. Each tap on a payment option goes to the host activity's
 * OnPagamentoListener as a TipoLancamento plus a FeeType chosen from the fee switch. The switch
 * state is saved in the CfgConfigGeral preferences under CfgRepassarTaxa and read back when the
 * view is built, so it persists across screens. Turning the switch off restores the transaction's
 * value from its typed value and resets its fee type through resetFeeType.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

import app.model2.FeeType;
import app.model2.TipoLancamento;
import app.model2.Transaction;

public class PaymentMethodFragment extends Fragment implements View.OnClickListener {
    //region Variables
    private Transaction transaction;
    /**
     * Set in onAttach from the host activity and cleared in onDetach and onDestroy; every caller
     * checks it for null first.
     */
    private OnPagamentoListener listener;
    private View creditoView,debitoView;
    private Switch repassarTaxasSwitch;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    //endregion

    //region Constructor
    public PaymentMethodFragment() {
    }
    //endregion

    //region Methods
    private void applyTypedValue() {
        // Copies the typed value back into the value, then clears the fee type; transaction must
        // have been supplied through newInstance.
        transaction.setValue(transaction.getTypedValue());
        resetFeeType();
    }

    private void setupListeners(){
        creditoView.setOnClickListener(this);
        debitoView.setOnClickListener(this);
        this.repassarTaxasSwitch.setOnClickListener(this);
        // Restores the saved switch state; false, meaning fees are not passed on, is the default
        // before anything has been stored.
        preferences = getActivity().getSharedPreferences("CfgConfigGeral",Context.MODE_PRIVATE);
        boolean checked = preferences.getBoolean("CfgRepassarTaxa", false);
        this.repassarTaxasSwitch.setChecked(checked);
    }

    private void bindViews(View view){
        creditoView = view.findViewById(R.id.pagamento_credito);
        debitoView = view.findViewById(R.id.pagamento_debito);
        repassarTaxasSwitch = view.findViewById(R.id.switch_repassarTaxas);
    }

    public static PaymentMethodFragment newInstance(Transaction transaction) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.ws.VendaCartao", transaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPagamentoListener) {
            listener = (OnPagamentoListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    //endregion

    //region Implementations
    @Override
    public void onClick(View view) {
        // Fee type by option and switch: credit gives INDEFINIDO when off and CUSTO_CLIENTE when
        // on, and debit gives CUSTO_LOJISTA when off and CUSTO_CLIENTE when on.
        if (view == creditoView)
        {
            if (!repassarTaxasSwitch.isChecked())
                notifyPaymentSelected(TipoLancamento.CREDITO,FeeType.INDEFINIDO);
            else
                notifyPaymentSelected(TipoLancamento.CREDITO,FeeType.CUSTO_CLIENTE);
        }else if (view == debitoView){
            if (!repassarTaxasSwitch.isChecked())
                notifyPaymentSelected(TipoLancamento.DEBITO,FeeType.CUSTO_LOJISTA);
            else
                notifyPaymentSelected(TipoLancamento.DEBITO,FeeType.CUSTO_CLIENTE);
        }
        if (view == repassarTaxasSwitch){
            // By the time the click listener runs, the switch has already toggled, so this branch
            // runs when the switch was just turned off.
            if (!repassarTaxasSwitch.isChecked())
            {
                applyTypedValue();
            }
            preferences = getActivity().getSharedPreferences("CfgConfigGeral",Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putBoolean("CfgRepassarTaxa",repassarTaxasSwitch.isChecked());
            // commit writes synchronously, so the new value is stored before onClick returns.
            editor.commit();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transaction = getArguments().getParcelable("com.ws.VendaCartao");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.seller_escolhe_pagamento_fragment, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }
    @Override
    public void onDestroy() {
        // super.onDestroy sits in finally so that it runs even if clearing the fields throws,
        // since the framework requires that call.
        try
        {
            transaction = null;
            listener = null;
            creditoView = null;
            debitoView = null;
            repassarTaxasSwitch = null;
            editor = null;
            preferences = null;

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            String complemento = ""; if(e.getMessage() != null) complemento = e.getMessage();
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + complemento);
        }finally {
            super.onDestroy();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    //endregion

    //region Utils
    public void notifyPaymentSelected(TipoLancamento tipoLancamento,FeeType feeType){
        if (listener != null)
            listener.onPaymentSelected(tipoLancamento,feeType);
    }

    public void resetFeeType(){
        // When no listener is attached, both the callback and the fee reset on transaction are
        // skipped.
        if (listener!=null){
            listener.onFeeReset();
            transaction.setFeeType(FeeType.INDEFINIDO);
        }
    }
    //endregion

    //region Interfaces
    public interface OnPagamentoListener {
        /**
         * Receives the chosen entry type and the fee type picked in onClick.
         */
        void onPaymentSelected(TipoLancamento tipoLancamento,FeeType feeType);
        /**
         * Called from resetFeeType just before the transaction's fee type goes back to INDEFINIDO.
         */
        void onFeeReset();
    }
    //endregion
}
