/*
 * Collects a deposit amount in a full-screen bottom sheet, checks it against optional minimum and
 * maximum bounds passed in the arguments, and hands the updated BankAccountTransfer back to the
 * host activity. onAttach requires the host to implement SellerStep1Listener. onActivityCreated
 * then runs setupLayout, bindViews and setupListeners in that order, because the listeners and the
 * argument handling use the views that bindViews stores. The confirm button runs confirmDeposit,
 * which validates the amount, writes it onto the transfer from the arguments, notifies the
 * listener and dismisses the sheet.
 */
package com.evroren.celcoin.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.TextMasks;
import app.payment.BankAccountTransfer;

public class DepositValueBottomSheet extends BottomSheetDialogFragment{

    /**
     * Bounds read from the arguments; a value of 0 or below, which is also the default when the
     * key is absent, turns that bound's check off.
     */
    private double minValue;
    private double maxValue;
    private SellerStep1Listener listener;

    /**
     * Transfer passed in the arguments; confirmDeposit updates and returns this same object, and
     * does nothing while it is null.
     */
    private BankAccountTransfer depositData;

    private EditText amountField;
    private Button confirmButton;
    private double feeRate;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView valueLabel;
    /**
     * Replaced by the screen height in setupLayout before it is applied.
     */
    private int peekHeight = 100;

    public interface SellerStep1Listener {
        void onDepositValueConfirmed(BankAccountTransfer depositoCliente);
    }

    @Override
    public int getTheme() {
        return R.style.AppBaseTheme;
    }

    /**
     * Reads the masked text and sets an error on the field for each failure. Returns true only
     * when the amount is non-empty, non-zero and inside any positive bounds.
     */
    private boolean validateAmount() {
        boolean isValid = true;

        try {
            // validar valor
            String amountText = this.amountField.getText().toString();
            if (amountText.length() > 0) {
                // Converts the Brazilian format back to a parseable number: "1.234,56" loses the
                // dot to give "1234,56", then the comma becomes a point, giving 1234.56.
                double amount = Double.parseDouble(amountText.replace(".", "").replace(",", "."));
                // Zero gets the same required-value error as empty text.
                if (amount == 0.0) {
                    this.amountField.setError(getString(R.string.deposito_input_valor_obrigatorio));
                    isValid = false;
                } else if (minValue > 0.0 && amount < this.minValue) {
                    this.amountField.setError("Valor menor que o permitido,o valor minimo é R$" + CurrencyFormatter.format(this.minValue));
                    isValid = false;
                } else if (maxValue > 0.0 && amount > this.maxValue) {
                    this.amountField.setError("Valor maior que o permitido,o valor maximo é R$" + CurrencyFormatter.format(this.maxValue));
                    isValid = false;
                }
            } else {
                this.amountField.setError(getString(R.string.deposito_input_valor_obrigatorio));
                isValid = false;
            }
        } catch (Exception e) {
            // Unparseable text ends here without an error on the field; the exception is logged
            // and the amount is rejected.
            isValid = false;
            CrashlyticsLogger.logExceptionWithMessage(e, "DepositClientValidarCampos: ");
        }


        return isValid;
    }

