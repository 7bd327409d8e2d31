/*
 * Shows the header panel for one prepaid card and runs two network lookups for it: a status query
 * and then, unless the card is cancelled, a balance query. The host activity must implement
 * CartaoInteractions. The fragment reports each stage to it: first the locally cached card
 * details, then the fetched status, then the balance. setCard and setCardIndex must be called
 * before the activity is created, because onActivityCreated reads both card and pos. Fetched
 * values are also written into the session's card list at index pos, and progress is recorded in a
 * flags map that travels with every callback.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evroren.celcoin.R;

import app.model2.Card;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.SessionManager;

import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartaoMainHeaderFragment extends Fragment {

    /**
     * Callbacks arrive in this order: onCardDetails from cached card data, then onCardStatusLoaded
     * after the status reply. onBalanceLoaded follows the balance reply, or comes at once with 0
     * for a cancelled card.
     */
    public static interface CartaoInteractions {
        void onCardDetails(int pos, String cardBrand, String issuerNumber, String issuerName, String cardHolderName, int cardStatusCode, String cardStatus);
        void onCardStatusLoaded(int pos, int cardId, int statusCode, String statusLabel, HashMap<String, String> flags, String cardBrand, String issuerNumber, String issuerName);
        void onBalanceLoaded(int pos, double amount, HashMap<String, String> flags);
    }

    /**
     * Set in onAttach and cleared in onDetach. Every callback site checks for null, so a reply
     * that arrives after detach notifies nobody.
     */
    private CartaoInteractions listener;

    private Bundle mSavedInstanceState = new Bundle();
    private RelativeLayout principalLayout;

    private Card card = null;
    /**
     * Index of this card in SessionManager's card list and the suffix of every flag key. It stays
     * -1 until setCardIndex is called.
     */
    private int pos = -1;
    /**
     * Holds the reply's "Status" result code (0 on success), not the card's own status. The error
     * dialogs receive it as their code.
     */
    private int cardStatus = -1;

    /**
     * Keys are "CARREGOU_STATUS_CARTAO" or "CARREGOU_SALDO" followed by pos, and values are "true"
     * or "false". The same map instance is passed on each callback, so the listener sees later
     * updates made to it.
     */
    private HashMap<String,String> flags = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cartao_prepago_main_header_fragment,
                container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound before refreshCard starts the queries, and the panel is sized
        // afterwards. An exception anywhere in this block skips the remaining steps silently.
        try {
            //Chamar Activity
            Activity activity = getActivity();
            //Objeto para metricas da tela
            DisplayMetrics displayMetrics = new DisplayMetrics();

            SharedPreferences settings = activity.getSharedPreferences(
                    "CfgConfigGeral", Context.MODE_PRIVATE);

            bindViews();

            refreshCard();

            int screenHeight = 0;

            //Pegar Altura da Tela
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;

            //Acertar tamanho do Painel
            int tamanhoPanel = (screenHeight/100*45);
            principalLayout.getLayoutParams().height = screenHeight - tamanhoPanel;

        } catch (Exception e) {
        }

        // Sits outside the try, so the keyboard is hidden even when binding or sizing threw.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

    }

    private void bindViews() {
        // Searches the activity's whole view hierarchy rather than this fragment's own view, so it
        // returns the first view with this id anywhere in the activity.
        principalLayout = (RelativeLayout) getActivity().findViewById(R.id.cartao_frag_rl_principal);
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public void setCardIndex(int pos){
        this.pos = pos;
    }

    /**
     * Maps four known status codes to display labels. Any other code, including Cancelado, yields
     * an empty string.
     */
    private String retornarTextoStatusCartao(int statusCode){
        if (statusCode == Card.CardStatus.Estoque.getCode()) {
            return "Estoque";
        }
        else if (statusCode == Card.CardStatus.Invalido.getCode()){
            return "Inválido";
        }
        else if (statusCode == Card.CardStatus.Ativo.getCode()){
            return "Ativo";
        }
        else if (statusCode == Card.CardStatus.Bloqueado.getCode()){
            return "Bloqueado";
        }
        else{
            return "";
        }
    }

    /**
     * Fetches the balance in the background. On a successful reply it stores the BRL amount in the
     * session card and reports it through onBalanceLoaded. On a failed reply it shows the server's
     * message in a dialog.
     */
    private void loadBalance() {
        try {

            TransactionTask balanceTask = new TransactionTask(new TransactionCallback() {
                public JSONObject response;

                @Override
                public void onTaskStart() {

                }

                @Override
                public void execute() {
                    try {
                        // Runs in the task's execute step. On any failure response stays null, and
                        // onSuccess then shows the generic error dialog. An
                        // SSLPeerUnverifiedException also refreshes the certificate loader.
                        response = Card.getCardBalance(getActivity(), card.getId());
                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader cl = CertificateLoader.create(CartaoMainHeaderFragment.this.getContext());
                            cl.refresh();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        if(response != null) {

                            int resultado = response.getInt("Status");
                            String mensagem = response.getString("Mensagem");

                            boolean sucesso = false;

                            // Only Status 0 counts as success; any other value takes the
                            // error-dialog branch.
                            if (resultado == 0) {
                                sucesso = true;
                            }

                            // Currency codes are uppercased before being used as keys, and a
                            // repeated code keeps its last amount. For example,
                            // [{"currencyCode":"brl","amount":"12.50"}] gives BRL -> "12.50",
                            // which parses to 12.5.
                            HashMap<String, String> saldos = new HashMap<String, String>();

                            if (sucesso) {
                                JSONArray arrayJson = response.getJSONArray("SaldoCartao");

                                if (arrayJson != null && arrayJson.length() > 0) {
                                    for (int i = 0; i < arrayJson.length(); i++) {

                                        saldos.put(arrayJson.getJSONObject(i).getString("currencyCode").toUpperCase(),
                                                arrayJson.getJSONObject(i).getString("amount"));

                                    }
                                }

                                // A reply with no "BRL" entry is handled as a malformed reply: the
                                // flag stays unset and the catch below logs it.
                                if (saldos.get("BRL") == null) {
                                    throw new JSONException("SaldoCartao sem BRL");
                                }
                                // The balance flag is set to "true" only once a BRL amount exists.
                                flags.put("CARREGOU_SALDO"+pos,"true");

                                // The session card at index pos is updated before the listener is
                                // called, and both get the same parsed value.
                                SessionManager.getInstance().getCards().get(pos).setAmount(Double.parseDouble(saldos.get("BRL")));
                                if (listener != null) {
                                    listener.onBalanceLoaded(pos, Double.parseDouble(saldos.get("BRL")), flags);
                                }
                            } else {
                                // ErroId is optional in the reply and defaults to -1 when absent.
                                String erroMsgCSts = response.getString("Mensagem");
                                int erroIdCSts = -1;
                                if (response.has("ErroId")) {
                                    erroIdCSts = response.getInt("ErroId");
                                }

                                if (erroMsgCSts != null) {
                                    DialogHelper.showErrorWithIcon(
                                            getActivity(), resultado, erroMsgCSts, erroIdCSts);
                                } else {
                                    DialogHelper.showErrorCancelable(
                                            getActivity(), resultado,
                                            getActivity().getString(R.string.cartao_main_erro_consultar_cartoes),
                                            erroIdCSts, true);
                                }
                            }
                        }
                        else {
                            // Skips the dialog when the fragment is no longer attached to an
                            // activity.
                            if(getActivity() != null) {
                                DialogHelper.showCancelableDialog(getActivity(),
                                        getActivity().getString(R.string.cartao_main_erro_consultar_cartoes),
                                        null,
                                        0, true);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("CartaoMainHeaderFrag", "ConsultaSaldo.sucesso", e);
                        e.printStackTrace();
                    }
                }


                @Override
                public void closeProgress() {

                }

                @Override
                public void onError() {
                }
            });

            balanceTask.execute();

        } catch (Exception e) {
            Log.e("CartaoMainHeaderFrag", "ConsultaSaldo: " + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the card status. On success it copies the code and the enum label into the session
     * card and sets the status flag. When a listener exists and postLoadBalance is true, it either
     * reports a zero balance for a cancelled card or starts loadBalance. It then calls
     * onCardStatusLoaded. For a cancelled card, onBalanceLoaded is therefore delivered before
     * onCardStatusLoaded.
     */
    private void loadCardStatus(final boolean postLoadBalance) {

        try {
            TransactionTask statusTask = new TransactionTask(new TransactionCallback() {
                private JSONObject response;

                @Override
                public void onTaskStart() {

                }

                @Override
                public void execute() {

                    try {
                        // Same failure handling as the balance query: response stays null, and an
                        // SSL peer failure also refreshes the certificate loader.
                        response = Card.getCardStatus(getActivity(), card.getId());
                    } catch (Exception ex) {
                        if (ex instanceof SSLPeerUnverifiedException) {
                            CertificateLoader cl = CertificateLoader.create(CartaoMainHeaderFragment.this.getContext());
                            cl.refresh();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        if (response != null) {

                            int resultado = response.getInt("Status");

                            boolean sucesso = false;

                            if (resultado == 0) {
                                sucesso = true;
                            }

                            // This is the reply's result code; the error dialogs below show it.
                            cardStatus = response.getInt("Status");

                            if (sucesso) {

                                SessionManager.getInstance().getCards().get(pos).setStatusCode(response.getJSONObject("StatusCartao").getInt("status"));
                                // The label is the enum constant's name as returned by fromCode,
                                // not the display text from retornarTextoStatusCartao.
                                SessionManager.getInstance().getCards().get(pos).setLabel(Card.CardStatus.fromCode(response.getJSONObject("StatusCartao").getInt("status")).name());

                                // This flag is set even without a listener. The balance query,
                                // however, only starts inside the listener check below, so no
                                // listener means no balance request.
                                flags.put("CARREGOU_STATUS_CARTAO"+pos, "true");

                                //Consulta saldo do cartao
                                if (listener != null) {
                                    Card.CardStatus status = Card.CardStatus.fromCode(
                                            response.getJSONObject("StatusCartao").getInt("status"));

                                    // The balance flag is reset to "false" before branching.
                                    // onCardStatusLoaded therefore sees "false" unless the card is
                                    // cancelled, in which case it was flipped to "true" just
                                    // before.
                                    flags.put("CARREGOU_SALDO"+pos, "false");

                                    if(postLoadBalance) {
                                        // A cancelled card skips the network balance query and is
                                        // reported with 0.
                                        if (status == Card.CardStatus.Cancelado) {

                                            flags.put("CARREGOU_SALDO"+pos, "true");
                                            if (listener != null) {
                                                listener.onBalanceLoaded(pos, 0d, flags);
                                            }
                                        }
                                        else{
                                            loadBalance();
                                        }
                                    }

                                    listener.onCardStatusLoaded(pos, card.getId(),
                                            status.getCode(), status.name(), flags, card.getBrand(), card.getMaskedNumber(), card.getHolderNameValue());

                                }
                            } else {
                                String erroMsgCSts = response.getString("Mensagem");
                                int erroIdCSts = -1;
                                if (response.has("ErroId")) {
                                    erroIdCSts = response.getInt("ErroId");
                                }

                                if (erroMsgCSts != null) {
                                    DialogHelper.showErrorWithIcon(
                                            getActivity(), cardStatus, erroMsgCSts, erroIdCSts);
                                } else {
                                    DialogHelper.showErrorCancelable(
                                            getActivity(),
                                            cardStatus,
                                            getActivity().getString(R.string.cartao_main_erro_consultar_cartoes),
                                            erroIdCSts, true);
                                }
                            }
                        } else {

                            if(getActivity() != null) {
                                DialogHelper.showCancelableDialog(getActivity(),
                                        getActivity().getString(R.string.cartao_main_erro_consultar_cartoes),
                                        null,
                                        0, true);
                            }

                        }

                    } catch (Exception e) {
                        Log.e("CartaoMainHeaderFrag", "ConsultaStatusCartao.sucesso: ", e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void closeProgress() {

                }

                @Override
                public void onError() {
                }
            });

            statusTask.execute();


        } catch (Exception e) {
            Log.e("CartaoMainHeaderFrag", "ConsultaStatusCartao: " + e.getMessage(), e.getCause());

            e.printStackTrace();
        }
    }

    /**
     * First reports cached card data synchronously, then starts the status query with a follow-up
     * balance query. If card was never set, the first call throws, the catch swallows it, and
     * neither step runs.
     */
    @SuppressLint("NewApi")
    private void refreshCard() {

        try {
            if (listener != null) {
                listener.onCardDetails(pos, card.getBrand(), card.getMaskedNumber(), card.getHolderNameValue(), card.getHolderName(), card.getStatusCode(), retornarTextoStatusCartao(card.getStatusCode()));
            }

            loadCardStatus(true);
        }
        catch (Exception e){
        }
    }

    /**
     * Rejects a host that does not implement CartaoInteractions by throwing a RuntimeException
     * while attaching.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CartaoInteractions) {
            listener = (CartaoInteractions) context;
        } else {
            throw new RuntimeException("A activity deve implementar a interface CartaoMainHeaderFragment.onCartaoInteractions");
        }
    }

    /**
     * The Activity overload does the same cast and rethrows a ClassCastException naming the
     * activity when the cast fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CartaoInteractions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onCartaoInteractions");
        }
    }

    @Override
    public void onDetach() {

        listener = null;
        super.onDetach();
    }
}
