package com.dordetor.data.remote

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The log host (IIS): a health check and log uploads, each at a full URL built from the
 * settings' base URL. A null token sends no Authorization header.
 */
interface DordeTorLogApi {
    @GET
    suspend fun health(@Url url: String, @Header("Authorization") token: String?): HealthResponse

    @POST
    suspend fun postLog(@Url url: String, @Header("Authorization") token: String?, @Body body: RequestBody): LogAccepted
}