    private void setupListeners(){
        this.amountField.addTextChangedListener(TextMasks.moneyMask(this.amountField));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeposit();
            }
        });

        Toolbar toolbar = (Toolbar) this.getView().findViewById(R.id.deposito_cliente_toolbar_valor);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Keeps the soft keyboard hidden in the activity after the sheet closes.
                requireActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // popula(ou não) os campos
        Bundle args = getArguments();
        if(args != null){
            // Without this key depositData stays null, and confirming never notifies the listener.
            if(args.containsKey("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA") ){
                this.depositData = getArguments().getParcelable("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_EXTRA");
                // Prefills the field only with a positive amount, formatted with
                // CurrencyFormatter.
                if(this.depositData.getAmount() > 0)this.amountField.setText(CurrencyFormatter.format(this.depositData.getAmount()));
            }

            // obtem o valor minimo para validar os campos
            if(args.containsKey("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MIN_EXTRA")){
                this.minValue = getArguments().getDouble("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MIN_EXTRA");
            }

            // obtem o valor maximo para validar os campos
            if(args.containsKey("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MAX_EXTRA")){
                this.maxValue = getArguments().getDouble("com.evroren.celcoin.ws.DEPOSITO_CLIENTE_VALOR_MAX_EXTRA");
            }
        }

        // The hint is shown when either bound is set; both values are formatted into it, so an
        // unset bound is still formatted from 0.
        if(this.minValue > 0 || this.maxValue > 0){
            String paramsText  = this.getString(R.string.deposito_cliente_valor_variavel, CurrencyFormatter.format(this.minValue), CurrencyFormatter.format(this.maxValue));
            this.valueLabel.setText(paramsText);
        }

    }

    /**
     * Uses getView(), so it only works after onCreateView has returned the inflated layout. Only
     * the amount field, value label and confirm button are kept in fields.
     */
    private void bindViews(){
        this.amountField = (EditText) this.getView().findViewById(R.id.deposito_cliente_edt_valor);
        TextView tvMensagemTaxa = (TextView) this.getView().findViewById(R.id.deposito_cliente_txt_mensagem_desconto);
        TextInputLayout amountInputLayout = (TextInputLayout)this.getView().findViewById(R.id.input_layout_deposito_cliente_edt_valor);
        this.valueLabel = (TextView) this.getView().findViewById(R.id.deposito_cliente_valor_tv);
        LinearLayout layoutErrorField = (LinearLayout)this.getView().findViewById(R.id.ll_content_erro_deposito_cliente);
        LinearLayout formLayout = (LinearLayout)this.getView().findViewById(R.id.deposito_cliente_ll_valor_deposito);
        this.confirmButton = (Button)this.getView().findViewById(R.id.deposito_cliente_btn_confirmar_valor_deposito);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            // Order matters: layout sizing comes first, then view lookup, then the listeners and
            // argument loading that use the looked-up views. Any failure is logged and leaves the
            // sheet partly set up.
            this.setupLayout();
            this.bindViews();
            this.setupListeners();
        }catch (Exception e){
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        try {
            // The host activity must implement SellerStep1Listener; otherwise attaching fails with
            // a ClassCastException after the error is logged.
            this.listener = (SellerStep1Listener) context;
        } catch (ClassCastException e) {
            CrashlyticsLogger.logException(e);
            throw new ClassCastException(context.toString() + " must implement OnSellerCredenciamentoStep1InteractionsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState){
        return layoutInflater.inflate(R.layout.deposito_cliente_valor_fragment, viewGroup, false);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    /**
     * Executa o comando de confirmar a escolha do usuário
     */
    public void confirmDeposit(){
        if (this.validateAmount()) {
            // Re-parses the same text that validateAmount just accepted, so this value matches the
            // checked one.
            double value = Double.parseDouble(this.amountField.getText().toString().replace(".", "").replace(",", "."));

            // When there is no listener or no transfer from the arguments, the sheet stays open
            // and nothing is sent.
            if(listener != null &&  this.depositData != null){
                this.depositData.setAmount(value);
                this.depositData.setInterestAmount(this.feeRate);
                this.listener.onDepositValueConfirmed(this.depositData);
                this.dismiss();
            }
        }
    }

    public void setupLayout(){
        // Reads getDialog() and getView(), so it must run after the view exists, which
        // onActivityCreated ensures.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        View view = this.getView();
        CoordinatorLayout layout = (CoordinatorLayout) view.findViewById(R.id.root);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stretches the root to the full display height so the sheet covers the screen.
        params.height = metrics.heightPixels;
        layout.setLayoutParams(params);
        peekHeight = metrics.heightPixels;

        // The behavior belongs to the dialog's sheet container, which is the parent of this
        // fragment's view.
        bottomSheetBehavior = BottomSheetBehavior.from((View) this.getView().getParent());
        bottomSheetBehavior.setPeekHeight(peekHeight);
        // Peek equal to the screen height, not hideable and skipping the collapsed state keep the
        // sheet fully expanded. Closing goes through dismiss (toolbar navigation or a confirmed
        // deposit) rather than dragging it away.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
