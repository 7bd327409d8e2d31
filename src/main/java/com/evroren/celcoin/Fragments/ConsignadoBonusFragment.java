package com.evroren.celcoin.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.DateRange;
import app.model2.MenuItem;
import app.model2.ReportRequests;
import app.network.CurrencyFormatter;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows bonus totals for a date period, queried from the report service on a background task.
 */
public class ConsignadoBonusFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ConsignadoDateFilterDialog.FilterDialogListener {

    /* Componentes da Interface Gráfica */
    private ProgressBar loadingBar;
    private RecyclerView bonusList;
    private EditText dateInput;
    private LinearLayout emptyView;
    private RelativeLayout automaticPanel;
    private BonusAdapter adapter = null;


    /* Dados da Transação */
    private ProgressDialog progressDialog;          // Diálogo de Progresso
    private JSONObject loansResponse;               // Resposta em JSON da Consulta de Empréstimos
    private DateRange dateFilter;
    private FirebaseAnalytics analytics;
    private AppEventsLogger facebookLogger;
    private Bundle eventParams = new Bundle();



    @Override
    public void onClick(View view) {}

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return true;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.consignado_bonus_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews looks up views in the Activity, not in the fragment's own view, so the layout
        // must already be attached when this runs.
        bindViews();
        setupDateFilter();
    }

    public void setBonusAdapter(List<LeadInfo> items) {
        try {
            // Any failure building or attaching the adapter is only logged, leaving the list in
            // its previous state.
            adapter = new BonusAdapter(buildBonusItems(items));

            bonusList.setAdapter(adapter);
            bonusList.setLayoutManager(new LinearLayoutManager(getContext()));
            bonusList.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Log.e("ConsignadoBonusFrag", "setConsignadoBonusAdapter: ", ex);
        }
    }

    /* Evento chamado quando o usuário selecionar um período */
    @Override
    public void onFilterSelected(final DateRange period) {
        dateFilter = period;
    }
    @Override
    public void onFilterConfirmed(final DateRange period, final String message) {
        /* Atualiza o Filtro de Data */
        dateFilter = period;
        // Assumes bindViews has run; a filter confirmed before the view exists would hit a null
        // dateInput.
        dateInput.setText(dateFilter.formatPeriod());

        /* Remove o foco do Edit */
        dateInput.clearFocus();

        /* Executa a consulta */
        searchBonus(false, dateFilter.startDate, dateFilter.endDate);

    }

    public void searchLastWeek(boolean waitForResult) {

        /* Obtém o formato de datas */
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar dataAtual = Calendar.getInstance();
        Calendar dataSemana = Calendar.getInstance();
        dataSemana.add(Calendar.DAY_OF_MONTH, -7);

        /* Formata as datas, inicial e final */
        final String startDate = sdfDateFormat.format(dataSemana.getTime());
        final String endDate = sdfDateFormat.format(dataAtual.getTime());

        /* Atualiza o Filtro de Data */
        dateFilter = new DateRange(startDate, endDate);
        dateInput.setText(dateFilter.formatPeriod());

        /* Esconde os Layouts */
        bonusList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        /* Cria a Tarefa de Consulta de Bonificações */
        AsyncTask<Void, Void, Boolean> bonusTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde...");

                showLoading();
            }
            @Override
            public void execute() {
                try {
                    /* Chama o método que realiza a comunicação com o WS */
                    fetchBonus(startDate, endDate);
                } catch (Exception ex) {
                    // Network errors other than certificate verification are dropped here;
                    // fetchBonus clears loansResponse on failure, so loadLoans shows the empty
                    // view.
                    if (ex instanceof SSLPeerUnverifiedException) {
                        // Trata a falha de verificação do certificado
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }
            @Override
            public void onSuccess() {
                // Transação bem sucedida!!!
                // Carrega os empréstimos da Lista
                loadLoans();

                if (null != getActivity()) {
                    // Atualiza os componentes de UI na thread principal, somente se a activity existir
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            automaticPanel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao consultar suas bonificações...");

                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void closeProgress() {
                // Fecha o Progresso
                progressDialog.dismiss();

                // Esconde a Barra de Progresso
                hideLoadingBar();
            }
        });

        if (waitForResult) {
            // Executa a Tarefa e espera o seu término
            try {
                // Blocks the calling thread until the task ends; called from the main thread this
                // waits on background work and callbacks posted to the main thread may run only
                // after it returns.
                bonusTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(this.getTag(), e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.e(this.getTag(), e.getMessage());
            }
        } else {
            // Executa a Tarefa para que funcione de forma assíncrona
            bonusTask.execute();
        }
    }

    /* Consulta as bonificações do período informado */
    public void searchBonus(boolean waitForResult, final String startDate, final String endDate) {
        /* Esconde os Layouts */
        bonusList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        /* Cria a Tarefa de Consulta de Bonificações */
        AsyncTask<Void, Void, Boolean> loansTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde...");

                showLoading();
            }
            @Override
            public void execute() {
                try {
                    fetchBonus(startDate, endDate);
                } catch (Exception ex) {
                    if (ex instanceof SSLPeerUnverifiedException) {
                        // Trata a falha de verificação do certificado
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }
            @Override
            public void onSuccess() {
                // Transação bem sucedida!!!
                // Carrega os empréstimos da Lista
                loadLoans();

                if (null != getActivity()) {
                    // Atualiza os componentes de UI na thread principal, somente se a activity existir
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            automaticPanel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // Hides the loading bar before the toast; closeProgress hides it again, and
                // hideLoadingBar tolerates the repeat because it checks isShown.
                hideLoadingBar();

                ToastHelper.show(getActivity(), "Erro ao consultar suas bonificações...");

                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void closeProgress() {
                // Fecha o Progresso
                progressDialog.dismiss();

                // Esconde a Barra de Progresso
                hideLoadingBar();
            }
        });

        if (waitForResult) {
            // Executa a Tarefa e espera o seu término
            try {
                loansTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(this.getTag(), e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.e(this.getTag(), e.getMessage());
            }
        } else {
            // Executa a Tarefa para que funcione de forma assíncrona
            loansTask.execute();
        }
    }

    /* Consulta as Bonificações via WS */
    private void fetchBonus(String startDate, String endDate) {
        try {
            // Realiza a consulta
            loansResponse = ReportRequests.fetchPeriodReport(getActivity(), startDate, endDate);
        } catch (Exception e) {
            // Exceptions are logged and loansResponse is cleared, so a failed query shows the
            // empty view instead of a previous period's data.
            loansResponse = null;
            Log.e("ConsignadoBonusFrag", "fetchBonus", e);
        }
    }

    /* Carrega as Bonificações na Tabela */
    private void loadLoans() {
        try {
            /* Valida a Resposta */
            if (loansResponse == null) {
                hideLoadingBar();
                showEmptyView();
                return;
            }
            // Missing or JSON-null "loans" is treated the same as an empty result.
            if (loansResponse.isNull("loans")) {
                hideLoadingBar();
                showEmptyView();
                return;
            }

            /* Obtém o JSON com as Transações */
            JSONArray leads = loansResponse.getJSONArray("loans");
            // An empty array shows the empty view but, unlike the branches above, leaves the
            // loading bar for closeProgress to hide.
            if ((leads == null) || (leads.length() <= 0)) {
                showEmptyView();
                return;
            }

            /* Converte o JSON para uma Lista de Bonificações */
            Type listType = new TypeToken<List<LeadInfo>>() {}.getType();
            // Each array element must match LeadInfo's field names for Gson to populate it;
            // unknown fields are ignored.
            List<LeadInfo> extratoArray = new Gson().fromJson(leads.toString(), listType);
            setBonusAdapter(extratoArray);

            hideLoadingBar();
            showBonusList();
        } catch (Exception ex) {
            Log.e("ConsignadoBonusFrag", ex.getMessage());

            CrashlyticsLogger.logException(ex);
        }
    }

    /* Configura o Filtro de Datas */
    private void setupDateFilter() {
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                ConsignadoDateFilterDialog dialogFragment = ConsignadoDateFilterDialog.newInstance(dateFilter, "BONUS");
                dialogFragment.show(fm, "fragment_consignado_data_filtro");
            }
        });

        // Realiza a consulta inicial (última semana)
        showLoading();
        // The first load is asynchronous and starts while the view is being created.
        searchLastWeek(false);
        hideLoadingBar();
    }

    /* Prepara os componentes da Tabela de Bonificações para exibição */
    private ArrayList<MenuItem> buildBonusItems(List<LeadInfo> bonusList) {
        ArrayList<MenuItem> bonusItems = new ArrayList<>();

        Drawable IconBonus = getResources().getDrawable(R.drawable.consignado_bonus_bonus);
        Drawable IconBonusPending = getResources().getDrawable(R.drawable.consignado_bonus_pendente);
        Drawable IconBonusDisapproved = getResources().getDrawable(R.drawable.consignado_bonus_reprovado);
        Drawable IconBonusApproved = getResources().getDrawable(R.drawable.consignado_bonus_aprovado);

        String bonusTotal = "";
        String bonusAprovado = "";
        String bonusPendente = "";
        String bonusReprovado = "";

        // Each status keeps only the last matching entry, so repeated statuses overwrite earlier
        // ones; the total comes only from the "Aprovado" entry's value. A status not listed, or
        // null, which makes the switch throw, is not handled.
        for (int i = 0; i < bonusList.size(); i++) {
            switch (bonusList.get(i).getStatusLead()) {
                case "Aprovado":
                    bonusAprovado = bonusList.get(i).getAmount();
                    bonusTotal = "R$" + CurrencyFormatter.formatText(bonusList.get(i).getValue());
                    break;
                case "Pendente":
                    bonusPendente = bonusList.get(i).getAmount();
                    break;
                case "Reprovado":
                    bonusReprovado = bonusList.get(i).getAmount();
                    break;
            }
        }

        // Always four rows in this order; a status absent from the response shows an empty string.
        MenuItem item1 = new MenuItem("Total de bônus:", IconBonus, "Total de bônus:", bonusTotal);
        MenuItem item2 = new MenuItem("Total Aprovado:", IconBonusApproved, "Total Aprovado:", bonusAprovado);
        MenuItem item3 = new MenuItem("Total Pendente:", IconBonusPending, "Total Pendente:", bonusPendente);
        MenuItem item4 = new MenuItem("Total Reprovado:", IconBonusDisapproved, "Total Reprovado:", bonusReprovado);

        bonusItems.add(item1);
        bonusItems.add(item2);
        bonusItems.add(item3);
        bonusItems.add(item4);
        return bonusItems;
    }


    /* Associa os Objetos da Controladora com Layouts da Interface */
    private void bindViews() {
        loadingBar = (ProgressBar) getActivity().findViewById(R.id.progressbar_loading_consignado_bonus);
        RelativeLayout dateFilterPanel = (RelativeLayout) getActivity().findViewById(R.id.rl_consignado_bonus_filter_data);
        dateInput = (EditText) getActivity().findViewById(R.id.et_consignado_bonus_data);
        bonusList = (RecyclerView) getActivity().findViewById(R.id.rv_consignado_bonus);
        TextView txtErroConsulta = (TextView) getActivity().findViewById(R.id.erro_consulta_bonus);
        emptyView = (LinearLayout) getActivity().findViewById(R.id.ll_consignado_nenhum_bonus);
        automaticPanel = (RelativeLayout) getActivity().findViewById(R.id.rl_panel_consignado_bonus_automatico);
    }
    /* Exibe a Tabela de Bonificações e Esconde o aviso de lista vazia */
    private void showBonusList() {
        emptyView.setVisibility(View.GONE);
        bonusList.setVisibility(View.VISIBLE);
    }
    /* Exibe a Barra de Progresso e Esconde o painel de bônus automático */
    private void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                automaticPanel.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }
    /* Esconde a Barra de Progresso */
    private void hideLoadingBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar.isShown()) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }
    /* Exibe uma Layout informando para o Usuário que não Existiram Dados para Exibir */
    private void showEmptyView() {
        bonusList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /* Manipula as informações que serão inseridas na Tabela */
    public class BonusAdapter extends RecyclerView.Adapter {

        private ArrayList<MenuItem> items;

        public class BonusViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final ImageView iconView;
            final TextView valueView;

            public BonusViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(R.id.consignado_txt_titulo_bonus_item);
                iconView = (ImageView) view.findViewById(R.id.consignado_img_view_bonus_item);
                valueView = (TextView) view.findViewById(R.id.consignado_bonus_item_value);
            }
        }

        public BonusAdapter(ArrayList<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_consignado_bonus_item, parent, false);
            return new BonusViewHolder(v);
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BonusViewHolder bonusViewHolder = (BonusViewHolder) holder;
            bonusViewHolder.titleView.setText(items.get(position).getSubtitle());
            bonusViewHolder.titleView.setContentDescription(items.get(position).getTitle());

            bonusViewHolder.iconView.setImageDrawable(items.get(position).getIcon());
            bonusViewHolder.iconView.setContentDescription(items.get(position).getTitle());

            // The value shown is carried in the route field of MenuItem.
            bonusViewHolder.valueView.setText(items.get(position).getRoute());
            bonusViewHolder.valueView.setContentDescription(items.get(position).getTitle());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            SharedPreferences CfgConfigGeral = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            facebookLogger = AppEventsLogger.newLogger(getActivity().getApplicationContext());

            // Informa que o usuário acessou a tela de bônus do consignado
            eventParams.clear();
            // Strips thousands dots and turns the decimal comma into a dot so analytics receives a
            // plain number, e.g. "1.234,56" becomes "1234.56".
            eventParams.putString("Saldo", String.valueOf(CurrencyFormatter.formatText(CfgConfigGeral.getString("CfgSaldoDisplay", "")).replace(".", "").replace(",", ".")));
            analytics.logEvent("ACESSOU_MENU_CONSIGNADO_BONUS", eventParams);
            facebookLogger.logEvent("ACESSOU_MENU_CONSIGNADO_BONUS", eventParams);

        } catch (Exception ex) {
            Log.e("ConsignadoBonusFrag", "onActivityCreated", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Atualiza as bonificações
        searchLastWeek(true);
    }
}
