package co.galtalor.toolkit

import android.app.Application
import app.device.DeviceInfo
import app.files.impl.DefaultFilesRepository
import app.metrics.MetricsTracker
import co.galtalor.sdk.configs.RemoteConfigsProvider
import logging.Logger

/**
 * Entry point of the SDK. The app calls init once from Application.onCreate, with its API key,
 * before any capture screen opens.
 */
class GaltaLorSdk private constructor() {

    fun init(application: Application, apiKey: String) {
        Logger.init(application)
        DeviceInfo.instance.application = application
        DefaultFilesRepository.init(apiKey, application)
        MetricsTracker.apiKey = apiKey
        MetricsTracker.resetSession()
        RemoteConfigsProvider.initRemoteConfigs()
    }

    companion object {
        private val instance = GaltaLorSdk()

        @JvmStatic
        fun getInstance(): GaltaLorSdk = instance
    }
}
