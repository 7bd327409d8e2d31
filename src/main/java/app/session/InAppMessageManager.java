/*
 * Fetches in-app messages from the server, keeps the pending ones in a SharedPreferences cache,
 * and shows one when an incoming intent's action matches a message's deep link. updateInAppMessage
 * posts the request on a background task and, on success, appends the returned list to the cached
 * one. showPendingMessage later drops expired entries, shows the first active match as a dialog
 * and writes the shortened list back. Showing a message sends a view record, and choosing an
 * action in the dialog sends a click record before the action's deep link is opened; each record
 * goes on its own background task. All requests carry the same token pair from SessionManager.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.evroren.celcoin.Activity.MainActivity;
import com.evroren.celcoin.Fragments.InAppMessageDialogFragment;

import app.model2.Action;
import app.model2.DeviceInfo;
import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageManager implements InAppMessageDialogFragment.InAppActionListener {

    /**
     * The context given to the constructor. onActionSelected casts it to AppCompatActivity to
     * start the deep link, so links open only when it is an activity.
     */
    private Context context = null;
    /**
     * Holds the pending list as JSON under a single key; each write gives it a one-year lifetime.
     */
    private SharedPreferencesCache cache = null;

    public InAppMessageManager(Context context) {
        this.context = context;

        // Private preferences file, so the cached list survives restarts and every manager
        // instance reads the same file.
        cache = new SharedPreferencesCache(context.getSharedPreferences("CelcoinInAppMessageCacheConfig",
                Context.MODE_PRIVATE));
    }

    /**
     * Chama a lista de InAppMessage do servidor
     */
    private JSONObject requestInAppMessages() throws Exception {

        try {
            // Alimentar o objeto oAuth do JSON da Request
            JSONObject oAuth = new JSONObject();
            JSONObject jsonRequest = new JSONObject();

            // A new SessionManager is created for each request to read the current tokens.
            HashMap<String, String> tokens = new SessionManager(context).getTokensMap();
            // Throws NumberFormatException if CfgToken is missing or not numeric. It is rethrown
            // to the caller, so the request is never sent.
            oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
            oAuth.put("AccessToken", tokens.get("CfgAccessToken"));

            // Coloco o objeto nas requests que o tem como parâmetro
            jsonRequest.put("oAuth", oAuth);

            // Alimentar o objeto aparelho do JSON da Request
            DeviceInfo aparelho = new DeviceInfo(context);
            jsonRequest.put("aparelho", aparelho.toLegacyJson());
            String response = null;

            // Chama o servidor
            CertificateLoader.reportSavedList(context);
            response = HttpRequests.httpPostSimple(AppUtils.IN_APP_MESSAGE_LIST_URL, jsonRequest.toString());

            // The body has to be a JSON object; anything else throws JSONException to the caller,
            // which logs it.
            return new JSONObject(response);
        } catch (Exception e) {
            // Rethrown as is, so the SSLPeerUnverifiedException checks in the callers match.
            throw e;
        }
    }

    /**
     * Faz a checagem de qual InAppMessage casou com a clicada
     */
    private boolean matchesAction(Intent mIntent, PendingInAppMessage msgPendente) throws ParseException {

        // An inactive message never matches. isActive parses the start date, so a bad date throws
        // ParseException out to showPendingMessage, which stops scanning.
        if (msgPendente == null || !msgPendente.isActive()) {
            return false;
        }

        String action = mIntent.getAction();

        if ((action == null) || (msgPendente.getLocation() == null)) {
            return false;
        }

        // Compares the intent action with the deep link ignoring case, so an action "ABC" matches
        // a link "abc".
        return action.compareToIgnoreCase(msgPendente.getLocation().getDeepLink()) == 0;
    }

    /**
     * Chamada para enviar o registro de click no InAppMessage.
     */
    private void logActionClick(final int orderId, final Action action) {

        // Sends the click on the thread pool. The outcome is not reported back: failures are only
        // logged, and an SSLPeerUnverifiedException also triggers a certificate refresh.
        new TransactionTask(new TransactionCallback() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {
                try {
                    sendActionClick(orderId, action);
                } catch (Exception e) {

                    if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {

                        CertificateLoader.create(context).refresh();

                    }

                    CrashlyticsLogger.logExceptionWithMessage(e, "InAppMessageManager logActionClick: Exception on executar. ");

                }

            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onError() {
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Envia para o servidor o Registro do Click no InAppMessage
     */
    private JSONObject sendActionClick(int orderId, Action action) throws Exception {

        try {
            // Alimentar o objeto oAuth do JSON da Request
            JSONObject oAuth = new JSONObject();
            JSONObject jsonRequest = new JSONObject();

            HashMap<String, String> tokens = new SessionManager(context).getTokensMap();
            oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
            oAuth.put("AccessToken", tokens.get("CfgAccessToken"));

            // Coloco o objeto nas requests que o tem como parâmetro
            jsonRequest.put("oAuth", oAuth);
            // The click record carries the order id and the chosen action, serialized through
            // AppUtils.toJson and parsed back into a JSONObject.
            jsonRequest.put("pedidoInAppMsgId", orderId);

            jsonRequest.put("actionInAppMessage", new JSONObject(AppUtils.toJson(action)));

            String response = null;

            // Chama o servidor
            CertificateLoader.reportSavedList(context);
            response = HttpRequests.httpPostSimple(AppUtils.IN_APP_MESSAGE_ACTION_URL, jsonRequest.toString());

            return new JSONObject(response);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Envia para o servidor o Registro de Visualização InAppMessage
     */
    private JSONObject sendVisualization(PendingInAppMessage msgPendente) throws Exception {

        try {
            // Alimentar o objeto oAuth do JSON da Request
            JSONObject oAuth = new JSONObject();
            JSONObject jsonRequest = new JSONObject();

            HashMap<String, String> tokens = new SessionManager(context).getTokensMap();
            oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
            oAuth.put("AccessToken", tokens.get("CfgAccessToken"));

            // Coloco o objeto nas requests que o tem como parâmetro
            jsonRequest.put("oAuth", oAuth);
            // The view record identifies the message only by its order id.
            jsonRequest.put("pedidoInAppMsgId", msgPendente.getOrderId());

            String response = null;

            // Chama o servidor
            CertificateLoader.reportSavedList(context);
            response = HttpRequests.httpPostSimple(AppUtils.IN_APP_MESSAGE_VIEW_URL, jsonRequest.toString());

            return new JSONObject(response);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Envia Visualizacao: chama um thread para encaminhar a msg de visualizacao ao servidor
     */
    private void logVisualization(final PendingInAppMessage msgPendente) {

        new TransactionTask(new TransactionCallback() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {
                try {
                    sendVisualization(msgPendente);
                } catch (Exception e) {

                    if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {

                        CertificateLoader.create(context).refresh();

                    }

                    CrashlyticsLogger.logExceptionWithMessage(e, "InAppMessageManager logVisualizacaoInAppMessage: Exception on executar. ");

                }

            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onError() {
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Processar o valor de resposta da consulta ao servidor
     */
    private void processResponse(JSONObject response) {
        try {

            // Only a Status of 0 is handled; any other status leaves the cache unchanged and logs
            // nothing.
            boolean isSuccess = response.getInt("Status") == 0;

            if (isSuccess) {
                String messagesJson = response.get("ListaPedidoInAppMsg").toString();
                Log.d("InAppMessageManager", messagesJson);
                // The list JSON is parsed into InAppMessageList, whose messages field comes from
                // the "inAppMessages" key.
                InAppMessageList lista = AppUtils.fromJson(messagesJson,
                        InAppMessageList.class);

                // New messages are added to the cached ones rather than replacing them.
                savePendingMessages(lista);
            }

        } catch (JSONException e) {

            Log.d("InAppMessageManager", "processaResponseInAppMessage", e);
            e.printStackTrace();

        } catch (Exception e) {

            Log.d("InAppMessageManager", "processaResponseInAppMessage", e);
            e.printStackTrace();

        }
    }

    /**
     * Mostrar a Mensagem
     */
    private void showMessage(PendingInAppMessage msgPendente, Context activeContext) {
        try {
            InAppMessageDialogFragment inAppDialogFrag = InAppMessageDialogFragment
                    .newInstance(msgPendente.getOrderId(), msgPendente.getInAppMessage());
            inAppDialogFrag.setActionListener(this);

            // MainActivity receives the dialog through its own show-or-queue method. Any other
            // context has to be an AppCompatActivity, or the cast throws and no view record is
            // sent, since logging follows the show call.
            if (activeContext instanceof MainActivity) {
                ((MainActivity) activeContext).showFragmentOrQueue(-1, inAppDialogFrag);

                logVisualization(msgPendente);

            } else {
                inAppDialogFrag.show(((AppCompatActivity) activeContext).getSupportFragmentManager(), "showInAppMessage");

                logVisualization(msgPendente);

            }

        } catch (ClassCastException e) {
            Log.d("InAppMessageManager", "Can't get the fragment manager with this");
        }
    }

    /**
     * Salvar as mensagens pendentes
     */
    private void savePendingMessages(InAppMessageList lista) {

        if (lista == null)
            return;

        InAppMessageList listaAtual = null;
        // When a cached list exists, the new messages are appended to it with no merging by order
        // id, so a message fetched twice is stored twice. When none exists, the new list is stored
        // as it is.
        if (cache.contains("InAppMessageManager.ListaPedidosPendentes")) {
            listaAtual = AppUtils.fromJson(cache.get("InAppMessageManager.ListaPedidosPendentes"),
                    InAppMessageList.class);

            for (PendingInAppMessage msg : lista.getMessages()) {
                listaAtual.getMessages().add(msg);
            }

        } else {
            listaAtual = lista;
        }

        String jsonValue = AppUtils.toJson(listaAtual);

        // Each save resets the one-year lifetime of the whole list.
        cache.put("InAppMessageManager.ListaPedidosPendentes", jsonValue, CacheManager.CacheDuration.ONE_YEAR.getSeconds());

    }

    /**
     * Método de Click baseado na interface InAppMessageDialogFragment.InAppActionListener
     */
    @Override
    public void onActionSelected(int orderId, Action action) {
        // send to the server the user selected that action
        Log.i("InAppMessageManager", "doActionClick");
        // The click is logged before navigation, whether or not the action has a deep link.
        logActionClick(orderId, action);

        // redirect the user to the proper content location
        if ((action.getDeepLink() != null) && (!TextUtils.isEmpty(action.getDeepLink()))) {
            try {
                // The deep link opens as an ACTION_VIEW intent using the manager's own context,
                // not the activity passed to showPendingMessage.
                Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getDeepLink()));

                ((AppCompatActivity) context).startActivity(actionIntent);

            } catch (ClassCastException e) {
                Log.d("InAppMessageManager", "Can't get the activity to manager with this");
            }
        }

    }

    /**
     * Método para mostrar uma mensagem disponível
     */
    public void showPendingMessage(Context activeContext, Intent mIntent) {

        String msgPendente = cache.get("InAppMessageManager.ListaPedidosPendentes");

        InAppMessageList listaPedidos = AppUtils.fromJson(msgPendente, InAppMessageList.class);

        // Nothing is shown when the cache holds no list or an empty one. This return comes before
        // the try, so the cache is not rewritten.
        if (listaPedidos == null || listaPedidos.getMessages().isEmpty()) {
            return;
        }

        CrashlyticsLogger.logWithLevel(Log.INFO, "InAppMessageManager", "PedidoInAppMsg()", "msgPendente:" + msgPendente);

        int i = 0;
        try {

            // i only advances past entries that are kept, because removing an expired entry shifts
            // the next one into index i. For example, with [expired, other, match] the first is
            // removed, other is kept as i becomes 1, and match is shown and removed. At most one
            // message is shown per call, and expired entries after the match stay for later.
            while (i < listaPedidos.getMessages().size()) {
                PendingInAppMessage pedido = listaPedidos.getMessages().get(i);

                if (pedido.isExpired()) {
                    // remove pedido da lista
                    listaPedidos.getMessages().remove(i);
                    continue;
                }

                if (matchesAction(mIntent, pedido)) {
                    showMessage(pedido, activeContext);

                    listaPedidos.getMessages().remove(i);
                    break;
                }

                i++;
            }

        } catch (ParseException e) {
            // A ParseException from a message's dates ends the scan early; the removals already
            // made are still saved below.
            e.printStackTrace();
        } finally {

            // Once the loop has started, the list is always saved, so shown and expired entries
            // are not read back on the next call.
            String msgSalvar = AppUtils.toJson(listaPedidos);

            cache.put("InAppMessageManager.ListaPedidosPendentes", msgSalvar, CacheManager.CacheDuration.ONE_YEAR.getSeconds());
        }

    }

    /**
     * Método para atualizar as InAppMessages
     */
    public void updateInAppMessage() {

        // Fetches on the thread pool. processResponse runs only when response was set, which
        // requires both the request and the JSON parsing to succeed.
        new TransactionTask(new TransactionCallback() {

            // This is set on the worker thread and read in onSuccess. It stays null when the
            // request failed.
            JSONObject response;

            @Override
            public void onTaskStart() {
            }

            @Override
            public void execute() {

                try {

                    response = requestInAppMessages();

                } catch (Exception e) {

                    if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {

                        CertificateLoader.create(context).refresh();

                    }

                    CrashlyticsLogger.logExceptionWithMessage(e, "InAppMessageManager updateInAppMessage: Exception on executar. ");

                }

            }

            @Override
            public void onSuccess() {
                if (response != null) {
                    processResponse(response);
                }
            }

            @Override
            public void closeProgress() {
            }

            @Override
            public void onError() {
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
