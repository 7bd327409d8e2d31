/*
 * Fetches a list of leads for a date period and shows it in a RecyclerView, or shows an empty
 * layout when there is nothing to list. The period is either the last seven days, from
 * fetchIndicacoes, or a range picked in ConsignadoDateFilterDialog and passed to
 * fetchIndicacoesForRange through onFilterConfirmed. Both fetch methods build a TransactionTask:
 * its execute step calls fetchLeads, which stores the JSON in leadsResponse, and its onSuccess
 * step calls populateList to render that field. The fields leadsResponse and dateRange carry state
 * between the background request, the dialog callbacks and list rendering. onActivityCreated
 * separately logs an analytics event with the stored balance.
 */
package com.evroren.celcoin.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.RequestManager;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.model2.DateRange;
import app.model2.ReportRequests;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog reports a tentative range through onFilterSelected and a confirmed range through
 * onFilterConfirmed; only the confirmed one triggers a request.
 */
public class ConsignadoIndicacoesFragment extends Fragment implements View.OnClickListener, ConsignadoDateFilterDialog.FilterDialogListener {

    private ProgressBar loadingBar;
    private ProgressDialog progressDialog;
    private RelativeLayout filterDataLayout;
    private RelativeLayout automaticPanelLayout;
    /**
     * Written by fetchLeads on the task's background side and read by populateList in onSuccess;
     * null means the last request threw.
     */
    private JSONObject leadsResponse;
    /**
     * Current period, replaced by fetchIndicacoes with the seven-day range and by both dialog
     * callbacks; it is handed back to the dialog each time the date field is tapped, so the dialog
     * opens on the last period.
     */
    private DateRange dateRange;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private EditText dateEditText;

    private FirebaseAnalytics analytics;
    private AppEventsLogger eventTracker;
    /**
     * Reused for every analytics event and cleared before it is filled, so keys from an earlier
     * event are not sent again.
     */
    private Bundle params = new Bundle();
    ConsignadoIndicacoesAdapter adapter;

