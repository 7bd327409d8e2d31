/*
 * Drives the screen that recharges a transport ticket: customer details, a list of preset amounts,
 * a form for a typed amount and a retry panel. The host must implement TicketTransportListener,
 * which receives confirmed recharges, cancellations, reload requests and the choice to type
 * another amount. onActivityCreated binds the views, then initActions reads the arguments (a
 * common ticket, an optional student ticket, a customer code and phone), builds the list and wires
 * the buttons. The student switch picks which of the two tickets supplies the amounts, limits and
 * product, and almost every method reads it at call time. The methods that touch views must run
 * between onActivityCreated and onDestroyView, because onDestroyView nulls every reference.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroren.celcoin.ClassesAuxiliares.AutoResizeTextView;
import com.evroren.celcoin.R;

import app.model2.Establishment;
import app.network.CurrencyFormatter;
import app.network.TextMasks;
import app.network.ToastHelper;

import java.util.ArrayList;

public class TicketTransportFragment extends Fragment {

    private TextView customerCodeText, customerPhoneText, discountMessage, titleText, variableValueLabel;
    private LinearLayout customerFieldsPanel, valuesListPanel, variableValueForm, retryPanel, discountPanel;
    private RelativeLayout phonePanel, titlePanel, studentCheckPanel, retryButton;
    private EditText variableValueInput;
    /**
     * ticket is the common product and studentTicket the optional student one; each supplies
     * values, min and max limits and a product id and name.
     */
    private Establishment ticket, studentTicket;
    private Button confirmButton, cancelButton;
    private RecyclerView valuesList;
    private ValuesAdapter valuesAdapter;
    private Switch studentSwitch;
    /**
     * 0 lets setupValuesList choose from the item count, 1 forces a vertical list, and any other
     * value is used as a grid column count.
     */
    private int layoutType = 0;
    private String customerCode, customerPhone;
    private TicketTransportListener listener;
    private ImageView productImage;

    public interface TicketTransportListener {

        void onRechargeConfirmed(int productId, String productName, double amount);

        void onOtherValueSelected();

        void onCancelRequested();

        void onReloadRequested();

    }

    public LinearLayout getVariableValueForm(){
        return this.variableValueForm;
    }

    /**
     * Needs the views already bound, because setupValuesList and updateStudentCheckVisibility
     * touch them; any exception, such as a missing ticket, is only logged.
     */
    public void loadArguments() {
        try {

            if (getArguments() != null) {

                ticket = getArguments().getParcelable("com.evroren.bilhete");

                studentTicket = getArguments().getParcelable("com.evroren.bilhete_estudante");

                // customerCode is read unconditionally, while the phone below is kept only when
                // its key is present, so an absent phone stays null and its row is hidden later.
                customerCode = getArguments().getString("com.evroren.codigoCliente");

                if (getArguments().containsKey("com.evroren.telefoneCliente")) {
                    customerPhone = getArguments().getString("com.evroren.telefoneCliente");
                }

                // The list is built first, then the student row is shown or hidden from the
                // student ticket's values.
                setupValuesList();

                updateStudentCheckVisibility();

            }

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onInitFragment: ", e);
        }
    }

    /**
     * Public and expects bound views, since it writes to discountMessage and discountPanel.
     */
    public void showDiscount() {

        try {

            // mostra a mensagem do desconto, se houver
            if (getArguments() != null) {

                // The text is parsed as HTML, so markup in the argument is rendered rather than
                // shown literally.
                discountMessage.setText(Html.fromHtml(getArguments().getString("com.evroren.desconto")));

                // An empty message leaves the panel's visibility unchanged; it is only ever made
                // visible here.
                if (!TextUtils.isEmpty(discountMessage.getText().toString())) {
                    discountPanel.setVisibility(View.VISIBLE);
                }

            }

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onSetDesconto: ", e);
        }

    }

    /**
     * The list and the typed-amount form are shown one at a time, and the keyboard is closed in
     * either direction.
     */
    public void showValuesList() {
        variableValueForm.setVisibility(View.GONE);
        valuesListPanel.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    public void showVariableValueForm() {
        valuesListPanel.setVisibility(View.GONE);
        variableValueForm.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            bindViews();

            initActions();

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onActivityCreated: ", e);
        }

    }

    /**
     * Both onAttach overloads assign the same listener, and a host that does not implement the
     * interface fails in either one.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TicketTransportListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onValidaPin");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bilhete_transporte_parte_1_fragment, container, false);
    }

    /**
     * The tickets are cleared along with the views, so they are read again from the arguments when
     * a new view is set up; the listener survives until onDetach.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {

            customerCodeText = null;
            customerPhoneText = null;
            customerFieldsPanel = null;
            phonePanel = null;
            titlePanel = null;
            ticket = null;
            studentTicket = null;
            retryButton = null;
            retryPanel = null;
            titleText = null;
            productImage = null;
            studentCheckPanel = null;
            studentSwitch = null;
            discountPanel = null;
            discountMessage = null;
            valuesListPanel = null;
            valuesList = null;
            variableValueForm = null;
            variableValueInput = null;
            confirmButton = null;
            cancelButton = null;
            variableValueLabel = null;
            valuesAdapter = null;

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onDestroyView: ", e);
        }

    }

    @Override
    public void onDetach() {
        // Cleared before super so nothing can report to a host that is going away.
        listener = null;
        super.onDetach();
    }

    /**
     * Empties the typed amount and returns to the preset list.
     */
    public void resetVariableValue() {
        variableValueInput.setText("");
        showValuesList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TicketTransportListener) {
            listener = (TicketTransportListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface onBilheteTransporteComumFragmentInteractions");
        }

    }

    public class ValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Captured once at construction; because updateAdapter reuses the adapter, it keeps the
         * listener it was first built with.
         */
        private final TicketTransportListener listener;
        /**
         * Assigned only by updateAdapter and never read; every row lookup uses displayValues.
         */
        protected ArrayList<Double> rechargeValues;
        protected ArrayList<Double> displayValues;

        /**
         * The constructor sets only displayValues, so rechargeValues stays null until the first
         * updateAdapter on an existing adapter.
         */
        public ValuesAdapter(ArrayList<Double> items, TicketTransportListener listener) {
            displayValues = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return displayValues == null ? 0 : displayValues.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof ValueViewHolder) {
                ((ValueViewHolder) holder).bindValue(position);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.valores_recargas_item_fragment, parent, false);
            return new ValueViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ValueViewHolder extends RecyclerView.ViewHolder {

            View selectButton;
            AutoResizeTextView titleText;
            LinearLayout borderLayout;

            public ValueViewHolder(View view) {
                super(view);
                titleText = (AutoResizeTextView) view.findViewById(R.id.produto_item_titulo);
                borderLayout = (LinearLayout) view.findViewById(R.id.cd_produto_parceiro);
                titleText.setMinTextSize(12);
                selectButton = view.findViewById(R.id.produto_parceiro_btn_item);
            }

            private void onValueClick(int position, View view) {
                try {

                    if (listener != null) {

                        // The "other amount" entry is recognised by comparing its shown label,
                        // ignoring case, with the string resource that bindValue writes for a zero
                        // value.
                        if (titleText.getText().toString().equalsIgnoreCase(getString(R.string.bilhete_nome_produto_outros))) {
                            listener.onOtherValueSelected();
                            // The listener is told first, then the preset list is swapped for the
                            // typed-amount form.
                            showVariableValueForm();
                        } else {

                            // The student switch is read at tap time, so the product sent matches
                            // the list on screen; the amount is the preset value itself.
                            listener.onRechargeConfirmed(
                                    studentSwitch.isChecked() ? studentTicket.getProductId() : ticket.getProductId(),
                                    studentSwitch.isChecked() ? studentTicket.getProductName() : ticket.getProductName(),
                                    displayValues.get(position)
                            );

                        }

                    }

                } catch (Exception e) {
                    Log.e("BilheteTransporteComum", "bind: ", e);
                }
            }

            private void applyAccentStyle() {
                // Every row gets the accent text color and the bordered background.
                titleText.setTextColor(getResources().getColor(R.color.color_primary));
                borderLayout.setBackgroundResource(R.drawable.square_border_color);
            }

            public void bindValue(int position) {

                try {

                    // valor zero representa a opção de digitar outro valor
                    if (displayValues.get(position) == 0) {
                        titleText.setText(getString(R.string.bilhete_nome_produto_outros));
                    } else {
                        // Any nonzero value shows with the "R$ " prefix followed by the
                        // CurrencyFormatter output.
                        titleText.setText("R$ " + CurrencyFormatter.format(displayValues.get(position)));
                    }

                    applyAccentStyle();

                    // The position is captured at bind time, and rebinding replaces the listener
                    // with one for the new position.
                    selectButton.setOnClickListener(view -> onValueClick(position, view));

                } catch (Exception e) {
                    Log.e("BilheteTransporteComum", "bind: ", e);
                }

            }

        }

    }

    private void hideKeyboard() {

        // The keyboard is closed only when some view holds focus, because its window token is
        // required.
        View focusedView = getActivity().getCurrentFocus();

        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

    }


    /*-----------------------------------------------------------------------/
    ||     Métodos Auxiliares
    /----------------------------------------------------------------------*/
    private void hideValuesPanels() {
        // runOnUiThread runs at once when called on the UI thread, so a later showValuesList in
        // the same call still ends with the list visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                variableValueForm.setVisibility(View.GONE);
                valuesListPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Validates the typed amount against the selected ticket's inclusive limits: with min 5 and
     * max 200, "5,00" passes, while "4,99" and "200,01" show the toast and fail.
     */
    private boolean isValidAmount() {

        try {

            if (TextUtils.isEmpty(variableValueInput.getText())) {
                ToastHelper.show(getContext(), getString(R.string.bilhete_comum_validacao_valor_minimo_maximo));
                return false;
            }

            // The comma decimal separator becomes a dot before parsing, so "12,50" reads as 12.5;
            // text that still fails to parse is logged and returns false without a toast.
            double value = Double.parseDouble(variableValueInput.getText().toString().replace(",", "."));

            if (studentSwitch.isChecked()) {

                if (value < studentTicket.getMinValue() || value > studentTicket.getMaxValue()) {
                    ToastHelper.show(getContext(), getString(R.string.bilhete_comum_validacao_valor_minimo_maximo));
                    return false;
                }

            } else {

                if (value < ticket.getMinValue() || value > ticket.getMaxValue()) {
                    ToastHelper.show(getContext(), getString(R.string.bilhete_comum_validacao_valor_minimo_maximo));
                    return false;
                }

            }

            return true;

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "isValid: ", e);
        }

        return false;

    }

    /**
     * The form is reset before the host is told, so the preset list is already visible when the
     * host handles the cancel.
     */
    private void cancelVariableValue(View view) {
        try {

            resetVariableValue();

            if (listener != null) {
                listener.onCancelRequested();
            }

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onCancelarPainelValorVariado: ", e);
        }
    }

    /**
     * After either swap the host gets onCancelRequested, which drops any pending choice made with
     * the other ticket.
     */
    private void onStudentCheckChanged(CompoundButton compoundButton, boolean isChecked) {

        try {

            if (isChecked) {
                showStudentValues();
            } else {
                showCommonValues();
            }

            if (listener != null) {
                listener.onCancelRequested();
            }

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onCheckEstudanteListener: ", e);
        }

    }

    /**
     * The input is parsed a second time with the same comma-to-dot step, so the amount sent equals
     * the one just validated.
     */
    private void onRechargeClick(View view) {

        try {

            if (isValidAmount()) {

                if (listener != null) {

                    listener.onRechargeConfirmed(
                            studentSwitch.isChecked() ? studentTicket.getProductId() : ticket.getProductId(),
                            studentSwitch.isChecked() ? studentTicket.getProductName() : ticket.getProductName(),
                            Double.parseDouble(variableValueInput.getText().toString().replace(",", "."))
                    );

                }

            }

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onEfetuarRecargaListener: ", e);
        }

    }

    /**
     * Hides the value panels and the retry panel, then asks the host to supply the values again.
     */
    private void onReloadClick(View view) {
        try {
            reloadValues();
        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onReloadValoresListener: ", e);
        }
    }

    private View.OnClickListener createCancelListener() {
        return this::cancelVariableValue;
    }

    private CompoundButton.OnCheckedChangeListener createStudentCheckListener() {
        return this::onStudentCheckChanged;
    }

    private View.OnClickListener createRechargeListener() {
        return this::onRechargeClick;
    }

    private void reloadValues() {
        hideValuesPanels();
        hideRetryPanel();

        if (listener != null) {
            listener.onReloadRequested();
        }
    }

    private void hideRetryPanel() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryPanel.setVisibility(View.GONE);
            }
        });
    }

    private View.OnClickListener createReloadListener() {
        return this::onReloadClick;
    }

    /**
     * The student row appears only when a student ticket exists and has at least one value.
     */
    private void updateStudentCheckVisibility() {
        // mostra check bilhete estudante somente se tiver valores de estudante

        if (studentTicket == null || studentTicket.getValues().size() <= 0) {
            studentCheckPanel.setVisibility(View.GONE);
        } else {
            studentCheckPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills the customer code, the optional phone, the min-to-max label and the adapter from the
     * selected ticket, then reveals the title, customer and list panels in sequence.
     */
    private void showRechargeInfo() {
        try {

            customerCodeText.setText(customerCode);

            if (!TextUtils.isEmpty(customerPhone)) {
                customerPhoneText.setText(TextMasks.formatPhone(customerPhone));
                phonePanel.setVisibility(View.VISIBLE);
            } else {
                phonePanel.setVisibility(View.GONE);
            }

            // atualiza o texto do valor variado
            variableValueLabel.setText(getString(R.string.recarga_imput_valor_variavel,
                    CurrencyFormatter.format(studentSwitch.isChecked() ? studentTicket.getMinValue() : ticket.getMinValue()),
                    CurrencyFormatter.format(studentSwitch.isChecked() ? studentTicket.getMaxValue() : ticket.getMaxValue())
            ));

            // updateAdapter may only change data on an existing adapter, so setAdapter is what
            // makes a new or changed adapter take effect here.
            updateAdapter(studentSwitch.isChecked() ? studentTicket.getValues() : ticket.getValues());

            valuesList.setAdapter(valuesAdapter);

            // mostra os paineis um a um
            titlePanel.postDelayed(createVisibilityRunnable(titlePanel, View.VISIBLE), 400);

            customerFieldsPanel.postDelayed(createVisibilityRunnable(customerFieldsPanel, View.VISIBLE), 600);

            valuesListPanel.postDelayed(createVisibilityRunnable(valuesListPanel, View.VISIBLE), 1000);

            // The typed-amount form always starts hidden, whatever state it was in before.
            variableValueForm.setVisibility(View.GONE);

            hideRetryPanel();

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "onStartFragment: ", e);
        }
    }

    /**
     * Picks the value count from the selected ticket, chooses a layout manager and fills the
     * screen; no values or any exception shows the retry panel instead.
     */
    private void setupValuesList() {

        try {

            int valQtd = studentSwitch.isChecked() ?
                    studentTicket.getValues().size() : ticket.getValues().size();

            if (valQtd <= 0) {
                showRetry();
            } else if (valQtd > 0) {

                if (valuesList instanceof RecyclerView) {

                    // With layoutType left at 0, 5 values give a two-column grid and 4 values give
                    // a single vertical list.
                    if (layoutType != 0) {
                        if (layoutType == 1)
                            valuesList.setLayoutManager(new LinearLayoutManager(getContext()));
                        else
                            valuesList.setLayoutManager(new GridLayoutManager(getContext(), layoutType));
                    } else {
                        // decide se deve ser lista ou grid
                        // menos de 5 item usa Linear, 5 ou mais grid
                        if (valQtd > 4)
                            valuesList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                        else
                            valuesList.setLayoutManager(new LinearLayoutManager(getContext()));
                    }

                    // Only reached with at least one value, so showRechargeInfo always has rows to
                    // show.
                    showRechargeInfo();

                } else {

                    showRetry();

                }

            }

        } catch (Exception e) {
            showRetry();
            Log.e("BilheteTransporteComum", "preencherValoresRecargaComum: ", e);
        }

    }

    /**
     * Reuses the existing adapter when there is one and does not notify it; callers either call
     * notifyDataSetChanged or attach the adapter themselves.
     */
    private void updateAdapter(ArrayList<Double> values) {

        if (valuesAdapter != null) {
            valuesAdapter.displayValues = values;
            valuesAdapter.rechargeValues = values;
        } else {
            valuesAdapter = new ValuesAdapter(values, listener);
        }

    }

    /**
     * The view and the visibility are captured, so a delayed post still applies the intended
     * state.
     */
    private Runnable createVisibilityRunnable(View view, int visibility) {
        return () -> view.setVisibility(visibility);
    }

    /**
     * Hides both value panels so the retry panel is the only choice left.
     */
    private void showRetry() {
        valuesListPanel.setVisibility(View.GONE);
        variableValueForm.setVisibility(View.GONE);
        retryPanel.setVisibility(View.VISIBLE);
    }

    /**
     * loadArguments runs after the views exist and before the buttons are wired; it catches its
     * own errors, so the listeners are still attached when it fails.
     */
    private void initActions() {

        try {

            // The money mask is attached to the typed-amount field before any value can be
            // entered.
            variableValueInput.addTextChangedListener(TextMasks.moneyMask(variableValueInput));

            titleText.setText(getString(R.string.bilhete_comum_titulo));
            productImage.setImageResource(R.drawable.icone_shortcut_bilhete_unico_colored);
            loadArguments();

            confirmButton.setOnClickListener(createRechargeListener());

            cancelButton.setOnClickListener(createCancelListener());

            retryButton.setOnClickListener(createReloadListener());

            studentSwitch.setOnCheckedChangeListener(createStudentCheckListener());

        } catch (Exception e) {
            Log.e("BilheteTransporteComum", "InitAction: ", e);
        }
    }

    /**
     * Every lookup depends on the layout inflated in onCreateView and must finish before any
     * method that reads these fields.
     */
    private void bindViews() {
        titlePanel = (RelativeLayout) getView().findViewById(R.id.bilhete_titulo_painel);
        titleText = (TextView) getView().findViewById(R.id.bilhete_txt_titulo);
        productImage = (ImageView) getView().findViewById(R.id.img_produto);
        customerFieldsPanel = (LinearLayout) getView().findViewById(R.id.bilhete_campos_cliente_painel);
        customerCodeText = (TextView) getView().findViewById(R.id.txt_codigo_cliente);
        phonePanel = (RelativeLayout) getView().findViewById(R.id.painel_telefone_cliente);
        customerPhoneText = (TextView) getView().findViewById(R.id.txt_telefone_cliente);
        studentCheckPanel = (RelativeLayout) getView().findViewById(R.id.btn_check_estudante);
        studentSwitch = (Switch) getView().findViewById(R.id.switch_estudante);
        retryButton = (RelativeLayout) getView().findViewById(R.id.bilhete_btn_tentar_novamente);
        retryPanel = (LinearLayout) getView().findViewById(R.id.bilhete_tentar_novamente_pazinel);
        valuesListPanel = (LinearLayout) getView().findViewById(R.id.ll_bilhete_list_valores_painel);
        TextView otherMessage = (TextView) getView().findViewById(R.id.bilhete_txt_desc_valores);
        valuesList = (RecyclerView) getView().findViewById(R.id.list);
        variableValueForm = (LinearLayout) getView().findViewById(R.id.bilhete_form_valor_variavel);
        variableValueLabel = (TextView) getView().findViewById(R.id.bilhete_label_valor_variavel);
        variableValueInput = (EditText) getView().findViewById(R.id.bilhete_edt_valor_variavel);
        confirmButton = (Button) getView().findViewById(R.id.bilhete_btn_confirmar);
        cancelButton = (Button) getView().findViewById(R.id.bilhete_cancelar_valor_variado);
        discountPanel = (LinearLayout) getView().findViewById(R.id.painel_desconto);
        discountMessage = (TextView) getView().findViewById(R.id.txt_mensagem_desconto);
    }

    /**
     * Points the adapter at the common values, then refreshes the label limits and shows the list.
     */
    private void showCommonValues() {
        hideValuesPanels();
        hideRetryPanel();
        updateAdapter(ticket.getValues());
        valuesAdapter.notifyDataSetChanged();
        variableValueLabel.setText(getString(R.string.recarga_imput_valor_variavel, CurrencyFormatter.format(ticket.getMinValue()), CurrencyFormatter.format(ticket.getMaxValue())));
        showValuesList();
    }

    /**
     * Same as the common swap, but with the student ticket's values and limits.
     */
    private void showStudentValues() {
        hideValuesPanels();
        hideRetryPanel();
        updateAdapter(studentTicket.getValues());
        valuesAdapter.notifyDataSetChanged();
        // If no adapter was ever attached, for example because the common ticket had no values and
        // retry was shown, the list is built from scratch; the switch is already on, so the
        // student count is used.
        if (valuesList.getAdapter() != valuesAdapter) {
            setupValuesList();
        }
        variableValueLabel.setText(getString(R.string.recarga_imput_valor_variavel, CurrencyFormatter.format(studentTicket.getMinValue()), CurrencyFormatter.format(studentTicket.getMaxValue())));
        showValuesList();
    }

}
