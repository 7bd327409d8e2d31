/*
 * Shows a push notification message in a dialog and, on OK, starts a target activity with the task
 * cleared and closes itself. showPendingNotification uses the launching intent's extras when both
 * title and message are present, passing them through onNewIntent, which always targets
 * MainActivity. Otherwise it reads title, message, message id and target class name from the
 * CfgConfigGeral preferences, cancels that notification, blanks the stored values and shows them,
 * with LoginActivity as the default target. Any exception during setup finishes the activity.
 */
package com.evroren.celcoin.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evroren.celcoin.R;

import app.network.NotificationHelper;

public class NotificacaoActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);

		try {
			TextView txt_notification_title = findViewById(R.id.txt_notification_message);

			showPendingNotification();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected  void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if(extras != null) {
			showNotificationDialog(
					extras.getString("CfgPushTitle"),
					extras.getString("CfgPushMessage"),
					extras.getInt("CfgPushMessageId"),
					MainActivity.class
			);

			Log.i("dd", "Extra:" + extras.getString("CfgPushTitle"));
			Log.i("dd", "Extra:" + extras.getString("CfgPushMessage"));
		}
	}

	private void showNotificationDialog(String title, String message, final int messageId, final Class targetClass)
	{
		// OK starts targetClass with CLEAR_TOP and CLEAR_TASK, then finishes this activity.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.GenericDialogStyle);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent RegistrarView = new Intent(NotificacaoActivity.this, targetClass);
				RegistrarView.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_CLEAR_TASK
				);
				startActivity(RegistrarView);
				finish();
			}
		});

		AlertDialog alert = alertBuilder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}

	private void showPendingNotification() throws ClassNotFoundException {

		Bundle extras = getIntent().getExtras();
		if(extras != null &&
				extras.containsKey("CfgPushTitle") &&
				extras.containsKey("CfgPushMessage")) {
			onNewIntent(getIntent());
		} else {
			SharedPreferences configs = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE);
			String message = configs.getString("CfgPushMessage", "");
			String title = configs.getString("CfgPushTitle", "Celcoin");
			int messageId = configs.getInt("CfgPushMessageId", -1);
			String className = configs.getString("CfgPushClassName", LoginActivity.class.getName());
			// Class.forName throws ClassNotFoundException for an unknown stored name; onCreate
			// catches it and finishes.
			Class targetClass = Class.forName(className);

			NotificationHelper.cancelNotification(this, messageId);

			// Clearing notification
			SharedPreferences.Editor editor = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).edit();
			// The blank values are stored, not removed, so a later launch without extras shows an
			// empty title instead of the default "Celcoin"; commit writes synchronously before the
			// dialog appears.
			editor.putString("CfgPushMessage", "");
			editor.putString("CfgPushTitle", "");
			editor.putInt("CfgPushMessageId", -1);
			editor.commit();

			showNotificationDialog(title, message, messageId, targetClass);
		}
	}
}
