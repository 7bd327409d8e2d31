/*
 * Lists the user's scheduled Pix payments and lets the user cancel one. onCreate binds the views
 * and calls initViews, which wires the retry button and starts loadAgendamentos. The list request
 * either fills a RecyclerView through AgendamentoAdapter or switches to the error layout. Each
 * row's cancel icon opens showCancelDialog, whose positive button calls confirmCancel and then
 * cancelAgendamento. Both outcomes of the cancel request call loadAgendamentos again, so the list
 * is redrawn. The view fields are shared by every callback and are nulled in onDestroy, which is
 * why loadAgendamentos and the list callbacks test them for null before touching the UI.
 */
package com.evroren.celcoin.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.AlertDialogHelper;
import com.evroren.celcoin.ClassesAuxiliares.CollapsibleItemAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model.PixScheduleCancelModel;
import i.l.feature.request.FeatureParcel;
import app.net.callbacks.JsonResultListener;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.session.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendamentoPixActivity extends BaseActivity{

    /**
     * Passed to executeWalletRequestWithBar for both requests and hidden again by the list
     * callbacks. After onDestroy it is null, and the list callbacks treat that as the signal to
     * stop.
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Button retryButton;
    private TextView errorMessage;
    private LinearLayout errorLayout;

    /**
     * Sends the cancel request for the scheduled payment with this id, wrapped in a FeatureParcel.
     * The list and error views are hidden first, so only the progress bar shows until
     * loadAgendamentos redraws the screen. An exception thrown while building or starting the
     * request is caught here, shown as a toast and reported to Crashlytics, and the request is not
     * retried.
     */
    private void cancelAgendamento(final int id) {
        try {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);

            RequestManager.forWallet(
                    this,
                    PixScheduleCancelModel.create(
                            this,
                            AppUtils.SERVICE_CANCEL,
                            new FeatureParcel(id),
                            new JsonResultListener() {
                                // Toasts the server's Mensagem when the key is present, then
                                // toasts a second, fixed text and reloads the list. A missing
                                // Mensagem key only skips the first toast; the fixed toast and the
                                // reload still run.
                                @Override
                                public void onSuccess(JSONObject jSONObject) {
                                    try {
                                        ToastHelper.showToast(getBaseContext(), "Erro ao cancelar agendamento!\n" + jSONObject.getString("Mensagem"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    ToastHelper.showToast(getBaseContext(), "Erro ao cancelar agendamento!\n");
                                    loadAgendamentos();
                                }

                                // Shows a fixed toast and reloads; the response body is not read.
                                @Override
                                public void onFailure(JSONObject jSONObject) {
                                    ToastHelper.showToast(getBaseContext(), "Agendamento Cancelado com sucesso!");
                                    loadAgendamentos();
                                }
                            }
                    )
            ).executeWalletRequestWithBar(progressBar);

        } catch (Exception e) {
            ToastHelper.showToast(getBaseContext(), "Falha ao recuperar o QRCode! Tente novamente.");
            Log.e("AgendamentoPix", "InitNotificacao: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    private void loadAgendamentos() {
        // errorLayout is null before bindViews and after onDestroy, so a reload triggered then,
        // for example by a late cancel callback, does nothing.
        if (errorLayout == null) return;
        try {
            errorLayout.setVisibility(View.GONE);

            // The list request carries no parcel. Its callbacks run after the network call, when
            // the activity may already be destroyed, so each returns at once if progressBar is
            // null.
            RequestManager.forWallet(
                    this,
                    PixScheduleCancelModel.create(
                            this,
                            AppUtils.SERVICE_LIST,
                            null,
                            new JsonResultListener() {
                                // Builds the error text: the fixed prefix alone, or the prefix
                                // plus Mensagem when that key exists and is non-empty. For
                                // example, a response holding Mensagem "x" yields the prefix, a
                                // newline and "x", while an empty or null object yields just the
                                // prefix.
                                @Override
                                public void onSuccess(JSONObject jSONObject) {
                                    if (progressBar == null) return;
                                    progressBar.setVisibility(View.GONE);
                                    String str = "Falha ao carregar Agendamentos!\n";
                                    if (jSONObject != null) {
                                        try {
                                            if (!(jSONObject.isNull("Mensagem") || TextUtils.isEmpty(jSONObject.getString("Mensagem")))) {
                                                str = "Falha ao carregar Agendamentos!\n" + jSONObject.getString("Mensagem");
                                            }
                                        } catch(JSONException e) {
                                            Log.e("AgendamentoPix", "OnError: ", e);
                                        }
                                    }
                                    errorMessage.setText(str);
                                    recyclerView.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                }

                                // The list is built here from AgendamentosPIX. The value is read
                                // as a string and re-parsed into a JSONArray, so it works whether
                                // it arrives as an array or as JSON text holding one. An absent or
                                // null key shows the empty-state message instead.
                                @Override
                                public void onFailure(JSONObject jSONObject) {
                                    if (progressBar == null) return;
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        if (!jSONObject.isNull("AgendamentosPIX")) {
                                            AgendamentoAdapter agendamentoAdapter = new AgendamentoAdapter(getBaseContext(), new JSONArray(jSONObject.getString("AgendamentosPIX")));

                                            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                                            recyclerView.setAdapter(agendamentoAdapter);

                                            errorLayout.setVisibility(View.GONE);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);

                                            // This size change stays on errorMessage, so later
                                            // error texts also show at this size.
                                            errorMessage.setTextSize(18);
                                            errorMessage.setText("Não existem Agendamentos!");
                                        }
                                    } catch (Exception e) {
                                        String str = "Falha ao montar retorno de Agendamentos!\n" + e.getMessage();
                                        // Any failure while reading the response or building the
                                        // adapter lands here and shows the error layout with a
                                        // short generic text.
                                        errorMessage.setText("Falha ao carregar ");
                                        errorLayout.setVisibility(View.VISIBLE);
                                        Log.e("AgendamentoPix", "OnSucesso: ", e);
                                    }
                                }
                            }
                    )
            ).executeWalletRequestWithBar(progressBar);

        } catch (Exception e) {
            // Only failures in creating or launching the request land here; errors in the response
            // itself go through the callbacks.
            ToastHelper.showToast(getBaseContext(), "Falha ao carregar Agendamentos!");
            Log.e("AgendamentoPix", "consultarAgendamentos: ", e);
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Shows a confirm dialog built from alerta_menu_dialog. AlertDialogHelper receives the
     * negative button id, and that button is then made visible. The positive button is relabelled
     * in upper case and bound to confirmCancel with the captured id.
     */
    private void showCancelDialog(final int id) {
        View view = AppUtils.inflateLayout(this, R.layout.alerta_menu_dialog);
        Dialog alerta = AlertDialogHelper.buildAndShowDialog(
                this,
                view,
                R.id.btn_negative,
                getString(R.string.pix_agendamento_msg_cancelamento),
                getString(R.string.txt_title_alert),
                R.drawable.error_outline_24px_rounded
        );
        view.findViewById(R.id.btn_negative).setVisibility(View.VISIBLE);

        Button button = (Button) view.findViewById(R.id.btn_positive);
        button.setText(getString(R.string.pix_agendamento_btn_positive).toUpperCase());
        button.setOnClickListener(view1 -> confirmCancel(alerta, id, view1));
    }
    /**
     * Dismisses the dialog, then sends the cancel for the given id; the view argument is not used.
     */
    private void confirmCancel(Dialog dialog, int id, View v) {
        dialog.dismiss();
        cancelAgendamento(id);
    }

    /**
     * Holds one parsed entry: the id sent back on cancel, the scheduled date, the description and
     * the amount.
     */
    private class Agendamento {

        public int id;
        public Date data;
        public String descricao;
        public double valor;

        public int getId() { return this.id; }
        public Date getData() { return this.data; }
        public String getDescricao() { return this.descricao; }
        public double getValor() { return this.valor; }

        public void setProdutoId(int produtoId) { }
        public void setId(int id) { this.id = id; }
        public void setData(Date date) { this.data = date; }
        public void setDescricao(String descricao) { this.descricao = descricao; }
        public void setValor(double valor) { this.valor = valor; }
    }

    /**
     * Adapter over the parsed entries. The base CollapsibleItemAdapter keeps them in items, which
     * the view holder reads by position.
     */
    public class AgendamentoAdapter extends CollapsibleItemAdapter<AgendamentoAdapter.AgendamentoItem> {

        /**
         * Row date pattern: a two-digit day and an abbreviated month name in the default locale,
         * lower-cased when shown.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM");

        public AgendamentoAdapter(Context context, JSONArray jsonArrayData) {
            super(context);
            setItems(parseAgendamentos(jsonArrayData));
        }

        /**
         * Turns each JSON object into an AgendamentoItem, reading agendamentoPixId, produtoId,
         * descricaoProduto, valor and dataAgendamento in yyyy-MM-dd form. An entry with a missing
         * key, a wrong type or an unparsable date throws inside the loop, and is logged and
         * skipped. The result therefore keeps the order of the valid entries and may be shorter
         * than the array, or empty.
         */
        private List<AgendamentoItem> parseAgendamentos(JSONArray jsonArray) {

            List<AgendamentoItem> agendamentoItemList = new ArrayList<>();

            Agendamento agendamento;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            for (int i = 0; i < jsonArray.length() ; i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    agendamento = new Agendamento();
                    agendamento.setId(jsonObject.getInt("agendamentoPixId"));
                    agendamento.setProdutoId(jsonObject.getInt("produtoId"));
                    agendamento.setDescricao(jsonObject.getString("descricaoProduto"));
                    agendamento.setValor(jsonObject.getDouble("valor"));
                    agendamento.setData(format.parse(jsonObject.getString("dataAgendamento")));

                    agendamentoItemList.add(new AgendamentoItem(agendamento));
                } catch (Exception e) {
                    Log.e("AgendamentoPix", "getItems: ", e);
                }
            }

            return agendamentoItemList;
        }

        /**
         * Every holder made by onCreateViewHolder is an AgendamentoViewHolder, so this cast holds.
         */
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ((AgendamentoViewHolder) holder).bind(position);
        }

        @Override
        public AgendamentoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AgendamentoViewHolder(inflateView(R.layout.agendamentos_pix_itens, parent));
        }

        /**
         * Row holder; the base HeaderViewHolder is given the arrow image and the title-and-value
         * block.
         */
        public class AgendamentoViewHolder extends HeaderViewHolder {

            TextView descriptionView;
            TextView valueView;
            TextView dateView;
            ImageView cancelButton;

            public AgendamentoViewHolder(View v) {
                super(
                        v,
                        (ImageView) v.findViewById(R.id.img_agendamento_pix_arrow),
                        v.findViewById(R.id.rl_titulo_valor_agendamento)
                );

                descriptionView = (TextView) v.findViewById(R.id.tv_descricao_agendamento_pix);
                valueView = (TextView) v.findViewById(R.id.tv_valor_agendamento_pix);
                dateView = (TextView) v.findViewById(R.id.tv_data_agendamento_pix);
                cancelButton = (ImageView) v.findViewById(R.id.img_cancelar_agendamento_pix);
            }

            /**
             * super.bind runs first, so the base state for this position is applied before the row
             * texts are set. The amount is shown as negative with the R$ prefix; for example,
             * valor 12.5 gives "- R$ " followed by CurrencyFormatter's text for 12.5. The cancel
             * listener captures this row's Agendamento, so a recycled holder is rebound to the id
             * of its new position.
             */
            @Override
            public void bind(int position) {
                super.bind(position);

                final Agendamento agendamento = ((AgendamentoItem) AgendamentoAdapter.this.items.get(position)).agendamento;

                descriptionView.setText(agendamento.getDescricao());
                valueView.setText("- R$ " + CurrencyFormatter.format(agendamento.getValor()));
                dateView.setText(dateFormat.format(agendamento.getData()).toLowerCase());
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelDialog(agendamento.getId());
                    }
                });
            }
        }

        /**
         * Wraps one Agendamento as an item of the collapsible adapter.
         */
        public class AgendamentoItem extends CollapsibleItemAdapter.ItemModel {
            Agendamento agendamento;

            public AgendamentoItem(Agendamento agendamento) {
                super(1000);
                this.agendamento = agendamento;
            }
        }
    }

    /**
     * The retry button hides the error layout and reloads. The first load also starts here, right
     * after bindViews has filled the fields.
     */
    private void initViews() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                loadAgendamentos();
            }
        });

        loadAgendamentos();
    }

    /**
     * Must run after setContentView, because the lookups search the inflated layout.
     */
    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_agendamentos_pix);
        recyclerView = (RecyclerView) findViewById(R.id.rv_agendamentos_pix);
        retryButton = (Button) findViewById(R.id.bt_tentar_novamente_agendamento);
        errorMessage = (TextView) findViewById(R.id.tv_msg_erro_agendamento_pix);
        errorLayout = (LinearLayout) findViewById(R.id.ll_erro_agendamento_pix);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Exceptions from binding or from starting the first load are logged and reported, and the
     * screen is left without data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_pix);

        this.setTitle(R.string.main_pix_agendamento);

        try {
            bindViews();
            initViews();
        } catch (Exception exception) {
            CrashlyticsLogger.logException(exception);
            Log.e("AgendamentoPix", "onCreate: ", exception);
        }
    }

    /**
     * Dropping the view references makes in-flight callbacks and loadAgendamentos return early
     * instead of touching a destroyed screen. super.onDestroy runs in finally, so it happens even
     * if clearing fails.
     */
    @Override
    public void onDestroy() {
        try {
            progressBar = null;
            recyclerView = null;
            retryButton = null;
            errorMessage = null;
            errorLayout = null;
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            String message = e.getMessage() != null ? e.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + message);

        } finally {
            super.onDestroy();
        }
    }

    /**
     * Only the item with this one id is handled here, by going back; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

}
