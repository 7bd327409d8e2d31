/*
 * Lists the subscribers (the holder and the dependents) of the Subscription passed in the
 * Assinatura extra, and lets the user open or add one. onCreate binds the views and calls
 * initViews, which reads the subscription, copies its partner, product and rule ids and starts
 * loadAssinantes. The background task stores the JSON in response; onSuccess then either shows the
 * error layout or parses the JSON into AssinantesAdapter. The add button opens
 * SubscriberRegistrationDialog, which calls back onRequestContacts to pick a phone number from
 * ContactsListActivity and onRegisterFromList to open AssinaturaActivity. titularFound is set
 * while rows are bound and decides whether the dialog hides the subscriber type.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.Fragments.SubscriberRegistrationDialog;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.model2.Subscription;
import app.model2.SubscriptionSubscriber;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;

import java.text.ParseException;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class AssinaturaAssinanteActivity extends BaseActivity implements SubscriberRegistrationDialog.ListRegisterListener, SubscriberRegistrationDialog.ContactsRequestListener {
    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private Button reloadButton;
    private FloatingActionButton addButton;
    /**
     * Used only to call parseDependents.
     */
    private SubscriptionSubscriber assinante;
    private Subscription assinatura;
    private ArrayList<SubscriptionSubscriber> assinantes;
    /**
     * Becomes true once a holder row is bound and is never reset here; it is read when the add
     * button is tapped.
     */
    private boolean titularFound = false;
    private AssinantesAdapter adapter;
    /**
     * Written by fetchAssinantes inside the task's execute and read in onSuccess; null means the
     * last load failed.
     */
    private JSONObject response = null;
    /**
     * -1 means unset. initViews fills these three from the subscription, and fetchAssinantes picks
     * an endpoint based on which are set.
     */
    private int codigoCliente = -1;
    private int codigoProduto = -1;
    private int codigoPlano = -1;

    public AssinaturaAssinanteActivity() {
        new Handler();
    }

    private void clearError() {
        errorLabel.setText(null);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Both showError and showAssinantes call this, so the spinner stops on either outcome of a
     * load.
     */
    private void hideProgress() {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showError(String msgError) {
        hideProgress();
        errorLabel.setText(msgError);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"NewApi"})
    private void initViews() {
        try {
            reloadButton.setOnClickListener(this);
            getSupportActionBar().setTitle("Assinantes");

            assinatura = getIntent().getExtras().getParcelable("Assinatura");
            // The dialog is created anew on each tap with the current subscription. titularFound
            // at tap time decides setHideSubscriberType, so it reflects only the rows bound so
            // far.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getSupportFragmentManager();
                    SubscriberRegistrationDialog editNameDialogFragment = SubscriberRegistrationDialog.newInstance("Cadastrar novo assinante");
                    editNameDialogFragment.setSubscriberInfo(assinatura);
                    editNameDialogFragment.setHideSubscriberType(titularFound);
                    editNameDialogFragment.setTypeGroupVisible(true);
                    editNameDialogFragment.show(fm, "fragment_edit_name");
                }
            });

            // Without a subscription an alert is shown and nothing is loaded; otherwise the three
            // ids decide which endpoint fetchAssinantes calls.
            if (assinatura == null) {
                DialogHelper.showSimpleDialog(this, getString(R.string.assinatura_assinante_alerta_erro));
            } else {
                codigoCliente = assinatura.getPartnerId();
                codigoProduto = assinatura.getProductId();
                codigoPlano = assinatura.getRuleId();
                loadAssinantes();
            }
        } catch (Exception e) {
        }
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.rv_assinatura_lista_assinantes);
        addButton = (FloatingActionButton) findViewById(R.id.fab_assinatura_assinante);
        errorLayout = (LinearLayout) findViewById(R.id.assinatura_assinante_ll_content_erro);
        progressBar = (ProgressBar) findViewById(R.id.assinatura_assinante_progressbar_loading);
        errorLabel = (TextView) findViewById(R.id.assinatura_assinante_lbl_load_error);
        reloadButton = (Button) findViewById(R.id.assinatura_assinante_btn_reload);
    }

    private void loadAssinantes() {
        // execute runs the network fetch; onSuccess and onError update the UI. Exceptions from
        // fetchAssinantes are caught here and not rethrown, so whether onError fires depends on
        // TransactionTask itself.
        AsyncTask<Void, Void, Boolean> task = new TransactionTask(new TransactionCallback() {
            @Override
            public void closeProgress() {}

            @Override
            public void execute() {
                try {
                    fetchAssinantes();
                } catch (Exception e) {
                    // A certificate mismatch triggers a certificate reload, so the next attempt
                    // can use the updated certificates. Any failure clears the response so that
                    // onSuccess shows the error view.
                    response = null;
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(AssinaturaAssinanteActivity.this).refresh();
                    }
                }
            }

            @Override
            public void onError() {
                showError(getString(R.string.assinatura_resposta_default_erro));
            }

            @Override
            public void onTaskStart() {
                clearError();
            }

            @Override
            public void onSuccess() {
                if (response == null) {
                    showError(getString(R.string.assinatura_resposta_default_erro));
                } else {
                    showAssinantes();
                }
            }
        });
        // The progress bar is shown before the task starts and is hidden by showError or
        // showAssinantes. The task runs on the shared thread pool, so repeated reloads can run at
        // the same time and all write the same response field.
        try {
            showProgress();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the narrowest endpoint the set ids allow. For example, partner 5, product 7 and rule
     * -1 call fetchDependentsForPartnerProduct, while partner 5 with product and rule both -1
     * calls fetchDependentsForPartner. Any other combination, such as partner -1 with product 7
     * and rule 3, falls through to fetchDependents.
     */
    private void fetchAssinantes() throws Exception {
        try {
            if (codigoCliente != -1 && codigoProduto != -1 && codigoPlano != -1) {
                response = SubscriptionSubscriber.fetchDependentsForRule(this, codigoCliente, codigoProduto, codigoPlano);
            } else if (codigoCliente != -1 && codigoProduto != -1 && codigoPlano == -1) {
                response = SubscriptionSubscriber.fetchDependentsForPartnerProduct(this, codigoCliente, codigoProduto);
            } else if (codigoCliente != -1 && codigoProduto == -1 && codigoPlano == -1) {
                response = SubscriptionSubscriber.fetchDependentsForPartner(this, codigoCliente);
            } else {
                response = SubscriptionSubscriber.fetchDependents(this);
            }
        } catch (Exception e) {
            Log.e("Assinatura_Assinante", e.getMessage());
            // The original exception is rethrown, keeping its type and stack trace.
            throw e;
        }
    }

    /**
     * Parses response into the subscriber list and installs a new adapter. Setting the adapter to
     * null first drops the old one before the list becomes visible.
     */
    private void showAssinantes() {
        try {
            assinante = new SubscriptionSubscriber();
            assinantes = assinante.parseDependents(this, response);
            adapter = new AssinantesAdapter(this, assinantes, assinatura);

            listView.setAdapter(null);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            hideProgress();
        } catch (JSONException e2) {
            Log.e("Assinatura_Assinante", e2.getMessage());
            e2.printStackTrace();
        }
    }

    @Override
    public void onRequestContacts() {
        Bundle bundle = new Bundle();
        bundle.putString("indCadastroAssinante", "true");
        // 32765 is the request code checked in onActivityResult. The bundle is passed as intent
        // extras.
        startActivityForResult(new Intent(this, ContactsListActivity.class).putExtras(bundle), 32765);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked phone number is pushed into the registration dialog
        // through a static setter.
        if (requestCode == 32765 && resultCode == RESULT_OK) {
            SubscriberRegistrationDialog.setPhoneNumber(data.getExtras().getString("Telefone"));
        }
    }

    /**
     * The back transition is applied after the activity has started finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.transitionBack(this);
    }

    /**
     * initViews makes this activity the listener of reloadButton; clicks from any other view that
     * reach here are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == reloadButton) {
            clearError();
            loadAssinantes();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assinatura_assinante);

        try {
            bindViews();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the registration dialog. Opens AssinaturaActivity with the subscriber, the
     * subscription and both subscription flags as extras.
     */
    @Override
    public void onRegisterFromList(SubscriptionSubscriber assinante, Subscription assinatura, boolean assinarDependente, boolean assinarTitular) {
        startActivity(new Intent(this, AssinaturaActivity.class)
                .putExtra("AssinaturaAssinante", assinante)
                .putExtra("Assinatura", assinatura)
                .putExtra("AssinarDependente", assinarDependente)
                .putExtra("AssinarTitular", assinarTitular)
        );
    }

    /**
     * ListView adapter over the parsed subscribers. A single holder field is shared across getView
     * calls and always points at the row being bound, which setStatus relies on.
     */
    public class AssinantesAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private ArrayList<SubscriptionSubscriber> assinantes;
        private Subscription assinatura;
        private ViewHolder holder;
        /**
         * These flags persist across getView calls and are reset whenever a recycled view is
         * bound. A recycled row therefore decides its label from its own position.
         */
        private boolean titularShown = false;
        private boolean dependenteShown = false;

        /**
         * The context must be an Activity, since it is cast to one. It is then used for the
         * inflater, the product icons and the click transitions.
         */
        public AssinantesAdapter(Context context, ArrayList<SubscriptionSubscriber> linha, Subscription assinatura) {
            this.activity = (Activity) context;
            this.assinantes = linha;
            this.inflater = LayoutInflater.from(this.activity);
            this.assinatura = assinatura;
        }

        @Override
        public int getCount() {
            return this.assinantes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.assinantes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fresh rows capture the status text and colours from the layout, so setStatus can restore
         * them when a recycled row goes back to status 1. The type label is decided only for
         * positions 0 and 1. Position 0 shows its own type; position 1 shows "Dependente" when it
         * is a dependent and no dependent label has been shown yet. For example, holder,
         * dependent, dependent gives "Titular", then "Dependente", and sets no label for the third
         * row.
         */
        @Override
        @SuppressLint({"DefaultLocale", "InflateParams"})
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.assinatura_assinante_item, null);
                this.holder = new ViewHolder();
                this.holder.icon = (ImageView) convertView.findViewById(R.id.assinatura_assinante_image_item);
                this.holder.titulo = (TextView) convertView.findViewById(R.id.assinatura_assinante_opc_item_titulo);
                this.holder.nome = (TextView) convertView.findViewById(R.id.assinatura_assinante_nome_Assinante);
                this.holder.valor = (TextView) convertView.findViewById(R.id.assinatura_opc_item_subtitulo_desc_valor);
                this.holder.dataProxima = (TextView) convertView.findViewById(R.id.assinatura_opc_item_subtitulo_desc_dataProximaCobranca);
                this.holder.tipo = (TextView) convertView.findViewById(R.id.assinatura_assinante_txt_tipo);
                this.holder.card = (CardView) convertView.findViewById(R.id.assinatura_assinante_cv_item);
                this.holder.status = (TextView) convertView.findViewById(R.id.assinatura_txt_status_assinaturaId);
                this.holder.statusText = this.holder.status.getText();
                this.holder.statusColors = this.holder.status.getTextColors();
                convertView.setTag(this.holder);

                if (position == 0) {
                    if (!titularShown && assinantes.get(position).isTitular()) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        titularShown = true;
                    } else if (!dependenteShown && (!assinantes.get(position).isTitular())) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        dependenteShown = true;
                    }
                } else if (position == 1) {
                    if (!dependenteShown && (!assinantes.get(position).isTitular())) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        dependenteShown = true;
                    }

                }
            } else {
                // A recycled row first hides its label and resets both flags, then applies the
                // same rule again. Here position 1 also needs position 0 to be the holder, and
                // rows past position 1 keep the label hidden.
                this.holder = (ViewHolder) convertView.getTag();
                this.holder.tipo.setVisibility(View.GONE);
                titularShown = false;
                dependenteShown = false;
                if (position == 0) {
                    if (!titularShown && assinantes.get(position).isTitular()) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        titularShown = true;
                    } else if (!dependenteShown && (!assinantes.get(position).isTitular())) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        dependenteShown = true;
                    }
                } else if (position == 1) {
                    if (!dependenteShown && (!assinantes.get(position).isTitular()) && assinantes.get(0).isTitular()) {
                        this.holder.tipo.setText(getTipo(assinantes.get(position).isTitular()));
                        this.holder.tipo.setVisibility(View.VISIBLE);
                        dependenteShown = true;
                    }

                } else {
                    this.holder.tipo.setVisibility(View.GONE);
                    titularShown = false;
                    dependenteShown = false;
                }
            }
            // Title, name and price are written on every bind, fresh or recycled, so they never
            // carry text over from another row.
            this.holder.titulo.setText(assinantes.get(position).getProductDescription());
            this.holder.nome.setText("Assinante: " + assinantes.get(position).getName());
            // The periodicity comes from the screen's subscription, not from the subscriber.
            this.holder.valor.setText(buildPrice(assinantes.get(position).getProductId(), assinantes.get(position).getValue(), assinatura.getPeriodicityId()));
            try {
                this.setStatus(assinantes.get(position).getStatusId(), position);
            } catch (ParseException e1) {
                Log.e("Assinatura_Assinante", e1.getMessage());
                e1.printStackTrace();
            }
            this.holder.icon.setBackgroundResource(AppUtils.getProductIcon(activity, assinantes.get(position).getPartnerId(), assinantes.get(position).getProductId()));

            // Only ever sets titularFound to true, so binding a single holder row makes the add
            // dialog hide the subscriber type.
            if (assinantes.get(position).isTitular()) {
                titularFound = assinantes.get(position).isTitular();
            }

            // The listener captures this position, and the click reads the list at that index when
            // it is tapped.
            this.holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AssinaturaAssinanteActivity.this.startActivity(new Intent(activity, AssinaturaActivity.class)
                                    .putExtra("AssinaturaAssinante", (Parcelable) assinantes.get(position))
                                    .putExtra("Assinatura", assinatura));
                    ActivityHelper.applyTransition(activity);
                }
            });

            return convertView;
        }

        private String getTipo(boolean isTitular) {
            return isTitular ? "Titular" : "Dependente";
        }

        /**
         * Only the three product codes checked here get a price text. For example, value 49.9 with
         * periodicity p gives "RS ", CurrencyFormatter's text for 49.9, a space and the name
         * AppUtils returns for p. Any other product shows an empty string.
         */
        private String buildPrice(int produtoID, double value, int periodicidade) {
            if (AppUtils.getProductCode(produtoID).equalsIgnoreCase("MAPFRE_BEM_ESTAR_SAUDE")) {
                return "RS " + CurrencyFormatter.format(value) + " " + AppUtils.getPeriodicityName(periodicidade);
            }
            if (AppUtils.getProductCode(produtoID).equalsIgnoreCase("MAPFRE_FUNERAL_FAMILIAR")) {
                return "RS " + CurrencyFormatter.format(value) + " " + AppUtils.getPeriodicityName(periodicidade);
            }
            if (AppUtils.getProductCode(produtoID).equalsIgnoreCase("MAPFRE_RESIDENCIAL")) {
                return "RS " + CurrencyFormatter.format(value) + " " + AppUtils.getPeriodicityName(periodicidade);
            }
            return "";
        }

        /**
         * Status 1 restores the layout's original status label and colour and shows the next
         * charge date. Status 2 marks the row as cancelled in red, and status 3 shows a scheduled
         * cancellation with its date. Any other value leaves the status views as they were. Dates
         * go through DateUtils.normalizeDate, and getView catches and logs its ParseException.
         */
        private void setStatus(int status, int position) throws ParseException {

            switch (status) {
                case 1:

                    this.holder.status.setText(this.holder.statusText);
                    this.holder.status.setTextColor(this.holder.statusColors);
                    this.holder.dataProxima.setText("Próxima cobrança: " + DateUtils.normalizeDate(assinantes.get(position).getNextChargeDate()));
                    break;
                case 2: // Cancelado

                    this.holder.status.setText("CANCELADO");
                    this.holder.status.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 3: // Cancelamento agendado

                    this.holder.status.setText("CANCELAMENTO AGENDADO");
                    this.holder.status.setTextColor(getResources().getColor(R.color.color_primary));
                    this.holder.dataProxima.setText("Data Cancelamento: " + DateUtils.normalizeDate(assinantes.get(position).getCancellationDate()));
                    break;

                default:
                    break;
            }

        }

        /**
         * Caches the row's views, plus the status text and colours taken from the freshly inflated
         * layout.
         */
        private class ViewHolder {
            public ImageView icon;
            public TextView titulo;
            public TextView nome;
            public TextView valor;
            public TextView dataProxima;
            public TextView tipo;
            public TextView status;
            public CardView card;
            public CharSequence statusText;
            public ColorStateList statusColors;
        }

    }

}
