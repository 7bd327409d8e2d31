/*
 * Shows a single-button AlertDialog built from the given texts and keeps it in a static field so
 * dismissDialog can close it later. show and showWithCallback fill in defaults and end in
 * showDialog. Each call replaces the stored dialog, so dismissDialog closes only the most recent
 * one.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.util.concurrent.Callable;

public class DialogHelper {

    private static AlertDialog dialog;

    /**
     * Ignores context and needs an earlier showDialog call, since the field starts null.
     */
    public static void dismissDialog(Context context) {
        dialog.dismiss();
    }

    public static void show(Context context, String title, String msg, String button, int icon) {
        showWithCallback(context, title, msg, button, icon, null);
    }
    public static void showWithCallback(Context context, String title, String msg, String button, int icon, Callable<Integer> onClick) {
        showDialog(context, title, msg, button, icon, onClick, true);
    }

    @SuppressLint("NewApi")
    public static void showDialog(Context context, String title, String msg, String button, int icon, Callable<Integer> onClick, boolean cancelable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            dialog = new AlertDialog.Builder(context).create();
        else
            dialog = new AlertDialog.Builder(context).create();

        // Without these calls, back presses and touches outside the dialog would close it.
        if (!cancelable){
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        if ((title != null) && (title.length() > 0))
            dialog.setTitle(title);

        dialog.setMessage(msg);

        dialog.setButton(button, new DialogInterface.OnClickListener()  {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exceptions from the callback are printed, not rethrown.
                if (onClick != null){
                    try {
                        onClick.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (icon > 0)
            dialog.setIcon(icon);

        dialog.show();
    }
}
