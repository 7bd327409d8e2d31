/*
 * Holds the context, texts and consent types for the consent dialog in final fields, built through
 * the nested Builder. The builder collects values through chained setters. build checks that every
 * text and the type set are non-empty, then copies the builder's fields into a new options object.
 * The presenter and the click listeners read that object.
 */
package com.nornera.android.common;

import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@ApiAccess
public class ConsentDialogOptions {

	private final String acceptText;
	private final Set<String> consentTypes;
	private final Context context;
	private final String denyText;
	private final String message;
	private final String title;

	/**
	 * Fields are copied by reference, so the consent type set is the same object the builder held.
	 */
	private ConsentDialogOptions(Builder options) {
		this.context = options.context;
		this.title = options.title;
		this.message = options.message;
		this.acceptText = options.acceptText;
		this.denyText = options.denyText;
		this.consentTypes = options.consentTypes;
	}

	public String getAcceptText() {
		return this.acceptText;
	}

	public Set<String> getConsentTypes() {
		return this.consentTypes;
	}

	public Context getContext() {
		return this.context;
	}

	public String getDenyText() {
		return this.denyText;
	}

	public String getMessage() {
		return this.message;
	}

	public String getTitle() {
		return this.title;
	}

	@ApiAccess
	public static class Builder {

		private String acceptText;
		private Context context;
		private Set<String> consentTypes;
		private String denyText;
		private String message;
		private String title;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder acceptText(String acceptText) {
			this.acceptText = acceptText;
			return this;
		}

		/**
		 * Checks run in the order title, message, accept text, deny text, consent types. The first
		 * failure throws IllegalArgumentException naming that field. The context is never checked.
		 */
		public ConsentDialogOptions build() {
			if (Validator.isNullOrEmpty(this.title)) {
				throw new IllegalArgumentException("The field 'Title' can't be empty or null");
			}
			if (Validator.isNullOrEmpty(this.message)) {
				throw new IllegalArgumentException("The field 'Message' can't be empty or null");
			}
			if (Validator.isNullOrEmpty(this.acceptText)) {
				throw new IllegalArgumentException("The field 'Accept Text' can't be empty or null");
			}
			if (Validator.isNullOrEmpty(this.denyText)) {
				throw new IllegalArgumentException("The field 'Deny Text' can't be empty or null");
			}
			if (Validator.isNullOrEmpty(this.consentTypes)) {
				throw new IllegalArgumentException("The field 'Consent Types' can't be empty or null");
			}
			return new ConsentDialogOptions(this);
		}

		/**
		 * Wraps the arguments in a new HashSet, so repeats collapse: ("location", "location")
		 * gives a single entry.
		 */
		public Builder consentTypes(String... types) {
			this.consentTypes = new HashSet<>(Arrays.asList(types));
			return this;
		}

		/**
		 * Keeps the caller's set itself, not a copy, so later changes to that set show through the
		 * built options.
		 */
		public Builder consentTypes(Set<String> types) {
			this.consentTypes = types;
			return this;
		}

		public Builder denyText(String denyText) {
			this.denyText = denyText;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}
	}

}
