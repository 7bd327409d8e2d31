/*
 * Positive-button handler for the consent dialog: it grants every consent type in the presenter's
 * options, then, if a listener was given, re-checks those types and reports them to it.
 */
package com.nornera.android.common;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {

	final ConsentDialogPresenter parent;

	AcceptClickListener(ConsentDialogPresenter parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		InLoco.allowConsentTypes(this.parent.context, parent.options.getConsentTypes());

		if (parent.consentListener != null) {
			InLoco.checkConsent(parent.context, parent.consentListener, parent.options.getConsentTypes());
		}
	}
}
