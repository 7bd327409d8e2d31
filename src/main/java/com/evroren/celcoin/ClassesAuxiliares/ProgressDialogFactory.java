/*
 * Creates progress dialogs with a message and an optional title, without showing them; callers
 * show and dismiss them. createTitledDialog leaves the title unset when it is null or empty, since
 * TextUtils.isEmpty checks both cases.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class ProgressDialogFactory {

    /** Cria um dialog de progresso sem título. */
    public static ProgressDialog createDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    /** Cria um dialog de progresso com título. */
    public static ProgressDialog createTitledDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        return dialog;
    }
}
