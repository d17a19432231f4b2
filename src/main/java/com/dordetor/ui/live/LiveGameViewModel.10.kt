package com.dordetor.ui.live

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.engine.BoxScore
import com.dordetor.domain.engine.CommentaryEngine
import com.dordetor.domain.engine.CommentaryItem
import com.dordetor.domain.engine.EventPresets
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LiveGameViewModel(
    private val gameId: String,
    private val games: GameRepository,
    private val logs: LogUploader,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    private val webhookDispatcher: ScoreWebhookDispatcher?,
    private val lanSync: LanScoreboardSync?,
    private val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val clockCoordinator: LiveClockCoordinator?,
) : ViewModel() {
    private var game: Game? = null
    private var engine: GameEngine? = null
    private var cachedBoxScore: BoxScore? = null
    private var cachedCommentary: List<CommentaryItem>? = null
    private var cachedEvents: List<Event>? = null
    private var cachedCanUndoValue = false
    private var cachedCanRedoValue = false
    private val mutex = Mutex()
    private val ioPersistMutex = Mutex()
    private var lastPersistAt = 0L
    private var lastLanBroadcastAt = 0L
    private val scoreboard = FakeScoreboardDriver()

    private val _uiState = MutableStateFlow(LiveUiState())
    private val _clockTickState = MutableStateFlow(ClockTickState())

    /**
     * Records the time stamps, then saves on the IO dispatcher. The state is read once before the
     * switch, so the saved snapshot and the LAN broadcast carry the same state even if the engine
     * moves on meanwhile.
     */
    private suspend fun persistLocked(syncCloud: Boolean, saveEvents: Boolean) {
        val g = game ?: return
        val e = engine ?: return
        val updated = e.state()
        val now = SystemClock.elapsedRealtime()
        lastPersistAt = now
        // A TV receiver never rebroadcasts. Only saves that record events count as LAN broadcasts,
        // and this stamp is set even when lanSync is null.
        if (!isTvReceiver && saveEvents) {
            lastLanBroadcastAt = now
        }

        withContext(dispatchers.io) {
            // Serialises concurrent persists so that the snapshot save, the LAN broadcast and the
            // cloud enqueue of one call finish before the next call starts.
            ioPersistMutex.withLock {
                games.saveSnapshot(g.id, g.home.id, g.away.id, updated, recordInLibrary = saveEvents)
                if (!isTvReceiver && saveEvents) {
                    lanSync?.broadcastGameState(g, updated)
                }
                if (syncCloud) {
                    cloud.enqueueGame(g.id)
                }
            }
        }
    }

    /**
     * Pushes engine state to both flows. The clock flow is set first, and every publish clears
     * errorMessage.
     */
    private fun publishLocked() {
        val g = game ?: return
        val e = engine ?: return
        val state = e.state()

        // Derived values are reused while the event list instance is unchanged.
        val sameEvents = cachedEvents === state.events
        val box = if (sameEvents && cachedBoxScore != null) {
            cachedBoxScore!!
        } else {
            StatsProjector.project(g, state.events).also { cachedBoxScore = it }
        }
        val commentary = if (sameEvents && cachedCommentary != null) {
            cachedCommentary!!
        } else {
            // Undone events get no commentary, and events for which the engine returns null are
            // dropped.
            state.events.filterNot { it.undone }
                .mapNotNull { e ->
                    CommentaryEngine.generate(e, g, state)
                }
                .also { cachedCommentary = it }
        }
        // With no events, or only undone ones, canUndo is false. canRedo is true as soon as any
        // event is undone.
        val canUndo =
            if (sameEvents) {
                cachedCanUndoValue
            } else {
                state.events.any { !it.undone }.also { cachedCanUndoValue = it }
            }
        val canRedo =
            if (sameEvents) {
                cachedCanRedoValue
            } else {
                state.events.any { it.undone }.also { cachedCanRedoValue = it }
            }
        // Updated only after every derived value has been rebuilt from this list.
        cachedEvents = state.events

        // The driver's latest frame is preferred. A snapshot built from the state is used until
        // the driver has produced one.
        val board = scoreboard.latest ?: ScoreboardSnapshot.from(state)
        _clockTickState.value =
            ClockTickState(
                period = state.period,
                clockRemainingMs = state.clockRemainingMs,
                clockRunning = state.clockRunning,
                activePenalties = state.activePenalties,
                board = board,
            )
        _uiState.value = _uiState.value.copy(
            ready = true,
            game = g,
            state = state,
            boxScore = box,
            board = board,
            commentary = commentary,
            errorMessage = null,
            canUndo = canUndo,
            canRedo = canRedo,
        )
    }

    /**
     * Opening a dialog resets every entry field, so values typed into an earlier dialog never
     * carry over. The goalie is preselected from the opposing side.
     */
    private fun MutableStateFlow<LiveUiState>.updateDialog(dialog: LiveDialog, side: TeamSide) {
        val skater = defaultSkaterId(side)
        val opponentSkater = defaultSkaterId(side.opponent)
        val state = value.state
        // Before any state is loaded, the strength defaults to EVEN and empty net is off.
        val strength = if (state != null) {
            EventPresets.determineDefaultStrength(state, side)
        } else {
            Strength.EVEN
        }
        // Empty net starts checked when no goalie against this side can be found.
        val emptyNet = state != null && EventPresets.defaultGoalieAgainst(state, side) == null
        value = value.copy(
            dialog = dialog,
            activeSide = side,
            shotSkaterId = skater,
            goalScorerId = skater,
            goalAssist1Id = null,
            goalAssist2Id = null,
            goalStrength = strength,
            goalEmptyNet = emptyNet,
            shotGoalieId = opponentSkater,
            shotOutcome = ShotOutcome.ON_GOAL,
            shotStrength = null,
            shotOnMuted = emptySet(),
            shotBlockedMuted = emptySet(),
            penaltyKind = PenaltyKind.MINOR,
            penaltyMinutes = "",
            overrideArmed = false,
            overrideTarget = "",
        )
    }

    companion object {
        /**
         * The defaults give a phone-side model with no webhooks, LAN sync or clock coordinator.
         */
        fun factory(
            gameId: String,
            games: GameRepository,
            logs: LogUploader,
            cloud: CloudSync,
            settings: SettingsStore,
            webhookDispatcher: ScoreWebhookDispatcher? = null,
            lanSync: LanScoreboardSync? = null,
            isTvReceiver: Boolean = false,
            dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
            clockCoordinator: LiveClockCoordinator? = null,
        ): ViewModelProvider.Factory = LiveGameViewModelFactory(
            gameId = gameId,
            games = games,
            logs = logs,
            cloud = cloud,
            settings = settings,
            webhookDispatcher = webhookDispatcher,
            lanSync = lanSync,
            isTvReceiver = isTvReceiver,
            dispatchers = dispatchers,
            clockCoordinator = clockCoordinator,
        )
    }
}

private class LiveGameViewModelFactory(
    private val gameId: String,
    private val games: GameRepository,
    private val logs: LogUploader,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    private val webhookDispatcher: ScoreWebhookDispatcher?,
    private val lanSync: LanScoreboardSync?,
    private val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val clockCoordinator: LiveClockCoordinator?,
) : ViewModelProvider.Factory {
    /**
     * Every request yields a LiveGameViewModel, and the unchecked cast relies on callers asking
     * for that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LiveGameViewModel(
            gameId = gameId,
            games = games,
            logs = logs,
            cloud = cloud,
            settings = settings,
            webhookDispatcher = webhookDispatcher,
            lanSync = lanSync,
            isTvReceiver = isTvReceiver,
            dispatchers = dispatchers,
            clockCoordinator = clockCoordinator,
        ) as T
    }
}
