/*
 * Builds and handles a deposit request on top of AbstractTransaction. buildBody adds label, amount
 * and depositType to the shared request JSON, getUrl returns AppUtils.URL_DEPOSIT, and getHost
 * picks a short description from depositType. onResponse reads a status integer into attempts: 0
 * logs analytics and Facebook events and opens a screen with the returned text, digitable line and
 * transaction id. Other statuses show one of two error dialogs and log their own events.
 * onFailureResult opens a pending-transaction screen that shows the formatted amount.
 */
package app.inappmessage.actions;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evroren.celcoin.R;

import app.model2.PaymentMethodType;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import app.network.CurrencyFormatter;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposit transaction; on success it opens a screen with the data returned for the deposit.
 */
public class DepositBoleto extends AbstractTransaction {

    /**
     * Payment method code, sent as text in the body and compared with PaymentMethodType.BOLETO in
     * getHost; any value other than BOLETO's code selects the bitcoin description.
     */
    private int depositType;

    static {
        // Decoded once when the class is loaded; the result is not used
        StringDecoder.decode(654);
    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Starts from the common request JSON built by the base class, so the three keys below are
        // added on top of its fields.
        JSONObject json = buildRequestJson();

        json.put(StringDecoder.decode(651), label);
        json.put(StringDecoder.decode(652), amount);
        // The code is sent as a string, so a depositType of 1 becomes "1" in the body.
        json.put(StringDecoder.decode(653), String.valueOf(depositType));

        return json;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.view_sucesso_deposito_boleto_titulo_1);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.DEPOSIT.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public String getTag(){
        return context.getString(R.string.view_sucesso_deposito_boleto_titulo_2);
    }

    @Override
    public void onFailureResult(JSONObject result) {
        try {
            // The status integer from the result goes into the intent; if that key is missing,
            // getInt throws, the catch only logs, and no screen opens.
            Intent i = new Intent(StringDecoder.decode(611))
                    .putExtra(StringDecoder.decode(612), context.getResources().getString(R.string.msg_sucesso_pendencia_header))
                    .putExtra(StringDecoder.decode(613),
                            String.format(context.getResources().getString(R.string.msg_sucesso_pendencia_deposito), CurrencyFormatter.format(amount)))
                    .putExtra(StringDecoder.decode(614), result.getInt(StringDecoder.decode(615)));
            context.startActivity(i);

        } catch (Exception e) {
            Log.e(StringDecoder.decode(616), StringDecoder.decode(617), e);
        }
    }

    @Override
    public void onPreExecute(JSONObject result) {

    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            reference = result.getString(StringDecoder.decode(618));
            attempts = result.getInt(StringDecoder.decode(619));
            // attempts holds the response status; only 0 counts as success, and any other value
            // takes one of the two error branches below.
            enabled = (attempts == 0);

            if (enabled) {
                extras.clear();
                // The formatted amount goes through a substring replacement before it is logged as
                // the event value.
                extras.putString(StringDecoder.decode(620), CurrencyFormatter.format(amount).replace(StringDecoder.decode(621),
                        StringDecoder.decode(622)));
                analytics.logEvent(StringDecoder.decode(623), extras);
                facebookLogger.logEvent(StringDecoder.decode(624), extras);

                // These reads happen after the events are logged, so a missing key leaves the
                // success events recorded but opens no screen.
                String text = result.getString(StringDecoder.decode(625));
                String digitableLine = result.getString(StringDecoder.decode(626));
                int transactionId = result.getInt(StringDecoder.decode(627));
                Intent i = new Intent(StringDecoder.decode(628))
                        .putExtra(StringDecoder.decode(629), text)
                        .putExtra(StringDecoder.decode(630), CurrencyFormatter.format(amount))
                        .putExtra(StringDecoder.decode(631), digitableLine)
                        .putExtra(StringDecoder.decode(632), transactionId);
                launchIntent(i);
            } else if (TextUtils.equals(reference, StringDecoder.decode(633))) {
                DialogHelper.showError(context, attempts, StringDecoder.decode(634));

                extras.clear();
                extras.putString(StringDecoder.decode(635), StringDecoder.decode(636));
                extras.putString(StringDecoder.decode(637), CurrencyFormatter.format(amount)
                        .replace(StringDecoder.decode(638), StringDecoder.decode(639)));
                analytics.logEvent(StringDecoder.decode(640), extras);
                facebookLogger.logEvent(StringDecoder.decode(641), extras);
            } else {
                // -1 is passed to the dialog when the result has no transaction id.
                int transactionId = -1;
                if (result.has(StringDecoder.decode(642)))
                    transactionId = result.getInt(StringDecoder.decode(643));

                DialogHelper.showErrorWithIcon(context, attempts, reference, transactionId);

                extras.clear();
                extras.putString(StringDecoder.decode(644), reference);
                extras.putString(StringDecoder.decode(645),
                        CurrencyFormatter.format(amount).replace(StringDecoder.decode(646), StringDecoder.decode(647)));
                analytics.logEvent(StringDecoder.decode(648), extras);
                facebookLogger.logEvent(StringDecoder.decode(649), extras);
            }

        } catch (Exception e) {
            // Any JSON error ends the handler here with only a log line; no dialog is shown.
            Log.e(StringDecoder.decode(650), e.getMessage());
        }
    }

    @Override
    public String getHost() {
        // Only the BOLETO code selects the boleto description; every other depositType falls
        // through to the bitcoin one.
        if (depositType == PaymentMethodType.BOLETO.getCode()) {
            return context.getResources().getString(R.string.descricao_curta_dep_boleto);
        }
        return context.getResources().getString(R.string.descricao_curta_dep_bitcoin);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_DEPOSIT;
    }

    /**
     * Retryable, but getRetryCount returns 0 and offline use is refused; status, executor and
     * cache key all return null.
     */
    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    /**
     * Passes null to the base constructor; being protected, it can only be called from subclasses
     * or from this package.
     */
    protected DepositBoleto() {
        super(null);
    }
}
