/*
 * Hosts four action buttons for card, withdrawal, partner-network withdrawal and transfer, and
 * routes each tap to a screen chosen by an Intent action string. openScreenWithContext decides,
 * from SessionManager state, whether to start that intent, show a transaction dialog or prompt for
 * the registration steps or a PIN. The host activity must implement
 * OnMainRetiradaInteractionsListener: it is asked whether work is in progress, told about swipe
 * refreshes and asked to resume a pending action. pendingIntent keeps the last intent built, so
 * onActivityResult can launch it again. The card button reads the cached cards and pending-cards
 * flag in SessionManager, and fetchCards refreshes both from the server.
 */
package com.evroren.celcoin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.AlertDialogs;
import com.utils.AppUtils;

import app.model.types.AccountOwnerType;
import app.network.ConnectionHelper;
import app.network.DialogHelper;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.model2.Card;
import app.model2.UserRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRetiradaFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in both onAttach overloads by casting the host, so the host must implement the interface
     * or attachment fails.
     */
    OnMainRetiradaInteractionsListener listener;
    /**
     * Cleared on every click, rebuilt by openScreenWithContext and read by onActivityResult to
     * relaunch the last requested screen.
     */
    private Intent pendingIntent = null;
    /**
     * Static, so it is shared by all instances and holds whichever layout initViews bound last; it
     * stays null until initViews runs.
     */
    private static SwipeRefreshLayout swipeRefresh;
    private JSONObject cardsResponse = null;

    private View rootView;
    private RelativeLayout cardButton;
    private RelativeLayout withdrawButton;
    private RelativeLayout partnerWithdrawButton;
    private RelativeLayout transferButton;

    public MainRetiradaFragment() {
        new HashMap<>();
    }

    /**
     * Passing false shows only the informational dialog, with no navigation and no card refresh.
     */
    private void showCardPendingDialog() {

        showCardDialog(false);
    }

    /**
     * With hasCard true the dialog's CONTINUAR callback opens the card main screen, and fetchCards
     * starts right away to refresh the cached cards and pending flag while the dialog is open.
     * With false an ENTENDI dialog is shown and nothing else happens.
     */
    private void showCardDialog(boolean hasCard) {

        if (hasCard) {
            DialogHelper.showWithCallback(getActivity(),
                    getString(R.string.cartao_main_msg_cartao_processamento_titulo),
                    getString(R.string.cartao_main_msg_cartao_processamento),
                    "CONTINUAR",
                    R.drawable.ic_celcoin_thin_gradient,
                    new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            openScreen("CELCOIN_CARTAO_MAIN", true, true);
                            return null;
                        }
                    });
            fetchCards();
        } else {
            DialogHelper.show(getActivity(),
                    getString(R.string.cartao_main_msg_cartao_processamento_titulo),
                    getString(R.string.cartao_main_msg_cartao_processamento_possui_cartao),
                    "ENTENDI",
                    R.drawable.ic_celcoin_thin_gradient);
        }
    }

    /**
     * Loads the card list on the task's background side into cardsResponse and parses it in
     * onSuccess; failures leave the session as it was, and a certificate failure refreshes the
     * certificates.
     */
    private void fetchCards() {

        AsyncTask<Void, Void, Boolean> t = new TransactionTask(new TransactionCallback() {
            @Override
            public void execute() {

                try {
                    cardsResponse = Card.getCardList(getActivity());
                } catch (Exception e) {
                    if (e instanceof SSLPeerUnverifiedException) {
                        CertificateLoader.create(getContext()).refresh();
                    }
                }
            }

            @Override
            public void onSuccess() {
                ArrayList<Card> cards = null;
                try {
                    cards = new ArrayList<Card>();
                    if (cardsResponse != null) {
                        // Only Status 0 is parsed; any other status leaves the session's cards and
                        // pending flag unchanged.
                        if ((cardsResponse.getInt("Status") == 0 ? true : false)) {
                            // The text is compared with "null" because org.json getString renders
                            // a JSON null as that text, so a null list skips parsing.
                            if (!cardsResponse.getJSONObject("ListaCartoes").getString("registros").equalsIgnoreCase("null")) {
                                JSONArray cardsArray = cardsResponse.getJSONObject("ListaCartoes").getJSONArray("registros");

                                // Each element maps to one Card; tipoCartaoId is read twice, once
                                // as the type id and once to get its label from AppUtils.
                                for (int i = 0; i < cardsArray.length(); i++) {
                                    cards.add(
                                            Card.create(
                                                    cardsArray.getJSONObject(i).getInt("id"),
                                                    cardsArray.getJSONObject(i).getString("dateExpiry"),
                                                    cardsArray.getJSONObject(i).getInt("tipoCartaoId"),
                                                    AppUtils.getCardTypeLabel(cardsArray.getJSONObject(i).getInt("tipoCartaoId")),
                                                    cardsArray.getJSONObject(i).getDouble("ultimoSaldoCache"),
                                                    cardsArray.getJSONObject(i).getString("cardname"),
                                                    cardsArray.getJSONObject(i).getString("cardNumber"),
                                                    -1,
                                                    null,
                                                    cardsArray.getJSONObject(i).getString("card4Digits"),
                                                    cardsArray.getJSONObject(i).getString("affiliation")
                                            )
                                    );
                                }
                                // The pending flag is stored whenever a list was parsed, but the
                                // cards are replaced only when at least one exists, so an empty
                                // array keeps the previously cached cards.
                                SessionManager.getInstance().setHasPendingCards(cardsResponse.getBoolean("HasPendingCards"));
                                if (cards.size() > 0) {
                                    SessionManager.getInstance().setCards(cards);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("MainRetiradaFragment", e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void closeProgress() {

            }
        });
        t.execute();
    }

    /**
     * The buttons always get listeners, but swipe-to-refresh is wired only if the network is up at
     * setup time; without it, pulling does not notify the host.
     */
    private void setListeners() {
        cardButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        partnerWithdrawButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);

        if (!ConnectionHelper.isNetworkConnected(getActivity())) {
            return;
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is delegated to the host with this fragment's name; the host is expected
                // to stop the spinner through hideRefresh.
                listener.onFragmentVisible("MainRetiradaFragment");
            }
        });
    }

    /**
     * Uses getView(), so it must run after onCreateView; onActivityCreated satisfies that.
     */
    private void initViews() {
        cardButton = (RelativeLayout) getView().findViewById(R.id.main_btn_cartao);
        withdrawButton = (RelativeLayout) getView().findViewById(R.id.main_btn_saque);
        partnerWithdrawButton = (RelativeLayout) getView().findViewById(R.id.main_btn_saque_rede_conveniada);
        transferButton = (RelativeLayout) getView().findViewById(R.id.main_btn_transferencia);

        RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.main_relativeLayout_list);

        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.app_bar_main_retirada_swipeRefresh);
        // The same color is given three times, so every step of the spinner animation uses it.
        swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin, R.color.red_celcoin);

        setListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        // For request code 1, a cancelled result that carries extras relaunches pendingIntent
        // after asking the host to resume its pending action. Code 32767 only shows a toast on
        // RESULT_OK, and code 32764 relaunches like code 1 but does not notify the host.
        if (requestCode == 1) {
            if (data != null)
                extras = data.getExtras();

            // A result without extras is ignored even when cancelled, so pendingIntent is not
            // relaunched.
            if (extras != null) {
                if (resultCode == Activity.RESULT_CANCELED && pendingIntent != null) {
                    listener.resumePendingAction();
                    startActivity(pendingIntent);
                }
            }
        } else if (requestCode == 32767) {
            if (resultCode == Activity.RESULT_OK) {
                ToastHelper.show(getActivity(), "Mensagem enviada com sucesso");
            }
        } else if (requestCode == 32764) {
            if (data != null)
                extras = data.getExtras();

            if (extras != null) {
                if (resultCode == Activity.RESULT_CANCELED && pendingIntent != null) {
                    startActivity(pendingIntent);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnMainRetiradaInteractionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMainRetiradaInteractionsListener");
        }
    }

    @Override
    public void onClick(View view) {

        // Cleared first so that an intent from an earlier tap is never relaunched by
        // onActivityResult for this tap.
        pendingIntent = null;

        try {
            switch (view.getId()) {
                case R.id.main_btn_saque:
                    // Every button checks connectivity first; when offline, ConnectionHelper's
                    // dialog is shown instead of navigating.
                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                        openScreen("CELCOIN_SAQUE", true, true);
                    } else {
                        ConnectionHelper.showPrincipalDialog(getActivity());
                    }
                    break;
                case R.id.main_btn_cartao:
                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                        // Null and empty card lists get the same handling: a pending card shows
                        // the pending dialog, otherwise the order screen opens. With at least one
                        // card, a pending card shows the continue dialog, otherwise the card main
                        // screen opens.
                        if (SessionManager.getInstance().getCards() == null) {
                            if (SessionManager.getInstance().hasPendingCards()) {
                                showCardPendingDialog();
                            } else {
                                openScreen("CELCOIN_CARTAO_PEDIDO", true, true);
                            }
                        } else {
                            if (SessionManager.getInstance().getCards().size() > 0) {
                                if (SessionManager.getInstance().hasPendingCards()) {
                                    showCardDialog(true);
                                } else {
                                    openScreen("CELCOIN_CARTAO_MAIN", true, true);
                                }
                            } else {
                                if (SessionManager.getInstance().hasPendingCards()) {
                                    showCardPendingDialog();
                                } else {
                                    openScreen("CELCOIN_CARTAO_PEDIDO", true, true);
                                }
                            }
                        }
                    } else {
                        ConnectionHelper.showPrincipalDialog(getActivity());
                    }
                    break;
                case R.id.main_btn_saque_rede_conveniada:
                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                        openScreen("CELCOIN_RETIRADA_REDE_CONVENIADA_SELECAO", true, true);
                    } else {
                        ConnectionHelper.showPrincipalDialog(getActivity());
                    }
                    break;
                case R.id.main_btn_transferencia:
                    if (ConnectionHelper.isNetworkConnected(getActivity())) {
                        openScreen("CELCOIN_PAGAMENTO_CELCOIN", true, true);
                    } else {
                        ConnectionHelper.showPrincipalDialog(getActivity());
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("MainRetiradaFragment", "onClick: ", e.getCause());
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_retirada, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onNewMessage(UserRegistration userRegistration) {
    }

    /**
     * Implemented by the host activity: isProcessing blocks navigation in openScreenWithContext,
     * onFragmentVisible is called on swipe refresh, and resumePendingAction is called before
     * relaunching after request code 1.
     */
    public interface OnMainRetiradaInteractionsListener {
        boolean isProcessing();

        void onFragmentVisible(String fragment);

        void resumePendingAction();
    }

    /**
     * Stops the spinner only if the layout is on screen; failures, such as swipeRefresh still
     * being null before initViews, are only logged.
     */
    public void hideRefresh() {
        try {
            if (swipeRefresh.isShown()) {
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e("MainRetiradaFragment", "hideRefresh: ", e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnMainRetiradaInteractionsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMainRetiradaInteractionsListener");
        }
    }

    /**
     * Passing a null context means the intent never gets the otherContext extra.
     */
    private void openScreen(String screen, boolean askPassword, boolean askDocument) {
        openScreenWithContext(screen, askPassword, askDocument, null);
    }

    /**
     * The screen string becomes the Intent action; only a "DEPOSITO" context, matched
     * case-insensitively, adds otherContext=mainActivity.
     */
    private void openScreenWithContext(String screen, boolean askPassword, boolean askDocument, String context) {
        if (context != null) {
            if (context.equalsIgnoreCase("DEPOSITO")) {
                pendingIntent = new Intent(screen).putExtra("otherContext", "mainActivity");

            } else {
                pendingIntent = new Intent(screen);
            }
        } else {
            pendingIntent = new Intent(screen);
        }

        // Branches are tried in order and the first match wins; if none matches, nothing happens.
        // Every call in this class passes askPassword and askDocument as true, so this first
        // branch never applies here, and a completed session with a PIN reaches the second branch
        // and starts the screen.
        if (SessionManager.getInstance() != null && !askDocument && SessionManager.getInstance().isPartial() && (SessionManager.getInstance().hasPin() || !askPassword)) {
            // While the host reports work in progress, the screen is not started and the tap is
            // dropped.
            if (this.listener != null && this.listener.isProcessing()) {
                return;
            }
            startActivity(pendingIntent);
            ActivityHelper.applyTransition(getActivity());
        } else if (SessionManager.getInstance() != null && SessionManager.getInstance().getCompleted() && (SessionManager.getInstance().hasPin() || !askPassword)) {
            if (this.listener != null && this.listener.isProcessing()) {
                return;
            }
            startActivity(pendingIntent);
            ActivityHelper.applyTransition(getActivity());
        } else if (SessionManager.getInstance() != null && !SessionManager.getInstance().getCompleted() && SessionManager.getInstance().getRegistrationTypeId() != AccountOwnerType.OPERADOR.getValue()) {
            pendingIntent.putExtra("PedeDocumento", askDocument);
            AlertDialogs.showFinancialTransactionDialogWithIntent(getActivity(), pendingIntent);
        } else if (SessionManager.getInstance() != null && !SessionManager.getInstance().hasPin() && SessionManager.getInstance().getRegistrationTypeId() != AccountOwnerType.OPERADOR.getValue()) {
            if (this.listener != null && this.listener.isProcessing()) {
                return;
            }
            // Each registration step helper returns true when it has taken over navigation, so the
            // PIN prompt is shown only when neither step applies.
            if (SessionManager.isShowEsteiraCadastroPassoEndereco(getActivity(), pendingIntent)) {
                return;
            }
            if (SessionManager.showEsteiraCadastroPassoVerificacaoConta(getActivity(), pendingIntent)) {
                return;
            }
            AlertDialogs.showPinRegistrationPrompt(getActivity());
        }
    }
}
