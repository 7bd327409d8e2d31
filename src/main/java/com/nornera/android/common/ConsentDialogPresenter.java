/*
 * Listener for a consent check that shows an accept/deny dialog while the result is still waiting,
 * and otherwise forwards the result to the caller's listener. It shares the ConsentRequest that
 * holds the dialog and finished flag. The click listeners read its fields.
 */
package com.nornera.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;

class ConsentDialogPresenter implements ConsentListener {

	final ConsentListener consentListener;
	final Context context;
	final ConsentDialogOptions options;
	final ConsentRequest request;

	ConsentDialogPresenter(ConsentRequest request, ConsentDialogOptions options, Context context, ConsentListener listener) {
		this.request = request;
		this.options = options;
		this.context = context;
		this.consentListener = listener;
	}

	@Override
	public void onConsentResult(ConsentResult result) {
		try {
			if (result.isWaitingConsent()) {
				// The dialog is stored on the request before showing so dismiss can close it;
				// setCancelable(false) leaves the two buttons as the only way out.
				request.dialog = new AlertDialog.Builder(options.getContext()).setTitle(options.getTitle())
						.setPositiveButton(this.options.getAcceptText(), new AcceptClickListener(this))
						.setNegativeButton(options.getDenyText(), new DenyClickListener(this))
						.setMessage(options.getMessage()).setCancelable(false).create();

				// Skipped if the request was dismissed before the check returned.
				if (!request.finished) {
					if ((options.getContext() instanceof Activity)) {
						Activity activity = (Activity) options.getContext();

						// isDestroyed exists only from API 17, so older versions check isFinishing
						// alone.
						if ((!activity.isFinishing())
								&& ((!Validator.isAboveOrEqualsAndroid17()) || (!activity.isDestroyed()))) {
							request.dialog.show();
						}
					} else {
						request.dialog.show();
					}
				}
			} else if (consentListener != null) {
				consentListener.onConsentResult(result);
			}
		} catch (Throwable e) {
			// Any failure is logged, and the listener gets an empty result, whose hasFinished is
			// false.
			DevLogger.e("Failed to present consent dialog", e);

			if (consentListener != null)
				consentListener.onConsentResult(new ConsentResult());
		}
	}
}
