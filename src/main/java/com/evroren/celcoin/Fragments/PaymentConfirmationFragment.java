/*
 * Shows the payment details of a transaction in progress (payment method, installments and cost
 * type) with buttons that ask the host activity to change each one. The transaction and the list
 * of payment rules come in through the arguments. onViewCreated binds the views and calls
 * bindData, which loads both and refreshes every panel. The host can call bindData again with a
 * newer transaction, or call the individual update methods, to refresh parts of the screen. Button
 * taps go to the PaymentConfirmationListener that the host must implement.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.model2.PaymentFee;
import app.model2.PaymentOption;
import app.payment.Transaction;
import app.model.types.PaymentType;

import java.util.ArrayList;

public class PaymentConfirmationFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters,
    // EXTRA_BASE_DTO: parcelable que contem o dto inicial utilizado na criacao da operacao
    // EXTRA_REGRA_PAGAMENTO_DTO: lista de regras de pagamento para o produto
    private static final String EXTRA_BASE_DTO = "com.evroren.celcoin.model.BASE_DTO_EXTRA";
    private static final String EXTRA_REGRA_PAGAMENTO_DTO = "com.evroren.celcoin.ws.LISTA_REGRA_PAGAMENTO_EXTRA";
    private TextView txtFormaPagamento;
    private RelativeLayout btnTrocaFormaPagamento;
    private RelativeLayout rlPainelParcelamento;
    private TextView txtParcelas;
    private RelativeLayout btnTrocaParcelamento;
    private TextView txtTipoCusto;
    private TextView txtTipoCustoDetalhe;
    private RelativeLayout btnTrocaTipoCusto;
    /**
     * Row for switching the cost type, shown only for debit when the transaction source has more
     * than one fee rule.
     */
    private RelativeLayout rlTrocaTipoCusto;
    /**
     * Row for switching the payment method, shown only when the rules include both debit and
     * credit.
     */
    private RelativeLayout rlTrocaFormaPagamento;
    /**
     * Transaction currently shown, reloaded from the arguments on every bindData call.
     */
    private Transaction paymentDto;
    /**
     * Payment rules from the arguments, loaded in bindData before any method that loops over them.
     */
    private ArrayList<PaymentOption> paymentRules;
    private PaymentConfirmationListener listener;

    public PaymentConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param transacao_base    Objeto utilizado na criação da operação.
     * @param listaRegraPgto    Listagem de regras de pagamento para o produto.
     * @return A new instance of fragment PaymentConfirmationFragment.
     */
    public static PaymentConfirmationFragment newInstance(Transaction transacao_base, ArrayList<PaymentOption> listaRegraPgto) {
        // Both values go into the arguments Bundle, so they survive when the framework recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BASE_DTO, transacao_base);
        args.putParcelableArrayList(EXTRA_REGRA_PAGAMENTO_DTO, listaRegraPgto);

        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans every rule and shows the switch row only when at least one debit rule and at least one
     * credit rule exist. For example, one debit and one credit rule make it visible, while two
     * credit rules hide it.
     */
    private void updatePaymentMethodPanel(Transaction paymentDto) {
        boolean blnAtivoDebito = false;
        boolean blnAtivoCredito = false;

        for (PaymentOption prod: paymentRules) {
            if ( prod.getPaymentFormId() == PaymentType.DEBITO.getValue() ) {
                blnAtivoDebito =  true;
            } else if ( prod.getPaymentFormId() == PaymentType.CREDITO.getValue() ) {
                blnAtivoCredito = true ;
            }
        }

        if (blnAtivoDebito && blnAtivoCredito) {
            rlTrocaFormaPagamento.setVisibility(View.VISIBLE);
        } else {
            rlTrocaFormaPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Only looks the views up; the click listeners are attached later, in bindData.
     */
    private void bindViews(View v) {
        txtFormaPagamento = (TextView) v.findViewById(R.id.txt_forma_pagamento);
        btnTrocaFormaPagamento = (RelativeLayout) v.findViewById(R.id.btn_troca_forma_pagamento);
        rlPainelParcelamento = (RelativeLayout) v.findViewById(R.id.rl_painel_parcelamento);
        txtParcelas = (TextView) v.findViewById(R.id.txt_parcelas);
        btnTrocaParcelamento = (RelativeLayout) v.findViewById(R.id.btn_troca_parcelamento);
        txtTipoCusto = (TextView) v.findViewById(R.id.txt_tipo_custo);
        txtTipoCustoDetalhe = (TextView) v.findViewById(R.id.txt_tipo_custo_detalhe);
        btnTrocaTipoCusto = (RelativeLayout) v.findViewById(R.id.btn_troca_tipo_custo);
        rlTrocaTipoCusto = (RelativeLayout) v.findViewById(R.id.rl_troca_tipo_custo);
        rlTrocaFormaPagamento = (RelativeLayout) v.findViewById(R.id.rl_troca_forma_pagamento);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PaymentConfirmationListener) {
            listener = (PaymentConfirmationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Each button forwards to its own listener method, and nothing happens while no host is
        // attached.
        if (v == btnTrocaFormaPagamento) {
            if (listener != null) {
                listener.onPaymentMethodClick();
            }
        } else if (v == btnTrocaTipoCusto) {
            if (listener != null) {
                listener.onCostTypeClick();
            }
        } else if (v == btnTrocaParcelamento) {
            if (listener != null) {
                listener.onInstallmentsClick();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.pagamento_confirmacao_detalhe, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the transaction, the rules and most view references along with the view; bindData
        // reloads them from the arguments when the next view is created.
        paymentRules = null;
        paymentDto = null;
        txtFormaPagamento = null;
        btnTrocaFormaPagamento = null;
        rlPainelParcelamento = null;
        txtParcelas = null;
        btnTrocaParcelamento = null;
        txtTipoCusto = null;
        txtTipoCustoDetalhe = null;
        btnTrocaTipoCusto = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // Passing null makes bindData use the transaction stored in the arguments.
        bindData(null);
    }

    /**
     * With two fee rules, debit shows the row and credit hides it; with a single rule the row
     * stays hidden whatever the method.
     */
    public void updateCostTypeVisibility(int formaPagamento) {
        if (paymentDto.getSource().getRules().size() > 1) {
            if (formaPagamento == PaymentType.DEBITO.getValue())
                rlTrocaTipoCusto.setVisibility(View.VISIBLE);
            else
                rlTrocaTipoCusto.setVisibility(View.GONE);
        } else {
            rlTrocaTipoCusto.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the rule whose id matches, shows the installments panel only for a credit rule, and
     * displays that rule's payment form name. With no match nothing changes.
     */
    public void updatePaymentMethod(int formaLimiteId) {
        for (PaymentOption regra: paymentRules) {
            if ( regra.getId() == formaLimiteId ) {
                if ( regra.getPaymentFormId() == PaymentType.CREDITO.getValue() ) {
                    rlPainelParcelamento.setVisibility(View.VISIBLE);
                } else {
                    rlPainelParcelamento.setVisibility(View.GONE);
                }

                txtFormaPagamento.setText(regra.getPaymentForm());
                break;
            }
        }
    }

    /**
     * Always shows the panel, and passes the count and value into the format resource as strings,
     * for example 3 and an already formatted installment value.
     */
    public void showInstallments(int qtParcelas, String valorParcela) {
        rlPainelParcelamento.setVisibility(View.VISIBLE);
        txtParcelas.setText(String.format(getResources().getString(R.string.confirmacao_pagamento_numero_parcelas), String.valueOf(qtParcelas), valorParcela));
    }

    /**
     * Uses the first fee rule whose payment type matches; if none matches, the cost type texts
     * keep their previous values.
     */
    public void showCostType(int paymentTypeId) {
        for (PaymentFee cp: paymentDto.getSource().getRules()) {
            if (cp.getPaymentTypeId() == paymentTypeId) {
                txtTipoCusto.setText(cp.getPaymentType());
                txtTipoCustoDetalhe.setText(cp.getDisclaimer());
                break;
            }
        }
    }

    /**
     * The arguments are read first on each call and a non-null parameter then overrides them, so
     * passing null falls back to the original transaction.
     */
    public void bindData(Transaction paymentDto) {
        Bundle arguments = getArguments();

        // get parcelable dto from extra, this value can be overriden on the next step
        if (arguments != null) {
            this.paymentDto = arguments.getParcelable(EXTRA_BASE_DTO);
        }

        if (paymentDto != null) {
            this.paymentDto = paymentDto;
        }

        if (this.paymentDto != null) {

            // The rules list is always read from the arguments, and it has to be loaded before
            // updatePaymentMethod and updatePaymentMethodPanel iterate over it.
            paymentRules = arguments.getParcelableArrayList(EXTRA_REGRA_PAGAMENTO_DTO);

            updatePaymentMethod(this.paymentDto.getSource().getId());
            updatePaymentMethodPanel(this.paymentDto);
            showCostType(this.paymentDto.getExtra().getCostType().getPaymentTypeId());
            updateCostTypeVisibility(this.paymentDto.getSource().getPaymentFormId());

            // Installments apply only to credit; for debit the panel keeps the visibility that
            // updatePaymentMethod set.
            if (this.paymentDto.getSource().getPaymentFormId() == PaymentType.CREDITO.getValue()) {
                showInstallments(this.paymentDto.getExtra().getInstallmentPlan().getInstallmentCount(), CurrencyFormatter.format(this.paymentDto.getExtra().getInstallmentPlan().getInstallmentValue()));
            }
        }

        // Listeners are attached even when no transaction is available.
        btnTrocaFormaPagamento.setOnClickListener(this);
        btnTrocaTipoCusto.setOnClickListener(this);
        btnTrocaParcelamento.setOnClickListener(this);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface PaymentConfirmationListener {
        void onPaymentMethodClick();
        void onCostTypeClick();
        void onInstallmentsClick();
    }
}
