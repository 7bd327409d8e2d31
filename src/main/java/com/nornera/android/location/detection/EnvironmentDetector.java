/*
 * Decides an environment state (0 unknown, 1 indoor, 2 outdoor, as EnvironmentStateEvent names
 * them) and publishes it on the bus as an EnvironmentStateEvent. Activity recognition results come
 * first: ThresholdEvaluator turns a confident activity into a state. When that yields 0, the last
 * mobile network scan is classified by its strongest signal. When that also yields 0, or no scan
 * was seen, the last Wi-Fi scan stats decide, and 0 is published if none exist. The scan listeners
 * only cache the latest scan and never publish; reset requests activity recognition with
 * environmentListener, and onStop unsubscribes the scan listeners and clears both caches.
 */
package com.nornera.android.location.detection;

import android.content.Context;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.EventBus;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.TimeSource;

import java.util.Collection;

/**
 * Class for classifying environment between outdoor/indoor based on detected activities,
 * mobile scans/signal strength and wifi scans
 */
public class EnvironmentDetector
	extends BaseLocationService
{
	private static final String TAG = Logger.getTag(EnvironmentDetector.class);

	/**
	 * Latest mobile scan, replaced by each scan event and cleared in onStop; read by updateState.
	 */
	MobileNetworkScanEvent lastScanResult;
	/**
	 * Stats of the latest Wi-Fi scan; null until one arrives and again after onStop, in which case
	 * the fallback publishes 0.
	 */
	WifiScanStats lastWifiScanStats;

	private LocationComponentsProvider settings;
	private TimeSource timeProvider;
	ThresholdEvaluator thresholdEvaluator;
	ScanResultClassifier scanResultClassifier;
	WifiScanClassifier wifiClassifier;

	ServiceLocationListener<WifiScanEvent> wifiScanListener;
	ServiceLocationListener<MobileNetworkScanEvent> scanResultListener;
	ServiceLocationListener<ActivityDetectedEvent> environmentListener;

	private int getMinConfidence()
	{
		VisitDetectionConfig visitDetectionConfig = settings.getVisitDetectionConfig();

		if(visitDetectionConfig != null)
		{
			return visitDetectionConfig.getActivityRecognitionMinConfidence();
		}

		// Confidence floor used when no visit detection config is available; ThresholdEvaluator
		// accepts activities at or above it.
		return 75;
	}

	private EnvironmentDetectorConfig getClassifierConfig()
	{
		EnvironmentDetectorConfig environmentDetectorConfig = settings.getEnvironmentDetectorConfig();

		// A missing config falls back to a default-constructed one, so the classifiers built in
		// the constructor get ranges and thresholds either way.
		return environmentDetectorConfig == null ? new EnvironmentDetectorConfig() : environmentDetectorConfig;
	}

	private void refreshState()
	{
		updateState();
	}

	/**
	 * Tries the mobile scan first; a 0 from ScanResultClassifier (empty scan, or strongest signal
	 * in neither range) drops through to the Wi-Fi fallback instead of publishing 0 directly.
	 */
	private void updateState()
	{
		// Read into a local so the null check and the use see one reference.
		MobileNetworkScanEvent lastScanResult = this.lastScanResult;
		if(lastScanResult != null)
		{
			Collection<MobileNetworkInfo> mobileNetworkInfo = lastScanResult.getMobileNetworkInfo();
			int classification = scanResultClassifier.classify(mobileNetworkInfo);
			if(isValidClassification(classification))
			{
				publishEvent(new EnvironmentStateEvent(classification, timeProvider.getCurrentTimeMillis()));
			}
			else
			{
				reportDefaultState();
			}
		}
		else
		{
			reportDefaultState();
		}
	}

	private void reportDefaultState()
	{
		WifiScanStats lastWifiScanStats = this.lastWifiScanStats;
		// Stays 0 when no Wi-Fi stats are cached, so this path always publishes an event, possibly
		// with state 0.
		int classification = 0;

		if(lastWifiScanStats != null)
		{
			classification = wifiClassifier.classify(lastWifiScanStats);
		}

		publishEvent(new EnvironmentStateEvent(classification, timeProvider.getCurrentTimeMillis()));
	}

	private EnvironmentDetector(EnvironmentDetectorBuilder builder)
	{
		super(builder.eventBus);
		// Settings must be set on the builder, since getClassifierConfig and getMinConfidence
		// dereference it during construction.
		AppContext.setContext(builder.context);
		this.settings = builder.settings;
		this.timeProvider = builder.timeProvider;

		EnvironmentDetectorConfig classifierConfig = getClassifierConfig();

		thresholdEvaluator = new ThresholdEvaluator(getMinConfidence());
		scanResultClassifier = new ScanResultClassifier(classifierConfig.getOutdoorRange(), classifierConfig.getIndoorRange());
		wifiClassifier = new WifiScanClassifier(classifierConfig);
		// The scan listeners only store the incoming event; classification happens later, when an
		// activity or state event arrives.
		scanResultListener = new ServiceLocationListener<>(new ServiceEventListener(this)
		{
			public void onMobileNetworkScan(MobileNetworkScanEvent event)
			{
				EnvironmentDetector.this.setScanResult(event);
			}

			@Override
			public void onResult(BusEvent event)
			{
				onMobileNetworkScan((MobileNetworkScanEvent) event);
			}
		});

		wifiScanListener = new ServiceLocationListener<>(new ServiceEventListener(this)
		{
			public void onWifiScan(WifiScanEvent event)
			{
				EnvironmentDetector.this.setWifiScanResult(event);
			}

			@Override
			public void onResult(BusEvent event)
			{
				onWifiScan((WifiScanEvent) event);
			}
		});

		// Receives the results of the recognition request sent in reset: a state event re-runs the
		// scan-based path, and an activity event runs the activity-first path.
		environmentListener = new ServiceLocationListener<>(new BaseEventHandler(this)
		{
			@Override
			public void onStateEvent(ServiceError error)
			{
				EnvironmentDetector.this.refreshState();
			}

			@Override
			public void onLocationEvent(ActivityDetectedEvent event)
			{
				EnvironmentDetector.this.onEnvironmentChanged(event);
			}
		});
	}

	@Override
	public void cancel()
	{
		super.cancel();

		dispatcher.subscribe(MobileNetworkScanEvent.class, scanResultListener);
		dispatcher.subscribe(WifiScanEvent.class, wifiScanListener);
	}

	@Override
	public void reset()
	{
		dispatch(new ActivityRecognitionRequest(environmentListener));
	}

	@Override
	public void onRelease()
	{
	}

	@Override
	public void onStop()
	{
		// Clearing both caches makes a later fallback publish 0 until fresh scans are cached
		// again.
		dispatcher.unsubscribe(MobileNetworkScanEvent.class, scanResultListener);
		dispatcher.unsubscribe(WifiScanEvent.class, wifiScanListener);
		lastWifiScanStats = null;
		lastScanResult = null;
		unregister();
	}

	private void classifyEnvironment(ActivityDetectedEvent event)
	{
		SdkDetectedActivity activity = event.getDetectedActivity();
		// With the fallback floor of 75, an activity of type 0 at confidence 80 gives 2 and is
		// published; at confidence 60 it gives 0, and the scans decide.
		int classification = thresholdEvaluator.classify(activity);

		if(isValidClassification(classification))
		{
			publishEvent(new EnvironmentStateEvent(classification, timeProvider.getCurrentTimeMillis()));
		}
		else
		{
			// If activity classification is NOT sufficient to classify the environment, then refresh scan results
			updateState();
		}
	}

	private void setScanResult(MobileNetworkScanEvent scanResultEvent)
	{
		this.lastScanResult = scanResultEvent;
	}

	private void setWifiScanResult(WifiScanEvent wifiScanEvent)
	{
		// A null event leaves the previous stats in place.
		if(wifiScanEvent != null)
		{
			this.lastWifiScanStats = WifiScanStats.fromScanResults(wifiScanEvent.getScanResults());
		}
	}

	private void onEnvironmentChanged(ActivityDetectedEvent event)
	{
		// A null activity event skips the activity classifier and goes straight to the scan path.
		if(event != null)
		{
			classifyEnvironment(event);
		}
		else
		{
			updateState();
		}
	}

	private void publishEvent(EnvironmentStateEvent event)
	{
		dispatch((BusEvent) event);
	}

	private boolean isValidClassification(int classification)
	{
		// 0 is the only rejected value; the classifiers return it when their input is missing or
		// inconclusive.
		return classification != 0;
	}

	/**
	 * Context and bus are taken by the constructor; settings and time provider are set by chained
	 * calls and are not checked here.
	 */
	public static class EnvironmentDetectorBuilder
	{
		private Context context;
		private EventBus eventBus;
		private TimeSource timeProvider;
		private LocationComponentsProvider settings;

		public EnvironmentDetectorBuilder(Context context, EventBus eventBus)
		{
			this.context = context;
			this.eventBus = eventBus;
		}

		public EnvironmentDetectorBuilder setTimeProvider(TimeSource timeProvider)
		{
			this.timeProvider = timeProvider;
			return this;
		}

		public EnvironmentDetectorBuilder setSettings(LocationComponentsProvider settings)
		{
			this.settings = settings;
			return this;
		}

		public EnvironmentDetector build()
		{
			return new EnvironmentDetector(this);
		}
	}
}
