/*
 * Builds an AlertDialog around a view the caller inflates, fills in its optional title, message
 * and icon views, can wire one button to close it, then shows it and returns it. Every public
 * method delegates to buildAndShowDialog, passing 0 or null for the parts it leaves out. The view
 * must contain txt_title_alert, txt_msg_alert or img_alert whenever a title, message or icon is
 * given.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evroren.celcoin.R;

public class AlertDialogHelper {

    public static Dialog showDialog(final Context context, final View dialogView) {
        return buildAndShowDialog(context, dialogView, 0, null, null, 0);
    }

    public static Dialog showDialogWithButton(Context context, View clickableView, int buttonToDismissId) {
        return buildAndShowDialog(context, clickableView, buttonToDismissId, null, null, 0);
    }


    public static Dialog showDialogWithMessage(Context context, View clickableView, int buttonToDismiss, String message,
                                               String title) {
        return buildAndShowDialog(context, clickableView, buttonToDismiss, message, title, 0);
    }

    /**
     * Each optional part is skipped on its empty value: a null or empty title or message, an icon
     * of 0 or less, a button id of 0 or less. Skipped views keep the visibility set in the layout.
     * The message is rendered as HTML, so markup in it takes effect.
     */
    public static Dialog buildAndShowDialog(Context context, View clickableView, int dismissableButtonId, String message, String title,
                                            int icon) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(clickableView);
        // The dialog is created before any listener is set, so the dismiss lambda below can
        // capture it.
        final AlertDialog dialog = builder.create();

        if (!TextUtils.isEmpty(title)) {
            clickableView.findViewById(R.id.txt_title_alert).setVisibility(View.VISIBLE);
            ((TextView) clickableView.findViewById(R.id.txt_title_alert)).setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            clickableView.findViewById(R.id.txt_msg_alert).setVisibility(View.VISIBLE);
            ((TextView) clickableView.findViewById(R.id.txt_msg_alert)).setText(Html.fromHtml(message));
        }

        if (icon > 0) {
            clickableView.findViewById(R.id.img_alert).setVisibility(View.VISIBLE);
            clickableView.findViewById(R.id.img_alert).setBackgroundResource(icon);
        }

        if (dismissableButtonId > 0) {
            clickableView.findViewById(dismissableButtonId).setOnClickListener(view -> dialog.dismiss());
        }

        // Callers get a dialog that is already showing, and can still find views in the passed
        // view and wire more buttons, as PixClaimHandler does.
        dialog.show();
        return dialog;
    }

    public static Dialog showAlertWithIcon(Context context, View alertView, String text, String title, int icon) {
        return buildAndShowDialog(context, alertView, 0, text, title, icon);
    }
}
