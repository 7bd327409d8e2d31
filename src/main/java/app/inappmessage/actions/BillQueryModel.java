/*
 * Queries a bill by its code and, on a zero status, opens the next screen with the bill details
 * from the reply. A caller creates an instance, sets the bill code with setBillCode, and the
 * inherited request machinery sends buildBody tagged with the GETBILLSDATA product code that
 * getBody returns. The reply arrives in onResponse. Status 0 logs two analytics events and starts
 * an activity whose intent carries the parsed fields plus an optional nested block. Any other
 * status shows one of three kinds of error dialog and logs an event. onSuccessResult and
 * onFailureResult are empty, so all handling lives in onResponse.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evroren.celcoin.R;

import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager.ProductCode;
import app.strings.StringDecoder;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class BillQueryModel extends AbstractTransaction {

    /**
     * Supplied by the caller through setBillCode, sent in buildBody and copied unchanged into the
     * result intent; it stays null until set.
     */
    private String billCode;

    static {
        StringDecoder.decode(481);
    }

    BillQueryModel(Context context, String version){
        super(context);
        setVersion(version);
    }

    /**
     * Public factory over the package-private constructor; the version string is passed straight
     * to the inherited setVersion.
     */
    public static BillQueryModel create(Context context, String version){
        return new BillQueryModel(context, version);
    }

    @Override
    public String getPath() {
        return null;
    }

    public void setBillCode(String billCode){
        this.billCode = billCode;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void onResponse(JSONObject object) {
        try {
            // reference, attempts and enabled are inherited fields; enabled is true only when
            // attempts is 0. If either key is missing, getString or getInt throws and the outer
            // catch only logs, so neither a screen nor a dialog appears.
            this.reference = object.getString(StringDecoder.decode(409));
            this.attempts = object.getInt(StringDecoder.decode(410));
            this.enabled = attempts == 0;

            // Verifica resposta de sucesso
            if(enabled) {
                // Inner try: if any required bill field is missing, the intent is never started
                // and only the stack trace is printed; the error dialogs below are not reached.
                try {
                    String paymentCode = object.getString(StringDecoder.decode(411));
                    double amount = object.getDouble(StringDecoder.decode(412));
                    String date = object.getString(StringDecoder.decode(413));
                    String beneficiary = object.getString(StringDecoder.decode(414));
                    String label = object.getString(StringDecoder.decode(415));

                    // Correcao de data
                    String adjustedDate;

                    // When the date equals this marker value, today's date is used instead: the
                    // first 10 characters of DateUtils.currentDateTime() are converted by
                    // toCompactDate. Any other value is passed through unchanged.
                    if (date.equals(StringDecoder.decode(416))) {
                        String currentDate = DateUtils.currentDateTime().substring(0, 10);
                        adjustedDate = DateUtils.toCompactDate(currentDate);
                    } else {
                        adjustedDate = date;
                    }

                    // Insere o log no analytics
                    extras.clear();
                    // The clear just above matters because extras is an inherited bundle reused by
                    // every event of this object; without it, keys from an earlier event would be
                    // sent as well.
                    extras.putString(StringDecoder.decode(417), paymentCode);
                    // The formatted amount goes through two successive literal replacements before
                    // logging; the intent still receives the raw double.
                    extras.putString(StringDecoder.decode(418), CurrencyFormatter.format(amount).replace(StringDecoder.decode(419), StringDecoder.decode(420)).replace(StringDecoder.decode(421), StringDecoder.decode(422)));

                    // Both loggers receive the same bundle, so the two events carry identical
                    // parameters.
                    analytics.logEvent(StringDecoder.decode(423), extras);
                    facebookLogger.logEvent(StringDecoder.decode(424), extras);

                    // The target activity is chosen by an action string. The intent carries the
                    // adjusted date rather than the raw one, and the bill code from setBillCode
                    // alongside the parsed fields.
                    Intent intent = new Intent(StringDecoder.decode(425));
                    intent.putExtra(StringDecoder.decode(426), paymentCode);
                    intent.putExtra(StringDecoder.decode(427), amount);
                    intent.putExtra(StringDecoder.decode(428), adjustedDate);
                    intent.putExtra(StringDecoder.decode(429), this.billCode);
                    intent.putExtra(StringDecoder.decode(430), label);
                    intent.putExtra(StringDecoder.decode(431), beneficiary);
                    // This integer is read only here. If its key is missing, getInt throws after
                    // both events were already logged, and the activity is never started.
                    intent.putExtra(StringDecoder.decode(432), object.getInt(StringDecoder.decode(433)));

                    // Verifica se o objeto opcional esta presente na resposta
                    if(!object.isNull(StringDecoder.decode(434))) {

                        // JSONObject.isNull is true for both an absent key and a JSON null, and
                        // either case takes the else branch, which only sets the flag to false.
                        // Otherwise the flag is set true and four strings, nine doubles and one
                        // boolean are copied. A missing inner field throws and cancels the whole
                        // intent.
                        JSONObject nestedJson = object.getJSONObject(StringDecoder.decode(435));
                        if (nestedJson == null) {
                            intent.putExtra(StringDecoder.decode(436), false);
                        }
                        else {
                            intent.putExtra(StringDecoder.decode(437), true);
                            intent.putExtra(StringDecoder.decode(438), nestedJson.getString(StringDecoder.decode(439)));
                            intent.putExtra(StringDecoder.decode(440), nestedJson.getString(StringDecoder.decode(441)));
                            intent.putExtra(StringDecoder.decode(442), nestedJson.getString(StringDecoder.decode(443)));
                            intent.putExtra(StringDecoder.decode(444), nestedJson.getString(StringDecoder.decode(445)));

                            intent.putExtra(StringDecoder.decode(446), nestedJson.getDouble(StringDecoder.decode(447)));
                            intent.putExtra(StringDecoder.decode(448), nestedJson.getDouble(StringDecoder.decode(449)));
                            intent.putExtra(StringDecoder.decode(450), nestedJson.getDouble(StringDecoder.decode(451)));
                            intent.putExtra(StringDecoder.decode(452), nestedJson.getDouble(StringDecoder.decode(453)));
                            intent.putExtra(StringDecoder.decode(454), nestedJson.getDouble(StringDecoder.decode(455)));
                            intent.putExtra(StringDecoder.decode(456), nestedJson.getDouble(StringDecoder.decode(457)));
                            intent.putExtra(StringDecoder.decode(458), nestedJson.getDouble(StringDecoder.decode(459)));
                            intent.putExtra(StringDecoder.decode(460), nestedJson.getDouble(StringDecoder.decode(461)));
                            intent.putExtra(StringDecoder.decode(462), nestedJson.getDouble(StringDecoder.decode(463)));
                            intent.putExtra(StringDecoder.decode(464), nestedJson.getBoolean(StringDecoder.decode(465)));
                        }
                    }
                    else {
                        intent.putExtra(StringDecoder.decode(466), false);
                    }

                    // Reached only after every required field has parsed, so the next screen never
                    // receives a partial set of extras.
                    context.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                // Error path: DialogHelper.isBlockingCode decides whether the status gets the
                // status-specific showError dialog; all other statuses fall through to a simple
                // message dialog.
                if(DialogHelper.isBlockingCode(this.attempts)){
                    // Adiciona log do erro
                    extras.clear();
                    extras.putString(StringDecoder.decode(467), reference);

                    analytics.logEvent(StringDecoder.decode(468), extras);
                    facebookLogger.logEvent(StringDecoder.decode(469), extras);
                    DialogHelper.showError(context, attempts, reference);
                }
                else{
                    // A non-empty reference that differs from the marker value is shown and logged
                    // as received. An empty reference, or one equal to the marker, shows the
                    // default message and logs a fixed value instead. Example: reference "" fails
                    // length() > 0, so the default branch runs.
                    if(!StringDecoder.decode(470).equals(reference) && reference.length() > 0) {
                        // Mostra a mensagem de erro recebida
                        DialogHelper.showSimpleDialog(context, reference);

                        // Adiciona log do erro
                        extras.clear();
                        extras.putString(StringDecoder.decode(476), reference);

                        analytics.logEvent(StringDecoder.decode(477), extras);
                        facebookLogger.logEvent(StringDecoder.decode(478), extras);
                    }
                    else {
                        // Mostra a mensagem de erro padrao
                        DialogHelper.showSimpleDialog(context, StringDecoder.decode(471));

                        extras.clear();
                        extras.putString(StringDecoder.decode(472), StringDecoder.decode(473));

                        // Add analytics log
                        analytics.logEvent(StringDecoder.decode(474), extras);
                        facebookLogger.logEvent(StringDecoder.decode(475), extras);
                    }
                }
            }
        } catch (Exception e) {
            // Catches anything thrown by the status read or the error branch; it only logs, so the
            // user sees nothing.
            Log.e(StringDecoder.decode(479), e.getMessage());
        }
    }

    @Override
    public void onSuccessResult(JSONObject response) {

    }

    @Override
    public void onFailureResult(JSONObject response) {

    }

    @Override
    public JSONObject buildBody() throws JSONException {
        // Starts from the base request JSON and adds only the bill code. With a null billCode,
        // JSONObject.put removes the key instead of storing it.
        JSONObject json = super.buildRequestJson();
        json.put(StringDecoder.decode(480), billCode);
        return json;
    }

    @Override
    public String getBody() {
        // Returns the GETBILLSDATA product code value, not a JSON body; the body itself comes from
        // buildBody.
        return ProductCode.GETBILLSDATA.getValue();
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getUrl() {
        return com.utils.AppUtils.BILL_DATA_URL;
    }

    @Override
    public String getHost() {
        // Returns a short description from string resources, not a host name.
        return context.getResources().getString(R.string.descricao_curta_consulta_pagamento_conta);
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public void onPreExecute(JSONObject requestBody) {

    }
}
