/*
 * Reads a Pix claim deep link and, when the link has every required query parameter and describes
 * an ownership or portability claim that is neither confirmed nor cancelled, shows an alert with
 * confirm and cancel buttons. Confirm sends a ConfirmClaimModel request. Cancel sends a
 * CancelClaimModel request with the reason "USER_REQUESTED". Both go through RequestManager, show
 * a progress dialog, and dismiss it and toast the response's "message" when a result comes back.
 * Callers obtain an instance from create and then call checkAndShowClaim; the progressDialog field
 * holds the dialog of the request most recently started.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.claims.ClaimRecord;
import app.claims.ClaimUserRequest;
import app.model.types.DisputeStatus;
import app.model.types.TransferType;
import app.net.callbacks.JsonResultListener;
import app.net.pix.CancelClaimModel;
import app.net.pix.ConfirmClaimModel;
import app.network.ToastHelper;
import app.session.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles the Pix claim processing when a claim deep link is opened
 */
public class PixClaimHandler {
    /**
     * Parsed once from the data string in the constructor; every check and every request parameter
     * is read from it.
     */
    private Uri uri;
    private Context context;
    ProgressDialog progressDialog;
    Runnable onSuccess;

    private PixClaimHandler(Context context, String data, Runnable onSuccess) {
        this.context = context;
        this.uri = Uri.parse(data);
        this.onSuccess = onSuccess;
    }

