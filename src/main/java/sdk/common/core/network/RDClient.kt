package sdk.common.core.network

import app.core.image.Tls12SocketFactory.Companion.enableTls12
import app.metrics.MetricsEvent
import co.galtalor.sdk.metrics.domain.entities.BehaviorMetricsBody
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients of the SDK backend. The system property galtalor.backend.url, when
 * set, replaces the fixed backend address (tests point it at a server on this machine).
 */
object RDClient {

    private val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().enableTls12().build() }

    private val gson = GsonBuilder()
        .registerTypeAdapter(MetricsEvent::class.java, BehaviorMetricsBody.GaltalorEventSerializer)
        .create()

    fun buildRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("galtalor.backend.url") ?: baseUrl)
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}
