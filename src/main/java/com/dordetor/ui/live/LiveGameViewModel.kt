package com.dordetor.ui.live

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.engine.BoxScore
import com.dordetor.domain.engine.ClockTicker
import com.dordetor.domain.engine.CommentaryItem
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.voice.HouseVoiceCommandParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LiveGameViewModel(
    private val gameId: String,
    private val games: GameRepository,
    private val logs: LogUploader,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    internal val webhookDispatcher: ScoreWebhookDispatcher?,
    internal val lanSync: LanScoreboardSync?,
    internal val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val startBackgroundLoops: Boolean = true,
    private val clockCoordinator: LiveClockCoordinator? = null
) : ViewModel() {
    private val mutex = Mutex()
    private val ioPersistMutex = Mutex()
    private val parser = HouseVoiceCommandParser()
    private val scoreboard = FakeScoreboardDriver()
    private val arenaSounds = ArenaSoundEffects(viewModelScope)

    private var engine: GameEngine? = null
    private var game: Game? = null
    private var ticker: ClockTicker? = null
    private var homePlayerIdByNumber: Map<Int, String> = emptyMap()
    private var awayPlayerIdByNumber: Map<Int, String> = emptyMap()
    private var playerById: Map<String, Player> = emptyMap()
    private var lastPersistAt = 0L
    private var lastLanBroadcastAt = 0L

    private var cachedEvents: List<Event>? = null
    private var cachedCommentary: List<CommentaryItem>? = null
    private var cachedBoxScore: BoxScore? = null
    private var cachedCanUndoValue: Boolean = false
    private var cachedCanRedoValue: Boolean = false
    private var defaultHomeSkaterId: String? = null
    private var defaultAwaySkaterId: String? = null

    private val _uiState = MutableStateFlow(LiveUiState())
    val uiState = _uiState.asStateFlow()

    private val _clockTickState = MutableStateFlow(ClockTickState())
    val clockTickState = _clockTickState.asStateFlow()

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage = _toastMessage.asStateFlow()

    private var clockTickerJob: Job? = null
    private var cloudSyncJob: Job? = null

    init {
        viewModelScope.launch {
            settings.settings.collect { current ->
                _uiState.update { state ->
                    val mirrored = current.tvReceiverMode || (current.lanSyncEnabled && current.lanLeaderMode)
                    // Undo and redo come from the cache only once an engine exists. Before that,
                    // the previous values are kept.
                    val hasEngine = engine != null
                    state.copy(
                        keypadMode = current.keypadMode,
                        tvReceiverMode = current.tvReceiverMode,
                        lanMirrorMode = mirrored,
                        engineReady = hasEngine,
                        canUndo = if (hasEngine) cachedCanUndoValue else state.canUndo,
                        canRedo = if (hasEngine) cachedCanRedoValue else state.canRedo,
                        animatedScore = if (current.syncEventsEnabled) state.animatedScore else false,
                        showGoalBanner = if (current.syncEventsEnabled) state.showGoalBanner else null,
                        showCelebrationGif = if (current.syncEventsEnabled) state.showCelebrationGif else false,
                        publicEventsEnabled = current.syncEventsEnabled,
                        autoCommit = current.autoCommit,
                        facoAutoSwapEnabled = current.facoAutoSwapEnabled,
                        eventSyncEnabled = current.syncEventsEnabled,
                        scoreboardSyncEnabled = current.syncScoreboardEnabled,
                        teams = scoreboard.availableTeams(
                            current.homeTeamId,
                            current.awayTeamId,
                            playerById.values.toList()
                        ),
                        configuredPlayers = playerById.values.toList()
                    )
                }
            }
        }

        viewModelScope.launch {
            settings.liveLayout.collect { layout ->
                _uiState.update { it.copy(liveLayout = layout) }
            }
        }

        viewModelScope.launch {
            // The first load is forced so state comes from storage before any tick or poll can use
            // it.
            reloadLocked(force = true)
        }

        if (startBackgroundLoops) {
            if (clockCoordinator != null) {
                // Follow the shared clock once the coordinator holds an active state for this game.
                clockTickerJob = viewModelScope.launch {
                    var previousClockRemaining: Long? = null
                    while (isActive) {
                        // Returns null until the coordinator holds state for this game. The loop
                        // retries every 200 ms, and looks the flow up again if collection ever
                        // returns.
                        val stateFlow = clockCoordinator.getActiveStateFlow(gameId)
                        if (stateFlow != null) {
                            stateFlow.collect { active ->
                                val previous = previousClockRemaining
                                previousClockRemaining = active.clockRemainingMs
                                // Plays the buzzer only when the clock crosses from above zero to
                                // zero or below, so it sounds once per expiry and not on every
                                // later emission. On the first emission `previous` is null, so
                                // joining a clock already at zero stays silent.
                                if (previous != null && previous > 0L && active.clockRemainingMs <= 0L && _uiState.value.soundEffectsEnabled) {
                                    arenaSounds.playPeriodBuzzer()
                                }
                                mutex.withLock {
                                    // Emissions that arrive before the first reload has built the
                                    // engine are dropped.
                                    val eng = engine ?: return@withLock
                                    eng.replaceState(active)
                                    publishLocked()
                                }
                            }
                        }
                        delay(200)
                    }
                }
            } else {
                clockTickerJob = viewModelScope.launch {
                    var lastNanos = SystemClock.elapsedRealtime()
                    while (isActive) {
                        delay(100)
                        val now = SystemClock.elapsedRealtime()
                        // `elapsedRealtime` is in milliseconds, so `delta` is the measured gap in
                        // ms. Using the measured gap rather than a fixed 100 keeps the clock right
                        // when `delay` overshoots, e.g. 130 ms late advances by 130.
                        val delta = now - lastNanos
                        lastNanos = now
                        // Snapshots are taken under `mutex`, and the disk and LAN work runs after
                        // the lock is released, so slow I/O never holds up state updates.
                        var snapPersist: Pair<Game, GameState>? = null
                        var snapLan: Pair<Game, GameState>? = null
                        mutex.withLock {
                            val eng = engine ?: return@withLock
                            if (eng.state().clockRunning) {
                                val before = eng.state().clockRemainingMs
                                ticker?.advance(delta)
                                val after = eng.state().clockRemainingMs
                                // Same crossing rule as the shared-clock path: only the tick that
                                // takes the remaining time from positive to zero or below triggers
                                // the buzzer.
                                if (before > 0L && after <= 0L && _uiState.value.soundEffectsEnabled) {
                                    arenaSounds.playPeriodBuzzer()
                                }
                                publishLocked()
                                // Saves at most every 2 s and only while the clock runs. A stopped
                                // clock is not persisted by this loop.
                                if (now - lastPersistAt >= 2_000L) {
                                    lastPersistAt = now
                                    game?.let { g -> snapPersist = g to eng.state() }
                                }
                            }
                            // Broadcast once a second whether or not the clock runs, so receivers
                            // still see a paused clock. A TV receiver never broadcasts.
                            if (!isTvReceiver && now - lastLanBroadcastAt >= 1_000L) {
                                lastLanBroadcastAt = now
                                game?.let { g -> snapLan = g to eng.state() }
                            }
                        }
                        if (snapPersist != null || snapLan != null) {
                            withContext(dispatchers.io) {
                                snapPersist?.let { (persistGame, persistState) ->
                                    ioPersistMutex.withLock {
                                        games.saveState(persistGame, persistState)
                                    }
                                }
                                snapLan?.let { (lanGame, lanState) ->
                                    lanSync?.broadcast(lanGame, lanState)
                                }
                            }
                        }
                    }
                }
            }

            // Poll the cloud for edits made on another device and reload when the score or period moves.
            cloudSyncJob = viewModelScope.launch {
                // -1 marks "not seen yet". The first poll only records a baseline and never toasts
                // or reloads.
                var lastSeenScoreSum = -1
                var lastSeenPeriod = -1
                while (isActive) {
                    delay(3_500)
                    val current = settings.current()
                    // Settings are read fresh on each pass, so turning sync on or off takes effect
                    // on the next 3.5 s cycle.
                    if (current.baseUrl.isNotBlank() && current.signedIn && current.cloudSyncEnabled) {
                        // A failed poll is dropped, and the next pass tries again.
                        try {
                            val liveList = cloud.liveGames()
                            val remote = liveList.find { it.id == gameId }
                            if (remote != null) {
                                // Changes are detected by the score sum and the period only. A
                                // swap such as 3-2 to 2-3 keeps the sum at 5 and the same period,
                                // so it is not detected.
                                val newScoreSum = remote.homeScore + remote.awayScore
                                val changed = lastSeenScoreSum != -1 &&
                                        (newScoreSum != lastSeenScoreSum ||
                                                remote.period != lastSeenPeriod)

                                // With the lock held, no reload happens, but the baseline still
                                // moves forward, so that edit is not replayed later.
                                if (changed && !_uiState.value.hasLock) {
                                    val editor = remote.lockUserName ?: "Crew Member"
                                    showToast("🔄 Remote edit by $editor: ${remote.homeName} ${remote.homeScore} - ${remote.awayScore} ${remote.awayName} (P${remote.period})")
                                    reloadLocked(force = true)
                                }
                                lastSeenScoreSum = newScoreSum
                                lastSeenPeriod = remote.period
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

}
