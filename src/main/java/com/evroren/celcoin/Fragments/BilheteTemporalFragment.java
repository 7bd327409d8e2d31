/*
 * Shows the purchase step for a time-based transport ticket. It reads a ticket list, an optional
 * student ticket, the client code and phone, and period and mode lists from the fragment
 * arguments. From these it builds one chip row per list and a map from "period_mode" keys to
 * tickets. Tapping a period chip reveals the mode row, and tapping a mode chip looks up the
 * matching ticket and draws one round button per allowed count. A student switch swaps in the
 * student ticket instead. The chosen code, description, unit price, count and total are kept in
 * fields and passed to the host through BilheteTemporalListener when Confirm is pressed.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;
import com.evroren.celcoin.Activity.BilheteTransporteActivity;
import com.evroren.celcoin.R;

import app.model2.AccessToken;
import app.model2.TextValue;
import app.model2.TransportTicket;
import app.network.CurrencyFormatter;
import app.network.TextMasks;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host must implement BilheteTemporalListener, otherwise onAttach throws; every panel method
 * dereferences view fields, so views must be bound before any of them runs.
 */
public class BilheteTemporalFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every call site checks for null, so callbacks that
     * happen after detach are dropped.
     */
    private BilheteTemporalListener listener;

    /**
     * descricao, codigo, valorUnitario, valorTotal and quantidade describe the current selection:
     * preencherValoresBilhete sets them from a ticket, a count tap updates the total and count,
     * and onClickConfirmar sends them as they stand.
     */
    private String descricao;
    private int codigo;
    private double valorTotal = 0.0;
    private double valorUnitario = 0.0;
    private int quantidade = 1;
    /**
     * Optional student ticket from the arguments; when it is null the student switch row stays
     * hidden and isEstudanteTaxa is false.
     */
    private TransportTicket bilheteEstudante;
    private List<TransportTicket> bilhetes;
    /**
     * Each entry's getValue is matched against the PeriodFrequency or TransportMode values to
     * label a chip; both lists must be non-empty for the regular flow to pass validation unless a
     * student ticket exists.
     */
    private ArrayList<? extends TextValue> periodos;
    private ArrayList<? extends AccessToken> modelos;
    private String codigoCliente;
    private String telefoneCliente;
    private Context contexto = null;
    /**
     * Keyed by period value, "_" and mode value; TreeMap keeps keys sorted, and only the first
     * ticket found for a key is stored.
     */
    private Map<String, TransportTicket> mapaBilhetes = new TreeMap<>();
    /**
     * Lookup key into mapaBilhetes, rebuilt by atualizarChave from the selected period and mode
     * and read on chip taps and when the student switch is turned off.
     */
    private String chave = BilheteTransporteActivity.TicketPeriodType.DIARIO_ONIBUS.getValue();
    /**
     * Defaults stay in use until a chip tap replaces them, so a period tap made while the mode row
     * is already visible looks up with the default mode.
     */
    private BilheteTransporteActivity.PeriodFrequency periodoSelecionado = BilheteTransporteActivity.PeriodFrequency.DIARIO;
    private BilheteTransporteActivity.TransportMode modeloSelecionado = BilheteTransporteActivity.TransportMode.ONIBUS;
    /**
     * Set to true on the first mode chip tap and assigned nowhere else; it decides whether turning
     * the student switch off restores the regular ticket or asks the host to cancel.
     */
    private boolean modeloEscolhido = false;

    private RelativeLayout painelTitulo;
    private LinearLayout painelCamposCliente;
    private RelativeLayout painelTelefone;
    private RelativeLayout painelPeriodo;
    private RelativeLayout painelModelo;
    private LinearLayout painelDesconto;
    private LinearLayout painelListaValores;
    private LinearLayout painelTentarNovamente;
    private LinearLayout painelConfirmar;
    private LinearLayout painelQtdCota;
    private LinearLayout chipPeriodo;
    private LinearLayout chipModelo;
    private TextView txtMensagemDesconto;
    private TextView txtTitulo;
    private TextView txtCodigoCliente;
    private TextView txtTelefoneCliente;
    private TextView txtDescValores;
    private RelativeLayout btnTentarNovamente;
    private TextView txtValorTransacao;
    private TextView txtQtdCota;
    private TextView txtValorUnitario;
    private Button btnConfirmar;
    private FlexboxLayout layoutValores;
    private ImageView imgProduto;
    private RelativeLayout btnCheckEstudante;
    private Switch switchEstudante;
    private TextView txtEstudante;

    public BilheteTemporalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view itself.
        return layoutInflater.inflate(R.layout.bilhete_transporte_parte_2_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference and the loaded data so the destroyed hierarchy is not
        // retained; until onViewCreated binds views again, any panel method would hit null.
        // mapaBilhetes is recreated by preencherMapaBilhetes when next needed.
        super.onDestroyView();
        try {
            painelTitulo = null;
            painelCamposCliente = null;
            painelTelefone = null;
            painelPeriodo = null;
            painelModelo = null;
            painelDesconto = null;
            painelListaValores = null;
            painelTentarNovamente = null;
            painelConfirmar = null;
            painelQtdCota = null;
            chipPeriodo = null;
            chipModelo = null;
            txtMensagemDesconto = null;
            txtTitulo = null;
            txtCodigoCliente = null;
            txtTelefoneCliente = null;
            txtDescValores = null;
            btnTentarNovamente = null;
            txtValorTransacao = null;
            txtQtdCota = null;
            txtValorUnitario = null;
            btnConfirmar = null;
            layoutValores = null;
            imgProduto = null;
            contexto = null;
            bilhetes = null;
            periodos = null;
            modelos = null;
            mapaBilhetes = null;
            periodoSelecionado = null;
            modeloSelecionado = null;
            switchEstudante = null;
            btnCheckEstudante = null;
            txtEstudante = null;
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onDestroyView", ex);
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared before the base call so later callbacks see null.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Binding must come first because initAcoes and everything it triggers read the view
            // fields; an exception in either step is only logged.
            vincularViews();
            initAcoes();
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onViewCreated: ", ex);
        }
    }

    /**
     * Restores the regular layout when the student switch is turned off. With a mode already
     * chosen it shows the confirm, value and mode panels; otherwise it hides them and tells the
     * host to cancel. The period row is shown in both cases.
     */
    private void atualizarPaineis() {
        if (modeloEscolhido) {
            mostrarConfirmar();
            mostrarListaValores();
            mostrarModelo();
        } else {
            esconderConfirmar();
            esconderValoresSeVisiveis();
            esconderModelo();
            if (listener != null)
                listener.onCancelRequested();
        }

        mostrarPeriodo();
    }

    /**
     * The student flow needs no period or mode, so both rows are hidden and the value and confirm
     * panels are shown.
     */
    private void mostrarPaineisEstudante() {
        esconderPeriodo();
        esconderModelo();
        mostrarListaValores();
        mostrarConfirmar();
    }

    /**
     * Clears the count buttons. For a non-null ticket it sets unit price, total, description and
     * numeric code, and reads QTD_MIN_COTA and QTD_MAX_COTA from the ticket items, both defaulting
     * to 1. One button is added per count from min to max. For min 2, max 4 and unit 5.0 it adds
     * buttons 2, 3 and 4 and preselects 2 with a total of 10.0; tapping 4 sets quantidade to 4 and
     * the total to 20.0. A null ticket leaves the buttons cleared and the fields untouched.
     */
    private void preencherValoresBilhete(final TransportTicket bilhete) {
        try {

            layoutValores.removeAllViews();

            if (bilhete != null) {
                layoutValores.setVisibility(View.VISIBLE);
                valorUnitario = bilhete.getAmount();
                valorTotal = bilhete.getAmount();
                descricao = bilhete.getCode();
                // A non-numeric id throws NumberFormatException; the catch below logs it after the
                // unit price, total and description have already been replaced.
                codigo = Integer.parseInt(bilhete.getId());

                // Shows the single-unit total first; the preselection inside the loop overwrites
                // it with the unit price times the first count.
                txtValorTransacao.setText(CurrencyFormatter.format(valorTotal));

                int qtdMin = 1;
                int qtdMax = 1;
                if (bilhete.getItems() != null) {
                    for (TransportTicket.TransactionItem valor : bilhete.getItems()) {
                        if (valor.getKey().equalsIgnoreCase("QTD_MIN_COTA")) {
                            // Values are parsed as doubles and truncated, so "3.0" gives 3 and
                            // "2.9" gives 2; a non-numeric value throws and stops the rendering.
                            qtdMin = (int) Double.parseDouble(valor.getValue());
                        } else if (valor.getKey().equalsIgnoreCase("QTD_MAX_COTA")) {
                            qtdMax = (int) Double.parseDouble(valor.getValue());
                        }
                    }
                }

                // Reads switchEstudante, so the student ticket's text appears in the header only
                // while the switch is on.
                atualizarTextoCotas(qtdMin, qtdMax);

                txtValorUnitario.setText(String.format(contexto.getString(R.string.bilhete_desc_valor_unitario), CurrencyFormatter.format(valorUnitario)));

                // If qtdMin exceeds qtdMax the loop runs zero times and no button is added.
                for (int i = qtdMin; i <= qtdMax; i++) {
                    final LayoutInflater layoutInflater = LayoutInflater.from(contexto);
                    final View view = layoutInflater.inflate(R.layout.bilhete_transporte_cotas_item, layoutValores, false);
                    final RelativeLayout cota = view.findViewById(R.id.btn_cota);
                    final TextView txtCotas = view.findViewById(R.id.txt_cotas);
                    txtCotas.setText(String.valueOf(i));

                    cota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The count is read back from the button's own label, so that label
                            // must stay a plain integer.
                            valorTotal = valorUnitario * Integer.parseInt(txtCotas.getText().toString());
                            quantidade = Integer.parseInt(txtCotas.getText().toString());
                            txtValorTransacao.setText(CurrencyFormatter.format(valorTotal));
                            // Clears every button before highlighting this one, so only one count
                            // is ever highlighted.
                            desmarcarCotas(layoutValores);
                            marcarCota(cota, txtCotas);
                            txtQtdCota.setText(String.format(contexto.getString(R.string.bilhete_desc_cota), txtCotas.getText().toString()));
                            definirVisibilidade(painelQtdCota, View.VISIBLE);

                            // Each count tap sends onOtherValueSelected to the listener again.
                            mostrarConfirmar();
                        }
                    });

                    // The button for the lowest count (qtdMin, or 1 when qtdMin is below 1) is
                    // preselected, and quantidade and the total follow that count.
                    if (i == Math.max(qtdMin, 1)) {
                        quantidade = i;
                        valorTotal = valorUnitario * i;
                        txtValorTransacao.setText(CurrencyFormatter.format(valorTotal));
                        marcarCota(cota, txtCotas);
                        txtQtdCota.setText(String.format(contexto.getString(R.string.bilhete_desc_cota), String.valueOf(i)));
                        definirVisibilidade(painelQtdCota, View.VISIBLE);
                    } else {
                        desmarcarCota(cota, txtCotas);
                    }

                    // Each button is made visible by a runnable posted 200 ms later.
                    cota.postDelayed(criarVisibilidadeRunnable(cota, View.VISIBLE), 200);

                    layoutValores.addView(view);
                }
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "preencherValoresByCodigoProduto: ", ex);
        }
    }

    private void definirVisibilidade(View p, int visible) {
        // Skips setVisibility when the view already has the requested state.
        if (p.getVisibility() != visible)
            p.setVisibility(visible);
    }

    /**
     * Scans each ticket's items for the TIPO_BILHETE and MODELO keys, maps them to enums, and
     * stores the ticket under "period_mode" unless that key already holds one. periodo and modelo
     * are declared outside the loop, so a ticket that lacks one of those items reuses the previous
     * ticket's value (DIARIO or ONIBUS for the first ticket). A null or empty list, or any
     * exception such as a ticket with null items, shows the retry panel; otherwise the client
     * panels are revealed.
     */
    private void preencherMapaBilhetes() {
        try {
            if (mapaBilhetes == null) {
                mapaBilhetes = new TreeMap<>();
            }
            mapaBilhetes.clear();

            BilheteTransporteActivity.PeriodFrequency periodo = BilheteTransporteActivity.PeriodFrequency.DIARIO;
            BilheteTransporteActivity.TransportMode modelo = BilheteTransporteActivity.TransportMode.ONIBUS;

            if (bilhetes != null) {
                if (bilhetes.size() > 0) {
                    for (TransportTicket b : bilhetes) {
                        for (TransportTicket.TransactionItem charac : b.getItems()) {
                            if (charac.getKey().equalsIgnoreCase(BilheteTransporteActivity.CharacteristicType.TIPO_BILHETE.getValue())) {
                                periodo = periodoDe(charac.getValue());
                            }
                            if (charac.getKey().equalsIgnoreCase(BilheteTransporteActivity.CharacteristicType.MODELO.getValue())) {
                                modelo = modeloDe(charac.getValue());
                            }
                        }
                        // Tickets whose period or mode text matches no known value are left out of
                        // the map.
                        if (periodo != BilheteTransporteActivity.PeriodFrequency.UNDEFINED && modelo != BilheteTransporteActivity.TransportMode.UNDEFINED) {
                            if (!mapaBilhetes.containsKey(periodo.getValue() + "_" + modelo.getValue())) {
                                mapaBilhetes.put(periodo.getValue() + "_" + modelo.getValue(), b);
                            }
                        }
                    }
                    revelarPaineis();
                } else {
                    mostrarTentarNovamente();
                }
            } else {
                mostrarTentarNovamente();
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "preencherValoresRecargaTemporal: ", ex);
            mostrarTentarNovamente();
        }
    }

    private String normalizarTexto(String texto) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // removes everything except ASCII letters, so "é" becomes "e" and spaces or digits
        // disappear. Chip labels pass through this before periodoDe or modeloDe compare them
        // case-insensitively with the enum values.
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^a-zA-Z]", "");
    }

    /**
     * Rebuilds the period row with one chip per entry, labelled by rotuloPeriodo, and a separator
     * view after each chip except the last; an empty or null list hides the row.
     */
    private void preencherPeriodos() {
        try {
            chipPeriodo.removeAllViews();

            if (periodos != null) {
                if (periodos.size() > 0) {
                    for (int i = 0; i < periodos.size(); i++) {
                        final LayoutInflater layoutInflater = LayoutInflater.from(contexto);

                        final View view = layoutInflater.inflate(R.layout.bilhete_transporte_chip_fragment, chipPeriodo, false);
                        final Chip chip = view.findViewById(R.id.btn_chip);
                        chip.setChipText(rotuloPeriodo(periodos.get(i).getValue()));
                        chip.setOnClickListener(criarListenerPeriodo(chip));
                        chipPeriodo.addView(view);

                        // The separator is inflated on every pass but added only between chips.
                        final View view_v = layoutInflater.inflate(R.layout.bilhete_transporte_view_fragment, chipPeriodo, false);
                        if (i != periodos.size() - 1)
                            chipPeriodo.addView(view_v);
                    }
                    mostrarPeriodo();
                } else {
                    esconderPeriodo();
                }
            } else {
                esconderPeriodo();
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "fillPeriodo: ", ex);
        }
    }

    /**
     * Builds the mode row the same way as the period row, but a non-empty list does not make the
     * row visible; it appears on the first period tap.
     */
    private void preencherModelos() {
        try {
            chipModelo.removeAllViews();

            if (modelos != null) {

                if (modelos.size() > 0) {

                    for (int i = 0; i < modelos.size(); i++) {
                        final LayoutInflater layoutInflater = LayoutInflater.from(contexto);

                        final View view = layoutInflater.inflate(R.layout.bilhete_transporte_chip_fragment, chipModelo, false);
                        final Chip chip = view.findViewById(R.id.btn_chip);
                        chip.setChipText(rotuloModelo(modelos.get(i).getValue()));
                        chip.setOnClickListener(criarListenerModelo(chip));
                        chipModelo.addView(view);

                        final View view_v = layoutInflater.inflate(R.layout.bilhete_transporte_view_fragment, chipModelo, false);
                        if (i != modelos.size() - 1)
                            chipModelo.addView(view_v);
                    }

                } else {
                    esconderModelo();
                }
            } else {
                esconderModelo();
            }

        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "fillModelo: ", ex);
        }
    }

    private void atualizarChave() {
        // Joins the two selected enums with "_" using their string form, and the result is passed
        // unchanged to mapaBilhetes.get. A key with no entry yields null, which
        // preencherValoresBilhete handles by only clearing the buttons.
        chave = periodoSelecionado + "_" + modeloSelecionado;
    }

    /**
     * The children include separator views. Those have no btn_chip view, so findViewById returns
     * null, instanceof fails, and they are skipped.
     */
    private void desmarcarChips(LinearLayout chip) {
        for (int i = 0; i < chip.getChildCount(); i++) {
            if (chip.getChildAt(i).findViewById(R.id.btn_chip) instanceof Chip) {
                desmarcarChip((Chip) chip.getChildAt(i).findViewById(R.id.btn_chip));
            }
        }
    }

    /**
     * Assumes every child of the layout is a count item that holds both btn_cota and txt_cotas.
     */
    private void desmarcarCotas(FlexboxLayout layoutCota) {
        for (int i = 0; i < layoutCota.getChildCount(); i++) {
            desmarcarCota(layoutCota.getChildAt(i).findViewById(R.id.btn_cota), layoutCota.getChildAt(i).findViewById(R.id.txt_cotas));
        }
    }

    /**
     * Values other than daily or monthly get an empty label.
     */
    private String rotuloPeriodo(String tipo) {
        if (tipo.equalsIgnoreCase(BilheteTransporteActivity.PeriodFrequency.DIARIO.getValue())) {
            return contexto.getString(R.string.bilhete_temporal_periodo_diario);
        } else if (tipo.equalsIgnoreCase(BilheteTransporteActivity.PeriodFrequency.MENSAL.getValue())) {
            return contexto.getString(R.string.bilhete_temporal_periodo_mensal);
        }
        return "";
    }

    /**
     * Values other than the three modes get an empty label.
     */
    private String rotuloModelo(String tipo) {
        if (tipo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.ONIBUS.getValue())) {
            return contexto.getString(R.string.bilhete_temporal_modelo_onibus);
        } else if (tipo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.TRILHO.getValue())) {
            return contexto.getString(R.string.bilhete_temporal_modelo_trilho);
        } else if (tipo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.INTEGRADO.getValue())) {
            return contexto.getString(R.string.bilhete_temporal_modelo_integrado);
        }
        return "";
    }

    private void marcarChipSelecionado(Chip btn) {
        // Selected style is a primary background with white text; desmarcarChip applies the
        // unselected style.
        btn.setChipBackgroundColorResource(R.color.color_primary);
        btn.setTextColor(contexto.getResources().getColor(R.color.white));
    }

    /**
     * Case-insensitive match against each TransportMode value; anything else, including chip text
     * that does not normalize to a value, gives UNDEFINED.
     */
    private BilheteTransporteActivity.TransportMode modeloDe(String modelo) {

        if (modelo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.ONIBUS.getValue())) {
            return BilheteTransporteActivity.TransportMode.ONIBUS;
        } else if (modelo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.TRILHO.getValue())) {
            return BilheteTransporteActivity.TransportMode.TRILHO;
        } else if (modelo.equalsIgnoreCase(BilheteTransporteActivity.TransportMode.INTEGRADO.getValue())) {
            return BilheteTransporteActivity.TransportMode.INTEGRADO;
        }
        return BilheteTransporteActivity.TransportMode.UNDEFINED;
    }

    private void desmarcarChip(Chip btn) {
        btn.setChipBackgroundColorResource(R.color.chip_default);
        btn.setTextColor(contexto.getResources().getColor(R.color.black));
    }

    /**
     * Case-insensitive match against DIARIO and MENSAL; any other text gives UNDEFINED.
     */
    private BilheteTransporteActivity.PeriodFrequency periodoDe(String periodo) {
        if (periodo.equalsIgnoreCase(BilheteTransporteActivity.PeriodFrequency.DIARIO.getValue())) {
            return BilheteTransporteActivity.PeriodFrequency.DIARIO;
        } else if (periodo.equalsIgnoreCase(BilheteTransporteActivity.PeriodFrequency.MENSAL.getValue())) {
            return BilheteTransporteActivity.PeriodFrequency.MENSAL;
        }
        return BilheteTransporteActivity.PeriodFrequency.UNDEFINED;
    }

    private void marcarCota(View cota, View txtCota) {
        // A filled circle with white text marks the chosen count; txtCota must be a TextView or
        // the cast throws.
        cota.setBackground(contexto.getResources().getDrawable(R.drawable.circle_border_filled));
        ((TextView) txtCota).setTextColor(contexto.getResources().getColor(R.color.white));
    }

    private void desmarcarCota(View cota, View txtCota) {
        // Unselected counts get an outlined accent circle and accent-coloured text.
        cota.setBackground(contexto.getResources().getDrawable(R.drawable.circle_border_color_accent));
        ((TextView) txtCota).setTextColor(contexto.getResources().getColor(R.color.color_accent));
    }

    private void atualizarTextoEstudante() {
        // Picks the switch caption by whether the student ticket code contains "TAXA" in any case;
        // bilheteEstudante must be non-null, which mostrarBotaoEstudante checks before calling.
        if (bilheteEstudante.getCode().toUpperCase().contains("TAXA")) {
            txtEstudante.setText(contexto.getString(R.string.bilhete_switch_estudante_taxa));
        } else {
            txtEstudante.setText(contexto.getString(R.string.bilhete_switch_estudante));
        }
    }

    /**
     * With the switch on and a "TAXA" student ticket, the header shows that ticket's code.
     * Otherwise it shows a single-count message when min equals max, or a range message filled
     * with min and max.
     */
    private void atualizarTextoCotas(int qtdMin, int qtdMax) {
        if (qtdMin == qtdMax) {
            if (switchEstudante.isChecked() && isEstudanteTaxa()) {
                txtDescValores.setText(bilheteEstudante.getCode());
            } else {
                txtDescValores.setText(contexto.getString(R.string.bilhete_escolha_cota));
            }
        } else {
            if (switchEstudante.isChecked() && isEstudanteTaxa()) {
                txtDescValores.setText(bilheteEstudante.getCode());
            } else {
                txtDescValores.setText(String.format(contexto.getString(R.string.bilhete_escolha_cotas), String.valueOf(qtdMin), String.valueOf(qtdMax)));
            }
        }
    }

    private void ocultarListaValores() {
        // Hides the list unconditionally; used before asking the host to reload.
        painelListaValores.setVisibility(View.GONE);
    }

    private boolean isEstudanteTaxa() {
        // Null-safe form of the "TAXA" check, used by selecionarEstudante and the count header.
        return bilheteEstudante != null && bilheteEstudante.getCode().toUpperCase().contains("TAXA");
    }

    /**
     * Used with postDelayed to stagger when views appear; the runnable holds the view until it
     * runs.
     */
    private Runnable criarVisibilidadeRunnable(final View view, final int visibilidade) {
        return new Runnable() {
            public void run() {
                view.setVisibility(visibilidade);
            }
        };
    }

    /**
     * Fills the client code and, when a phone is present, its formatted form. The title and client
     * panels appear after 800 ms and the period row after 1000 ms, so they show in sequence.
     */
    private void revelarPaineis() {
        try {
            txtCodigoCliente.setText(codigoCliente);

            if (!TextUtils.isEmpty(telefoneCliente)) {
                txtTelefoneCliente.setText(TextMasks.formatPhone(telefoneCliente));
                painelTelefone.setVisibility(View.VISIBLE);
            } else {
                painelTelefone.setVisibility(View.GONE);
            }

            painelTitulo.postDelayed(criarVisibilidadeRunnable(painelTitulo, View.VISIBLE), 800);
            painelCamposCliente.postDelayed(criarVisibilidadeRunnable(painelCamposCliente, View.VISIBLE), 800);
            painelPeriodo.postDelayed(criarVisibilidadeRunnable(painelPeriodo, View.VISIBLE), 1000);

        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onStartFragment: ", ex);
        }
    }

    /**
     * Valid when a student ticket exists or both the period and mode lists are non-empty;
     * otherwise the retry panel is shown. An exception returns false without showing it.
     */
    private boolean isValidInitFragment() {
        try {
            if (isEstudanteValido() || isTemporalComumValido()) {
                return true;
            }
            mostrarTentarNovamente();
            return false;
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "isValidInitFragment: ", ex);
            return false;
        }
    }

    /**
     * True only when both lists are non-null and non-empty.
     */
    private boolean isTemporalComumValido() {
        boolean bilhetePeriodo = false;
        boolean bilheteModelo = false;
        try {
            if (periodos != null) {
                if (periodos.size() > 0) {
                    bilhetePeriodo = true;
                }
            }
            if (modelos != null) {
                if (modelos.size() > 0) {
                    bilheteModelo = true;
                }
            }
            return (bilhetePeriodo && bilheteModelo);
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "isValidTemporalComum: ", ex);
            return false;
        }
    }

    private boolean isEstudanteValido() {
        try {
            return bilheteEstudante != null;
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "isValidTemporalEstudante: ", ex);
            return false;
        }
    }

    /**
     * Switch on: the student ticket fills the counts and the period and mode rows are hidden.
     * Switch off: the regular layout is restored, and the ticket for chave is reloaded only if a
     * mode was tapped before.
     */
    private void onCheckEstudante(final CompoundButton compoundButton, final boolean isChecked) {
        try {
            if (isChecked) {
                preencherValoresBilhete(bilheteEstudante);
                mostrarPaineisEstudante();
            } else {
                atualizarPaineis();
                if (modeloEscolhido) {
                    preencherValoresBilhete(mapaBilhetes.get(chave));
                }
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onCheckEstudanteListener: ", ex);
        }
    }

    /**
     * Sends the current fields as they are. The unit price is converted with String.valueOf of the
     * double, so 4.5 is sent as "4.5", and codigoCliente goes in the number argument.
     */
    private void onClickConfirmar(final View v) {
        try {
            if (listener != null)
                listener.onConfirmar(codigo, codigoCliente, descricao, String.valueOf(valorUnitario), quantidade, valorTotal);
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onClickListenerConfirmar: ", ex);
        }
    }

    /**
     * Highlights only the tapped chip, turns its label back into a TransportMode, rebuilds chave
     * and draws that ticket's counts; modeloEscolhido is set after the panels are shown.
     */
    private void onClickModelo(final Chip chipModelo, final View v) {
        try {
            if (mapaBilhetes != null) {
                // The qualified name is needed because the parameter chipModelo hides the row
                // layout field of the same name.
                desmarcarChips(BilheteTemporalFragment.this.chipModelo);
                marcarChipSelecionado(chipModelo);
                modeloSelecionado = modeloDe(normalizarTexto(chipModelo.getChipText().toString()));
                atualizarChave();
                preencherValoresBilhete(mapaBilhetes.get(chave));

                mostrarListaValores();
                mostrarConfirmar();
                modeloEscolhido = true;
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onClickListenerModelo: ", ex);
        }
    }

    /**
     * The first period tap only reveals the mode row. Once that row is visible, each tap rebuilds
     * chave and redraws the counts, using the default mode if no mode chip has been tapped yet.
     */
    private void onClickPeriodo(final Chip chipPeriodo, final View v) {
        try {
            desmarcarChips(BilheteTemporalFragment.this.chipPeriodo);
            marcarChipSelecionado(chipPeriodo);
            periodoSelecionado = periodoDe(normalizarTexto(chipPeriodo.getChipText().toString()));

            if (painelModelo.getVisibility() != View.VISIBLE)
                mostrarModelo();
            else if (mapaBilhetes != null) {
                atualizarChave();
                preencherValoresBilhete(mapaBilhetes.get(chave));

                mostrarListaValores();
                mostrarConfirmar();
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onClickListenerPeriodo: ", ex);
        }
    }

    private void onClickTentarNovamente(final View v) {
        try {
            recarregarValores();
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onClickListenerTenteNovamente: ", ex);
        }
    }

    /**
     * Forwards every checked-state change to onCheckEstudante, including those made by setChecked
     * in resetarPaineis and selecionarEstudante.
     */
    private CompoundButton.OnCheckedChangeListener criarListenerEstudante() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                onCheckEstudante(buttonView, isChecked);
            }
        };
    }

    private View.OnClickListener criarListenerConfirmar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickConfirmar(v);
            }
        };
    }

    /**
     * Captures the chip so the handler knows which label was tapped.
     */
    private View.OnClickListener criarListenerModelo(final Chip chipModelo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickModelo(chipModelo, v);
            }
        };
    }

    private View.OnClickListener criarListenerPeriodo(final Chip chipPeriodo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickPeriodo(chipPeriodo, v);
            }
        };
    }

    private View.OnClickListener criarListenerTentarNovamente() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickTentarNovamente(v);
            }
        };
    }

    /**
     * Hides every panel except the retry panel; mostrarTentarNovamente relies on this so that only
     * retry stays visible.
     */
    private void esconderTodos() {
        painelTitulo.setVisibility(View.GONE);
        painelCamposCliente.setVisibility(View.GONE);
        painelTelefone.setVisibility(View.GONE);
        btnCheckEstudante.setVisibility(View.GONE);
        painelPeriodo.setVisibility(View.GONE);
        painelModelo.setVisibility(View.GONE);
        painelDesconto.setVisibility(View.GONE);
        painelListaValores.setVisibility(View.GONE);
        painelConfirmar.setVisibility(View.GONE);
    }

    private void esconderConfirmar() {
        painelConfirmar.setVisibility(View.GONE);
    }

    private void esconderModelo() {
        if (painelModelo.getVisibility() == View.VISIBLE)
            painelModelo.setVisibility(View.GONE);
    }

    private void esconderPeriodo() {
        if (painelPeriodo.getVisibility() == View.VISIBLE)
            painelPeriodo.setVisibility(View.GONE);
    }

    private void esconderTentarNovamente() {
        painelTentarNovamente.setVisibility(View.GONE);
    }

    /**
     * Sets the fixed image and title, wires the retry, confirm and student handlers, and then
     * loads the arguments with the activity as context. Because the handlers are wired first, any
     * switch change made while loading reaches onCheckEstudante.
     */
    private void initAcoes() {
        try {
            imgProduto.setImageResource(R.drawable.icone_shortcut_bilhete_unico_colored);
            txtTitulo.setText(getString(R.string.bilhete_temporal_titulo));
            btnTentarNovamente.setOnClickListener(criarListenerTentarNovamente());
            btnConfirmar.setOnClickListener(criarListenerConfirmar());
            switchEstudante.setOnCheckedChangeListener(criarListenerEstudante());

            inicializarFragment(null);

        } catch (Exception ex) {
            // A failure here leaves only the retry panel visible.
            mostrarTentarNovamente();
            Log.e("BilheteTransporteTemp", "InitAction: ", ex);
        }
    }

    private void esconderValoresSeVisiveis() {
        if (painelListaValores.getVisibility() == View.VISIBLE)
            painelListaValores.setVisibility(View.GONE);
    }

    private void vincularViews() {
        // getView() is non-null only between onCreateView and onDestroyView, so this must run from
        // onViewCreated; a missing id gives null and a wrong view type throws ClassCastException.
        painelTitulo = (RelativeLayout) getView().findViewById(R.id.bilhete_titulo_painel);
        painelCamposCliente = (LinearLayout) getView().findViewById(R.id.bilhete_campos_cliente_painel);
        painelTelefone = (RelativeLayout) getView().findViewById(R.id.painel_telefone_cliente);
        painelPeriodo = (RelativeLayout) getView().findViewById(R.id.painel_periodo);
        painelModelo = (RelativeLayout) getView().findViewById(R.id.painel_modelo);
        painelDesconto = (LinearLayout) getView().findViewById(R.id.painel_desconto);
        painelListaValores = (LinearLayout) getView().findViewById(R.id.ll_bilhete_list_valores_painel);
        painelTentarNovamente = (LinearLayout) getView().findViewById(R.id.bilhete_tentar_novamente_painel);
        painelConfirmar = (LinearLayout) getView().findViewById(R.id.bilhete_temporal_confirmar_painel);
        txtTitulo = (TextView) getView().findViewById(R.id.bilhete_txt_titulo);
        txtCodigoCliente = (TextView) getView().findViewById(R.id.txt_codigo_cliente);
        txtTelefoneCliente = (TextView) getView().findViewById(R.id.txt_telefone_cliente);
        txtMensagemDesconto = (TextView) getView().findViewById(R.id.txt_mensagem_desconto);
        btnTentarNovamente = (RelativeLayout) getView().findViewById(R.id.bilhete_btn_tentar_novamente);
        txtValorTransacao = (TextView) getView().findViewById(R.id.valor_transacao);
        txtQtdCota = (TextView) getView().findViewById(R.id.bilhete_temporal_qtd_cota);
        txtValorUnitario = (TextView) getView().findViewById(R.id.bilhete_temporal_valor_unitario);
        btnConfirmar = (Button) getView().findViewById(R.id.bilhete_temporal_btn_confirmar);
        layoutValores = (FlexboxLayout) getView().findViewById(R.id.bilhete_valores_fragment);
        txtDescValores = (TextView) getView().findViewById(R.id.bilhete_txt_desc_valores);
        painelQtdCota = (LinearLayout) getView().findViewById(R.id.bilhete_temporal_qtd_cota_painel);
        imgProduto = (ImageView) getView().findViewById(R.id.img_produto);
        chipPeriodo = (LinearLayout) getView().findViewById(R.id.chip_periodo);
        chipModelo = (LinearLayout) getView().findViewById(R.id.chip_modelo);
        btnCheckEstudante = (RelativeLayout) getView().findViewById(R.id.btn_check_estudante_cota);
        switchEstudante = (Switch) getView().findViewById(R.id.switch_estudante_cota);
        txtEstudante = (TextView) getView().findViewById(R.id.txt_estudante_check);
    }

    /**
     * Returns the panels to the first step before data is loaded. Unchecking the switch may fire
     * onCheckEstudante, which shows the period row and may call onCancelRequested; esconderPeriodo
     * runs afterwards, so the period row still ends hidden.
     */
    private void resetarPaineis() {
        esconderConfirmar();
        esconderValoresSeVisiveis();
        esconderModelo();
        esconderTentarNovamente();
        switchEstudante.setChecked(false);
        esconderPeriodo();
    }

    /**
     * Hides the values and the retry panel and asks the host to reload; in this class, data is
     * loaded only by inicializarFragment.
     */
    private void recarregarValores() {
        try {
            ocultarListaValores();
            esconderTentarNovamente();
            if (listener != null)
                listener.onReloadRequested();
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onReloadValores: ", ex);
        }
    }

    /**
     * Every call sends onOtherValueSelected, even when the panel was already visible, including
     * calls from atualizarPaineis and chip taps.
     */
    private void mostrarConfirmar() {
        painelConfirmar.setVisibility(View.VISIBLE);
        if (listener != null)
            listener.onOtherValueSelected();
    }

    /**
     * The student switch row appears only when a student ticket was passed in.
     */
    private void mostrarBotaoEstudante() {
        if (bilheteEstudante != null) {
            btnCheckEstudante.setVisibility(View.VISIBLE);
            atualizarTextoEstudante();
        } else {
            btnCheckEstudante.setVisibility(View.GONE);
        }
    }

    private void mostrarModelo() {
        // Only GONE is switched to VISIBLE; an INVISIBLE row stays as it is.
        if (painelModelo.getVisibility() == View.GONE)
            painelModelo.setVisibility(View.VISIBLE);
    }

    private void mostrarPeriodo() {
        if (painelPeriodo.getVisibility() != View.VISIBLE)
            painelPeriodo.setVisibility(View.VISIBLE);
    }

    private void mostrarTentarNovamente() {
        esconderTodos();
        painelTentarNovamente.setVisibility(View.VISIBLE);
    }

    private void mostrarListaValores() {
        if (painelListaValores.getVisibility() == View.GONE)
            painelListaValores.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for the host that acts only for a student ticket whose code contains "TAXA".
     * Checking the switch fires onCheckEstudante, which fills the student counts; then the period
     * row is hidden and onEstudanteChecked is sent.
     */
    public void selecionarEstudante() {
        if (isEstudanteTaxa()) {
            switchEstudante.setChecked(true);
            painelPeriodo.setVisibility(View.GONE);
            if (listener != null)
                listener.onEstudanteChecked();
        }
    }

    /**
     * Gives the host the confirm panel view; it is null after onDestroyView.
     */
    public LinearLayout getPainelConfirmar() {
        return painelConfirmar;
    }

    /**
     * Both onAttach overloads assign the same listener; this one rethrows a failed cast with the
     * activity in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (BilheteTemporalListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onBilheteTransporteTemporalInteractions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Public so the host can reload with a given context; null falls back to the activity. It
     * reads every argument key, resets the panels, and builds the chips, ticket map and student
     * switch only when validation passes. Without arguments nothing happens. The phone is assigned
     * only when its key is present, so a later call without that key keeps the earlier phone.
     */
    public void inicializarFragment(Context c) {
        try {
            contexto = (c == null) ? getActivity() : c;

            if (getArguments() != null) {
                bilhetes = getArguments().getParcelableArrayList("com.evroren.bilhete");
                bilheteEstudante = getArguments().getParcelable("com.evroren.bilhete_estudante");
                codigoCliente = getArguments().getString("com.evroren.codigoCliente");
                periodos = getArguments().getParcelableArrayList("com.evroren.periodo");
                modelos = getArguments().getParcelableArrayList("com.evroren.modelo");

                if (getArguments().containsKey("com.evroren.telefoneCliente"))
                    telefoneCliente = getArguments().getString("com.evroren.telefoneCliente");

                resetarPaineis();
                if (isValidInitFragment()) {
                    preencherPeriodos();
                    preencherModelos();
                    preencherMapaBilhetes();
                    mostrarBotaoEstudante();
                }
            }
        } catch (Exception ex) {
            Log.e("BilheteTransporteTemp", "onInitFragment: ", ex);
        }
    }

    /**
     * Renders the discount argument as HTML and shows the discount panel only when the resulting
     * text is non-empty.
     */
    public void exibirDesconto() {
        if (getArguments() != null) {
            txtMensagemDesconto.setText(Html.fromHtml(getArguments().getString("com.evroren.desconto")));
            if (!TextUtils.isEmpty(txtMensagemDesconto.getText().toString())) {
                painelDesconto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks to the host: onEstudanteChecked from selecionarEstudante, onOtherValueSelected
     * whenever the confirm panel is shown, onConfirmar with the selection, onReloadRequested from
     * retry, and onCancelRequested when atualizarPaineis runs before any mode was chosen.
     */
    public interface BilheteTemporalListener {
        void onEstudanteChecked();

        void onOtherValueSelected();

        void onConfirmar(int codigo, String numero, String descricao, String valor, int qtd, double total);

        void onReloadRequested();

        void onCancelRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BilheteTemporalListener) {
            listener = (BilheteTemporalListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface BilheteTransporteTemporalFragment.onBilheteTransporteTemporalInteractions");
        }
    }
}
