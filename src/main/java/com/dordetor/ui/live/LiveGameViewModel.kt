/*
 * Holds the live scoring state for one game and turns taps, dialog input and parsed voice phrases
 * into changes on a GameEngine. Almost every game change goes through mutate. It takes the mutex,
 * checks the final status, permission and lock, runs the block, republishes uiState and
 * clockTickState through publishLocked, and queues a save chained behind the previous one.
 * reloadLocked and applyRemoteSync build or attach the engine and rebuild the roster indexes that
 * playerId, defaultSkaterId and confirmGoal read. Until the first reload finds a game, engine is
 * null, so mutations, publishes and clock ticks return early. Loops started in init advance or
 * follow the clock, save and broadcast on timers, and poll the cloud for edits from other devices.
 */
package com.dordetor.ui.live

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LiveLayoutPreferences
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.ScoringRole
import com.dordetor.data.remote.ServerSettings
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.BoxScore
import com.dordetor.domain.engine.ClockTicker
import com.dordetor.domain.engine.CommentaryEngine
import com.dordetor.domain.engine.CommentaryItem
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.EventPresets
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.GoalPreset
import com.dordetor.domain.engine.PenaltyPreset
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.engine.addIncidentReport
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.faceoff
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.setBirthdayWish
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.setPeriod
import com.dordetor.domain.engine.setRosterLocked
import com.dordetor.domain.engine.shootoutAttempt
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startOvertime
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.engine.startShootout
import com.dordetor.domain.engine.stopClock
import com.dordetor.domain.engine.timeout
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.causesPk
import com.dordetor.domain.model.defaultDurationMs
import com.dordetor.domain.voice.HouseVoiceCommandParser
import com.dordetor.domain.voice.VoiceCommand
import com.dordetor.domain.voice.VoiceGameContext
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The Live scoring surface. All game mutations go through the running [GameEngine].
 * The scorekeeper's single source of truth during a game.
 */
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
    // Serializes game mutations so publishes stay ordered.
    private val mutex = Mutex()
    /**
     * A separate lock for work on the IO dispatcher. Tick saves, LAN broadcasts and mutation saves
     * queue on it one at a time, while the game mutex is free again as soon as a mutation's
     * snapshot is taken.
     */
    private val ioPersistMutex = Mutex()
    /**
     * Turns each heard phrase into VoiceCommand values in applyUtterances, using a
     * VoiceGameContext built from the current game and active team.
     */
    private val parser = HouseVoiceCommandParser()
    /**
     * The one scoreboard driver handed to every DefaultGameEngine built here. publishLocked shows
     * its latest snapshot and builds one from the state only when it has none yet.
     */
    private val scoreboard = FakeScoreboardDriver()
    /**
     * Bound to viewModelScope, so its sound work belongs to this view model's lifetime.
     */
    private val arenaSounds = ArenaSoundEffects(viewModelScope)

    /**
     * Null until reloadLocked finds a persisted game. After that it is replaced as a whole by
     * reloadLocked or applyRemoteSync, each time under mutex.
     */
    private var engine: GameEngine? = null
    /**
     * The game whose rosters fill the indexes below. It is set only through
     * setGameAndIndexRosters, so the maps always describe this value.
     */
    private var game: Game? = null
    /**
     * Wraps the current engine. Under a clock coordinator it comes from the coordinator's session;
     * otherwise a new one is built for each new engine.
     */
    private var ticker: ClockTicker? = null
    /**
     * Jersey number to player id for the home roster. associate keeps the last entry, so when two
     * players share a number, a spoken number resolves to the later one in the roster.
     */
    private var homePlayerIdByNumber: Map<Int, String> = emptyMap()
    private var awayPlayerIdByNumber: Map<Int, String> = emptyMap()
    /**
     * Both rosters by id. associateBy keeps the last entry, so an id present on both sides
     * resolves to the away player.
     */
    private var playerById: Map<String, Player> = emptyMap()
    /**
     * elapsedRealtime of the last save. The local clock loop saves a clock snapshot only when at
     * least 2 000 ms have passed since this value. mutate and persistLocked reset it, so a tick
     * right after a full save skips its own.
     */
    private var lastPersistAt = 0L
    /** The latest mutation's save; the next one waits for it. */
    private var lastPersistJob: Job? = null
    /**
     * elapsedRealtime of the last LAN broadcast, used the same way as lastPersistAt but with a 1
     * 000 ms interval.
     */
    private var lastLanBroadcastAt = 0L

    /**
     * The event list that the caches below were computed from. publishLocked compares it by
     * reference, so the caches stay correct only while every change to the events yields a
     * different list instance.
     */
    private var cachedEvents: List<Event>? = null
    private var cachedCommentary: List<CommentaryItem>? = null
    private var cachedBoxScore: BoxScore? = null
    /**
     * The last computed undo and redo flags, reused together with the box score and commentary
     * while the event list instance is unchanged.
     */
    private var cachedCanUndoValue: Boolean = false
    private var cachedCanRedoValue: Boolean = false
    /**
     * The first non-goalie of each roster, set by setGameAndIndexRosters. Dialogs preselect it as
     * the scorer, and shootoutPick uses it as the shooter. It is null before load or when a roster
     * holds only goalies.
     */
    private var defaultHomeSkaterId: String? = null
    private var defaultAwaySkaterId: String? = null

    /**
     * The full screen state. Permission flags come from the settings collector, layout from the
     * layout collector, game data from publishLocked, and dialog inputs from the setters below.
     */
    private val _uiState = MutableStateFlow(LiveUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Carries only the clock, active penalties and board. publishLocked writes it together with
     * uiState on every publish, including each clock tick.
     */
    private val _clockTickState = MutableStateFlow(ClockTickState())
    val clockTickState = _clockTickState.asStateFlow()

    /**
     * The current toast text. showToast sets it and clears it after 3 s if it is still the same
     * text.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage = _toastMessage.asStateFlow()

    /**
     * Held so stopBackgroundLoops can cancel the clock loop and the cloud poll. Both stay null
     * when startBackgroundLoops is false.
     */
    private var clockTickerJob: Job? = null
    private var cloudSyncJob: Job? = null

    init {
        // Recomputes permissions on every settings emission. hasLock is forced true when editing
        // is allowed; otherwise it keeps its earlier value, so a lock granted by takeLock survives
        // later emissions. canOfficiate and canControlClock are both widened by the same editable
        // flag.
        viewModelScope.launch {
            settings.settings.collect { settings ->
                val editable = settings.canScore() || isShowcaseOrMock() || settings.sandboxModeEnabled
                // A spectator who is allowed to edit is promoted to scorekeeper.
                val role = if (editable && settings.scoringRole == ScoringRole.SPECTATOR) {
                    ScoringRole.SCOREKEEPER
                } else {
                    settings.scoringRole
                }
                _uiState.value = _uiState.value.copy(
                    hasLock = if (editable) true else _uiState.value.hasLock,
                    canScore = editable,
                    signedIn = settings.signedIn,
                    scoringRole = role,
                    canOfficiate = settings.canOfficiate() || editable,
                    canControlClock = settings.canControlClock() || editable,
                    isSandboxActive = settings.sandboxModeEnabled,
                    defaultBirthdayWish = settings.birthdayWish
                )
            }
        }

        // Layout changes, including those written by saveCustomLayout, reach the screen only
        // through this collector. autoPauseOnEvent and basicViewMode are read from this copy.
        viewModelScope.launch {
            settings.liveLayout.collect { layout ->
                _uiState.value = _uiState.value.copy(layout = layout)
            }
        }

        // The first load is forced, so it ignores the running-clock check that a plain reload
        // applies.
        viewModelScope.launch {
            reloadLocked(force = true)
        }

        // With startBackgroundLoops false, the clock does not advance locally, no periodic save or
        // broadcast happens, and the cloud is not polled. Only explicit calls change the game.
        if (startBackgroundLoops) {
            // Two clock strategies follow. With a coordinator, this view model only mirrors the
            // coordinator's shared state. Without one, it drives its own ticker and does the
            // periodic saves and LAN broadcasts itself.
            if (clockCoordinator != null) {
                // Follow the shared clock once the coordinator holds an active state for this game.
                clockTickerJob = viewModelScope.launch {
                    // Kept outside collect, so the buzzer check compares each emission with the
                    // one before it, even across a new flow found on a later pass of the loop.
                    var previousClockRemaining: Long? = null
                    while (isActive) {
                        // This returns null until the coordinator has state for this game. The
                        // loop then retries every 200 ms. Once a flow is found, the loop stays
                        // inside collect and retries only after that collection ends.
                        val stateFlow = clockCoordinator.getActiveStateFlow(gameId)
                        if (stateFlow != null) {
                            stateFlow.collect { activeState ->
                                mutex.withLock {
                                    engine ?: return@withLock
                                    val pending = previousClockRemaining
                                    // Plays the buzzer only when the clock crosses from above zero to
                                    // zero or below, so it sounds once per expiry and not on every
                                    // later emission. On the first emission `pending` is null, so
                                    // joining a clock already at zero stays silent.
                                    if (pending != null && pending > 0 && activeState.clockRemainingMs <= 0 &&
                                        _uiState.value.soundEffectsEnabled
                                    ) {
                                        arenaSounds.playPeriodBuzzer()
                                    }
                                    previousClockRemaining = activeState.clockRemainingMs
                                    // publishLocked reads engine.state(), not activeState, so the
                                    // published clock comes from the engine. activeState is used
                                    // only for the buzzer check.
                                    publishLocked()
                                }
                            }
                        }
                        delay(200)
                    }
                }
            } else {
                // Wakes about every 100 ms and advances the ticker by the elapsed time actually
                // measured. A wake that comes 130 ms after the previous one advances the clock by
                // 130 ms, so slow wakes do not lose time.
                clockTickerJob = viewModelScope.launch {
                    var lastNanos = SystemClock.elapsedRealtime()
                    while (isActive) {
                        delay(100)
                        val now = SystemClock.elapsedRealtime()
                        val delta = now - lastNanos
                        lastNanos = now
                        // Snapshots are captured while the mutex is held, and the IO below runs
                        // after it is released, so saving and broadcasting never hold up
                        // mutations.
                        var snapPersist: Pair<Game, GameState>? = null
                        var snapLan: Pair<Game, GameState>? = null
                        mutex.withLock {
                            val eng = engine ?: return@withLock
                            // The clock advances, the buzzer is checked and the state is published
                            // only while it runs. A stopped clock is left untouched by this loop.
                            if (eng.state().clockRunning) {
                                val before = eng.state().clockRemainingMs
                                ticker?.advance(delta)
                                val after = eng.state().clockRemainingMs
                                // For example, a clock at 80 ms that advances by 100 ms ends at or
                                // below zero, so the buzzer plays. On the next tick the clock
                                // starts at zero or below, so it does not play again.
                                if (before > 0L && after <= 0L && _uiState.value.soundEffectsEnabled) {
                                    arenaSounds.playPeriodBuzzer()
                                }
                                publishLocked()
                                // The clock snapshot is saved at most once every 2 000 ms, with
                                // saveEvents false, so only the state is written. Events are
                                // written by the full saves that follow mutations.
                                if (now - lastPersistAt >= 2_000L) {
                                    lastPersistAt = now
                                    game?.let { g -> snapPersist = g to eng.state() }
                                }
                            }
                            // Broadcast to LAN at most once a second, even while the clock is
                            // stopped, unless this device is a TV receiver.
                            if (!isTvReceiver && now - lastLanBroadcastAt >= 1_000L) {
                                lastLanBroadcastAt = now
                                game?.let { g -> snapLan = g to eng.state() }
                            }
                        }
                        // Both writes run under ioPersistMutex, so a tick save and a mutation's
                        // persistSnapshot never run at the same time.
                        if (snapPersist != null || snapLan != null) {
                            withContext(dispatchers.io) {
                                ioPersistMutex.withLock {
                                    snapPersist?.let { (pg, ps) ->
                                        games.saveSnapshot(pg.id, pg.home.id, pg.away.id, ps, saveEvents = false)
                                    }
                                    snapLan?.let { (pg, ps) ->
                                        lanSync?.broadcastGameState(pg, ps)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Poll the cloud for edits made on another device and reload when the score or period moves.
            cloudSyncJob = viewModelScope.launch {
                // The -1 values mean no poll has succeeded yet. The first match only records the
                // score sum and period and never counts as a change.
                var lastSeenScoreSum = -1
                var lastSeenPeriod = -1
                while (isActive) {
                    delay(3_500)
                    val current = settings.current()
                    // Polling does nothing unless a server URL is set, the user is signed in, and
                    // cloud sync is on. The 3.5 s wait still runs each pass.
                    if (current.baseUrl.isNotBlank() && current.signedIn && current.cloudSyncEnabled) {
                        try {
                            val liveList = cloud.liveGames()
                            val remote = liveList.find { it.id == gameId }
                            if (remote != null) {
                                val newScoreSum = remote.homeScore + remote.awayScore
                                // For example, a stored sum of 3 in period 2 and a remote 2–2 in
                                // period 2 gives a sum of 4, so the game counts as changed. A
                                // remote period change with the same score also counts.
                                val changed = lastSeenScoreSum != -1 &&
                                        (newScoreSum != lastSeenScoreSum ||
                                                remote.period != lastSeenPeriod)

                                // Remote changes are applied only while this device does not hold
                                // the lock. The reload is forced, so it replaces the engine even
                                // while the clock runs.
                                if (changed && !_uiState.value.hasLock) {
                                    val editor = remote.lockUserName ?: "Crew Member"
                                    showToast("🔄 Remote edit by $editor: ${remote.homeName} ${remote.homeScore} - ${remote.awayScore} ${remote.awayName} (P${remote.period})")
                                    reloadLocked(force = true)
                                }
                                // Recorded after every poll that finds the game, whether or not it
                                // reloaded, so the same remote change is not reported twice.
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



    /**
     * Ids matching these literals skip the permission and lock checks in mutate and count as
     * editable in the settings collector.
     */
    internal fun isShowcaseOrMock(): Boolean =
        gameId == "tv-live-showcase" || gameId.startsWith("demo-") || gameId.startsWith("mock-")

    /**
     * Every change to game must come through here, because playerId, defaultSkaterId, confirmGoal
     * and toggleGoaliePulled read the maps and roster derived from it. Callers hold the mutex when
     * they change it.
     */
    private fun setGameAndIndexRosters(newGame: Game) {
        game = newGame
        homePlayerIdByNumber = newGame.homeRoster.associate { it.number to it.id }
        awayPlayerIdByNumber = newGame.awayRoster.associate { it.number to it.id }
        playerById = (newGame.homeRoster + newGame.awayRoster).associateBy { it.id }
        // The first non-goalie on each roster is the default skater.
        defaultHomeSkaterId = newGame.homeRoster.firstOrNull { it.position != Position.G }?.id
        defaultAwaySkaterId = newGame.awayRoster.firstOrNull { it.position != Position.G }?.id
    }

    /**
     * Returns null before a game is loaded, or when that side's roster has only goalies.
     */
    private fun defaultSkaterId(side: TeamSide): String? =
        if (side == TeamSide.HOME) defaultHomeSkaterId else defaultAwaySkaterId

    /**
     * Each call starts its own 3 s timer. A timer clears the toast only if it still shows its own
     * text. For example, if A is shown at 0 s and B at 1 s, A's timer finds B at 3 s and leaves
     * it, and B is cleared at 4 s.
     */
    fun showToast(msg: String) {
        viewModelScope.launch {
            _toastMessage.value = msg
            delay(3000)
            if (_toastMessage.value == msg) _toastMessage.value = null
        }
    }

    /**
     * Cancels only the clock and cloud loops. The settings and layout collectors and any queued
     * saves keep running in viewModelScope until it ends.
     */
    fun stopBackgroundLoops() {
        clockTickerJob?.cancel()
        cloudSyncJob?.cancel()
        clockTickerJob = null
        cloudSyncJob = null
    }

    override fun onCleared() {
        super.onCleared()
        stopBackgroundLoops()
    }

    /**
     * Opening through updateDialog also resets the scorer, assists, strength and penalty inputs,
     * while keeping the current dialog team.
     */
    fun openAnalytics() {
        _uiState.updateDialog(LiveDialog.Analytics, _uiState.value.dialogTeam)
    }

    fun openTutorials() {
        _uiState.updateDialog(LiveDialog.Tutorials, _uiState.value.dialogTeam)
    }

    /**
     * Kept only in uiState and not saved. Turning sounds off also stops any sound in progress, and
     * every horn and buzzer call below checks this flag first.
     */
    fun toggleSoundEffects() {
        val current = _uiState.value.soundEffectsEnabled
        val next = !current
        _uiState.value = _uiState.value.copy(soundEffectsEnabled = next)
        if (!next) arenaSounds.stop()
    }

    /**
     * Manual triggers skip the game engine and play only when sound effects are on.
     */
    fun playManualGoalHorn() {
        if (_uiState.value.soundEffectsEnabled) arenaSounds.playGoalHorn()
    }

    fun playManualPeriodBuzzer() {
        if (_uiState.value.soundEffectsEnabled) arenaSounds.playPeriodBuzzer()
    }

    /**
     * Changes only how the screen filters the event list. Nothing in the engine changes and
     * nothing is saved.
     */
    fun setPeriodFilter(period: Int?) {
        _uiState.update { it.copy(activePeriodFilter = period) }
    }

    fun toggleHistoricalPeriods(show: Boolean) {
        _uiState.update { it.copy(showHistoricalPeriods = show) }
    }

    /**
     * A plain reload is skipped while the clock runs, so a running game is not reset from storage
     * mid-play.
     */
    fun reload() {
        viewModelScope.launch { reloadLocked(force = false) }
    }

    /**
     * Runs the lock request in viewModelScope; the outcome appears only in uiState.
     */
    fun takeLock() {
        viewModelScope.launch { takeLockIfNeeded() }
    }

    /**
     * Signed out, scoring is allowed locally with no lock holder shown. Signed in without scoring
     * rights, the lock and scoring are both cleared. Otherwise the cloud is asked for the lock.
     */
    private suspend fun takeLockIfNeeded() {
        val session = settings.current()
        if (!session.signedIn) {
            _uiState.value = _uiState.value.copy(
                lockUserName = null,
                hasLock = true,
                canScore = true,
            )
            return
        }
        if (!session.canScore()) {
            _uiState.value = _uiState.value.copy(
                lockUserName = null,
                hasLock = false,
                canScore = false,
            )
            return
        }
        val result = cloud.takeLock(gameId)
        if (result.isSuccess) {
            val lock = result.getOrThrow()
            // The lock counts as held when it has no owner or when its owner is this user. For
            // example, owner u2 with session user u1 gives held false, so scoring turns off and
            // the owner's name is shown.
            val held = lock.lockUserId == null || lock.lockUserId == session.userId
            _uiState.value = _uiState.value.copy(
                hasLock = held,
                canScore = held,
                lockUserName = lock.lockUserName,
            )
        }
        if (result.isFailure) {
            _uiState.value = _uiState.value.copy(
                canScore = true,
                hasLock = true,
            )
        }
    }



    // Stops a running clock before an event is entered, when the layout asks for it
    // and both the game's rules and the engine's rules use stop time.
    private fun autoPauseClockIfNeeded() {
        // This runs before a dialog opens and the event is entered. Missing game rules do not
        // block it; only an explicit stopTime false on the game, or on the engine's rules, leaves
        // the clock running.
        if (!_uiState.value.layout.autoPauseOnEvent) return
        val e = engine ?: return
        val rules = game?.rules
        if (rules != null && !rules.stopTime) return
        if (!e.state().rules.stopTime) return
        if (e.state().clockRunning) {
            // The coordinator is told directly because this stop bypasses mutate, which would
            // otherwise report the start or stop.
            e.stopClock()
            clockCoordinator?.onClockStopped(gameId)
            publishLocked()
            // The paused state is saved with events and queued for cloud sync in its own
            // coroutine, which waits for the mutex.
            viewModelScope.launch { mutex.withLock { persistLocked(syncCloud = true, saveEvents = true) } }
        }
    }

    /**
     * updateDialog must run first: it sets emptyNet from the preset goalie check, and the next
     * update then overrides it with the pulled-goalie check.
     */
    fun openGoal(team: TeamSide) {
        autoPauseClockIfNeeded()
        val pulled = engine?.state()?.isGoaliePulled(team.opponent) == true
        _uiState.updateDialog(LiveDialog.Goal, team)
        // A goal against a pulled goalie defaults to an empty-net goal.
        _uiState.update { it.copy(emptyNet = pulled) }
    }

    fun openPenalty(team: TeamSide) {
        autoPauseClockIfNeeded()
        _uiState.updateDialog(LiveDialog.Penalty, team)
    }

    fun openPenaltyShot(team: TeamSide) {
        autoPauseClockIfNeeded()
        _uiState.updateDialog(LiveDialog.PenaltyShot, team)
    }

    /**
     * Runs as one mutation. It stops the clock, charges the infraction, records the shot, and adds
     * a goal when scored. Each step returns on failure, and the steps already applied stay in the
     * engine. mutate then publishes and saves them if the event list changed.
     */
    fun confirmPenaltyShot(
        awardedTeam: TeamSide, shooterId: String?, defendingGoalieId: String?,
        infraction: String, outcome: ShotOutcome, scored: Boolean,
    ) {
        mutate { e ->
            e.stopClock()
            // The infraction is charged to the team that did not get the shot.
            val penaltyResult = e.penalty(
                team = awardedTeam.opponent, kind = PenaltyKind.PENALTY_SHOT,
                infraction = infraction.ifBlank { "Penalty Shot (Rule 4.9)" },
                durationMs = 0L,
                causesPk = false,
            )
            if (penaltyResult.isFailure) return@mutate penaltyResult
            val shotResult = e.shot(
                team = awardedTeam, shooterId = shooterId,
                outcome = outcome,
            )
            if (shotResult.isFailure) return@mutate shotResult
            if (scored) {
                // The goal counts as empty-net when no defending goalie id was passed, and it is
                // always scored at even strength.
                val goalResult = e.goal(
                    team = awardedTeam, scorerId = shooterId,
                    emptyNet = defendingGoalieId == null,
                    strength = Strength.EVEN,
                )
                if (goalResult.isSuccess && _uiState.value.soundEffectsEnabled) {
                    arenaSounds.playGoalHorn(
                        if (awardedTeam == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN
                        else GoalHornStyle.STADIUM_FOGHORN,
                    )
                }
                goalResult
            } else Result.success(e.state())
        }
        // dismissDialog runs right away, before the queued block. That is harmless here because
        // the block uses only this method's parameters.
        dismissDialog()
    }

    /**
     * Restoring a pulled goalie picks the first G on the side's roster. It falls back to the
     * game's stored goalie id when the roster lists no goalie. Pulling passes null.
     */
    fun toggleGoaliePulled(team: TeamSide) {
        mutate { e ->
            val isPulled = e.state().isGoaliePulled(team)
            if (isPulled) {
                val goalie = roster(team).firstOrNull { it.position == Position.G }?.id
                    ?: if (team == TeamSide.HOME) game?.homeGoalieId else game?.awayGoalieId
                e.changeGoalie(team, goalie)
            } else {
                e.changeGoalie(team, null)
            }
        }
    }

    fun openGoalie(team: TeamSide) = _uiState.updateDialog(LiveDialog.Goalie, team)

    fun openShot(team: TeamSide) = _uiState.updateDialog(LiveDialog.Shot, team)

    fun openFaceoff(team: TeamSide) = _uiState.updateDialog(LiveDialog.Faceoff, team)

    /**
     * Closing goes through updateDialog, so the scorer, assists, strength and penalty inputs are
     * reset on every close, while dialogTeam stays.
     */
    fun dismissDialog() = _uiState.updateDialog(LiveDialog.None, _uiState.value.dialogTeam)

    /**
     * These setters only record dialog input in uiState. The engine sees the values when a confirm
     * method reads them.
     */
    fun onScorer(id: String?) { _uiState.value = _uiState.value.copy(selectedScorerId = id) }
    fun onAssist(id: String?) { _uiState.value = _uiState.value.copy(selectedAssistId = id) }
    fun onSecondaryAssist(id: String?) { _uiState.value = _uiState.value.copy(selectedSecondaryAssistId = id) }
    fun onPenaltyPlayer(id: String?) { _uiState.value = _uiState.value.copy(selectedPlayerId = id) }
    fun onLoser(id: String?) { _uiState.value = _uiState.value.copy(selectedLoserId = id) }
    fun onShotOutcome(value: ShotOutcome) { _uiState.value = _uiState.value.copy(shotOutcome = value) }
    fun onShotZone(value: ShotZone?) { _uiState.value = _uiState.value.copy(shotZone = value) }
    /**
     * Replaces the side's on-ice set with its toggled copy. These sets feed the goal's homeOnIce
     * and awayOnIce lists.
     */
    fun toggleOnIce(side: TeamSide, playerId: String) {
        val current = _uiState.value
        if (side == TeamSide.HOME)
            _uiState.value = current.copy(homeOnIce = current.homeOnIce.toggle(playerId))
        else
            _uiState.value = current.copy(awayOnIce = current.awayOnIce.toggle(playerId))
    }

    fun onPenaltyKind(kind: PenaltyKind) { _uiState.value = _uiState.value.copy(penaltyKind = kind) }
    fun onInfraction(value: String) { _uiState.value = _uiState.value.copy(infraction = value) }
    fun onDelayed(value: Boolean) { _uiState.value = _uiState.value.copy(delayed = value) }
    /**
     * Keeps only digits and at most two of them. For example, "1a25" becomes "12" and "abc"
     * becomes "". confirmPenalty treats "" as 0.
     */
    fun onCustomMinutes(value: String) { _uiState.value = _uiState.value.copy(customMinutes = value.filter { ch -> ch.isDigit() }.take(2)) }

    fun onGoalPreset(preset: GoalPreset) {
        // A preset fills only strength and empty-net. The scorer and assists stay as selected.
        _uiState.value = _uiState.value.copy(selectedStrength = preset.strength, emptyNet = preset.emptyNet)
    }

    /**
     * Custom minutes are filled only for a CUSTOM preset and cleared otherwise, so a stale number
     * cannot ride along with a fixed-length penalty. A CUSTOM preset of 10 minutes gives "10".
     */
    fun applyPenaltyPreset(preset: PenaltyPreset) {
        _uiState.value = _uiState.value.copy(
            penaltyKind = preset.kind,
            infraction = preset.infraction,
            customMinutes = if (preset.kind == PenaltyKind.CUSTOM) preset.minutes.toString() else "",
        )
    }

    /**
     * The engine's stop or start result is returned as is. mutate compares the running flag before
     * and after to tell the coordinator which happened.
     */
    fun toggleClock() = mutate { e -> if (e.state().clockRunning) e.stopClock() else e.startClock() }
    /**
     * Starts the period after the current one, so period 0 becomes 1 and period 2 becomes 3.
     */
    fun startPeriod() = mutate { e -> e.startPeriod(e.state().period + 1) }



    // ---- Period / phase controls ----

    fun startOvertime() = mutate { it.startOvertime() }
    fun startShootout() = mutate { it.startShootout() }
    fun endPeriod() = mutate { it.endPeriod() }
    fun endGame() = mutate { it.endGame() }

    // ---- Goal ----
    fun confirmGoal() {
        // Read before dismissDialog below resets the dialog fields; mutate runs the block later.
        val ui = _uiState.value
        // The scorer is looked up in the combined index first, then in the dialog team's roster.
        // An id found in neither gives null, and the goal is still recorded.
        mutate { eng ->
            // A goal cannot be credited to a suspended scorer.
            val scorer = ui.selectedScorerId?.let { id ->
                playerById[id] ?: roster(ui.dialogTeam).firstOrNull { it.id == id }
            }
            if (ui.selectedScorerId != null && scorer?.rosterStatus == PlayerRosterStatus.SUSPENDED) {
                return@mutate Result.failure(
                    IllegalStateException(
                        "Player #${scorer.number} ${scorer.name} is SUSPENDED and cannot dress/score."))
            }
            // Passes every goal dialog input, including the on-ice sets as lists and the shot
            // zone, taken from the snapshot read above.
            val res = eng.goal(
                team = ui.dialogTeam,
                scorerId = ui.selectedScorerId,
                primaryAssistId = ui.selectedAssistId,
                secondaryAssistId = ui.selectedSecondaryAssistId,
                emptyNet = ui.emptyNet,
                strength = ui.selectedStrength,
                homeOnIce = ui.homeOnIce.toList(),
                awayOnIce = ui.awayOnIce.toList(),
                zone = ui.shotZone
            )
            // The horn plays only after the engine accepted the goal. Home uses the air horn and
            // away the foghorn, the same rule confirmPenaltyShot and the voice goal follow.
            if (res.isSuccess && _uiState.value.soundEffectsEnabled) {
                val style = if (ui.dialogTeam == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                arenaSounds.playGoalHorn(style)
            }
            res
        }
        dismissDialog()
    }

    /**
     * Uses the game clock itself. The period's remaining time is replaced by 300 000 ms (5:00),
     * which then starts running.
     */
    fun startWarmupTimer() {
        mutate("5m Warmup Started") { eng ->
            eng.setClock(300_000L)
            eng.startClock()
        }
    }

    /**
     * Same as the warmup, with 120 000 ms (2:00).
     */
    fun startIntermissionTimer() {
        mutate("2m Intermission Started") { eng ->
            eng.setClock(120_000L)
            eng.startClock()
        }
    }

    /**
     * The default team is read when the call is made, not when the block runs. The auto-pause
     * check here runs inside the mutex, as part of the same mutation as the goal.
     */
    fun quickGoal(team: TeamSide = _uiState.value.dialogTeam) {
        mutate { eng ->
            if (_uiState.value.layout.autoPauseOnEvent && game?.rules?.stopTime != false && eng.state().rules.stopTime && eng.state().clockRunning) {
                eng.stopClock()
            }
            // With the opponent goalie pulled, the goal is recorded as empty-net.
            val opponentPulled = eng.state().isGoaliePulled(team.opponent)
            // A goal with no scorer, assists, on-ice players or zone. Only the team, the empty-net
            // flag and the engine's default strength apply.
            val res = eng.goal(
                team = team,
                scorerId = null,
                primaryAssistId = null,
                secondaryAssistId = null,
                emptyNet = opponentPulled,
                homeOnIce = emptyList(),
                awayOnIce = emptyList(),
                zone = null
            )
            if (res.isSuccess && _uiState.value.soundEffectsEnabled) {
                val style = if (team == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                arenaSounds.playGoalHorn(style)
            }
            res
        }
        dismissDialog()
    }

    /**
     * The ui snapshot is taken before dismissDialog resets the fields. A blank infraction is
     * passed as null, and unparsable minutes as 0.
     */
    fun confirmPenalty() {
        val ui = _uiState.value
        mutate { eng ->
            val custom = ui.customMinutes.toIntOrNull() ?: 0
            eng.penalty(
                team = ui.dialogTeam,
                kind = ui.penaltyKind,
                playerId = ui.selectedPlayerId,
                infraction = ui.infraction.trim().ifEmpty { null },
                delayed = ui.delayed,
                customMinutes = custom
            )
        }
        dismissDialog()
    }

    fun confirmGoalie(goalieId: String?) {
        // The team is read before dismissal. mutate runs the block later, so the block must not
        // read uiState itself.
        val team = _uiState.value.dialogTeam
        mutate { it.changeGoalie(team, goalieId) }
        dismissDialog()
    }

    // ---- Shot / faceoff / shootout ----
    fun confirmShot() {
        // The scorer selection doubles as the shooter, so a shot uses the same picker as a goal.
        val ui = _uiState.value
        mutate { it.shot(ui.dialogTeam, ui.selectedScorerId, ui.shotOutcome, ui.shotZone) }
        dismissDialog()
    }

    fun confirmFaceoff() {
        val ui = _uiState.value
        // dialogTeam is the winning side. selectedPlayerId is the winner and selectedLoserId the
        // losing player.
        mutate { it.faceoff(ui.dialogTeam, ui.selectedPlayerId, ui.selectedLoserId) }
        dismissDialog()
    }

    /**
     * The shooter is always the side's default skater. If that is null, the attempt is recorded
     * without a shooter.
     */
    fun shootoutPick(team: TeamSide, scored: Boolean) = mutate { it.shootoutAttempt(team, defaultSkaterId(team), scored) }

    // Timeout toggle: records a timeout while the team has any left; once none are left,
    // removes the team's most recent (not-yet-undone) timeout instead.
    fun toggleTimeout(team: TeamSide) {
        mutate { eng ->
            val s = eng.state()
            val hasActive = s.timeoutsLeft(team) <= 0
            if (!hasActive) eng.timeout(team)
            else {
                // lastOrNull scans from the end, so the newest timeout of that team that is not
                // undone is removed.
                val lastTimeout = s.events.lastOrNull {
                    !it.undone && it.payload is EventPayload.Timeout && it.payload.team == team
                }
                if (lastTimeout != null) eng.deleteEvent(lastTimeout.id)
                else Result.failure(IllegalStateException("No timeout to restore for ${team.name}"))
            }
        }
    }

    // Quick shots on goal: add one, or remove the team's most recent one.
    fun quickShot(team: TeamSide) = mutate(feedbackMessage = "Shot on goal added") { eng ->
        eng.shot(team, shooterId = null, outcome = ShotOutcome.ON_GOAL, zone = null)
    }

    /**
     * Removes the newest shot of that team that is not undone. With none, the failure shows as the
     * error, and no toast or save follows.
     */
    fun decrementShot(team: TeamSide) = mutate(feedbackMessage = "Shot removed") { eng ->
        val s = eng.state()
        val lastShot = s.events.lastOrNull {
            !it.undone && it.payload is EventPayload.Shot && it.payload.team == team
        }
        if (lastShot != null) eng.deleteEvent(lastShot.id)
        else Result.failure(IllegalStateException("No shots to decrement for ${team.name}"))
    }

    /**
     * Unlike updateDialog, this sets only the dialog and leaves every selection field as it was.
     */
    fun openEventsSheet() { _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet) }

    // ---- Roster check-in ----
    fun openRosterCheckIn() { _uiState.value = _uiState.value.copy(dialog = LiveDialog.RosterCheckIn) }
    /**
     * Locking the roster is an engine action, so it is checked and saved like any other mutation.
     */
    fun setRosterLocked(locked: Boolean) = mutate { it.setRosterLocked(locked) }

    /**
     * Persists the birthday wish and applies it to the game; with [triggerImmediately]
     * the wish is enabled right away.
     */
    fun saveBirthdayWish(
        config: com.dordetor.domain.model.BirthdayWishConfig,
        triggerImmediately: Boolean = false
    ) {
        // An immediate trigger forces the wish on and stamps it with the current wall time, so
        // each trigger carries a new token value.
        val finalConfig = if (triggerImmediately) {
            config.copy(enabled = true, manualTriggerToken = System.currentTimeMillis())
        } else {
            config
        }
        // The settings save and the engine update run as separate coroutines. Neither waits for
        // the other, and the toast below is shown before either finishes.
        viewModelScope.launch {
            settings.saveBirthdayWish(finalConfig)
        }
        mutate { it.setBirthdayWish(finalConfig) }
        // The wish counts as active only when it is enabled with a non-blank recipient. Any other
        // config is reported as cleared.
        val message = if (finalConfig.enabled && finalConfig.recipientName.isNotBlank()) {
            val modeLabel = if (triggerImmediately) "flashing over scoreboard now" else finalConfig.scheduleSummary()
            "🎂 Birthday wish for ${finalConfig.recipientName} ($modeLabel) saved by ${finalConfig.selectedByRole}"
        } else {
            "🎂 Scoreboard birthday wish cleared"
        }
        showToast(message)
    }



    fun addIncidentReport(
        period: Int,
        clockRemainingMs: Long,
        team: TeamSide,
        playerId: String?,
        ruleViolated: String,
        details: String,
        refereeSignature: String,
        penaltyEventId: String? = null,
        category: IncidentCategory = IncidentCategory.OTHER,
        officialBadgeNumber: String? = null,
        locationOnIce: String? = null,
        injuredParty: String? = null,
        recommendation: DisciplinaryRecommendation = DisciplinaryRecommendation.AUTOMATIC_1_GAME,
    ) {
        // The report gets a new random UUID and the current wall time. Its fields are passed by
        // position, so they must follow IncidentReport's constructor order.
        mutate { engine ->
            engine.addIncidentReport(
                IncidentReport(
                    UUID.randomUUID().toString(),
                    penaltyEventId,
                    period,
                    clockRemainingMs,
                    team,
                    playerId,
                    ruleViolated,
                    details,
                    refereeSignature,
                    System.currentTimeMillis(),
                    category,
                    officialBadgeNumber,
                    locationOnIce,
                    injuredParty,
                    recommendation,
                    true,
                    true,
                )
            )
        }
    }

    /**
     * Changes the game's rosters without going through the engine. The player is replaced by id in
     * both rosters, the indexes are rebuilt and published, and the player is saved on IO while the
     * mutex is still held. An unknown id or an unloaded game does nothing.
     */
    fun updatePlayerRosterStatus(playerId: String, status: PlayerRosterStatus) {
        viewModelScope.launch {
            mutex.withLock {
                val g = game ?: return@withLock
                val player = playerById[playerId] ?: return@withLock
                val updated = player.copy(rosterStatus = status)
                val newGame = g.copy(
                    homeRoster = g.homeRoster.map { if (it.id == playerId) updated else it },
                    awayRoster = g.awayRoster.map { if (it.id == playerId) updated else it },
                )
                setGameAndIndexRosters(newGame)
                publishLocked()
                withContext(dispatchers.io) {
                    games.savePlayer(updated)
                }
            }
        }
    }

    /**
     * Works on one side's roster only. For example, with G1 starting and G2 chosen, both flags
     * flip and two players are saved. Choosing the current starter changes nothing and saves
     * nothing. An id that is not a goalie on that side clears every goalie's flag there.
     */
    fun setStartingGoalie(side: TeamSide, goalieId: String) {
        viewModelScope.launch {
            mutex.withLock {
                val g = game ?: return@withLock
                val changed = mutableListOf<Player>()

                // Marks only the chosen goalie as starter; records every goalie whose flag flipped.
                fun updateRoster(roster: List<Player>): List<Player> = roster.map { p ->
                    if (p.position == Position.G) {
                        val starting = p.id == goalieId
                        if (p.isStartingGoalie != starting) {
                            p.copy(isStartingGoalie = starting).also { changed.add(it) }
                        } else {
                            p
                        }
                    } else {
                        p
                    }
                }

                val newGame = if (side == TeamSide.HOME) {
                    g.copy(homeRoster = updateRoster(g.homeRoster))
                } else {
                    g.copy(awayRoster = updateRoster(g.awayRoster))
                }
                setGameAndIndexRosters(newGame)
                publishLocked()
                if (changed.isNotEmpty()) {
                    withContext(dispatchers.io) {
                        changed.forEach { persistedPlayer ->
                            games.savePlayer(persistedPlayer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets only the dialog, leaving the selection fields as they were.
     */
    fun openCommentaryFeed() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CommentaryFeed)
    }

    /**
     * Kept only in uiState; nothing is saved and the engine is untouched.
     */
    fun toggleAudioCommentary() {
        _uiState.value = _uiState.value.copy(
            audioCommentaryEnabled = !_uiState.value.audioCommentaryEnabled,
        )
    }

    /**
     * Loads the goal into the same fields the goal dialog uses and records the event id and
     * period. confirmEditGoal later reads them back. The shot zone is not loaded.
     */
    fun openEditGoal(event: Event, payload: EventPayload.Goal) {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.EditGoal,
            dialogTeam = payload.team,
            selectedScorerId = payload.scorerId,
            selectedAssistId = payload.primaryAssistId,
            selectedSecondaryAssistId = payload.secondaryAssistId,
            selectedStrength = payload.strength,
            emptyNet = payload.emptyNet,
            homeOnIce = payload.homeOnIce.toSet(),
            awayOnIce = payload.awayOnIce.toSet(),
            editingEventId = event.id,
            editingPeriodNumber = event.period,
        )
    }

    /**
     * Custom minutes appear only when the stored value is positive, so a fixed-length penalty
     * shows an empty field.
     */
    fun openEditPenalty(event: Event, payload: EventPayload.Penalty) {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.EditPenalty,
            dialogTeam = payload.team,
            selectedPlayerId = payload.playerId,
            penaltyKind = payload.kind,
            infraction = payload.infraction ?: "",
            delayed = payload.delayed,
            customMinutes = if (payload.customMinutes > 0) payload.customMinutes.toString() else "",
            editingEventId = event.id,
            editingPeriodNumber = event.period,
        )
    }

    /**
     * Only seeds the number. confirmEditPeriod applies it to the engine.
     */
    fun openEditPeriod(currentPeriod: Int) {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.EditPeriod,
            editingPeriodNumber = currentPeriod,
        )
    }



    fun onEditingPeriodNumber(period: Int) {
        _uiState.value = _uiState.value.copy(editingPeriodNumber = period)
    }

    fun openEditClock() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EditClock)
    }

    /**
     * Negative input is clamped to zero, so -5 000 ms sets 0:00.
     */
    fun confirmEditClock(newClockMs: Long) {
        mutate { engine ->
            engine.setClock(newClockMs.coerceAtLeast(0))
        }
        dismissDialog()
    }

    /**
     * Reads uiState inside the block, when it runs. That works because the edit dialog is closed
     * only by switching to EventsSheet, which leaves the fields in place.
     */
    fun confirmEditGoal() {
        mutate { engine ->
            val s = _uiState.value
            val id = s.editingEventId
                ?: return@mutate Result.failure(IllegalStateException("No event to edit"))
            val existing = engine.state().events.find { it.id == id }
            val oldGoal = existing?.payload as? EventPayload.Goal
            val payload = EventPayload.Goal(
                team = s.dialogTeam,
                scorerId = s.selectedScorerId,
                primaryAssistId = s.selectedAssistId,
                secondaryAssistId = s.selectedSecondaryAssistId,
                emptyNet = s.emptyNet,
                strength = s.selectedStrength,
                homeOnIce = s.homeOnIce.toList(),
                awayOnIce = s.awayOnIce.toList(),
                againstGoalieId = if (!s.emptyNet) {
                    // Keeps the goalie already on the goal when there is one. Otherwise it uses
                    // the opponent's current goalie. Marking the goal empty-net drops it.
                    oldGoal?.againstGoalieId ?: engine.state().goalieId(s.dialogTeam.opponent)
                } else {
                    null
                },
            )
            engine.updateEvent(id, payload)
        }
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet)
    }

    /**
     * Rebuilds the whole payload. Duration comes from the kind and minutes, and causesPk from the
     * engine's current rules, so an edit can change both.
     */
    fun confirmEditPenalty() {
        mutate { engine ->
            val s = _uiState.value
            val id = s.editingEventId
                ?: return@mutate Result.failure(IllegalStateException("No event to edit"))
            val minutes = s.customMinutes.toIntOrNull() ?: 0
            val dur = s.penaltyKind.defaultDurationMs(minutes)
            val payload = EventPayload.Penalty(
                team = s.dialogTeam,
                playerId = s.selectedPlayerId,
                kind = s.penaltyKind,
                durationMs = dur,
                infraction = s.infraction.trim().ifEmpty { null },
                causesPk = s.penaltyKind.causesPk(engine.state().rules),
                delayed = s.delayed,
                customMinutes = minutes,
            )
            engine.updateEvent(id, payload)
        }
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.EventsSheet)
    }

    /**
     * Applies whatever period the edit dialog last recorded through openEditPeriod or
     * onEditingPeriodNumber.
     */
    fun confirmEditPeriod() {
        mutate { engine ->
            val s = _uiState.value
            engine.setPeriod(s.editingPeriodNumber)
        }
        dismissDialog()
    }

    /**
     * No feedback message is passed, so mutate shows its default "Event saved".
     */
    fun deleteEvent(eventId: String) {
        mutate { engine -> engine.deleteEvent(eventId) }
    }

    fun undo() {
        mutate("Action undone") { it.undoLast() }
    }

    fun redo() {
        mutate("Action redone") { it.redoLast() }
    }

    /**
     * Clears drafts from any earlier batch or CSV import.
     */
    fun openBatchEntry() {
        _uiState.value = _uiState.value.copy(
            dialog = LiveDialog.BatchEntry,
            batchDrafts = emptyList()
        )
    }

    fun openCsvDialog() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CsvImportExport)
    }

    fun openCustomLayoutDialog() {
        _uiState.value = _uiState.value.copy(dialog = LiveDialog.CustomLayout)
    }

    /**
     * Only saves. The screen picks up the new layout when the store emits it to the layout
     * collector in init.
     */
    fun saveCustomLayout(layout: LiveLayoutPreferences) {
        viewModelScope.launch {
            settings.saveLiveLayout(layout)
        }
    }

    /** Flips between full scorekeeping and the basic view-only layout and saves it. */
    fun toggleBasicViewMode() {
        val current = _uiState.value.layout
        saveCustomLayout(current.copy(basicViewMode = !current.basicViewMode))
    }

    /** Sets the basic view-only layout on or off, saving only when it changes. */
    fun setBasicViewMode(enabled: Boolean) {
        val current = _uiState.value.layout
        if (current.basicViewMode != enabled) {
            saveCustomLayout(current.copy(basicViewMode = enabled))
        }
    }

    /**
     * Only stages the drafts in the batch dialog. Nothing reaches the engine until
     * commitBatchEvents.
     */
    fun importCsvDrafts(drafts: List<BatchEventDraft>) {
        _uiState.value = _uiState.value.copy(
            batchDrafts = drafts,
            dialog = LiveDialog.BatchEntry
        )
        showToast("Imported ${drafts.size} events to batch entry")
    }

    fun commitBatchEvents(drafts: List<BatchEventDraft>) {
        // An empty batch just closes the dialog, with no mutation and no toast.
        if (drafts.isEmpty()) {
            dismissDialog()
            return
        }

        // All drafts run in one mutation, in list order. The first failure stops the rest, and the
        // drafts before it stay applied. mutate then publishes and saves them because the event
        // list changed.
        mutate("Saved ${drafts.size} events") { engine ->
            var scoredPlayGoal = false
            for (draft in drafts) {
                val result = when (draft.type) {
                    // Batch goals pass only the team, scorer and assists. Strength, empty-net,
                    // on-ice players and zone take the engine's defaults.
                    BatchEventType.GOAL -> {
                        scoredPlayGoal = true
                        engine.goal(
                            team = draft.team,
                            scorerId = draft.playerId,
                            primaryAssistId = draft.assist1Id,
                            secondaryAssistId = draft.assist2Id
                        )
                    }
                    BatchEventType.PENALTY -> {
                        val minutes = draft.customMinutes.toIntOrNull() ?: 0
                        engine.penalty(
                            team = draft.team,
                            kind = draft.penaltyKind,
                            playerId = draft.playerId,
                            infraction = draft.infraction.trim().ifEmpty { null },
                            customMinutes = minutes
                        )
                    }
                    BatchEventType.SHOT -> {
                        engine.shot(draft.team, draft.playerId, draft.shotOutcome)
                    }
                    BatchEventType.FACEOFF -> {
                        engine.faceoff(
                            winner = draft.team,
                            winnerPlayerId = draft.playerId,
                            loserPlayerId = draft.loserPlayerId
                        )
                    }
                }
                if (result.isFailure) return@mutate result
            }
            // The horn plays once per batch, in its default style, and only when every draft
            // succeeded and at least one was a goal.
            if (scoredPlayGoal && _uiState.value.soundEffectsEnabled) {
                arenaSounds.playGoalHorn()
            }
            Result.success(engine.state())
        }
        dismissDialog()
    }

    /** Turns listening on or off. Continuous mode is kept as-is unless a new value is given. */
    fun setVoiceListening(listening: Boolean, continuous: Boolean = _uiState.value.voiceContinuousMode) {
        // Team names lose a leading "AAA " and then a "BBB " prefix for the spoken hint. For
        // example, "AAA Hawks" becomes "Hawks". A missing game falls back to "Home" and "Away".
        val h = game?.home?.name?.removePrefix("AAA ")?.removePrefix("BBB ") ?: "Home"
        val a = game?.away?.name?.removePrefix("AAA ")?.removePrefix("BBB ") ?: "Away"
        _uiState.value = _uiState.value.copy(
            voiceListening = listening,
            voiceContinuousMode = continuous,
            // Clear the audio meter when the mic goes off.
            voiceAudioLevel = if (listening) _uiState.value.voiceAudioLevel else 0f,
            // Show a hint of the supported commands while listening.
            voiceHeard = if (listening) "🎙️ Say: \"$h goal 91 from 88\", \"$a shot\", \"Whistle\", \"Start\", \"Undo\"" else _uiState.value.voiceHeard,
            error = if (listening) null else _uiState.value.error
        )
    }

    fun setVoiceContinuousMode(continuous: Boolean) {
        _uiState.value = _uiState.value.copy(voiceContinuousMode = continuous)
    }

    /** Updates the audio level while listening; a zero level is always accepted. */
    fun setVoiceAudioLevel(level: Float) {
        if (_uiState.value.voiceListening || level == 0f) {
            _uiState.value = _uiState.value.copy(voiceAudioLevel = level)
        }
    }

    /**
     * This is the team passed into VoiceGameContext when phrases are parsed.
     */
    fun setVoiceActiveTeam(team: TeamSide) {
        _uiState.value = _uiState.value.copy(voiceActiveTeam = team)
    }

    /** Stops listening and shows why voice input is unavailable. */
    fun onVoiceUnavailable(message: String) {
        _uiState.value = _uiState.value.copy(
            voiceListening = false,
            voiceAudioLevel = 0f,
            error = message
        )
    }


    /**
     * Status text that matches these substrings is treated as an error and stops listening. Other
     * text is shown only while listening, and null is ignored.
     */
    fun onVoiceStatus(text: String?) {
        val s = _uiState.value
        // Error-like statuses end listening and are surfaced as feedback.
        if (text != null && (text.contains("isn't available") || text.contains("permission") || text.startsWith("Could not"))) {
            _uiState.value = s.copy(voiceListening = false, voiceAudioLevel = 0f, voiceHeard = text, error = text)
            return
        }
        if (s.voiceListening && text != null) {
            _uiState.value = s.copy(voiceHeard = text)
        }
    }

    /** Applies a spoken phrase as if it had been recognized. */
    fun simulateVoiceUtterance(phrase: String) {
        applyUtterances(listOf(phrase))
    }

    /** Applies the commands of the first utterance that parses to at least one command. */
    fun applyUtterances(heard: List<String>) {
        if (heard.isEmpty()) return
        // The game may still be null here; the context is built from it as it is.
        val ctx = VoiceGameContext.fromGame(game, _uiState.value.voiceActiveTeam)
        // Alternatives are tried in order. For example, if the first phrase parses to nothing and
        // the second yields commands, the second is the one shown and applied.
        val resolved: Pair<String, List<VoiceCommand>>? =
            heard.firstNotNullOfOrNull { u ->
                val commands = parser.parseAll(u, ctx)
                if (commands.isEmpty()) null else u to commands
            }
        // When nothing parses, the first alternative is shown with a hint of phrases to try.
        if (resolved == null) {
            _uiState.value = _uiState.value.copy(
                voiceHeard = "❓ Heard: \"${heard.first()}\" (unrecognized command)",
                error = "Didn't catch a command — try \"Home goal 91\", \"Away shot\", \"Whistle\", or \"Start\""
            )
            return
        }
        val (phrase, commands) = resolved
        _uiState.value = _uiState.value.copy(
            voiceHeard = "🎙️ \"$phrase\"", error = null
        )
        // Commands run in the phrase's order. Each command that changes the game goes through its
        // own mutate and waits its turn on the mutex.
        commands.forEach { applyVoice(it) }
    }

    /**
     * Strips the same two prefixes as the voice hint. A name left blank, or a missing game, falls
     * back to the enum name.
     */
    private fun teamShortLabel(side: TeamSide): String {
        val g = game ?: return side.name
        val teamName = if (side == TeamSide.HOME) g.home.name else g.away.name
        val cleaned = teamName.removePrefix("AAA ").removePrefix("BBB ").trim()
        return cleaned.ifEmpty { side.name }
    }

    private fun recordVoiceSummary(text: String) {
        _uiState.value = _uiState.value.copy(
            voiceLastExecutedSummary = text
        )
    }

    /**
     * Does nothing until a state has been published. Branches that go through mutate pass their
     * summary along, so it is recorded only on success. The other branches record their summary
     * right away, whatever the result.
     */
    private fun applyVoice(command: VoiceCommand) {
        val current = _uiState.value.state ?: return
        when (command) {
            VoiceCommand.StartClock -> {
                // Before the first period, Start opens period 1. If a period is live and the clock
                // already runs, nothing happens and no summary is recorded.
                if (current.period <= 0) {
                    startPeriod()
                    recordVoiceSummary("🏒 Period 1 Started")
                } else if (!current.clockRunning) {
                    mutate("Clock started") { it.startClock() }
                    recordVoiceSummary("▶ Clock Started")
                }
            }
            VoiceCommand.EndPeriod -> {
                endPeriod()
                recordVoiceSummary("🏁 Period Ended")
            }
            VoiceCommand.StopClock -> {
                // The summary is recorded even when the clock was already stopped and nothing
                // changed.
                if (current.clockRunning) mutate("Clock stopped") { it.stopClock() }
                recordVoiceSummary("⏸ Whistle — Clock Stopped")
            }
            is VoiceCommand.SetClock -> {
                // Goes through confirmEditClock, so a negative value is clamped to zero and any
                // open dialog is closed.
                confirmEditClock(command.remainingMs)
                val clockStr = formatClock(command.remainingMs)
                showToast("Clock set to $clockStr")
                recordVoiceSummary("⏱ Clock Set ($clockStr)")
            }
            VoiceCommand.StartPeriod -> {
                startPeriod()
                recordVoiceSummary("🏒 Period Started")
            }
            VoiceCommand.StartOvertime -> {
                startOvertime()
                recordVoiceSummary("⚡ Overtime Started")
            }
            VoiceCommand.StartShootout -> {
                startShootout()
                recordVoiceSummary("🎯 Shootout Started")
            }
            VoiceCommand.EndGame -> {
                endGame()
                recordVoiceSummary("🏆 Game Finalized")
            }
            VoiceCommand.StartWarmup -> {
                startWarmupTimer()
                recordVoiceSummary("🔥 5m Warmup Started")
            }
            VoiceCommand.StartIntermission -> {
                startIntermissionTimer()
                recordVoiceSummary("🧊 2m Intermission Started")
            }
            VoiceCommand.PlayHorn -> {
                playManualGoalHorn()
                recordVoiceSummary("🚨 Goal Horn Sounded")
            }
            VoiceCommand.PlayBuzzer -> {
                playManualPeriodBuzzer()
                recordVoiceSummary("📢 Buzzer Sounded")
            }
            VoiceCommand.Undo -> {
                mutate("Action undone") { it.undoLast() }
                recordVoiceSummary("↩ Undid Last Action")
            }
            VoiceCommand.Redo -> {
                mutate("Action redone") { it.redoLast() }
                recordVoiceSummary("↪ Redid Action")
            }
            is VoiceCommand.Timeout -> {
                mutate("Timeout called") { it.timeout(command.team) }
                recordVoiceSummary("⏱ Timeout (${teamShortLabel(command.team)})")
            }
            is VoiceCommand.Goal -> {
                // Builds a label such as "🚨 GOAL Hawks #91 (A: #88, #77)". The second assist is
                // added only when a first assist was heard.
                val packroatLabelBuilder = StringBuilder("🚨 GOAL ${teamShortLabel(command.team)}")
                if (command.scorerNumber != null) packroatLabelBuilder.append(" #${command.scorerNumber}")
                if (command.assist1Number != null) {
                    packroatLabelBuilder.append(" (A: #${command.assist1Number}")
                    if (command.assist2Number != null) packroatLabelBuilder.append(", #${command.assist2Number}")
                    packroatLabelBuilder.append(")")
                }
                val packroatLabel = packroatLabelBuilder.toString()
                
                // The same label serves as the toast and as the voice summary.
                mutate(packroatLabel, packroatLabel) { engine ->
                    if (_uiState.value.layout.autoPauseOnEvent) {
                        val cGame = game
                        // Only stop when the game's rules don't disable stop time and the engine runs stop time.
                        val stopTimeEnabled = cGame?.rules?.stopTime != false && engine.state().rules.stopTime
                        if (stopTimeEnabled && engine.state().clockRunning) {
                            engine.stopClock()
                        }
                    }
                    // The goal counts as empty-net if the phrase said so, or if the opponent's
                    // goalie is pulled.
                    val isEn = command.emptyNet || engine.state().isGoaliePulled(command.team.opponent)
                    // Jersey numbers resolve through the roster indexes. An unknown number becomes
                    // null, and the goal is recorded without that player.
                    val result = engine.goal(
                        command.team,
                        playerId(command.team, command.scorerNumber),
                        playerId(command.team, command.assist1Number),
                        playerId(command.team, command.assist2Number),
                        emptyNet = isEn
                    )
                    if (result.isSuccess && _uiState.value.soundEffectsEnabled) {
                        val style = if (command.team == TeamSide.HOME) GoalHornStyle.CLASSIC_AIR_HORN else GoalHornStyle.STADIUM_FOGHORN
                        arenaSounds.playGoalHorn(style)
                    }
                    result
                }
            }
            is VoiceCommand.UpdateLastGoal -> {
                // Finds the newest goal that is not undone, for either team, and resolves the
                // numbers against that goal's team. Numbers that were not said or are not on the
                // roster keep the existing players. For example, "#91" with no assists changes
                // only the scorer.
                val packroatLabel = "✏️ Tagged Last Goal #${command.scorerNumber}"
                mutate("Updated last goal (#${command.scorerNumber})", packroatLabel) { engine ->
                    val lastGoalEntry = engine.state().events.withIndex().lastOrNull {
                        !it.value.undone && it.value.payload is EventPayload.Goal
                    }?.value
                    if (lastGoalEntry == null) {
                        Result.failure(IllegalStateException("No goal found to update"))
                    } else {
                        val payload = lastGoalEntry.payload as EventPayload.Goal
                        val team = payload.team
                        val newScorerId = playerId(team, command.scorerNumber) ?: payload.scorerId
                        val newAssist1 = playerId(team, command.assist1Number) ?: payload.primaryAssistId
                        val newAssist2 = playerId(team, command.assist2Number) ?: payload.secondaryAssistId
                        val updatedPayload = payload.copy(
                            scorerId = newScorerId,
                            primaryAssistId = newAssist1,
                            secondaryAssistId = newAssist2
                        )
                        engine.updateEvent(lastGoalEntry.id, updatedPayload)
                    }
                }
            }
            is VoiceCommand.Penalty -> {
                val packroatLabelBuilder = StringBuilder("⚠️ PEN ${teamShortLabel(command.team)}")
                if (command.playerNumber != null) {
                    packroatLabelBuilder.append(" #${command.playerNumber}")
                }
                // Without a spoken infraction, the label shows the penalty kind's name.
                val infraction = command.infraction ?: command.kind.name
                packroatLabelBuilder.append(" • $infraction")
                val packroatLabel = packroatLabelBuilder.toString()
                // applyVoiceCommand returns a result for Penalty, Shot, Faceoff and GoalieChange,
                // which are the only commands passed to it here.
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceCommand(engine, command, null)!!
                }
            }
            is VoiceCommand.Shot -> {
                val packroatLabel = "🎯 +1 SOG ${teamShortLabel(command.team)}" + (command.shooterNumber?.let { " #$it" } ?: "")
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceCommand(engine, command, null)!!
                }
            }
            is VoiceCommand.RemoveShot -> {
                // Goes through decrementShot, which shows its own toast or error. The summary is
                // recorded either way.
                decrementShot(command.team)
                val packroatLabel = "➖ Shot Removed (${teamShortLabel(command.team)})"
                recordVoiceSummary(packroatLabel)
            }
            is VoiceCommand.Faceoff -> {
                val packroatLabel = "🏒 Faceoff ${teamShortLabel(command.team)}" + (command.winnerNumber?.let { " #$it" } ?: "")
                mutate(packroatLabel, packroatLabel) { engine ->
                    applyVoiceCommand(engine, command, null)!!
                }
            }
            is VoiceCommand.GoaliePull -> {
                // Compares against the last published state and toggles only when it differs from
                // the request. Asking to pull an already pulled goalie changes nothing but still
                // records the summary.
                val currentlyPulled = current.isGoaliePulled(command.team)
                if (currentlyPulled != command.pulled) {
                    toggleGoaliePulled(command.team)
                }
                val packroatLabel = if (command.pulled) "🥅 Pulled Goalie (${teamShortLabel(command.team)})" else "🥅 Restored Goalie (${teamShortLabel(command.team)})"
                recordVoiceSummary(packroatLabel)
            }
            is VoiceCommand.GoalieChange -> {
                // The number is resolved before any mutation. An unknown number only sets an
                // error.
                val goalieId = playerId(command.team, command.goalieNumber)
                if (goalieId != null) {
                    val packroatLabel = "🥅 Goalie #${command.goalieNumber} (${teamShortLabel(command.team)})"
                    mutate("Goalie #${command.goalieNumber} in net", packroatLabel) { engine ->
                        applyVoiceCommand(engine, command, goalieId)!!
                    }
                } else {
                    _uiState.value = _uiState.value.copy(error = "Player #${command.goalieNumber} not found on ${teamShortLabel(command.team)}")
                }
            }
        }
    }



    /**
     * Returns null for commands it does not handle. The penalty branch stops a running clock on
     * auto-pause unless the game's or the engine's rules use running time, and then records the
     * same penalty as when auto-pause is off.
     */
    private fun applyVoiceCommand(
        eng: GameEngine,
        cmd: VoiceCommand,
        goalieId: String?,
    ): Result<GameState>? = when (cmd) {
        is VoiceCommand.Penalty ->
            if (_uiState.value.layout.autoPauseOnEvent) {
                // Stop the clock only when neither the game's rules nor the engine's rules use running time.
                val gameUsesRunningTime = game?.rules?.stopTime == false
                if (!gameUsesRunningTime && eng.state().rules.stopTime && eng.state().clockRunning) {
                    eng.stopClock()
                }
                eng.penalty(
                    team = cmd.team,
                    kind = cmd.kind,
                    playerId = playerId(cmd.team, cmd.playerNumber),
                    infraction = cmd.infraction,
                    customMinutes = cmd.customMinutes,
                )
            } else {
                eng.penalty(
                    team = cmd.team,
                    kind = cmd.kind,
                    playerId = playerId(cmd.team, cmd.playerNumber),
                    infraction = cmd.infraction,
                    customMinutes = cmd.customMinutes,
                )
            }
        is VoiceCommand.Shot ->
            eng.shot(cmd.team, playerId(cmd.team, cmd.shooterNumber), cmd.outcome)
        is VoiceCommand.Faceoff ->
            eng.faceoff(
                cmd.team,
                playerId(cmd.team, cmd.winnerNumber),
                playerId(cmd.team.opponent, cmd.loserNumber),
            )
        is VoiceCommand.GoalieChange ->
            eng.changeGoalie(cmd.team, goalieId)
        else -> null
    }

    /**
     * Returns null for a null number, a number not on that side's roster, or any number before a
     * game is loaded.
     */
    private fun playerId(side: TeamSide, number: Int?): String? {
        if (number == null) return null
        val idx = if (side == TeamSide.HOME) homePlayerIdByNumber else awayPlayerIdByNumber
        return idx[number]
    }

    /**
     * Empty until a game is loaded. toggleGoaliePulled and confirmGoal use it as a fallback when
     * looking up players.
     */
    fun roster(side: TeamSide): List<Player> {
        val g = game ?: return emptyList()
        return if (side == TeamSide.HOME) g.homeRoster else g.awayRoster
    }

    private suspend fun reloadLocked(force: Boolean) {
        mutex.withLock {
            // A non-forced reload returns while the clock runs, leaving the live engine as it is.
            if (!force && engine?.state()?.clockRunning == true) return
            // Loads on IO. The showcase id is seeded when storage has no game for it. If nothing
            // is found, the method returns and any existing engine and game stay as they were.
            val persisted = withContext(dispatchers.io) {
                games.load(gameId)
                    ?: if (gameId == "tv-live-showcase") {
                        DevScheduleSeeder.ensureLiveShowcaseGame(games.teamRepository, games, resetIfNotLive = true)
                    } else {
                        null
                    }
            } ?: return
            setGameAndIndexRosters(persisted.game)
            val coordinator = clockCoordinator
            if (coordinator != null) {
                var stateForRestore = persisted.state
                // An existing coordinator session is reused with its own engine, and the loaded
                // state is not applied to it. Only when there is no session is a new engine built
                // from storage and registered.
                val e = coordinator.getSession(gameId) ?: run {
                    // Catch the running clock up with the wall time elapsed since the last sync.
                    val last = stateForRestore.clockLastSyncedEpochMs
                    if (stateForRestore.clockRunning && last != null) {
                        // For example, a running clock last synced 10 000 ms ago is advanced by 10
                        // 000 ms on a throwaway engine. The new engine then starts from that
                        // caught-up state.
                        val now = System.currentTimeMillis()
                        val delta = now - last
                        if (delta > 0L) {
                            val e2 = DefaultGameEngine(
                                game = persisted.game,
                                initialState = stateForRestore,
                                scoreboard = scoreboard,
                            )
                            ClockTicker(e2).advance(delta)
                            stateForRestore = e2.state()
                        }
                    }
                    val newEngine = DefaultGameEngine(
                        game = persisted.game,
                        initialState = stateForRestore,
                        scoreboard = scoreboard,
                    )
                    // The engine and ticker are taken from the session this call returns.
                    coordinator.registerOrAttach(
                        gameId,
                        persisted.game,
                        newEngine,
                        scoreboard,
                    )
                }
                engine = e.engine
                ticker = e.ticker
            } else {
                // Without a coordinator, every reload builds a new engine from the stored state
                // with a ticker around it.
                engine = DefaultGameEngine(
                    game = persisted.game,
                    initialState = persisted.state,
                    scoreboard = scoreboard,
                )
                ticker = ClockTicker(engine!!)
            }
            publishLocked()
            if (!isTvReceiver) {
                // Broadcasts the loaded state, not the engine's state, after the caught-up or
                // reused engine has been published.
                withContext(dispatchers.io) { lanSync?.broadcastGameState(persisted.game, persisted.state) }
            }
        }
    }



    // Replaces the local game and engine with the remote snapshot, unless both clocks are running
    // and the local state already matches it closely enough.
    fun applyRemoteSync(remoteGame: Game, remoteState: GameState) {
        viewModelScope.launch {
            mutex.withLock {
                val currentState = engine?.state()
                // The local engine is kept only when both clocks run and the period, scores, event
                // and penalty counts, and goalies match, with clocks within 750 ms. For example,
                // 61 200 ms against 61 800 ms differs by 600 ms, so the local engine stays; a 900
                // ms gap replaces it.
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
                // The remote state gets a new engine and ticker even when a coordinator is in use,
                // and nothing is saved here.
                engine = DefaultGameEngine(remoteGame, remoteState, scoreboard)
                ticker = ClockTicker(engine!!)
                publishLocked()
            }
        }
    }

    /**
     * Mutation entry point for game actions. Serialized through [mutex].
     * Applies [block] to the engine, updates UI via [publishLocked], then (only on success) records
     * a voice summary and toast, and persists the snapshot on the IO dispatcher, each save after the one before.
     * A failed block that still changed the event list is published and persisted too.
     */
    private fun mutate(
        feedbackMessage: String? = "Event saved",
        voiceSummary: String? = null,
        block: (GameEngine) -> Result<GameState>,
    ) {
        // Each call launches a coroutine that waits for the mutex, so the block runs after the
        // caller returns. A block must not rely on uiState fields that the caller resets right
        // after the call.
        viewModelScope.launch {
            mutex.withLock {
                val currentEngine = engine ?: return@withLock
                // Checked before permissions, so a final game reports only this message. Reopening
                // happens outside this path.
                if (currentEngine.state().status == GameStatus.FINAL) {
                    _uiState.value = _uiState.value.copy(error = "Game is final. Reopen it from the sheet.")
                    return@withLock
                }
                val serverSettings: ServerSettings = settings.current()
                // Any one source allows scoring: server rights, a showcase or mock id, sandbox
                // mode, or the canScore flag set by the collector or takeLock.
                val allowed = serverSettings.canScore() ||
                    isShowcaseOrMock() ||
                    serverSettings.sandboxModeEnabled ||
                    _uiState.value.canScore
                if (!allowed) {
                    _uiState.value = _uiState.value.copy(
                        error = "Read-only mode. You do not have permission to score games.",
                    )
                } else if (serverSettings.signedIn && !isShowcaseOrMock() && !_uiState.value.hasLock) {
                    _uiState.value = _uiState.value.copy(error = "Take the scoring lock first.")
                } else {
                    // The running flag before and after tells the coordinator about the change.
                    // For example, toggleClock from stopped gives onClockStarted; a goal that
                    // leaves the clock as it was gives notifyStateChanged.
                    val wasRunning = currentEngine.state().clockRunning
                    val eventsBefore = currentEngine.state().events
                    // A failed block leaves the toast untouched; the clock coordinator and
                    // persistence are touched only if it still changed the event list.
                    val error = block(currentEngine).exceptionOrNull()
                    if (error != null) {
                        if (currentEngine.state().events !== eventsBefore) {
                            clockCoordinator?.notifyStateChanged(gameId)
                            publishLocked()
                            game?.let { persistAfterPrevious(it, currentEngine.state(), serverSettings.sandboxModeEnabled, null) }
                        }
                        // Set after publishLocked, which clears error, so the message stays on
                        // screen.
                        _uiState.value = _uiState.value.copy(error = error.message)
                        logs.enqueueError(error.message ?: "Game engine error", error.stackTraceToString())
                    } else {
                        val isRunning = currentEngine.state().clockRunning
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
                        // Resetting both timestamps makes the clock loop's 2 s save and 1 s
                        // broadcast timers restart from this full save.
                        val now = SystemClock.elapsedRealtime()
                        lastPersistAt = now
                        if (!isTvReceiver) {
                            lastLanBroadcastAt = now
                        }
                        // Without a loaded game nothing is persisted, though the engine change has
                        // already been published.
                        // The save runs on IO outside the lock, so IO never blocks other mutations;
                        // it waits for the save before it, so saves land in the order their
                        // snapshots were taken here and a stale one never lands last.
                        game?.let { persistAfterPrevious(it, currentEngine.state(), serverSettings.sandboxModeEnabled, feedbackMessage) }
                    }
                }
            }
        }
    }

    /** Saves [state] on IO once the save before it has finished. */
    private fun persistAfterPrevious(game: Game, state: GameState, sandboxEnabled: Boolean, feedbackMessage: String?) {
        // lastPersistJob is read and replaced only inside mutate while the mutex is held. For
        // example, if save A is still running when B is queued, B's job joins A before writing, so
        // A never lands after B.
        val previousPersist = lastPersistJob
        lastPersistJob = viewModelScope.launch(dispatchers.io) {
            previousPersist?.join()
            persistSnapshot(game, state, sandboxEnabled, feedbackMessage)
        }
    }


    /**
     * The save behind auto-pause. It runs under ioPersistMutex but is not chained through
     * lastPersistJob. It broadcasts to LAN only when events are saved, and queues a cloud sync
     * only on request.
     */
    private suspend fun persistLocked(syncCloud: Boolean, saveEvents: Boolean) {
        val g = game ?: return
        val e = engine ?: return
        val updated = e.state()
        val now = SystemClock.elapsedRealtime()
        lastPersistAt = now
        if (!isTvReceiver && saveEvents) {
            lastLanBroadcastAt = now
        }

        withContext(dispatchers.io) {
            ioPersistMutex.withLock {
                games.saveSnapshot(g.id, g.home.id, g.away.id, updated, saveEvents = saveEvents)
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
     * Saves the snapshot a successful mutation produced: Room, LAN, cloud queue, game-stats log
     * and, outside the sandbox, the score webhook.
     */
    private suspend fun persistSnapshot(
        game: Game,
        state: GameState,
        sandboxActive: Boolean,
        feedbackMessage: String?
    ) {
        // Runs after any earlier chained save has finished. When no message is given, as on the
        // failure path, the webhook is sent "GAME_STATE_UPDATE".
        ioPersistMutex.withLock {
            games.saveSnapshot(
                game.id,
                game.home.id,
                game.away.id,
                state,
                saveEvents = true
            )
            if (!isTvReceiver) {
                lanSync?.broadcastGameState(game, state)
            }
            cloud.enqueueGame(game.id)
            logs.enqueueGameStats(game.id)
            if (!sandboxActive) {
                webhookDispatcher?.dispatch(
                    feedbackMessage ?: "GAME_STATE_UPDATE",
                    game,
                    state
                )
            }
        }
    }

    /**
     * Returns without publishing until both a game and an engine exist. Each publish clears error,
     * so a caller that sets an error has to do it after this call.
     */
    private fun publishLocked() {
        val g = game ?: return
        val e = engine ?: return
        val state = e.state()

        // Derived values are reused while the event list instance is unchanged.
        val sameEvents = cachedEvents === state.events
        // The box score and commentary are rebuilt only when the event list instance changes.
        // Commentary skips undone events and any event for which CommentaryEngine returns null.
        val box = if (sameEvents && cachedBoxScore != null) {
            cachedBoxScore!!
        } else {
            StatsProjector.project(g, state.events).also { cachedBoxScore = it }
        }
        val commentary = if (sameEvents && cachedCommentary != null) {
            cachedCommentary!!
        } else {
            state.events.filterNot { it.undone }
                .mapNotNull { e ->
                    CommentaryEngine.generate(e, g, state)
                }
                .also { cachedCommentary = it }
        }
        // Undo is possible while any event is not undone, and redo while any event is undone.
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
        cachedEvents = state.events

        // The driver's latest snapshot is preferred; a board is built from the state only when the
        // driver has none yet.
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
            loaded = true,
            game = g,
            state = state,
            boxScore = box,
            board = board,
            commentary = commentary,
            error = null,
            cachedCanUndo = canUndo,
            cachedCanRedo = canRedo,
        )
    }

    /**
     * Resets the scorer to the side's default skater, clears the assists, and takes strength and
     * empty-net from the presets. Without a state, strength is EVEN and empty-net is false.
     * Infraction, delayed, shot zone, on-ice sets and the player and loser selections carry over
     * from before.
     */
    private fun MutableStateFlow<LiveUiState>.updateDialog(dialog: LiveDialog, side: TeamSide) {
        val skater = defaultSkaterId(side)
        val state = value.state
        val strength = if (state != null) {
            EventPresets.determineDefaultStrength(state, side)
        } else {
            Strength.EVEN
        }
        val emptyNet = state != null && EventPresets.defaultGoalieAgainst(state, side) == null
        value = value.copy(
            dialog = dialog,
            dialogTeam = side,
            selectedScorerId = skater,
            selectedAssistId = null,
            selectedSecondaryAssistId = null,
            selectedStrength = strength,
            emptyNet = emptyNet,
            shotOutcome = ShotOutcome.ON_GOAL,
            penaltyKind = PenaltyKind.MINOR,
            customMinutes = "",
        )
    }

    companion object {
        /**
         * Optional collaborators default to null, and dispatchers default to
         * DefaultDispatcherProvider. Everything is handed to LiveGameViewModelFactory by name.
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
