/*
 * Queues game box scores and error reports as rows in the pending-log DAO, then posts them to a
 * configured log server. The two enqueue methods launch on the injected scope, serialize a
 * payload, store it under a fresh UUID, and call flush. flush posts every pending row under a
 * mutex, deleting each row that is accepted and bumping the attempt count of each row that is not.
 * The crash hook only stores a row and leaves the sending to a later flush.
 */
package com.dordetor.data.remote

import android.os.Build
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PendingLogDao
import com.dordetor.data.local.PendingLogEntity
import com.dordetor.data.local.dordeTorJson
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.PlayerLine
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException

open class LogUploader(
    private val api: DordeTorLogApi,
    private val settings: SettingsStore,
    private val pendingLogs: PendingLogDao,
    private val games: GameRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Serializes flushes so that two overlapping calls, such as back-to-back enqueues, do not post
     * the same pending row twice.
     */
    private val flushLock = Mutex()
    open fun installCrashHook() {
        // Captured before replacement so that the crash can still be passed on to whatever handler
        // was installed earlier.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // Recording must never keep the crash from reaching the previous handler.
            try {
                // Blocks the crashing thread until the row is written, since the process may end
                // as soon as this handler returns; no upload is tried here.
                recordErrorBlocking(
                    message = error.message ?: error.javaClass.simpleName,
                    stackTrace = error.stackTraceToString(),
                )
            } catch (_: Exception) {
            }
            previous?.uncaughtException(thread, error)
        }
    }

    open fun enqueueGameStats(gameId: String) {
        scope.launch {
            // An unknown game id silently enqueues nothing.
            val loaded = games.load(gameId) ?: return@launch
            val payload = dordeTorJson.encodeToString(
                GameStatsLog.serializer(),
                loaded.game.toStats(loaded.state),
            )
            // Storing before sending means a failed or disabled upload leaves the payload queued
            // for a later flush.
            enqueue(KIND_STATS, payload)
            flush()
        }
    }

    open fun enqueueError(message: String, stackTrace: String? = null) {
        scope.launch {
            val payload = dordeTorJson.encodeToString(ErrorLog.serializer(), errorLog(message, stackTrace))
            enqueue(KIND_ERROR, payload)
            flush()
        }
    }

    open suspend fun flush(): Int {
        val server = settings.current()
        // With no base URL or with telemetry turned off, nothing is posted or changed and 0 is
        // reported, so queued rows keep accumulating until both are set.
        if (server.baseUrl.isBlank() || !server.telemetryEnabled) return 0
        var sent = 0
        flushLock.withLock {
            // A failed post does not stop the loop: later rows are still tried, and the failed row
            // stays queued with its attempts raised by one.
            pendingLogs.pending().forEach { pending ->
                post(server, pending.kind, pending.bodyJson).fold(
                    onSuccess = {
                        pendingLogs.delete(pending.id)
                        sent += 1
                    },
                    onFailure = {
                        pendingLogs.upsert(pending.copy(attempts = pending.attempts + 1))
                    },
                )
            }
        }
        // Counts only the rows that were accepted and deleted; for example, 3 pending rows with 1
        // failure returns 2.
        return sent
    }

    suspend fun testConnection(): Result<String> {
        val server = settings.current() ?: return Result.failure(IllegalStateException("No settings"))
        if (server.baseUrl.isBlank()) return Result.failure(IllegalStateException("Set the IIS URL first"))
        // Reports the health endpoint's service name on success, and reports a rejected token or a
        // network error as a failure with a readable message.
        return runCatching {
            val response = api.health(
                url = "${server.baseUrl}/api/health",
                token = server.token.ifBlank { null },
            )
            if (!response.ok) error("IIS did not accept the token")
            // A blank service name falls back to "DordeTor.Logs".
            response.service.ifBlank { "DordeTor.Logs" }
        }.recoverCatching { throw mapNetworkError(it) }
    }

    /**
     * Every call creates a new row with a random id, so the upsert never overwrites an existing
     * log.
     */
    private suspend fun enqueue(kind: String, bodyJson: String) {
        pendingLogs.upsert(
            PendingLogEntity(
                id = UUID.randomUUID().toString(),
                kind = kind,
                bodyJson = bodyJson,
                createdAtEpochMs = System.currentTimeMillis(),
            ),
        )
    }

    @Throws(InterruptedException::class)
    private fun recordErrorBlocking(message: String, stackTrace: String) {
        // runBlocking is used because the crash handler is not a coroutine and must finish writing
        // before it returns.
        runBlocking {
            val payload = dordeTorJson.encodeToString(ErrorLog.serializer(), errorLog(message, stackTrace))
            enqueue(KIND_ERROR, payload)
        }
    }

    /**
     * Posts to "${baseUrl}/api/logs/" followed by the kind, for example ".../api/logs/stats", and
     * passes null in place of a blank token.
     */
    private suspend fun post(settings: ServerSettings, kind: String, bodyJson: String): Result<Unit> =
        runCatching {
            api.postLog(
                url = "${settings.baseUrl}/api/logs/$kind",
                token = settings.token.ifBlank { null },
                body = bodyJson.toRequestBody(JSON),
            )
            Unit
        }.recoverCatching { throw mapNetworkError(it) }

    /**
     * Builds the upload snapshot from the game's recorded events through StatsProjector. Matchup
     * puts the away team first, so away Hawks at home Bears gives "Hawks vs Bears". extraTime is
     * true in overtime or shootout, or once a shootout winner is set.
     */
    private fun Game.toStats(state: GameState): GameStatsLog {
        val box = StatsProjector.project(this, state.events)
        return GameStatsLog(
            gameId = id,
            uploadedAtEpochMs = System.currentTimeMillis(),
            status = state.status.name,
            period = state.period,
            clock = formatClock(state.clockRemainingMs),
            homeId = home.id,
            awayId = away.id,
            homeName = home.name,
            awayName = away.name,
            matchup = "${away.name} vs ${home.name}",
            extraTime = state.phase == GamePhase.OVERTIME ||
                state.phase == GamePhase.SHOOTOUT ||
                state.shootoutWinner != null,
            home = TeamStatsLog(
                name = home.name,
                score = state.displayHomeScore,
                goals = box.home.goals,
                assists = box.home.assists,
                pim = box.home.pim,
                lines = box.home.lines.map { line: PlayerLine ->
                    PlayerStatsLog(
                        number = line.player.number,
                        name = line.player.name,
                        goals = line.goals,
                        assists = line.assists,
                        points = line.points,
                        pim = line.pim,
                        plusMinus = line.plusMinus,
                        sog = line.sog,
                        faceoffWins = line.faceoffWins,
                        faceoffsTaken = line.faceoffsTaken,
                    )
                },
            ),
            away = TeamStatsLog(
                name = away.name,
                score = state.displayAwayScore,
                goals = box.away.goals,
                assists = box.away.assists,
                pim = box.away.pim,
                lines = box.away.lines.map { line: PlayerLine ->
                    PlayerStatsLog(
                        number = line.player.number,
                        name = line.player.name,
                        goals = line.goals,
                        assists = line.assists,
                        points = line.points,
                        pim = line.pim,
                        plusMinus = line.plusMinus,
                        sog = line.sog,
                        faceoffWins = line.faceoffWins,
                        faceoffsTaken = line.faceoffsTaken,
                    )
                },
            ),
        )
    }

    /**
     * Tags each error with the time it happened and the device's manufacturer and model.
     */
    private fun errorLog(message: String, stackTrace: String?): ErrorLog = ErrorLog(
        occurredAtEpochMs = System.currentTimeMillis(),
        message = message,
        stackTrace = stackTrace,
        device = "${Build.MANUFACTURER} ${Build.MODEL}",
        appVersion = "v0.10.4",
    )

    /**
     * Turns HTTP and IO failures into messages an operator can act on. Cancellation is returned as
     * it is rather than reworded, other exceptions pass through unchanged, and non-Exception
     * throwables are wrapped.
     */
    private fun mapNetworkError(error: Throwable): Exception = when (error) {
        is CancellationException -> throw error
        is HttpException -> IllegalStateException("IIS returned HTTP ${error.code()}")
        is IOException -> IllegalStateException("Cannot reach IIS. Check the URL and that the tablet is on the rink network.")
        is Exception -> error
        else -> IllegalStateException(error.message ?: "IIS upload failed")
    }

    companion object {
        /**
         * Kind values serve both as the stored row kind and as the final URL path segment.
         */
        const val KIND_STATS = "stats"
        const val KIND_ERROR = "errors"
        /**
         * Media type attached to every posted body, which is already-encoded JSON text.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
