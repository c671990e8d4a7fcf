/*
 * Builds the Retrofit service on an OkHttp client whose response interceptor retries failed
 * requests across a rotating list of entry-point URLs. The module-level entrypoints,
 * currentEntryPoint and tryCounts are shared by all requests. useEntryPoints must fill them first,
 * which buildRetrofit does. proceedRequest advances them on failure, and resetTryCounts zeroes the
 * counts and persists the rotated order through MainApplication after each request.
 */
package com.misano.squid.networking

import android.os.Build
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.misano.squid.MainApplication
import com.misano.squid.common.log.Log
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit

/**
 * Rotation order; index 0 is the entry point in use after a failover.
 */
var entrypoints = CopyOnWriteArrayList<String>()
private var currentEntryPoint = ""
private var tryCounts: MutableMap<String, Int> = ConcurrentHashMap()

private const val HEADER_AUTHORIZATION = "Authorization"

private const val MAX_TRIES_PER_ENTRYPOINT = 2

private const val MAX_IDLE_CONNECTIONS = 10

private const val KEEP_ALIVE_DURATION = 30L

private val connectionPool = ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.SECONDS)

private val dns = object : Dns {
    override fun lookup(hostname: String): List<InetAddress> = InetAddress.getAllByName(hostname).toList()
}

fun buildClient(): OkHttpClient =
    OkHttpClient.Builder()
        .dns(CustomDns())
        .connectTimeout(6, TimeUnit.SECONDS)
        .addInterceptor(buildResponseInterceptor())
        .connectionPool(connectionPool)
        .build()

/**
 * On any exception it charges one try to the current entry point, rotates after two tries,
 * rewrites the URL onto that entry point and recurses.
 */
fun proceedRequest(chain: Interceptor.Chain, originalRequest: Request): Response {
    if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
        throw Exception("Network not available")
    }
    try {
        return chain.proceed(
            originalRequest.newBuilder()
                .header("User-Agent", "MisaNoApp(android-${Build.SUPPORTED_ABIS[0]})/1.5.1")
                .header("Accept", "*/*")
                .build()
        )
    } catch (e: Exception) {
        val tryCount = tryCounts[currentEntryPoint] ?: 0

        // Rotate to the next entry point once the current one has used up its tries
        if (tryCount >= MAX_TRIES_PER_ENTRYPOINT) {
            if (entrypoints.isEmpty()) {
                throw e
            } else {
                entrypoints.add(entrypoints.removeAt(0))
                currentEntryPoint = entrypoints[0]
            }
        }

        // Example with entries A and B and counts {A:2, B:0}: a failure rotates to B and sets B to
        // 1, so the retry goes to B.
        tryCounts[currentEntryPoint] = (tryCounts[currentEntryPoint] ?: 0) + 1

        // With entries A and B, failures go A1, A2, B1, B2, A3, B3, and only the sixth rethrows.
        if (tryCounts.values.all { it > 2 }) {
            throw e
        }

        val url = currentEntryPoint.toHttpUrl()
        // The path comes from the original request, while scheme, host and port come from the
        // entry point; Host gets a port only when it is not the scheme default, e.g. https on 8443
        // gives host:8443.
        val newRequest = originalRequest.newBuilder()
            .url(url.newBuilder().encodedPath(originalRequest.url.encodedPath).build())
            .header("User-Agent", "MisaNoApp(android-${Build.SUPPORTED_ABIS[0]})/1.5.1")
            .header("Accept", "*/*")
            .header("Host", if (url.port == HttpUrl.defaultPort(url.scheme)) url.host else "${url.host}:${url.port}")
            .build()

        return proceedRequest(chain, newRequest)
    }
}

/**
 * Runs after every request, successful or not, so each request starts with zero failures; keys are
 * kept, not removed.
 */
fun resetTryCounts() {
    MainApplication.saveEntryPoints(entrypoints)
    tryCounts.forEach { (k, _) -> tryCounts[k] = 0 }
}

fun buildAuthorizationInterceptor(): Interceptor =
    object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (MainApplication.token.isBlank()) {
                return chain.proceed(request)
            }
            return chain.proceed(
                request.newBuilder()
                    .addHeader(HEADER_AUTHORIZATION, "Bearer ${MainApplication.token}")
                    .build()
            )
        }
    }

/**
 * Makes list the entry points that requests rotate through (and that resetTryCounts saves), with
 * fresh try counts.
 */
fun useEntryPoints(list: List<String>) {
    entrypoints = CopyOnWriteArrayList(list)
    // An empty list fails here with an out-of-bounds exception, so at least one entry point is
    // required.
    currentEntryPoint = entrypoints[0]
    tryCounts = ConcurrentHashMap(entrypoints.associateWith { 0 })
}

fun buildRetrofit(): Retrofit {
    useEntryPoints(MainApplication.entryPoints)

    val contentType = "application/json".toMediaType()
    return Retrofit.Builder()
        .client(buildClient())
        .baseUrl(currentEntryPoint)
        .addConverterFactory(Json.asConverterFactory(contentType))
        .build()
}

fun buildApiService(): RemoteApiService {
    return buildRetrofit().create(RemoteApiService::class.java)
}

fun buildResponseInterceptor(): Interceptor =
    Interceptor { chain ->
        val request = chain.request()
        try {
            val response = proceedRequest(chain, request)
            resetTryCounts()
            response
        } catch (e: Exception) {
            Log.e("retry interceptor catch, e: ${e.message}", e)
            resetTryCounts()
            // If proceedRequest gives up, the original request is sent once more outside the retry
            // logic, and any exception from it propagates.
            chain.proceed(request)
        }
    }