    /**
     * Posts to the UI thread, so it may be called from the task's callbacks on any thread; it
     * hides the bar only if it is currently shown.
     */
    private void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar.isShown()) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Unlike hideLoading, this and showList touch views directly without runOnUiThread, so their
     * callers must already be on the main thread.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The automatic panel stays hidden while loading and is made visible again only in onSuccess,
     * so after a failed task it stays hidden.
     */
    private void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                automaticPanelLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the background side of a TransactionTask. Any failure clears leadsResponse, so a
     * failed request shows the empty state. A certificate failure also refreshes the certificates.
     */
    private void fetchLeads(final String startDate, final String endDate) {
        try {
            // The whole response object is kept; populateList later reads its "leads" array.
            leadsResponse = ReportRequests.fetchPeriodSummary(getActivity(), startDate, endDate);
        } catch (Exception e) {
            leadsResponse = null;
            if (e instanceof SSLPeerUnverifiedException) {
                CertificateLoader.create(getContext()).refresh();
            }
            // Log.e receives e.getMessage() as the message text.
            Log.e("ConsignadoIndsFrag", e.getMessage());
        }
    }

    public ConsignadoIndicacoesFragment() {
        RequestManager.ProductCode productCode = RequestManager.ProductCode.LEADPAN;
    }

    /**
     * Must run after bindViews, because every field used here is null until then.
     */
    private void setupViews() {
        loadingBar.setVisibility(View.GONE);
        filterDataLayout.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dateEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // The "INDICACOES" argument tells the dialog which screen it is filtering for.
                ConsignadoDateFilterDialog dialog = ConsignadoDateFilterDialog.newInstance(dateRange, "INDICACOES");
                dialog.show(fragmentManager, "fragment_consignado_data_filtro");
            }
        });
    }

    private void bindViews() {
        // Views are looked up through the activity, not through this fragment's view, so they are
        // found only once the inflated layout is part of the activity's hierarchy, which holds by
        // onViewCreated.
        loadingBar = getActivity().findViewById(R.id.progressbar_loading_consignado);
        filterDataLayout = getActivity().findViewById(R.id.rl_consignado_indicacoes_filter_data);
        dateEditText = getActivity().findViewById(R.id.et_consignado_indicacoes_data);
        recyclerView = getActivity().findViewById(R.id.rv_consignado_indicacoes);
        TextView errorTextView = getActivity().findViewById(R.id.erro_consulta_indicacoes);
        emptyLayout = getActivity().findViewById(R.id.ll_consignado_nenhuma_indicacao);
        automaticPanelLayout = getActivity().findViewById(R.id.rl_panel_consignado_indicacoes_automatico);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Three inputs end in the empty state: a null response, a "leads" key that is missing or JSON
     * null (isNull is true for both), and an empty array. For example {"leads":[]} shows the empty
     * layout, while {"leads":[{...}]} becomes a one-item list.
     */
    private void populateList() {
        try {
            if (leadsResponse == null) {
                hideLoading();
                showEmptyState();
                return;
            }

            if (leadsResponse.isNull("leads")) {
                hideLoading();
                showEmptyState();
                return;
            }

            JSONArray leadsJson = leadsResponse.getJSONArray("leads");

            if (leadsJson != null && leadsJson.length() > 0) {

                // The anonymous TypeToken subclass keeps the generic type List<Indicacao>, so Gson
                // builds Indicacao objects rather than generic maps.
                Type listType = new TypeToken<List<Indicacao>>() {
                }.getType();
                List<Indicacao> indicacoes = new Gson().fromJson(leadsJson.toString(), listType);
                // A new adapter is built for each non-empty result, so the list is replaced and
                // not appended to.
                adapter = new ConsignadoIndicacoesAdapter(getContext(), indicacoes);
                adapter.setSelectionMode(1);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                hideLoading();
                showList();

            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            Log.e("ConsignadoIndsFrag", e.getMessage());
            CrashlyticsLogger.logException(e);
        }
    }

    @Override
    public void onFilterConfirmed(DateRange data, String dataFilterSource) {
        // The confirmed range becomes dateRange before the request, so reopening the dialog shows
        // this period.
        dateRange = data;
        dateEditText.setText(data.formatPeriod());
        dateEditText.clearFocus();
        // Passes true, but fetchIndicacoesForRange ignores showProgress and always runs the task
        // without waiting.
        fetchIndicacoesForRange(true, dateRange.startDate, dateRange.endDate);
    }

    @Override
    public void onFilterSelected(DateRange data) {
        dateRange = data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            new SessionManager(getActivity());
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = getActivity().getSharedPreferences("CfgConfigGeral", 0);

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            eventTracker = AppEventsLogger.newLogger(getActivity().getApplicationContext());
            String cfgSaldo = "";
            params.clear();

            // After normalize, removing dots and turning the comma into a point makes a value such
            // as "1.234,56" into "1234.56", a plain decimal string for the event parameter.
            cfgSaldo = CurrencyFormatter.normalize(prefs.getString("CfgSaldoDisplay", "")).replace(".", "").replace(",", ".");

            params.putString("Saldo", String.valueOf(cfgSaldo));
            // The same event name and bundle go to both Firebase Analytics and the Facebook events
            // logger.
            analytics.logEvent("ACESSOU_MENU_CONSIGNADO_INDICACOES", params);
            eventTracker.logEvent("ACESSOU_MENU_CONSIGNADO_INDICACOES", params);

        } catch (Exception e) {
            Log.e("ConsignadoIndsFrag", "onActivityCreated", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result reloads the default seven-day period without waiting for
        // the task.
        fetchIndicacoes(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.consignado_indicacoes_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews has to run first, because setupViews registers listeners on the fields it
        // fills.
        bindViews();
        setupViews();
    }

    /**
     * Resets the period to the last seven days and shows it in the date field before loading. With
     * showProgress true the caller waits on the task through get(); otherwise the task only starts
     * and this method returns.
     */
    public void fetchIndicacoes(boolean showProgress) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        DateRange endRange = dateRange;

        // Calendar.add with DAY_OF_MONTH rolls over month and year boundaries, so a start seven
        // days back is always a valid date.
        startDate.add(Calendar.DAY_OF_MONTH, -7);

        final String startDateString = sdf.format(startDate.getTime());
        final String endDateString = sdf.format(endDate.getTime());

        endRange = new DateRange(startDateString, endDateString);

        // Replacing dateRange discards any range picked earlier in the dialog.
        dateRange = endRange;

        dateEditText.setText(dateRange.formatPeriod());

        // Both views are hidden until populateList picks one, so a stale list does not show while
        // loading.
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        AsyncTask<Void, Void, Boolean> t = new TransactionTask(new TransactionCallback() {

            @Override
            public void execute() {
                try {
                    fetchLeads(startDateString, endDateString);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                // populateList picks list or empty state; the panel is then restored only while
                // the fragment is still attached, because getActivity() is null after detaching.
                populateList();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            automaticPanelLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onTaskStart() {
                // The dialog is created here and dismissed in closeProgress. closeProgress relies
                // on onTaskStart having run first, otherwise progressDialog is null or stale.
                progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde...");
                showLoading();
            }

            @Override
            public void onError() {
                // The toast is the only feedback on failure; the list and empty layout stay
                // hidden.
                ToastHelper.show(getActivity(), "Erro ao consultar suas indicações...");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
                hideLoading();
            }
        });
        if (showProgress) {
            try {
                // get() waits for the task's result; an interruption or a failure inside the task
                // is only logged here.
                t.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(getTag(), e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.e(getTag(), e.getMessage());
            }
        } else {
            t.execute();
        }
    }

    /**
     * Loads an explicit range with the same task callbacks as fetchIndicacoes, but never waits and
     * leaves dateRange and the date field to the caller, as onFilterConfirmed does.
     */
    public void fetchIndicacoesForRange(boolean showProgress, String startDate, final String endDate) {

        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        AsyncTask<Void, Void, Boolean> t = new TransactionTask(new TransactionCallback() {

            @Override
            public void execute() {
                try {
                    fetchLeads(startDate, endDate);
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                populateList();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            automaticPanelLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onTaskStart() {
                // Same pairing as in fetchIndicacoes: closeProgress dismisses the dialog created
                // here.
                progressDialog = ProgressDialog.show(getActivity(), "", "Aguarde...");
                showLoading();
            }

            @Override
            public void onError() {
                ToastHelper.show(getActivity(), "Erro ao consultar suas indicações...");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void closeProgress() {
                progressDialog.dismiss();
                hideLoading();
            }
        });
        t.execute();

    }
}