    /**
     * The required names come from a string-array resource. A link passes when each name appears
     * as a query key, whatever its value, and extra keys are allowed. Example: names {a, b} with
     * link ?a=1&b=&c=2 passes.
     */
    private boolean hasRequiredParameters() {
        List<String> ownershipQueryParameter = new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(R.array.pix_notification_ownership_names)));
        return uri.getQueryParameterNames().containsAll(ownershipQueryParameter);
    }

    /**
     * Case is ignored. The type must equal OWNERSHIP, and any status except CONFIRMED or CANCELLED
     * counts as open, including unrecognised text. Example: type "ownership" with status "waiting"
     * returns true.
     */
    private boolean isOwnershipClaimOpen() {
        return uri.getQueryParameter(context.getString(R.string.pix_notification_claim_type_key)).toUpperCase()
                .equalsIgnoreCase(TransferType.OWNERSHIP.name())
                && !uri.getQueryParameter(context.getString(R.string.pix_notification_claim_status)).toUpperCase()
                .equalsIgnoreCase(DisputeStatus.CONFIRMED.name())
                && !uri.getQueryParameter(context.getString(R.string.pix_notification_claim_status)).toUpperCase()
                .equalsIgnoreCase(DisputeStatus.CANCELLED.name());
    }

    /**
     * Same test as isOwnershipClaimOpen, with the type required to be PORTABILITY.
     */
    private boolean isPortabilityClaimOpen() {
        return uri.getQueryParameter(context.getString(R.string.pix_notification_claim_type_key)).toUpperCase()
                .equalsIgnoreCase(TransferType.PORTABILITY.name())
                && !uri.getQueryParameter(context.getString(R.string.pix_notification_claim_status)).toUpperCase()
                .equalsIgnoreCase(DisputeStatus.CONFIRMED.name())
                && !uri.getQueryParameter(context.getString(R.string.pix_notification_claim_status)).toUpperCase()
                .equalsIgnoreCase(DisputeStatus.CANCELLED.name());
    }

    /**
     * Closes the claim dialog before sending, so its buttons cannot be pressed again while the
     * request runs.
     */
    private void sendClaimConfirmation(Dialog dialog, final String claimId, final String claimKey, final String claimDate, View btnView) {
        dialog.dismiss();
        progressDialog = ProgressDialog.show(context, "", "Aguarde...");
        // The request carries the claim id, key and date exactly as read from the link, including
        // any that were absent and are therefore null.
        RequestManager.forWebRequest(context, ConfirmClaimModel.create(context, new ClaimUserRequest(claimId, claimKey, claimDate),
                new JsonResultListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The progress dialog is dismissed before the message is read, so it
                            // still closes when the response has no "message" key and getString
                            // throws.
                            progressDialog.dismiss();
                            ToastHelper.show(context, response.getString("message"));

                        } catch (Exception ex) {
                            Log.e("DeepLink", "OnError: ", ex);
                            CrashlyticsLogger.logException(ex);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            ToastHelper.show(context, response.getString("message"));
                            if(onSuccess != null){
                                onSuccess.run();
                            }
                        } catch (Exception ex) {
                            Log.e("DeepLink", "OnSucesso: ", ex);
                            CrashlyticsLogger.logException(ex);
                        }
                    }
                })).executeUserRequest();
    }


    private void sendClaimCancellation(final String claimDate, final Dialog dialog, final String claimId, final String claimKey,
                                       View v) {
        // The try wraps dismissing the dialog and building and starting the request; an exception
        // there is logged, and no toast is shown.
        try {
            dialog.dismiss();
            progressDialog = ProgressDialog.show(context, "", "Aguarde...");
            // The cancellation reason is always "USER_REQUESTED"; the id, key and date come from
            // the link.
            ClaimRecord claimRecord = new ClaimRecord(claimId, claimKey, "USER_REQUESTED", claimDate);
            RequestManager.forWebRequest(context, CancelClaimModel.create(context, claimRecord,
                    new JsonResultListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                ToastHelper.show(context, response.getString("message"));

                            } catch (Exception ex) {
                                Log.e("DeepLink", "OnError: ", ex);
                                CrashlyticsLogger.logException(ex);
                            }
                        }

                        @Override
                        public void onFailure(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                ToastHelper.show(context, response.getString("message"));
                                if(onSuccess != null){
                                    onSuccess.run();
                                }
                            } catch (Exception ex) {
                                Log.e("DeepLink", "OnSucesso: ", ex);
                                CrashlyticsLogger.logException(ex);
                            }
                        }
                    })).executeUserRequest();
        } catch (Exception error) {
            CrashlyticsLogger.logException(error);
            Log.e("DeepLink", "sendPixClaim: ", error);
        }
    }

    /**
     * The only public way to build a handler. The constructor parses the data string at once.
     */
    public static PixClaimHandler create(Context context, String data) {
        return new PixClaimHandler(context, data, null);
    }

    /**
     * The parameters are read again when the dialog is shown, so a key missing from the link
     * reaches the request as null.
     */
    private void showClaimDialog(String text) {
        String claimId = uri.getQueryParameter(context.getString(R.string.pix_notification_claim_id_key));
        String claimType = uri.getQueryParameter(context.getString(R.string.pix_notification_claim_type_key));
        String claimKey = uri.getQueryParameter(context.getString(R.string.pix_notification_claim_key));
        String claimDate = uri.getQueryParameter(context.getString(R.string.pix_notification_claim_date));

        // The layout must contain btn_positive and btn_negative as well as the alert views. No
        // dismiss-button id is passed, so only the two send methods close the dialog.
        View dialogView = AppUtils.inflate(context, R.layout.alerta_menu_dialog);
        Dialog dialog = AlertDialogHelper.showAlertWithIcon(
                context,
                dialogView,
                text,
                context.getString(R.string.txt_title_alert),
                R.drawable.error_outline_24px_rounded
        );
        Button positive = dialogView.findViewById(R.id.btn_positive);
        Button negative = dialogView.findViewById(R.id.btn_negative);

        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.VISIBLE);

        positive.setOnClickListener((v) -> {
            sendClaimConfirmation(dialog, claimId, claimKey, claimDate, v);
        });

        negative.setOnClickListener((v) -> {
            sendClaimCancellation(claimDate, dialog, claimId, claimKey, v);
        });

    }

    /**
     * Escapes HTML special characters because AlertDialogHelper renders the message with
     * Html.fromHtml. For example, "a<b" becomes "a&lt;b". A null value stays null.
     */
    private String htmlEncodedQueryParameter(String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Both open-claim branches show the same message resource with the escaped claim key. When
     * parameters are missing, or the claim is confirmed, cancelled or of another type, nothing is
     * shown.
     */
    public void checkAndShowClaim() {
        if (hasRequiredParameters()) {
            if(isOwnershipClaimOpen()) {
                showClaimDialog(
                        context.getString(
                                R.string.pix_alerta_reivindicacao_msg, htmlEncodedQueryParameter(context.getString(R.string.pix_notification_claim_key))));
            } else if(isPortabilityClaimOpen()) {
                showClaimDialog(
                        context.getString(
                                R.string.pix_alerta_reivindicacao_msg, htmlEncodedQueryParameter(context.getString(R.string.pix_notification_claim_key))));
            }
        }
    }
}
