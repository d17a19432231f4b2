package com.dordetor.data.remote

import com.dordetor.data.local.dordeTorJson
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Retrofit needs a base URL to build; every cloud request is moved onto the session's base URL. */
private const val PLACEHOLDER_BASE_URL = "http://localhost/"

private fun httpClient(debug: Boolean, vararg interceptors: Interceptor): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(10, TimeUnit.SECONDS)
    .readTimeout(20, TimeUnit.SECONDS)
    .apply { interceptors.forEach { addInterceptor(it) } }
    .addInterceptor(HttpLoggingInterceptor().apply {
        level = if (debug) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
    })
    .build()

private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(PLACEHOLDER_BASE_URL)
    .client(client)
    .addConverterFactory(dordeTorJson.asConverterFactory("application/json; charset=utf-8".toMediaType()))
    .build()

/**
 * The cloud API over OkHttp with the kotlinx-serialization converter. Each request goes to
 * [CloudSession.baseUrl] (its path kept as a prefix) and carries the session JWT as a bearer token
 * when one is set. With no base URL the call fails like an unreachable server.
 */
fun createCloudApi(debug: Boolean, session: CloudSession): CloudApi {
    val client = httpClient(debug, Interceptor { chain ->
        val original = chain.request()
        val base = session.baseUrl.trim().trimEnd('/').plus("/").toHttpUrlOrNull()
            ?: throw IOException("Cloud base URL is not set")
        val url = base.newBuilder()
            .addEncodedPathSegments(original.url.encodedPath.trimStart('/'))
            .encodedQuery(original.url.encodedQuery)
            .build()
        val request = original.newBuilder().url(url)
        val jwt = session.jwt
        if (jwt.isNotBlank()) request.header("Authorization", "Bearer $jwt")
        chain.proceed(request.build())
    })
    return retrofit(client).create(CloudApi::class.java)
}

/** The log host's API; every call names its full URL. */
fun createLogApi(debug: Boolean): DordeTorLogApi =
    retrofit(httpClient(debug)).create(DordeTorLogApi::class.java)
