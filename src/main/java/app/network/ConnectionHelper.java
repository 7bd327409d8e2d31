/*
 * Checks network connectivity through the system ConnectivityManager and shows dialogs when the
 * device is offline. isNetworkConnected reports true when any network the manager lists is in the
 * CONNECTED state, and several public aliases simply return its result, while isTypeConnected
 * checks a single network type. promptEnableWifi shows a yes/no dialog whose positive button opens
 * the system Wi-Fi settings.
 */
package app.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.concurrent.Callable;

public class ConnectionHelper {
	/**
	 * Filled once by isNetworkConnected from the first Context it receives and reused after that;
	 * isTypeConnected looks the service up again on every call instead.
	 */
	private static ConnectivityManager connectivityManager;

	public static void showPrincipalDialog(final Context context) {
		// The callback starts the activity for this custom intent action with
		// FLAG_ACTIVITY_CLEAR_TOP, so an existing copy in the task is brought forward with the
		// activities above it finished, and then returns BUTTON_POSITIVE.
		Callable<Integer> callback = new Callable<Integer>() {
			@Override
			public Integer call() {
				Intent intent = new Intent("CELCOIN_PRINCIPAL");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				return DialogInterface.BUTTON_POSITIVE;
			}
		};
		DialogHelper.showWithCallback(context, context.getResources().getString(StringRes.title), context.getString(StringRes.message), "OK", IconRes.principal, callback);
	}

	public static boolean promptEnableWifi(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(IconRes.wifi).setTitle(context.getString(StringRes.title))
				.setMessage("Celular sem conexao internet. Deseja habilitar Wi-fi?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConnectionHelper.openWifiSettings(context);
					}
				})
				.setNegativeButton("Não", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
		// AlertDialog.show() does not wait for a button press, so this returns the state at the
		// moment the dialog appears, not after Wi-Fi is turned on.
		return ConnectionHelper.isNetworkConnected(context);
	}

	public static void openWifiSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (connectivityManager == null) { return false; }
		// Stops at the first network in CONNECTED state, so a network that is only connecting
		// counts as offline; a null or empty array gives false.
		NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		if (netInfo != null) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isConnectedOrConnecting(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		return isTypeConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isTypeConnected(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getNetworkInfo(type);
		// A null manager, or a network type the device lacks (getNetworkInfo gives null), yields
		// false.
		return info != null && info.isConnected();
	}

	public static void showNoConnectionMessage(Context context) {
		showPrincipalDialog(context);
	}
}
