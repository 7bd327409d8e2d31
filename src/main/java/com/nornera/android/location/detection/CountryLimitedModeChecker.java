/*
 * Decides whether the device is in a restricted country and keeps a persisted limited-mode flag in
 * step with that decision. A GPS scan result comes in through the location listener. A fix is
 * reverse-geocoded on the background pool only while no earlier fix is held. The address's country
 * code is then matched against the ConsentManager's consent types. When the match differs from the
 * cached flag, the flag is saved to preferences, a LimitedModeEvent is dispatched, and SDK opt-out
 * is set through both SdkOptionsManager and the ConsentManager. cancel() subscribes the listener
 * and loads the cached flag, and pendingLookups delays unregistering until the running lookups
 * have finished.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.ConsentManager;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ConsumerProcessor;
import com.nornera.android.core.private_.ErrorProcessor;
import com.nornera.android.core.private_.SupplierProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.location.LocationGeocoder;
import com.nornera.android.location.models.SerializableAddress;

import java.util.concurrent.atomic.AtomicInteger;

public class CountryLimitedModeChecker extends BaseLocationService
{

	private static final String TAG = Logger.getTag(CountryLimitedModeChecker.class);
	/**
	 * Counts geocoding tasks that have started and not yet finished. It is incremented before each
	 * task and decremented on success or failure, so unregistering can wait for the last task.
	 */
	private AtomicInteger pendingLookups;
	LimitedModePreferences preferences;
	/**
	 * Fix whose lookup was started last. While it is non-null, further fixes are ignored and
	 * onResume requests no scan. It is cleared on stop, or once lookups drain while the service is
	 * suspended.
	 */
	GpsFix lastLocation;
	private LocationGeocoder geocoder;
	private ConsentManager countryList;
	ServiceLocationListener<GpsScanEvent> locationListener;
	/**
	 * Cached restricted-country flag, loaded from preferences in cancel(). Each lookup is compared
	 * with it, so events and opt-out changes are sent only when the value flips.
	 */
	boolean inRestrictedCountry;

	/**
	 * Runs when a lookup ends either way. Only the call that brings the counter to zero acts, and
	 * only while the service is suspended; it then releases the fix and unregisters on the service
	 * thread.
	 */
	private void isCompleted() {
		if (pendingLookups.decrementAndGet() == 0) {
			runOnService(new Runnable() {
				@Override
				public void run() {
					if(isSuspended()) {
						lastLocation = null;
						unregister();
					}
				}
			});

		}
	}

	@Override
	public void onResume() {
		// A scan is requested only while no fix is held, so resuming after a lookup has begun
		// starts no second scan.
		if (lastLocation == null)
		{
			dispatch(GpsScanRequest.ofActiveScan(locationListener));
		}

	}

	@Override
	public void onStop() {
		// The listener is removed first so no new lookups begin. If lookups are still running,
		// unregistering is left to isCompleted once the counter reaches zero.
		lastLocation = null;
		dispatcher.unsubscribe(GpsScanEvent.class, locationListener);
		if (pendingLookups.get() == 0) {
			lastLocation = null;
			unregister();
		}
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void reset() {

	}

	private CountryLimitedModeChecker(CountryLimitedModeCheckerBuilder builder) {
		super(builder.eventBus);
		AppContext.setContext(builder.context);
		pendingLookups = new AtomicInteger();
		this.preferences = new LimitedModePreferences(builder.context);
		this.geocoder = builder.geocoder;
		this.countryList = builder.countryConfig;
		// Every scan result goes to requestLookup; scan errors take no action here.
		locationListener = new ServiceLocationListener<>(new ScanStateListener(this) {
			@Override
			public void handleResult(GpsScanEvent result) {
				requestLookup(result.getGpsFix());
			}

			@Override
			public void handleError(ServiceError error) {

			}
		});

	}

	@Override
	public void cancel()
	{
		// Subscribes to scan events and reloads the persisted flag, so later lookups are compared
		// against the stored value rather than the field's default of false.
		super.cancel();
		dispatcher.subscribe(GpsScanEvent.class, locationListener);
		inRestrictedCountry = preferences.isLimitedMode();
	}

	private void requestLookup(final GpsFix gpsFix)
	{
		// Null fixes are skipped, and a fix held from an earlier lookup blocks new ones until
		// lastLocation is cleared.
		if (gpsFix != null && lastLocation == null){
			lastLocation = gpsFix;
			performLookup(gpsFix);
		}
	}

	private void performLookup(final GpsFix gpsFix)
	{
		// Counted before the task is queued, so a stop that arrives while it runs sees a non-zero
		// count and leaves unregistering to isCompleted.
		pendingLookups.incrementAndGet();



		TaskRunner
				.builder()
				.setExecutor(ThreadPools.getBackgroundPool())
				.step(new SupplierProcessor()
				{
					@Override
					public Object compute()
					{
						return lookupAddress();
					}

					public SerializableAddress lookupAddress()
					{
						return geocoder.reverseGeocode(gpsFix.getLatitude(), gpsFix.getLongitude());
					}
				})
				.step(new ConsumerProcessor<SerializableAddress>()
				{

					@Override
					public void accept(SerializableAddress address)
					{
						// The counter is released before the state update is queued;
						// updateCountryState then checks lastLocation and the running state on its
						// own.
						isCompleted();
						updateCountryState(address);
					}
				})
				.onFailure(new ErrorProcessor()
				{
					@Override
					public void handle(Throwable t)
					{
						isCompleted();
						// Geocoding failures are passed to uncaughtException after the counter is
						// released.
						uncaughtException(Thread.currentThread(), t);
					}
				})
				.start();
	}



	private void updateCountryState(final SerializableAddress address) {
		// Applies only while the service is running. A null address, or a fix cleared by stop,
		// leaves the flag unchanged.
		runIfRunning(new Runnable() {
			@Override
			public void run() {
				if(lastLocation != null && address != null) {
					// Restricted means the address's country code is among the consent types; a
					// code absent from that set gives false.
					final boolean inRestrictedCountry = countryList.getConsentTypes().contains(address.getCountryCode()) ;
					if (inRestrictedCountry != CountryLimitedModeChecker.this.inRestrictedCountry) {
						CountryLimitedModeChecker.this.inRestrictedCountry = inRestrictedCountry;
						// Saves the flag, notifies the bus, then sets opt-out in both
						// SdkOptionsManager and the ConsentManager so every copy matches the new
						// value.
						preferences.setLimitedMode(inRestrictedCountry);
						LimitedModeEvent limitedModeEvent = new LimitedModeEvent(inRestrictedCountry);
						dispatch(limitedModeEvent);

						SdkOptionsManager
								.getInstance(AppContext.get())
								.setOptOut(inRestrictedCountry);
						countryList.setSdkOptOut(inRestrictedCountry);
					}
				}
			}
		});
	}

	/**
	 * Collects the context, bus, geocoder and country config. Geocoder and config have no
	 * defaults, and both are dereferenced during a lookup, so both setters are needed before
	 * build.
	 */
	public static class CountryLimitedModeCheckerBuilder {

		private Context context;
		private EventBus eventBus;
		private LocationGeocoder geocoder;
		private ConsentManager countryConfig;

		public CountryLimitedModeCheckerBuilder(Context context, EventBus eventBus) {
			this.context = context;
			this.eventBus = eventBus;
		}

		public CountryLimitedModeCheckerBuilder setGeocoder(LocationGeocoder geocoder) {
			this.geocoder = geocoder;
			return this;
		}

		public CountryLimitedModeCheckerBuilder setCountryConfig(ConsentManager countryConfig) {
			this.countryConfig = countryConfig;
			return this;
		}

		public CountryLimitedModeChecker build() {
			return new CountryLimitedModeChecker(this);
		}

	}

}
