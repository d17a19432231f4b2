/*
 * Sends game score updates to a webhook endpoint as JSON POST requests, and can send a one-off
 * ping to test an endpoint. `dispatch` launches each send in `scope` and reads the settings when
 * the coroutine runs. It chooses the target URL, builds the payload from the `Game` and
 * `GameState`, and adds the event and auth headers. Errors are logged, not thrown. `testPing`
 * builds a similar request from the URL and secret the caller passes, and reports the outcome as a
 * `Result`. Both methods share one client.
 */
package com.dordetor.data.remote

import android.util.Log
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Dispatches asynchronous live status/score webhook callbacks to the configured webhook target.
 */
class ScoreWebhookDispatcher(
    private val settings: SettingsStore,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {

    /**
     * Connect, write and read each time out after 3 seconds, so a stalled endpoint fails quickly.
     * The timeout then surfaces as an exception inside the callers' `runCatching`.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .build()

    /**
     * Dispatches a live update webhook containing the newly updated [game] and [state] details.
     * The request is launched in [scope], so the caller is not blocked.
     */
    fun dispatch(eventType: String, game: Game, state: GameState, extraDetails: Map<String, Any> = emptyMap()) {
        scope.launch {
            // Settings are read inside the coroutine, so a queued dispatch uses whatever values
            // are current when it runs.
            val currentSettings = settings.current()
            // The first non-blank source wins: `webhookUrl` as given. Otherwise `baseUrl` with
            // trailing slashes stripped plus the scoring path, so "base/" becomes
            // "base/api/v1/webhook/scoring". Otherwise the fixed default.
            val targetUrl = currentSettings.webhookUrl.takeIf { it.isNotBlank() }
                ?: currentSettings.baseUrl.takeIf { it.isNotBlank() }?.let {
                    it.trimEnd('/') + "/api/v1/webhook/scoring"
                } ?: "https://dordetor.example/score/api/v1/webhook/scoring"

            // Build Rich JSON Payload
            val payload = JSONObject().apply {
                put("event", eventType)
                // Milliseconds since the epoch, taken when the payload is built, not when the
                // scoring change happened.
                put("timestamp", System.currentTimeMillis())
                put("gameId", game.id)
                put("home", JSONObject().apply {
                    put("id", game.home.id)
                    put("name", game.home.name)
                    put("score", state.homeScore)
                })
                put("away", JSONObject().apply {
                    put("id", game.away.id)
                    put("name", game.away.name)
                    put("score", state.awayScore)
                })
                put("period", state.period)
                put("clockRemainingMs", state.clockRemainingMs)
                // Sends the raw millisecond count alongside the `formatClock` text, so receivers
                // can use either.
                put("clockRemainingFormatted", formatClock(state.clockRemainingMs))
                put("clockRunning", state.clockRunning)
                // The enum constant's name, not its ordinal.
                put("status", state.status.name)
                
                // Add any custom details
                put("details", JSONObject().apply {
                    // Always emitted, as an empty object when there are no extras.
                    extraDetails.forEach { (k, v) -> put(k, v) }
                })
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val body = payload.toString().toRequestBody(mediaType)

            // Any exception here, including one from an unparsable URL or a network error, is only
            // logged, so the caller never learns of a failed delivery.
            runCatching {
                // okhttp rejects non-ASCII / unprintable characters in header values, so only
                // printable ASCII of the event name goes into the header; the full event type
                // still ships in the JSON payload body (`event` field).
                val safeEvent = eventType.filter { it.code in 0x20..0x7e }.trim().ifBlank { "GAME_STATE_UPDATE" }

                val requestBuilder = Request.Builder()
                    .url(targetUrl)
                    .post(body)
                    .addHeader("X-DordeTor-Event", safeEvent)
                    .addHeader("X-DordeTor-GameId", game.id)

                // The bearer header is added only when a secret is configured. A blank secret
                // sends the request unauthenticated.
                if (currentSettings.webhookSecret.isNotBlank()) {
                    requestBuilder.addHeader("Authorization", "Bearer ${currentSettings.webhookSecret}")
                }

                // `use` closes the response. Only the status code is checked, and the body is
                // never read.
                client.newCall(requestBuilder.build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w("ScoreWebhook", "Webhook returned HTTP ${response.code} for $targetUrl")
                    }
                }
            }.onFailure { e ->
                Log.w("ScoreWebhook", "Failed to dispatch webhook to $targetUrl: ${e.message}")
            }
        }
    }

    /**
     * Tests webhook POST target connectivity with a special test-ping.
     */
    suspend fun testPing(url: String, secret: String): Result<String> = runCatching {
        // Unlike `dispatch`, this carries no game fields, only a fixed event, timestamp and
        // message.
        val payload = JSONObject().apply {
            put("event", "TEST_PING")
            put("timestamp", System.currentTimeMillis())
            put("message", "DordeTor Arena Webhook Ping Test Successful")
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = payload.toString().toRequestBody(mediaType)

        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("X-DordeTor-Event", "TEST_PING")

        if (secret.isNotBlank()) {
            requestBuilder.addHeader("Authorization", "Bearer $secret")
        }

        // An HTTP error status still yields a successful `Result` whose text describes the error.
        // A failed `Result` comes only from a thrown exception, such as a bad URL or a timeout.
        client.newCall(requestBuilder.build()).execute().use { response ->
            if (response.isSuccessful) {
                "Webhook ping successful: HTTP ${response.code}"
            } else {
                "Webhook responded with HTTP error: ${response.code} (${response.message})"
            }
        }
    }
}
