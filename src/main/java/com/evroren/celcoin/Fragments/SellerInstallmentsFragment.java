/*
 * Lists installment counts from 1 to n for a card sale, works out the per-installment and total
 * amounts from the fee configuration, and reports the chosen option to the host. newInstance puts
 * a transaction into the arguments. onCreate takes the card and the limits from it, and
 * onViewCreated builds the row list from countInstallments. The inner adapter computes amounts in
 * bind. A tap parses the displayed total and calls onInstallmentSelected, which writes that total
 * back to the card and notifies the host. The outer fields card, selectedInstallment, fromSaleMode
 * and the limits are shared with the adapter, and updateInstallments can rebuild the rows later.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.AutoResizeTextView;
import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.model2.FeeType;
import app.model2.InstallmentRate;
import app.model2.PaymentPlan;
import app.model2.TipoLancamento;
import app.model2.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SellerInstallmentsFragment extends Fragment {

    /**
     * Always holds the consecutive numbers 1..n. The adapter receives the same list by reference,
     * and updateInstallments hands it a new one.
     */
    private ArrayList<Integer> installments;
    private OnInstallmentChosenListener listener;
    /**
     * The defaults 12, 5 and 0.01 are replaced in onCreate only for the "com.ws.VendaCartao"
     * argument; the sale-mode argument replaces maxInstallments alone.
     */
    private int maxInstallments = 12;
    //valor mínimo de cada parcela
    private double minInstallmentValue = 5;
    //Juros mínimos da transação
    private double minChargeStep = .01;
    private SellerInstallmentsFragment.InstallmentsAdapter adapter;
    private Transaction card;
    /**
     * True only when the fragment is built with the base DTO argument. It turns on row
     * highlighting, the preset selection and the redraw after a tap.
     */
    private boolean fromSaleMode = false;

    /**
     * An installment number, not a row position. It is 1 by default and again after
     * updateInstallments.
     */
    private int selectedInstallment = 1;
    private RecyclerView recyclerView;

    public SellerInstallmentsFragment() {
    }

    /**
     * card must be set, from the arguments or by setCard, before onViewCreated, because its value
     * sets how many rows there are.
     */
    private void setupInstallments() {
        installments = new ArrayList<>();
        int cotas = calculateMaxInstallments(card.getValue());

        for (int i = 0; i < cotas; i++) installments.add(i + 1);
        // instanceof is false when findViewById returned null, so in that case no layout manager
        // or adapter is set.
        if (recyclerView instanceof RecyclerView) {
            Context context = getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new SellerInstallmentsFragment.InstallmentsAdapter(installments);
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupAdapter() {
        setupInstallments();
    }

    private void findRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
    }

    /**
     * Takes app.payment.Transaction, a different type from the imported Transaction. onCreate uses
     * its extra as the card and switches on sale mode.
     */
    public static SellerInstallmentsFragment newInstance(app.payment.Transaction card, int idParcelaSelected) {
        SellerInstallmentsFragment sellerInstallmentsFragment = new SellerInstallmentsFragment();

        Bundle depositIntentValue = new Bundle();
        depositIntentValue.putParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA", card);
        depositIntentValue.putInt("com.evroren.celcoin.Fragments.ARG_PARCELA_ID_SELECTED", idParcelaSelected);

        sellerInstallmentsFragment.setArguments(depositIntentValue);
        return sellerInstallmentsFragment;
    }

    public static SellerInstallmentsFragment newInstance(Transaction card) {
        SellerInstallmentsFragment sellerInstallmentsFragment = new SellerInstallmentsFragment();

        Bundle depositIntentValue = new Bundle();
        depositIntentValue.putParcelable("com.ws.VendaCartao", card);

        sellerInstallmentsFragment.setArguments(depositIntentValue);
        return sellerInstallmentsFragment;
    }

    /**
     * The total overwrites the card value, then the per-installment amount is that total divided
     * by n and rounded up to cents: total 100.00 with n = 3 gives 33.333… and then 33.34. Without
     * a listener nothing happens, not even the card update.
     */
    public void onInstallmentSelected(int installment, double total) {
        if (listener != null) {
            card.setValue(total);

            BigDecimal installmentValue = BigDecimal.valueOf(card.getValue() / installment).setScale(2, BigDecimal.ROUND_UP);

            listener.onInstallmentChosen(installment, installmentValue, total);
        }
    }

    /**
     * adapter is non-null only between onViewCreated and onDestroy, so this may be called only in
     * that window. It uses the given cap instead of the field and resets the selection to
     * installment 1, which sale mode then highlights and reports when it rebinds.
     */
    public void updateInstallments(double value, int maxInstallments) {

        this.installments = new ArrayList<>();
        int cotas = countInstallments(value, maxInstallments);

        for (int i = 0; i < cotas; i++) {
            this.installments.add(i + 1);
        }

        adapter.installments = this.installments;
        adapter.selectedPosition = -1;
        selectedInstallment = 1;
        adapter.notifyDataSetChanged();
    }

    public void setTotal(double total) {
        card.setValue(total);
    }

    /**
     * Must be called before onViewCreated when no argument supplied a card.
     */
    public void setCard(Transaction card) {
        this.card = card;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnInstallmentChosenListener, or attaching throws.
        if (context instanceof SellerInstallmentsFragment.OnInstallmentChosenListener) {
            listener = (SellerInstallmentsFragment.OnInstallmentChosenListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Both keys may be present; the sale-mode key is read second, so its card and cap win.
            if (args.containsKey("com.ws.VendaCartao")) {
                card = args.getParcelable("com.ws.VendaCartao");
                maxInstallments = card.getMachineConfig().getMaxInstallments();
                minInstallmentValue = card.getMachineConfig().getMinInstallmentValue();
                // The minimum receivable from the machine configuration becomes the charge floor
                // used by adjustCharge.
                minChargeStep = card.getMachineConfig().getMinReceivableValue();
            }
            if (args.containsKey("com.evroren.celcoin.model.BASE_DTO_EXTRA")) {
                app.payment.Transaction baseDTO = args.getParcelable("com.evroren.celcoin.model.BASE_DTO_EXTRA");
                card = baseDTO.getExtra();
                maxInstallments = baseDTO.getExtra().getCostType().getMaxInstallment();
                fromSaleMode = true;
                if (args.containsKey("com.evroren.celcoin.Fragments.ARG_PARCELA_ID_SELECTED")) {
                    selectedInstallment = args.getInt("com.evroren.celcoin.Fragments.ARG_PARCELA_ID_SELECTED");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.seller_installments_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // References are dropped here. The finally block makes sure super.onDestroy runs even if
        // clearing throws, and any such exception is recorded in Crashlytics.
        try {
            card = null;
            adapter = null;
            recyclerView = null;
            if (installments != null) installments.clear();
            installments = null;
            listener = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: setupAdapter needs the RecyclerView that findRecyclerView stores.
        findRecyclerView();
        setupAdapter();
    }

    public int calculateMaxInstallments(double value) {
        return countInstallments(value, maxInstallments);
    }

    /**
     * Counts upward while the next split still keeps each share at or above minInstallmentValue
     * and stays under the cap. For value 23, minimum 5 and cap 12: 23/2 = 11.5, 23/3 = 7.67 and
     * 23/4 = 5.75 pass, then 23/5 = 4.6 fails, giving 4. The result is at least 1, even when the
     * value is below the minimum or the cap is 1 or less.
     */
    public int countInstallments(double value, int maxInstallments) {
        int i = 1;
        while (i < maxInstallments && !(value / (i + 1) < minInstallmentValue)) {
            i++;
        }

        return i;
    }

    public interface OnInstallmentChosenListener {

        /**
         * value is the per-installment amount rounded up to cents; total is the amount just
         * written to the card.
         */
        void onInstallmentChosen(int installment, BigDecimal value, double total);
    }

    /**
     * An inner class, so it reads the outer card, selectedInstallment, fromSaleMode and
     * minChargeStep directly.
     */
    private class InstallmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Integer> installments = new ArrayList<>();
        /**
         * The row position tapped in sale mode; -1 when no tap has happened since the last reset.
         */
        public int selectedPosition = -1;

        InstallmentsAdapter(ArrayList<Integer> installments) {
            this.installments = installments;
            initialize();
        }

        private void initialize() {
            refreshItems();
        }

        /**
         * When the markup share of the principal is below minChargeStep, it is replaced by the
         * floor and the interest share is rounded up to cents. For a principal of 100, interest
         * 0.03 and markup 0.00005 with a floor of 0.01, the markup share is 0.005, so the result
         * is base + 0.01 + 3.00. The second branch does the same with the roles swapped. When both
         * shares reach the floor, the principal is returned unchanged.
         */
        public BigDecimal adjustCharge(BigDecimal totalCharges, double internalInterestCharge, double markup, double basé) {
            double externalMarkupCharge = totalCharges.doubleValue() * markup;
            double internalInterestsCharge = totalCharges.doubleValue() * internalInterestCharge;

            // solução para os juros internos e juros externos
            if (externalMarkupCharge < minChargeStep) {
                BigDecimal minChargeValue = new BigDecimal(minChargeStep);
                BigDecimal interestCharge = new BigDecimal(internalInterestsCharge).setScale(2, BigDecimal.ROUND_UP);
                // Soma o valor base com os juros calculados e o novo juro
                totalCharges = BigDecimal.valueOf(basé + minChargeValue.doubleValue() + interestCharge.doubleValue());
            } else if (totalCharges.doubleValue() * internalInterestCharge < minChargeStep) {
                // Transforma o valor do juro mínimo em um objeto BigDecimal
                BigDecimal minChargeValue = new BigDecimal(minChargeStep);
                // Arredonda o valor para duas casas
                BigDecimal markupCharge = new BigDecimal(externalMarkupCharge).setScale(2, BigDecimal.ROUND_UP);
                // Soma o valor base com os juros calculados e o novo juro
                totalCharges = BigDecimal.valueOf(basé + markupCharge.doubleValue() + minChargeValue.doubleValue());
            }

            return totalCharges;
        }

        /**
         * Reads the rates for the credit payment type and for the row whose number matches the
         * installment count, grosses the typed value up by the intermediation rates, adjusts the
         * charges and rounds up to cents.
         */
        public double calculateCreditTotal(int numberOfInstallments) {
            BigDecimal installmentPrincipal = BigDecimal.valueOf(0);
            double basé = card.getTypedValue();
            List<PaymentPlan> costFeeList = card.getFeeConfig().getItems();
            double intermediationIn = 0d;
            double interestIn = 0d;
            double intermediationOut = 0d;
            double interestOut = 0d;
            double markupIn = 0d;
            double markupOut = 0d;


            for (int j = 0; j < costFeeList.size(); j++) {
                // Only credit fee items count, and every rate is a percentage divided by 100. If
                // several items match, the last one wins; if no row matches the count, the row
                // rates stay 0.
                if (costFeeList.get(j).getPaymentTypeId() == TipoLancamento.CREDITO.getValor()) {
                    intermediationIn = costFeeList.get(j).getIntermediationRate() / 100;
                    interestIn = costFeeList.get(j).getBaseRate() / 100;
                    markupIn = costFeeList.get(j).getMarkup() / 100;

                    List<InstallmentRate> installmentRates = costFeeList.get(j).getInstallments();
                    for (int i = 0; i < installmentRates.size(); i++) {
                        if (installmentRates.get(i).getNumber() == numberOfInstallments) {
                            intermediationOut = installmentRates.get(i).getIntermediationRate() / 100;
                            interestOut = installmentRates.get(i).getRate() / 100;
                            markupOut = installmentRates.get(i).getMarkup() / 100;
                        }
                    }
                }
            }

            if (card.getFeeType() == FeeType.CUSTO_CLIENTE) {

                // Example with base 100, incoming intermediation 2% and per-installment 3%: 100 /
                // 0.95 = 105.263…; the other branch multiplies this by 0.98, giving 103.157….
                installmentPrincipal = BigDecimal.valueOf((basé / (1 - (intermediationIn + intermediationOut))));

            } else {
                installmentPrincipal = BigDecimal.valueOf(((basé / (1 - (intermediationIn + intermediationOut))) * (1 - (intermediationIn))));
            }
            // Interest and markup are each the sum of the item and installment-row rates; the
            // typed value is passed again as the base.
            installmentPrincipal = adjustCharge(installmentPrincipal, interestIn + interestOut, markupIn + markupOut, card.getTypedValue());

            return installmentPrincipal.setScale(2, BigDecimal.ROUND_UP).doubleValue();
        }

        @Override
        public int getItemCount() {
            return installments == null ? 0 : installments.size();
        }

        public void refreshItems() {
            List<Integer> installmentsCopy = new ArrayList<>(installments);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof InstallmentsAdapter.InstallmentViewHolder) {
                ((InstallmentsAdapter.InstallmentViewHolder) holder).bind(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.seller_installments_item, parent, false);
                return new InstallmentViewHolder(view);
            } else {
                return null; // retorna null se o tipo de visualização não for reconhecido
            }
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int pos) {
            return 0;
        }

        public class InstallmentViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout panel;
            AutoResizeTextView installmentText;
            AutoResizeTextView multiplySignText;
            TextView chargeText;
            TextView totalText;
            RelativeLayout itemLayout;

            public InstallmentViewHolder(View view) {
                super(view);

                panel = view.findViewById(R.id.painel_installment);
                installmentText = view.findViewById(R.id.installment);
                multiplySignText = view.findViewById(R.id.sinal_multiplicacao);
                chargeText = view.findViewById(R.id.installment_charge);
                totalText = view.findViewById(R.id.total_amount);
                itemLayout = view.findViewById(R.id.installment_item);
            }

            private void highlight() {
                // getResources needs the fragment to be attached, so a row bound after detach
                // keeps its current colours.
                if (getActivity() != null && isAdded()) {
                    panel.setBackground(getResources().getDrawable(R.drawable.circle_border_filled)); // Cor de destaque
                    installmentText.setTextColor(getResources().getColor(R.color.white)); // Texto destacado
                    multiplySignText.setTextColor(getResources().getColor(R.color.white)); // Texto destacado
                }
            }

            private void unhighlight() {
                if (getActivity() != null && isAdded()) {
                    panel.setBackground(getResources().getDrawable(R.drawable.circle_border_color_grey)); // Cor padrão
                    installmentText.setTextColor(getResources().getColor(R.color.color_primary)); // Texto padrão
                    multiplySignText.setTextColor(getResources().getColor(R.color.color_primary)); // Texto padrão
                }
            }

            public void bind(final int position) {

                Integer installment = installments.get(position);
                BigDecimal installmentValue;

                // For both client-paid fee types, the amounts come from calculateCreditTotal. Any
                // other fee type simply divides the card value by n.
                if (card.getFeeType() == FeeType.PARCELADO_CLIENTE || card.getFeeType() == FeeType.CUSTO_CLIENTE) {

                    installmentValue = BigDecimal.valueOf(calculateCreditTotal(installment) / installment).setScale(2, BigDecimal.ROUND_UP);

                    installmentText.setText(String.valueOf(installment));
                    chargeText.setText(String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(installmentValue.doubleValue())));
                    // The displayed total is the rounded installment times n, so it can exceed the
                    // credit total by a few cents: 100.01 / 3 rounds up to 33.34, and 33.34 × 3 =
                    // 100.02.
                    totalText.setText(String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(installmentValue.doubleValue() * installment)));
                } else {
                    installmentValue = BigDecimal.valueOf(card.getValue() / installment).setScale(2, BigDecimal.ROUND_UP);

                    installmentText.setText(String.valueOf(installment));
                    chargeText.setText(String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(installmentValue.doubleValue())));
                    totalText.setText(String.format(getString(R.string.main_unidade_monetaria_valor), CurrencyFormatter.format(card.getValue())));
                }



                // The handler captures this binding's position and installment, and the total it
                // reports is the one read back from this row's text.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedInstallment = installments.get(position);
                        if (fromSaleMode) {
                            selectedPosition = position;
                            // The displayed total is turned back into a number: thousands dots are
                            // removed, the comma becomes a decimal point and the "R$ " prefix is
                            // stripped, so "R$ 1.234,56" becomes 1234.56.
                            onInstallmentSelected(installment, Double.parseDouble(totalText.getText().toString().replace(".", "").replaceAll(",", ".").replace("R$ ", "")));
                            notifyDataSetChanged();
                        } else {
                            onInstallmentSelected(installment, Double.parseDouble(totalText.getText().toString().replace(".", "").replaceAll(",", ".").replace("R$ ", "")));
                        }
                    }

                });


                // A tapped row is highlighted first. Otherwise the row matching the preset
                // installment is highlighted and reported to the host again on every rebind.
                // Outside sale mode no colours are changed.
                if (fromSaleMode) {
                    if (selectedPosition == position)
                        highlight();
                    else if (selectedInstallment == installments.get(position)) {
                        highlight();
                        onInstallmentSelected(installment, Double.parseDouble(totalText.getText().toString().replace(".", "").replaceAll(",", ".").replace("R$ ", "")));
                    } else {
                        unhighlight();
                    }
                }
            }
        }
    }
}
