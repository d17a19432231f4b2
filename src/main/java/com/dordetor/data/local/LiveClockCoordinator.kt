/*
 * Tracks one live session per game id, holding the game, engine, scoreboard, clock ticker and a
 * state flow that observers read. registerOrAttach creates or reuses a session.
 * notifyStateChanged, onClockStarted and onClockStopped publish the engine state and start or
 * cancel a background loop that advances the clock about every 100 ms. The loop changes the engine
 * under mutex, then plays the buzzer and starts IO work outside it: a snapshot save at most every
 * 2 seconds or when the clock stops, and a LAN broadcast at most every second. unregister drops
 * the session and cancels its loop.
 */
package com.dordetor.data.local

import android.os.SystemClock
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.domain.board.ScoreboardDriver
import com.dordetor.domain.engine.ClockTicker
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps one clock ticker and snapshot writer per active game.
 * Observers subscribe to each session's state flow.
 */
class LiveClockCoordinator(
    private val games: GameRepository,
    private val lanSync: LanScoreboardSync? = null,
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
    private val onPeriodBuzzer: (() -> Unit)? = null,
) {
    /**
     * Guards session creation, ticker start and stop, and every clock advance; functions ending in
     * Locked expect the caller to hold it.
     */
    private val mutex = Mutex()
    /**
     * Kept apart from mutex so a slow disk save never stalls clock ticks.
     */
    private val saveMutex = Mutex()
    private val sessions = ConcurrentHashMap<String, ActiveGameSession>()

    /**
     * The timestamps are SystemClock.elapsedRealtime milliseconds; starting at 0 makes the first
     * tick save and broadcast once the device has been up for more than 2 seconds.
     */
    data class ActiveGameSession(
        val gameId: String,
        var game: Game,
        var engine: GameEngine,
        var scoreboard: ScoreboardDriver,
        var ticker: ClockTicker,
        val stateFlow: MutableStateFlow<GameState>,
        var tickerJob: Job? = null,
        var lastPersistAt: Long = 0L,
        var lastLanBroadcastAt: Long = 0L,
    )

    fun getActiveStateFlow(gameId: String): StateFlow<GameState>? =
        sessions[gameId]?.stateFlow?.asStateFlow()

    fun getActiveEngine(gameId: String): GameEngine? = sessions[gameId]?.engine

    fun getSession(gameId: String): ActiveGameSession? = sessions[gameId]

    /** Attach to an existing active session, or create the session. */
    suspend fun registerOrAttach(
        gameId: String,
        game: Game,
        engine: GameEngine,
        scoreboard: ScoreboardDriver,
    ): ActiveGameSession = mutex.withLock {
        // An existing session keeps its own engine and ticker; only game and scoreboard are
        // replaced, and the engine argument is not used.
        val existing = sessions[gameId]
        if (existing != null) {
            existing.game = game
            existing.scoreboard = scoreboard
            // Restarts the loop if the clock is running but the previous job has ended, for
            // example after it broke out when the clock stopped.
            if (existing.engine.state().clockRunning && existing.tickerJob?.isActive != true) {
                startTickerLocked(existing)
            }
            return@withLock existing
        }
        // The ticker advances this same engine, so the flow and ticker always see one shared
        // state.
        val ticker = ClockTicker(engine)
        val flow = MutableStateFlow(engine.state())
        val session = ActiveGameSession(
            gameId = gameId,
            game = game,
            engine = engine,
            scoreboard = scoreboard,
            ticker = ticker,
            stateFlow = flow,
        )
        sessions[gameId] = session
        if (engine.state().clockRunning) {
            startTickerLocked(session)
        }
        session
    }

    /** Starts the ticker for the session unless one is already running. */
    fun onClockStarted(gameId: String) {
        val session = sessions[gameId] ?: return
        scope.launch {
            mutex.withLock {
                if (session.tickerJob?.isActive != true) {
                    startTickerLocked(session)
                }
            }
        }
    }

    fun onClockStopped(gameId: String) {
        val session = sessions[gameId] ?: return
        scope.launch {
            mutex.withLock {
                // Rechecked inside the lock because the clock may have been restarted between the
                // call and this coroutine running.
                if (!session.engine.state().clockRunning) {
                    session.tickerJob?.cancel()
                    session.tickerJob = null
                }
                val next = session.engine.state()
                session.stateFlow.value = next
                // Launched, not awaited, so the lock is released without waiting for the disk
                // write.
                scope.launch(dispatchers.io) { saveLatest(session) }
            }
        }
    }

    /** Publishes the engine's state to the session flow and starts or stops the ticker to match. */
    fun notifyStateChanged(gameId: String) {
        val session = sessions[gameId] ?: return
        val next = session.engine.state()
        // Set synchronously so observers see the change at once; the ticker change happens later
        // in a launched coroutine.
        session.stateFlow.value = next
        if (next.clockRunning) {
            onClockStarted(gameId)
        } else {
            onClockStopped(gameId)
        }
    }

    fun unregister(gameId: String) {
        val session = sessions.remove(gameId) ?: return
        // Cancellation takes effect at the loop's next suspension point, at delay or withLock.
        session.tickerJob?.cancel()
        session.tickerJob = null
    }

    fun updateGame(gameId: String, updatedGame: Game) {
        sessions[gameId]?.let { it.game = updatedGame }
    }

    /**
     * Saves the session's current state rather than one captured earlier. Saves run one at a time
     * and each reads the state inside the lock, so the last save holds the newest state and a
     * delayed save never puts back a state the view model has already replaced.
     */
    private suspend fun saveLatest(session: ActiveGameSession) = saveMutex.withLock {
        val g = session.game
        // Reads game and state when the save runs, not when it was scheduled.
        games.saveSnapshot(g.id, g.home.id, g.away.id, session.engine.state(), saveEvents = false)
    }

    private fun startTickerLocked(session: ActiveGameSession) {
        // Cancels any earlier job so each session has at most one running loop.
        session.tickerJob?.cancel()
        session.tickerJob = scope.launch(dispatchers.default) {
            var lastTime = SystemClock.elapsedRealtime()
            while (isActive) {
                delay(100)
                val nowMs = SystemClock.elapsedRealtime()
                // delay(100) is only a minimum, so the real elapsed time is used; a 130 ms wake
                // advances the clock by 130 ms.
                val delta = nowMs - lastTime
                lastTime = nowMs

                var persistSnapshot = false
                var lanSnapshot: Pair<Game, GameState>? = null
                var playBuzzer = false
                mutex.withLock {
                    // Leaves only the locked block; the check at the end of the loop then exits.
                    if (!session.engine.state().clockRunning) return@withLock
                    val beforeMs = session.engine.state().clockRemainingMs
                    session.ticker.advance(delta)
                    val afterMs = session.engine.state().clockRemainingMs
                    // Fires once on crossing zero: 80 before and 0 after sets it, but the next
                    // tick starts at 0 and does not.
                    if (beforeMs > 0 && afterMs <= 0) {
                        playBuzzer = true
                    }
                    val next = session.engine.state()
                    session.stateFlow.value = next
                    // Saves every 2 seconds while running, and at once on the tick where the clock
                    // stops.
                    if (nowMs - session.lastPersistAt >= 2_000L || !next.clockRunning) {
                        session.lastPersistAt = nowMs
                        persistSnapshot = true
                    }
                    if (nowMs - session.lastLanBroadcastAt >= 1_000L) {
                        session.lastLanBroadcastAt = nowMs
                        // Game and state are taken together under the lock so the broadcast sends
                        // a matching pair.
                        lanSnapshot = session.game to session.engine.state()
                    }
                }
                if (playBuzzer) {
                    onPeriodBuzzer?.invoke()
                }

                if (persistSnapshot || lanSnapshot != null) {
                    // Save and broadcast run on the IO dispatcher so network or disk delays never
                    // hold up the next tick.
                    scope.launch(dispatchers.io) {
                        if (persistSnapshot) saveLatest(session)
                        lanSnapshot?.let { (g, st) ->
                            lanSync?.broadcastGameState(g, st)
                        }
                    }
                }

                // Read outside the lock; ending the loop here leaves tickerJob inactive, which
                // lets registerOrAttach and onClockStarted start a new one.
                if (!session.engine.state().clockRunning) break
            }
        }
    }
}
