/*
 * Shows the user's recent recharges in a ListView and reports a tapped row to the host activity,
 * which must implement OnRecargaSelectedListener. fetchRecargas runs a TransactionTask whose
 * execute step fills the response field through loadCachedResponse. Its success step then parses
 * that JSON in processResponse into the recargas list and a new RecargaAdapter. Swipe-to-refresh
 * sets recargas to null and fetches again without blocking. The response and recargas fields are
 * shared between the task callbacks and the UI code, and a tapped row is read back from the
 * TextViews its adapter filled.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evroren.celcoin.R;

import app.model2.RecentRecharge;
import app.network.TextMasks;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.DialogHelper;
import app.session.CertificateLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecargaRecentesFragment extends Fragment {

    private RecargaAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout mainLayout;
    private TextView emptyText;
    private ListView listView;
    /**
     * Host activity callback; it is set in onAttach, cleared in onDetach, and checked for null
     * before each use.
     */
    private OnRecargaSelectedListener listener;
    /**
     * Last JSON result written by loadCachedResponse and read by processResponse; it is null after
     * a failed load.
     */
    private JSONObject response = null;


    /**
     * Starts empty rather than null, so a fetch without a prior refresh appends to whatever is
     * already in the list.
     */
    private ArrayList<RecentRecharge> recargas = new ArrayList<>();

    public interface OnRecargaSelectedListener {
        void onRecargaSelected(String telnumber, String operadoraid,
                               String operadoraname);
    }

    public RecargaRecentesFragment() {

    }

    @Override
    public void onAttach(Activity anActivity) {
        super.onAttach(anActivity);
        try {
            // The host must implement OnRecargaSelectedListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            listener = (OnRecargaSelectedListener) anActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(anActivity.toString() + " must implement onGetRecargasRecentes");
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
        return inflater.inflate(R.layout.recarga_recentes_fragment, container, false);
    }

    @Override
    public void onDetach() {
        // Cleared so that a click arriving after detach finds no listener and does nothing.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        setupListeners();

    }

    /**
     * Views are looked up through the activity, not the fragment's own view, so these ids must be
     * findable from the activity's hierarchy by the time onViewCreated runs.
     */
    private void bindViews() {
        listView = (ListView) getActivity().findViewById(R.id.lista_recargas_recentes);
        swipeRefresh = (SwipeRefreshLayout) getActivity()
                .findViewById(R.id.recarga_recentes_swipe_refresh_layout);

        swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);
        emptyText = (TextView) getActivity().findViewById(R.id.recarga_recentes_nenhuma_recarga_recente);
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.recarga_recentes_progressbar);
        mainLayout = (LinearLayout) getActivity().findViewById(R.id.ll_recarga_recentes_principal);
    }

    private void setupListeners() {
        // Listener registration runs on a newly started thread; any exception there is only
        // logged, and a handler not yet set stays unset.
        new Thread(new Runnable() {
            public void run() {
                try {

                    // Click no item da lista.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> listView, View convertView, int position, long id) {
                            // The values come from the clicked row's TextViews, not from the list,
                            // so they are whatever getView wrote into the telefone, operadoraId
                            // and nomeOperadora views.
                            if (position > -1) {
                                //pegando o objeto clicado.
                                TextView telefoneTextView = (TextView) convertView.findViewById(R.id.recargaRecentes_telefone);
                                TextView operadoraNomeTextView = (TextView) convertView.findViewById(R.id.recargaRecentes_nomeOperadora);
                                TextView operadoraIdTextView = (TextView) convertView.findViewById(R.id.recargaRecentes_operadoraId);
                                //repassando os dados da recarga para a activity.
                                if (listener != null) {
                                    // Argument order follows the interface: phone, operator id,
                                    // operator name.
                                    listener.onRecargaSelected(telefoneTextView.getText().toString(),
                                            operadoraIdTextView.getText().toString(),
                                            operadoraNomeTextView.getText().toString());
                                }
                            }
                        }
                    });

                    //verificando se o swipe para atualizar foi acionado
                    swipeRefresh.setOnRefreshListener
                            (
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        // processResponse appends to recargas and only creates a
                                        // new list when it is null, so clearing it here makes a
                                        // refresh replace the rows instead of doubling them. The
                                        // fetch runs with showProgress false, so it does not
                                        // block.
                                        @Override
                                        public void onRefresh() {
                                            //recarga nula para recarregar na tela.
                                            recargas = null;
                                            //atualizando a tela.
                                            fetchRecargas(false);
                                        }
                                    }
                            );
                } catch (Exception e) {
                    Log.e("RecargaRecentesFragment", "Iniciando SplashScreen", e);
                } // Fim do catch.
            } // Fim do método run.
        }).start();
    }


    /**
     * With showProgress true, the caller waits on get() until the task finishes, blocking its
     * thread; with false, the task is started and the method returns at once. The inflated
     * progress_popup view is handed to TransactionTask along with the activity.
     */
    public void fetchRecargas(boolean showProgress) {

        //inflando o dialog de progresso
        final View progressView = getLayoutInflater()
                .inflate(R.layout.progress_popup, null);


        //AsyncTask da nossa tasks de transações
        AsyncTask<Void, Void, Boolean> aTask = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void execute() {
                // loadCachedResponse handles its own failures: response is cleared, and an
                // SSLPeerUnverifiedException refreshes the certificates.
                try {

                    loadCachedResponse();

                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            // processResponse runs first, directly in this callback; only the layout reveal and
            // the spinner reset are posted to the UI thread.
            @Override
            public void onSuccess() {

                //processa o json
                processResponse();

                // Skipped when the fragment has no activity, since there is nothing to post to.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //torna visivel o layout
                            mainLayout.setVisibility(View.VISIBLE);
                            // Stops the pull-to-refresh spinner only if it is running; a load not
                            // started by a swipe has none.
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void closeProgress() {

            }


            @Override
            public void onError() {

                //notifica o usuario
                ToastHelper.showToast(getActivity(), "Erro ao consultar recargas recentes...");

                // Same spinner reset as on success, but the main layout is left as it was.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //remove a barra de progresso do refresh
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        }, getActivity(), progressView);


        //executando a aTask
        if (showProgress) {
            try {
                aTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(getTag(), e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.e(getTag(), e.getMessage());
            }
        } else {
            aTask.execute();
        }
    }


    //metodo para reutilizar o processamento após o fetch
    private void processResponse() {
        // A null response, a missing Status or Mensagem, or any record missing one of its five
        // fields throws into the outer catch, which only shows the empty-list text; records read
        // before the failure stay in recargas.
        try {

            //pega o objeto status do json ded retorno
            int jobjStatus = response.getInt("Status");
            //igual a zero, operação com sucesso
            boolean operacaoSucesso = (jobjStatus == 0);
            String mensagem = response.getString("Mensagem");

            if (operacaoSucesso) {
                //força o resetar da lista
                if( recargas == null){
                    // The list is recreated only after a refresh has nulled it; otherwise new
                    // records are added after the existing ones, so two successful fetches of 3
                    // records leave 6.
                    recargas = new ArrayList<>();
                }

                //pega a lista de recargas.
                JSONArray jArrayRecargas = response.getJSONArray("RecargaRecentes");
                // verificar se existem registros no jsonArray de resposta da WS
                if (jArrayRecargas.length() > 0) {
                    //loop para recuperar os registros do jArrayRecargas
                    //retornados pela WS
                    for (int i = 0; i < jArrayRecargas.length(); i++) {
                        // Each record needs Telefone, Nome, OperadoraId, NomeOperadora and Data;
                        // the phone is formatted by TextMasks.formatPhone before it is stored.
                        String numero = TextMasks.formatPhone(jArrayRecargas.getJSONObject(i).getString("Telefone"));

                        String nome = jArrayRecargas.getJSONObject(i).getString("Nome");

                        String id = jArrayRecargas.getJSONObject(i).getString("OperadoraId");

                        String operadora = jArrayRecargas.getJSONObject(i).getString("NomeOperadora");

                        String data = jArrayRecargas.getJSONObject(i).getString("Data");

                        RecentRecharge recarga = new RecentRecharge(numero, nome, id, operadora, data);

                        //colocando a recarga dentro da lista.
                        recargas.add(recarga);
                    }
                    try {
                        FragmentActivity currentActivity = getActivity();
                        adapter = new RecargaAdapter(currentActivity, recargas);
                        // The old adapter is detached, the list and empty text visibilities are
                        // switched, and then a new adapter over the whole recargas list is set.
                        listView.setAdapter(null);
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty RecargaRecentes array clears the list and shows the empty text; the
                    // list view's own visibility is left unchanged.
                    listView.setAdapter(null);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else // Tratamento para o erro retornado pela WS
            {
                // Failures that DialogHelper flags as blocking get an error dialog with ErroId, or
                // -1 when the response has none; every failure path ends with the empty text
                // shown.
                if (DialogHelper.isBlockingCode(jobjStatus)) {
                    int idErro = response.has("ErroId") ? response.getInt("ErroId") : -1;
                    DialogHelper.showErrorWithIcon(getActivity(), jobjStatus, mensagem, idErro);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces response with the result of RecentRecharge.loadRecentRecharges. Any exception is
     * logged and leaves response null, and an SSLPeerUnverifiedException also triggers a
     * certificate refresh.
     */
    private void loadCachedResponse() {
        try {
            response = RecentRecharge.loadRecentRecharges(getActivity());
        } catch (Exception e) {
            Log.e("RecargaRecentesFragment", e.getMessage());
            response = null;
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(getContext()).refresh();
            }
        }
    }

    /**
     * Keeps the list reference it is given, not a copy; the context must be an Activity because of
     * the cast in the constructor.
     */
    public class RecargaAdapter extends BaseAdapter {
        private ArrayList<RecentRecharge> recargas;
        private LayoutInflater inflater;
        private Activity activity;
        private ItemHolder holder;

        public RecargaAdapter(Context context, ArrayList<RecentRecharge> recargas) {
            this.activity = (Activity) context;
            this.recargas = recargas;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return recargas.size();
        }

        public Object getItem(int posicao) {
            return recargas.get(posicao);
        }

        /**
         * Ids are just positions, so they do not stay with a record when the list changes.
         */
        public long getItemId(int posicao) {
            return posicao;
        }

        @SuppressLint({"DefaultLocale", "InflateParams"})
        public View getView(int posicao, View view, ViewGroup parent) {
            // A new row is inflated and its TextViews are cached in an ItemHolder stored as its
            // tag; a recycled row reuses that tag instead of calling findViewById again.
            RecentRecharge recarga = null;

            // método para reciclar os views da lista
            if (view == null) {
                //recuperando o layout.
                view = inflater.inflate(
                        R.layout.recarga_recentes_item_fragment, null);

                //criando um holder para otimizar a quantidade de chamadas ao findViewById
                //que é muito pesado.
                holder = new ItemHolder();
                holder.dddText = (TextView) view
                        .findViewById(R.id.recargaRecentes_ddd_telefone);
                holder.phoneText = (TextView) view
                        .findViewById(R.id.recargaRecentes_telefone);
                holder.nameText = (TextView) view
                        .findViewById(R.id.recargaRecentes_nome);
                holder.dateText = (TextView) view
                        .findViewById(R.id.recargaRecentes_data);
                holder.operatorNameText = (TextView) view
                        .findViewById(R.id.recargaRecentes_nomeOperadora);
                holder.operatorIdText = (TextView) view
                        .findViewById(R.id.recargaRecentes_operadoraId);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            //pegando os dados da lista apenas para viabilidade de codigo.
            recarga = recargas.get(posicao);
            // The header text formats operadora_telefone with getValue() and getNumber(). Of the
            // remaining fields, operatorIdText receives getDate() and operatorNameText receives
            // getValue(); those are the two texts the click handler passes on as operator id and
            // name.
            String operadora = String.format(getString(R.string.operadora_telefone), recarga.getValue(), recarga.getNumber());
            holder.dddText.setText(operadora);
            holder.phoneText.setText(recarga.getNumber());
            holder.nameText.setText(recarga.getReference());
            holder.dateText.setText(recarga.getOperator());
            holder.operatorIdText.setText(recarga.getDate());
            holder.operatorNameText.setText(recarga.getValue());


            return view;
        }

        /**
         * Cache of one row's TextViews, stored as the row's tag.
         */
        private class ItemHolder {
            public TextView dddText;
            public TextView phoneText;
            public TextView nameText;
            public TextView dateText;
            public TextView operatorNameText;
            public TextView operatorIdText;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Same requirement as the Activity overload, but a host without the interface fails with a
        // RuntimeException.
        if (context instanceof OnRecargaSelectedListener) {
            listener = (OnRecargaSelectedListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface Recarga2RecentesFragment.onGetRecargasRecentes");
        }
    }

}
