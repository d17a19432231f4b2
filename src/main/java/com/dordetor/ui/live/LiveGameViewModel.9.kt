package com.dordetor.ui.live

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ServerSettings
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.engine.ClockTicker
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LiveGameViewModel(
    private val gameId: String,
    private val logs: LogUploader,
    private val settings: SettingsStore,
    private val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val clockCoordinator: LiveClockCoordinator?,
    private val scoreboard: FakeScoreboardDriver,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LiveUiState())

    private var engine: GameEngine? = null
    private var game: Game? = null
    private var ticker: ClockTicker? = null
    private val mutex = Mutex()

    private var lastPersistAt: Long = 0L
    private var lastLanBroadcastAt: Long = 0L

    // Replaces the local game and engine with the remote snapshot, unless both clocks are running
    // and the local state already matches it closely enough.
    fun applyRemoteSync(remoteGame: Game, remoteState: GameState) {
        viewModelScope.launch {
            mutex.withLock {
                val currentState = engine?.state()
                if (currentState != null &&
                    currentState.clockRunning &&
                    remoteState.clockRunning &&
                    currentState.period == remoteState.period &&
                    currentState.displayHomeScore == remoteState.displayHomeScore &&
                    currentState.displayAwayScore == remoteState.displayAwayScore &&
                    currentState.events.size == remoteState.events.size &&
                    currentState.activePenalties.size == remoteState.activePenalties.size &&
                    currentState.homeGoalieId == remoteState.homeGoalieId &&
                    currentState.awayGoalieId == remoteState.awayGoalieId &&
                    kotlin.math.abs(currentState.clockRemainingMs - remoteState.clockRemainingMs) < 750L
                ) {
                    return@withLock
                }
                setGameAndIndexRosters(remoteGame)
                engine = DefaultGameEngine(remoteGame, remoteState, scoreboard)
                // The ticker is rebuilt because it is bound to the engine instance just replaced.
                ticker = ClockTicker(engine!!)
                publishLocked()
            }
        }
    }

    /**
     * Mutation entry point for game actions. Serialized through [mutex].
     * Applies [block] to the engine, updates UI via [publishLocked], then (only on success) records
     * a voice summary and toast, and persists the snapshot on the IO dispatcher after the lock is released.
     */
    private fun mutate(
        feedbackMessage: String? = "Event saved",
        voiceSummary: String? = null,
        block: (GameEngine) -> Result<GameState>,
    ) {
        viewModelScope.launch {
            // Declared outside the lock so the captured snapshot outlives the locked block.
            var snapshotToPersist: Triple<Game, GameState, Boolean>? = null
            mutex.withLock {
                // With no engine yet, the action is dropped without an error message.
                val currentEngine = engine ?: return@withLock
                if (currentEngine.state().status == GameStatus.FINAL) {
                    _uiState.value = _uiState.value.copy(errorMessage = "Game is final. Reopen it from the sheet.")
                    return@withLock
                }
                val serverSettings: ServerSettings = settings.current()
                // Any one of these grants scoring; the lock check below still applies when signed
                // in.
                val allowed = serverSettings.canScore() ||
                    isShowcaseOrMock() ||
                    serverSettings.sandboxModeEnabled ||
                    _uiState.value.canScore
                if (!allowed) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = "Read-only mode. You do not have permission to score games.",
                    )
                } else if (serverSettings.signedIn && !isShowcaseOrMock() && !_uiState.value.hasLock) {
                    _uiState.value = _uiState.value.copy(errorMessage = "Take the scoring lock first.")
                } else {
                    val wasRunning = currentEngine.state().clockRunning
                    // A failed block leaves the clock coordinator, toast and persistence
                    // untouched.
                    val error = block(currentEngine).exceptionOrNull()
                    if (error != null) {
                        _uiState.value = _uiState.value.copy(errorMessage = error.message)
                        logs.enqueueError(error.message ?: "Game engine error", error.stackTraceToString())
                    } else {
                        val isRunning = currentEngine.state().clockRunning
                        // Compares clock state before and after the block so the coordinator hears
                        // a start or stop only on an actual transition.
                        when {
                            !wasRunning && isRunning -> clockCoordinator?.onClockStarted(gameId)
                            wasRunning && !isRunning -> clockCoordinator?.onClockStopped(gameId)
                            else -> clockCoordinator?.notifyStateChanged(gameId)
                        }
                        publishLocked()
                        if (voiceSummary != null) {
                            recordVoiceSummary(voiceSummary)
                        }
                        if (feedbackMessage != null) {
                            showToast(feedbackMessage)
                        }
                        // One timestamp serves both fields; a TV receiver leaves the broadcast
                        // time untouched.
                        val now = SystemClock.elapsedRealtime()
                        lastPersistAt = now
                        if (!isTvReceiver) {
                            lastLanBroadcastAt = now
                        }
                        // Without a loaded game nothing is persisted, though the engine change has
                        // already been published.
                        game?.let {
                            snapshotToPersist = Triple(it, currentEngine.state(), serverSettings.sandboxModeEnabled)
                        }
                    }
                }
            }
            // Persistence runs after the lock is released so IO never blocks other mutations; the
            // snapshot was captured inside the lock, so it matches what was published.
            snapshotToPersist?.let { (snapshotGame, snapshotState, sandboxEnabled) ->
                withContext(dispatchers.io) {
                    persistSnapshot(snapshotGame, snapshotState, sandboxEnabled, feedbackMessage)
                }
            }
        }
    }

}
