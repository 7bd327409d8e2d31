package app.network;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts with a message.
 */
public class ToastHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void AppMsg(Context context, String message) {
        show(context, message);
    }
}
