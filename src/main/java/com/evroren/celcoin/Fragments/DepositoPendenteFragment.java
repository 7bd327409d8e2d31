/*
 * Loads the user's pending deposits in the background and shows them as a list, an empty notice or
 * an error panel. After the layout is inflated, onActivityCreated binds the views through the
 * hosting activity and then wires swipe-to-refresh and the reload button, which starts the first
 * load. Each load runs a TransactionTask whose execute stores the server reply in jsonResponse,
 * and onSuccess later parses that shared field. The host activity must implement
 * PendingDepositsListener; it is told when a non-empty list is shown.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.CrashlyticsLogger;

import app.model2.PendingDeposit;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositoPendenteFragment extends Fragment {

    /**
     * Host activity set in onAttach and cleared in onDetach, so every call site must check it for
     * null.
     */
    private PendingDepositsListener listener;
    private RecyclerView depositsList;
    private ArrayList<PendingDeposit> pendingDeposits;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    private TextView errorLabel;
    private Button reloadButton;
    /**
     * Written by requestJson inside execute and read by onSuccess; it is never reset between
     * loads.
     */
    private JSONObject jsonResponse = null;
    private DepositActionListener itemListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced with a new adapter on each load that returns at least one deposit.
     */
    DepositoAdapter adapter;

    public interface PendingDepositsListener {
        void onDepositsReady();
    }

    public interface DepositActionListener {
    }


    /**
     * Non-silent load: the progress bar is shown before the task starts.
     */
    private void fetchDeposits() {
        fetchDepositsAsync(false);
    }

    /**
     * Swipe-to-refresh passes true because its own spinner is already showing; hideProgress later
     * clears both indicators, so either kind of load ends cleanly.
     */
    private void fetchDepositsAsync(final boolean silent) {
        AsyncTask<Void, Void, Boolean> task = new TransactionTask(new TransactionCallback() {
            @Override
            public void onTaskStart() {
                // Clears the error and empty panels but leaves the list and progress indicators as
                // they are.
                resetViews();
            }

            @Override
            public void execute() throws Exception {

                // A failed request is logged and rethrown here, so TransactionTask ends in
                // onError; jsonResponse keeps its previous value.
                try {
                    DepositoPendenteFragment.this.requestJson();
                } catch (Exception error) {
                    if (error instanceof SSLPeerUnverifiedException) {
                        // A peer verification failure also refreshes the loader's certificates
                        // before the error is logged and rethrown.
                        CertificateLoader.create(getContext()).refresh();
                    }
                    CrashlyticsLogger.logException(error);
                    throw error;
                }
            }

            @Override
            public void onSuccess() {
                PendingDeposit pdModel = new PendingDeposit();
                try {
                    CrashlyticsLogger.log(6, "DepositoPendenteFrag", "consultaDepositosPendentes:sucesso", "jsonResponse:" + jsonResponse);
                    // A null result and an empty list lead to the same empty notice, and neither
                    // notifies the listener.
                    pendingDeposits = pdModel.parseList(getActivity(),jsonResponse);
                    if(pendingDeposits != null) {
                        if (pendingDeposits.size() > 0) {
                            if (depositsList instanceof RecyclerView) {
                                depositsList.setLayoutManager(new LinearLayoutManager(getContext()));
                                adapter = new DepositoAdapter(getContext(), pendingDeposits, itemListener);
                                adapter.setSelectionMode(1);
                                adapter.expandGroup(0, true);
                                depositsList.setAdapter(adapter);
                            }
                            depositsList.setVisibility(View.VISIBLE);
                            // The progress bar is hidden and the panels are reset before the host
                            // is notified, so the list is the only content visible at that point.
                            hideProgress();
                            resetViews();
                            notifyDepositsLoaded();
                        } else {
                            depositsList.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            hideProgress();
                        }
                    }else{
                        depositsList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        hideProgress();
                    }
                } catch (JSONException e) {
                    Log.e("DepositoPendenteFrag",e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    showError("Não foi possivel carregar os depósitos pendentes");
                }

            }

            @Override
            public void closeProgress() {

            }

            @Override
            public void onError() {
                // Through showError, this also detaches the adapter and hides the list, so
                // deposits from an earlier load are not left on screen.
                showError("Não foi possivel carregar os depósitos pendentes");
            }
        });

        try {
            // A new TransactionTask is built for every call, and the thread-pool executor lets it
            // run in parallel with other AsyncTasks rather than queuing on the serial default
            // executor.
            if (!silent) {
                showProgress();
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }





    private void resetViews() {
        errorLabel.setText(null);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Checks both indicators because a load may have been started by the button (progress bar) or
     * by a swipe (refresh spinner).
     */
    private void hideProgress() {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void notifyDepositsLoaded() {
        if (listener != null) {
            listener.onDepositsReady();
        }
    }


    /**
     * Hides the progress, the empty notice and the list, and shows only the error panel with the
     * message.
     */
    private void showError(String message) {
        hideProgress();
        errorLabel.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        depositsList.setAdapter(null);
        depositsList.setVisibility(View.GONE);
    }
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        // If the activity intent carries the extra "visualizasDepositoPendentes" equal to "true"
        // in any letter case, the listener is notified at once, before any load. A missing extra
        // defaults to "false" and does nothing.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if(extras.getString("visualizasDepositoPendentes", "false").equalsIgnoreCase("true")){
                notifyDepositsLoaded();
            }
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both triggers clear the previous list before fetching again; only the reload
                // button shows the progress bar.
                pendingDeposits = null;
                fetchDepositsAsync(true);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDeposits = null;
                fetchDeposits();
            }
        });

        // Starts the first load after the listeners are in place.
        this.fetchDeposits();
    }


    /**
     * Views are looked up in the activity's hierarchy rather than in the fragment's own view, so
     * these ids must be reachable from the activity when this runs. Every fetch callback needs
     * these fields.
     */
    private void bindViews() {
        depositsList = (RecyclerView) getActivity().findViewById(R.id.lv_depositos_pendente_lista);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.deposito_dependente_progressbar_loading);
        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.ll_deposito_pendente_nenhuma_pendencia);
        errorLayout = (LinearLayout) getActivity().findViewById(R.id.deposito_dependente_ll_content_erro);
        errorLabel = (TextView) getActivity().findViewById(R.id.deposito_dependente_lbl_load_error);
        reloadButton = (Button) getActivity().findViewById(R.id.deposito_dependente_btn_reload);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.deposito_pendente_swipeRefresh);
        refreshLayout.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);
    }

    /**
     * Stores the reply for onSuccess. On failure the assignment is skipped, and the exception is
     * logged before it propagates.
     */
    private void requestJson() throws Exception {
        try {
            this.jsonResponse = PendingDeposit.requestDeposits(getActivity());
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
            // Rethrown as is, so the SSLPeerUnverifiedException check in execute matches.
            throw e;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from binding or setup is swallowed. If bindViews fails, no listeners are
        // attached and no load starts.
        try {
            bindViews();
            setupListeners();
        } catch (Exception error) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.deposito_pendente_fragment, container, false);
    }

    /**
     * In androidx, super.onAttach(Context) calls this overload when the host is an activity, so
     * this cast runs before the check in the Context overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PendingDepositsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onDepositoPendenteFragmentInteractions");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails attachment instead of leaving
        // listener null.
        if (context instanceof PendingDepositsListener) {
            listener = (PendingDepositsListener) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface DepositoPendenteFragment.onDepositoPendenteFragmentInteractions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Cleared so that a load finishing after detach does not call into the old host.
        listener = null;
        super.onDetach();
    }

}
