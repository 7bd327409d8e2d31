/*
 * Requests a refund of an earlier Pix transaction described by a Cancellation. buildBody sends its
 * amount, optional description, transaction id and original amount, plus two fixed values.
 * onResponse reads reference, status and receipt; status 0 with a receipt that does not match a
 * fixed value debits the balance and shows the success screen. A matching receipt or any non-zero
 * status takes the error path: blocking codes use the error dialog, one fixed reference shows a
 * fixed message and calls onRetryRequired, and any other reference is shown in a simple dialog.
 */
package app.inappmessage.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.evroren.celcoin.R;

import app.payment.Cancellation;
import app.session.AbstractTransaction;
import app.session.DialogHelper;
import app.session.RequestManager;
import com.utils.AppUtils;

import java.util.concurrent.Executor;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the request for refunding Pix transactions.
 */
public class RefundPix extends AbstractTransaction {

    /**
     * Refund data read only by buildBody; set only by the constructor.
     */
    private Cancellation cancellation;

    static {
        // Decoded once when the class is loaded; the result is not used
        StringDecoder.decode(681);
    }

    private RefundPix(Context context, Cancellation cancellation) {
        super(context, cancellation);

        this.cancellation = cancellation;
    }

    public static RefundPix create(Context context, Cancellation cancellation) {
        return new RefundPix(context, cancellation);
    }

    @Override
    public void onPreExecute(JSONObject result) {

    }

    @Override
    public JSONObject buildBody() throws JSONException {
        JSONObject json = buildRequestJson();

        json.put(StringDecoder.decode(672), cancellation.getAmount());
        if (!TextUtils.isEmpty(cancellation.getDescription())) {
            json.put(StringDecoder.decode(673), cancellation.getDescription());
        }
        // The id of the transaction being refunded is sent, together with its original amount
        // below.
        json.put(StringDecoder.decode(674), cancellation.getTransactionId());
        json.put(StringDecoder.decode(675), StringDecoder.decode(676));
        json.put(StringDecoder.decode(677), cancellation.getOriginalAmount());
        json.put(StringDecoder.decode(678), false);
        return json;
    }

    @Override
    public String getPath() {
        return StringDecoder.decode(679);
    }

    @Override
    public String getBody() {
        return RequestManager.ProductCode.REFUNDPIX.getValue();
    }

    @Override
    public void onSuccessResult(JSONObject result) {
        DialogHelper.showPendencyDialog(context);
    }

    @Override
    public String getTag() {
        return StringDecoder.decode(680);
    }

    /**
     * Empty, so a result routed here produces no screen or dialog.
     */
    @Override
    public void onFailureResult(JSONObject result) {
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            reference = result.getString(StringDecoder.decode(661));
            attempts = result.getInt(StringDecoder.decode(662));
            // getString throws if the receipt key is missing, which sends control to the catch and
            // its generic error dialog.
            receiptId = result.getString(StringDecoder.decode(663));
            enabled = (attempts == 0);

            // Even with status 0, a receipt equal to this fixed value is turned into a failure
            // with a fixed reference.
            if (enabled && TextUtils.equals(receiptId, StringDecoder.decode(664))) {
                reference = StringDecoder.decode(665);
                enabled = false;
            }

            if (enabled) {
                onPrepare();

                int receiptValue = result.getInt(StringDecoder.decode(667));
                // debitBalance uses the inherited amount field, and the receipt value read just
                // above is passed to the success screen.
                debitBalance(amount);
                showSuccessScreen(StringDecoder.decode(666), receiptId,
                        receiptValue);
            } else {
                // Blocking codes are checked first, so they show the error dialog even when the
                // reference matches the retry value.
                if (DialogHelper.isBlockingCode(attempts))
                    DialogHelper.showError(context, attempts, reference);
                else if (TextUtils.equals(reference, StringDecoder.decode(668))) {
                    DialogHelper.showSimpleDialog(context, StringDecoder.decode(669));
                    onRetryRequired();
                } else DialogHelper.showSimpleDialog(context, reference);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode(670), e.getMessage());
            // Unlike the other actions, this catch also shows a generic request-error dialog to
            // the user.
            DialogHelper.showSimpleDialog(context, context.getString(R.string.msg_erro_requisicao));
        }
    }

    @Override
    public String getHost() {
        return StringDecoder.decode(671);
    }

    @Override
    public String getUrl() {
        return AppUtils.URL_REFUND_PIX;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        return true;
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

    //Custom Methods
    public void onPrepare() {

    }

    /**
     * Called after the fixed retry message; empty here, so nothing happens unless it is
     * overridden.
     */
    public void onRetryRequired() {

    }
}
