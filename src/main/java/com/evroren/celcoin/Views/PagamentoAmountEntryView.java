/*
 * Payment amount panel that combines a CustomAmountView with optional installments, plan and fee
 * sections, inflated from pagamento_amount_entry. Callers set the amount and then show or hide
 * each section. showInstallments and showPlan make their panels visible, showFees shows or hides
 * the fee panel depending on the amounts, and the hide methods set panels to GONE. No method here
 * hides the plan panel once it is shown.
 */
package com.evroren.celcoin.Views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.model2.FeeType;
import app.model2.TipoLancamento;

public class PagamentoAmountEntryView extends LinearLayout {

    private CustomAmountView amountView;
    private LinearLayout installmentsPanel;
    private TextView installmentsCountView;
    private TextView installmentValueView;
    private LinearLayout planPanel;
    private LinearLayout feesPanel;
    private TextView planDescriptionView;
    private TextView feeValueView;
    private TextView enteredValueView;

    public PagamentoAmountEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        View view = inflate(getContext(), R.layout.pagamento_amount_entry, null);
        amountView = (CustomAmountView) view.findViewById(R.id.customAmountView);
        installmentsPanel = (LinearLayout) view.findViewById(R.id.panel_parcelas);
        installmentsCountView = (TextView) view.findViewById(R.id.numero_parcelas);
        installmentValueView = (TextView) view.findViewById(R.id.valor_parcelas);
        planPanel = (LinearLayout) view.findViewById(R.id.panel_plano);
        feesPanel = (LinearLayout) view.findViewById(R.id.panel_valor_taxas);
        enteredValueView = (TextView) view.findViewById(R.id.valor_digitado);
        feeValueView = (TextView) view.findViewById(R.id.valor_taxa);
        planDescriptionView = (TextView) view.findViewById(R.id.descricao_plano);
        addView(view, params);
    }

    public void hideInstallmentsAndFees() {
        installmentsPanel.setVisibility(GONE);
        feesPanel.setVisibility(GONE);
    }

    public void hideFees() {
        feesPanel.setVisibility(GONE);
    }

    public void setAmount(double amount) {
        amountView.setAmount(amount);
    }

    public void showInstallments(int installmentsQuantity, String installmentValue) {
        installmentsPanel.setVisibility(VISIBLE);
        // The numero_parcelas string is used as a format with the count passed as text, so 3 fills
        // the placeholder with "3".
        installmentsCountView.setText(String.format(getResources().getString(R.string.numero_parcelas), Integer.toString(installmentsQuantity)));
        // installmentValue is shown as given, already formatted by the caller.
        installmentValueView.setText(installmentValue);
    }

    public void showPlan(FeeType feeType, TipoLancamento tipoLancamento, double purchaseAmount, double feeAmount, Context context) {
        planPanel.setVisibility(VISIBLE);
        // The text comes from FeeType.describeFee, using the fee type's code, and is rendered as
        // HTML.
        planDescriptionView.setText(Html
                .fromHtml(FeeType.describeFee(feeType.getCode(),
                        tipoLancamento, purchaseAmount, feeAmount, context)));
    }

    public void showFees(double purchaseAmount, double feeAmount) {
        // For example, purchase 110 and fee 10 give 100, shown in feeValueView followed by "
        // (taxas)", while enteredValueView shows 10 through the main currency format. A difference
        // of zero or less, such as purchase 10 and fee 10, hides the fee panel.
        double originalValue = purchaseAmount - feeAmount;
        if (originalValue <= 0) {
            hideFees();
        } else {
            feesPanel.setVisibility(VISIBLE);
            feeValueView.setText(CurrencyFormatter.format(originalValue) + " (taxas)");
            enteredValueView.setText(String.format(getResources().getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(feeAmount)));
        }
    }
}
