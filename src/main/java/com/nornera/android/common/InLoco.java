/*
 * Static entry points for the SDK. Most methods hand a TaskCallback to
 * SdkInitializer.initWithCallback. Its execute does the work, and its finish logs initialization
 * as unsuccessful; a few finish variants also report failure. Consent calls go to the consent
 * manager from ComponentLocator and user data to the user info store. Results for callers are
 * posted to the main thread through runOnMainThread. The init methods set the SdkGuard flag that
 * the receiver and job service check.
 */
package com.nornera.android.common;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.common.core.TaskCallback;
import com.nornera.android.common.listener.ConsentListener;
import com.nornera.android.common.listener.InLocoListener;
import com.nornera.android.common.listener.Result;
import com.nornera.android.common.data.AddressRecord;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.common.data.UserConsent;
import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@ApiAccess
public class InLoco {

	/**
	 * Only static methods; no instances are made.
	 */
	private InLoco() {

	}

	/**
	 * Grants the types through the consent manager inside execute; if init fails nothing is
	 * granted and only the log records it.
	 */
	public static void allowConsentTypes(final Context context, Set<String> consentTypes) {
		context.getApplicationContext();

		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				ComponentLocator.getConsentManager().grantConsent(consentTypes);
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	/**
	 * Varargs form; duplicate names collapse in the HashSet.
	 */
	public static void allowConsentTypes(Context context, String... consentTypes) {
		allowConsentTypes(context, new HashSet(Arrays.asList(consentTypes)));
	}

	/**
	 * Reads the states in execute, then posts the listener call to the main thread. If init fails
	 * the listener is never called.
	 */
	public static void checkConsent(Context ctx, final ConsentListener listener, final Set<String> consentTypes) {
		ctx.getApplicationContext();

		SdkInitializer.initWithCallback(ctx, new TaskCallback() {
			public void execute() {
				final Map<String, ConsentState> consentResult = ComponentLocator.getConsentManager()
						.getConsentStates(consentTypes);

				runOnMainThread(new Runnable() {
					public void run() {
						listener.onConsentResult(new ConsentResult(consentResult));
					}
				});
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	public static void checkConsent(Context ctx, ConsentListener listener,String... consentTypes) {
		checkConsent(ctx, listener, new HashSet<String>(Arrays.asList(consentTypes)));
	}

	@Deprecated
	public static void checkPrivacyConsentMissing(Context context, final InLocoListener<Boolean> listener) {
		context.getApplicationContext();
		HashSet consentTypes = new HashSet(ConsentTypes.ALL);
		consentTypes.addAll(UserConsent.SPECIAL_CONSENT_TYPES);

		checkConsent(context, new ConsentListener() {
			public void onConsentResult(ConsentResult consentResult) {
				final Result<Boolean> result = new Result(true, consentResult.isWaitingConsent());

				runOnMainThread(new Runnable() {

					public void run() {
						listener.onResult(result);
					}
				});
			}
		}, consentTypes);
	}

	/**
	 * Clears the stored address inside execute; failure is only logged.
	 */
	public static void clearAddress(Context ctx) {
		SdkInitializer.initWithCallback(ctx, new TaskCallback() {
			public void execute() {
				ComponentLocator.getUserInfoStore().clearAddress();
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	public static void clearUserId(Context ctx) {
		SdkInitializer.initWithCallback(ctx, new TaskCallback() {
			public void execute() {
				ComponentLocator.getUserInfoStore().clearUserId();
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	/**
	 * Same flow as allowConsentTypes, but calls denyConsent.
	 */
	public static void denyConsentTypes(Context context, Set<String> consentTypes) {
		context.getApplicationContext();

		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				ComponentLocator.getConsentManager().denyConsent(consentTypes);
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	public static void denyConsentTypes(Context context, String... consentTypes) {
		denyConsentTypes(context, new HashSet(Arrays.asList(consentTypes)));
	}

	public static void disable(Context context) {
		SdkInitializer.initInBackground(context);
	}

	/**
	 * Both branches post a result to the main thread. Success is set when the id is non-null, and
	 * init failure gives (false, null).
	 */
	public static void getInstallationId(Context context, final InLocoListener<String> listener) {
		context.getApplicationContext();
		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				String installationId = ComponentLocator.getInstallationIdProvider().getId();
				runOnMainThread(new Runnable() {
					public void run() {
						listener.onResult(new Result(null != installationId, installationId));
					}
				});
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");

				runOnMainThread(new Runnable() {
					public void run() {
						listener.onResult(new Result(false, null));
					}
				});
			}

		});
	}

	/**
	 * true maps to ALL, seven types, and false to the empty NONE set.
	 */
	public static void givePrivacyConsent(Context context, boolean areConsentsAccepted) {
		givePrivacyConsent(context, areConsentsAccepted ? ConsentTypes.ALL : ConsentTypes.NONE);
	}

	public static void givePrivacyConsent(Context context, Set<String> userConsents) {
		setAllowedConsentTypes(context, userConsents);
	}

	/**
	 * Enables the guard before init, so the receiver and job service stop returning early.
	 */
	public static void init(Context context) {
		SdkGuard.setEnabled(true);
		SdkInitializer.init(context);
	}

	public static void init(Context context, InLocoOptions options) {
		SdkGuard.setEnabled(true);
		SdkInitializer.initWithOptions(context, options);
	}

	public static ConsentRequest requestPrivacyConsent(ConsentDialogOptions options) {
		return requestPrivacyConsent(options, null);
	}

	/**
	 * Returns the request at once, so the caller can dismiss it before the dialog exists; the
	 * finished flag then keeps it hidden. With no listener, init failure reports nothing.
	 */
	public static ConsentRequest requestPrivacyConsent(final ConsentDialogOptions options,
			final ConsentListener listener) {
		final ConsentRequest consentRequest = new ConsentRequest();

		SdkInitializer.initWithCallback(options.getContext(), new TaskCallback() {
			public void execute() {
				consentRequest.show(options, listener);
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");

				if (listener != null) {
					runOnMainThread(new Runnable() {
						public void run() {
							listener.onConsentResult(new ConsentResult());
						}
					});
				}
			}
		});

		return consentRequest;
	}

	/**
	 * Posts to a new Handler on the main looper, so the runnable runs later even when called from
	 * the main thread.
	 */
	private static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * A null address is rejected with a warning before init is touched.
	 */
	public static void setAddress(Context context, final Address address) {
		if (address == null) {
			DevLogger
					.w("Null Address received: user address won't be set. If you wanted to clear user address, please call clearUserAddress().");

			return;
		}

		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				ComponentLocator.getUserInfoStore().setAddress(new AddressRecord(address).toAddressInfo());
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	/**
	 * Captures the application context outside the callback. In execute the consent is built with
	 * the current privacy-consent-required setting, saved through the options manager, then
	 * applied to the consent manager.
	 */
	public static void setAllowedConsentTypes(Context context, final Set<String> consentTypes) {
		final Context appContext = context.getApplicationContext();

		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				SdkOptionsManager optionsManager = SdkOptionsManager.getInstance(appContext);
				UserConsent consent = UserConsent.create(consentTypes, optionsManager.isPrivacyConsentRequired());
				optionsManager.setConsent(consent);

				ComponentLocator.getConsentManager().setConsentState(consent);
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}

	/**
	 * Null or empty ids are rejected before init.
	 */
	public static void setUserId(Context context, final String userId) {
		if ((userId == null) || (userId.isEmpty())) {
			DevLogger
					.w("Invalid UserId received: user won't be set. To clear the UserId, please call clearUserId().");

			return;
		}

		SdkInitializer.initWithCallback(context, new TaskCallback() {
			public void execute() {
				ComponentLocator.getUserInfoStore().setUserId(userId);
			}

			public void finish() {
				DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
			}
		});
	}}
