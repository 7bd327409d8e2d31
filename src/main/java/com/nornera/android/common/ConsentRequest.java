/*
 * Handle for one consent dialog: show starts a consent check bound to this handle, and dismiss
 * marks it finished and closes any showing dialog.
 */
package com.nornera.android.common;

import android.app.Dialog;
import android.content.Context;

import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class ConsentRequest {

	Dialog dialog;
	boolean finished = false;

	public void dismiss() {
		// Set first so a dialog built after this call is never shown.
		this.finished = true;

		if ((this.dialog != null) && (this.dialog.isShowing()))
			this.dialog.dismiss();
	}

	void show(final ConsentDialogOptions options, final ConsentListener consentListener) {
		final Context context = options.getContext();

		InLoco.checkConsent(context, new ConsentDialogPresenter(this, options, context, consentListener),
				options.getConsentTypes());
	}

}
