/*
 * Connects a game's score sheet screen to a game engine, holding both editable form text and the
 * engine's latest state in one StateFlow for the UI. Typing handlers only change the form text.
 * The save, sign, incident, star and lifecycle actions pass through mutate, which runs the engine
 * call under a mutex, tells the clock coordinator about clock start, stop or change, saves a
 * snapshot, republishes the UI and queues a cloud upload. The engine and game come from reload,
 * which prefers a live clock session so ticks and edits act on the same engine. A second coroutine
 * republishes the UI on each clock emission.
 */
package com.dordetor.ui.sheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.engine.addIncidentReport
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.reopen
import com.dordetor.domain.engine.setNote
import com.dordetor.domain.engine.setOfficials
import com.dordetor.domain.engine.setRosterLocked
import com.dordetor.domain.engine.setStaff
import com.dordetor.domain.engine.setThreeStars
import com.dordetor.domain.engine.sign
import com.dordetor.domain.model.DisciplinaryRecommendation
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.IncidentCategory
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.Officials
import com.dordetor.domain.model.SignatureRole
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.ThreeStarsOfTheGame

import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Binds the score sheet surface to the [GameEngine]: officials, staff, notes,
 * incident reports, three stars and signatures.
 *
 * Edits persist to [com.dordetor.data.local.GameRepository] and
 * enqueue to [CloudSync].
 * Reuses an active [LiveClockCoordinator] session when available so the clock
 * tick and engine mutations share one state.
 */
class GameSheetViewModel(
    private val gameId: String,
    private val games: GameRepository,
    private val cloud: CloudSync,
    private val clockCoordinator: LiveClockCoordinator? = null
) : ViewModel() {

    /**
     * Both stay null until reload finds a persisted game, and until then every mutate and publish
     * call returns without effect.
     */
    private var engine: GameEngine? = null
    private var game: Game? = null
    /**
     * Serializes reload, every mutate block and the clock collector, so engine state is never read
     * while another coroutine is changing it.
     */
    private val mutex = Mutex()

    /**
     * Holds both unsaved form text and the engine snapshot, so the UI reads everything from one
     * flow.
     */
    private val _uiState = MutableStateFlow(SheetUiState())
    val uiState: StateFlow<SheetUiState> = _uiState.asStateFlow()

    init {
        // Runs under the mutex, so a mutate launched right away waits for it and then sees the
        // loaded engine.
        viewModelScope.launch { reload() }

        if (clockCoordinator != null) {
            viewModelScope.launch {
                // Sync UI state with live clock ticks while the sheet view is active
                while (isActive) {
                    // Polls every 250 ms until the coordinator has a session for this game, and
                    // polls again if a collected flow ever completes.
                    val sf = clockCoordinator.getActiveStateFlow(gameId)
                    if (sf == null) {
                        delay(250) // Wait for clock coordinator to expose the session
                        continue
                    }

                    // A StateFlow never completes, so once a session flow is found this collect
                    // normally runs until viewModelScope is cancelled.
                    sf.collect { live ->
                        // Only republish the UI; no snapshot is saved here
                        mutex.withLock {
                            // This is an identity check, so any new state object triggers a
                            // republish. publishClockLocked reads engine.state() rather than the
                            // emitted value, and leaves form fields and any error untouched.
                            if (_uiState.value.state !== live) {
                                publishClockLocked()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * These handlers only change form text; nothing reaches the engine until a save or sign call,
     * and the next successful mutation overwrites unsaved text with engine values through
     * publishLocked.
     */
    fun onReferee(value: String) = _uiState.update { it.copy(referee = value) }
    fun onLinesman1(value: String) = _uiState.update { it.copy(linesman1 = value) }
    fun onLinesman2(value: String) = _uiState.update { it.copy(linesman2 = value) }
    fun onScorekeeper(value: String) = _uiState.update { it.copy(scorekeeper = value) }
    fun onHomeCoach(value: String) = _uiState.update { it.copy(homeCoach = value) }
    fun onHomeAssistant(value: String) = _uiState.update { it.copy(homeAssistant = value) }
    fun onHomeTrainer(value: String) = _uiState.update { it.copy(homeTrainer = value) }
    fun onAwayCoach(value: String) = _uiState.update { it.copy(awayCoach = value) }
    fun onAwayAssistant(value: String) = _uiState.update { it.copy(awayAssistant = value) }
    fun onAwayTrainer(value: String) = _uiState.update { it.copy(awayTrainer = value) }

    fun onNotes(value: String) = _uiState.update { it.copy(notes = value) }
    fun onHomeSign(value: String) = _uiState.update { it.copy(homeSign = value) }
    fun onAwaySign(value: String) = _uiState.update { it.copy(awaySign = value) }
    fun onRefereeSign(value: String) = _uiState.update { it.copy(refereeSign = value) }

    /**
     * The form values are read when the block runs inside the mutex, not when this is called, so
     * edits made in between are included.
     */
    fun saveOfficials() = mutate { engine ->
        val s = _uiState.value
        engine.setOfficials(Officials(s.referee, s.linesman1, s.linesman2, s.scorekeeper))
    }

    fun saveStaff() = mutate { engine ->
        val s = _uiState.value
        // The block returns the last expression, so only the AWAY call's Result decides whether
        // mutate reports an error and whether it saves.
        engine.setStaff(TeamSide.HOME, s.homeCoach, s.homeAssistant, s.homeTrainer)
        engine.setStaff(TeamSide.AWAY, s.awayCoach, s.awayAssistant, s.awayTrainer)
    }

    fun saveNotes() = mutate { engine -> engine.setNote(_uiState.value.notes) }

    /**
     * Surrounding whitespace is trimmed from the typed name before signing; signatureData is
     * passed through unchanged.
     */
    fun signHome(signatureData: String? = null) = mutate { engine ->
        engine.sign(SignatureRole.HOME, _uiState.value.homeSign.trim(), signatureData = signatureData)
    }
    fun signAway(signatureData: String? = null) = mutate { engine ->
        engine.sign(SignatureRole.AWAY, _uiState.value.awaySign.trim(), signatureData = signatureData)
    }
    fun signReferee(signatureData: String? = null) = mutate { engine ->
        engine.sign(SignatureRole.REFEREE, _uiState.value.refereeSign.trim(), signatureData = signatureData)
    }

    /**
     * Each report gets a fresh random UUID and the device's current wall-clock time, so two
     * identical calls make two separate reports.
     */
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
        recommendation: DisciplinaryRecommendation = DisciplinaryRecommendation.AUTOMATIC_1_GAME
    ) = mutate { engine ->
        engine.addIncidentReport(
            IncidentReport(
                id = UUID.randomUUID().toString(),
                penaltyEventId = penaltyEventId,
                period = period,
                clockRemainingMs = clockRemainingMs,
                team = team,
                playerId = playerId,
                ruleViolated = ruleViolated,
                details = details,
                refereeSignature = refereeSignature,
                reportedAtEpochMs = System.currentTimeMillis(),
                category = category,
                officialBadgeNumber = officialBadgeNumber,
                locationOnIce = locationOnIce,
                injuredParty = injuredParty,
                recommendation = recommendation
            )
        )
    }

    fun setRosterLocked(locked: Boolean) = mutate { engine -> engine.setRosterLocked(locked) }

    fun saveThreeStars(threeStars: ThreeStarsOfTheGame) = mutate { engine -> engine.setThreeStars(threeStars) }

    fun autoSelectThreeStars() = mutate { engine ->
        val currentGame = game ?: return@mutate Result.failure(IllegalStateException("Game not loaded"))
        val recommended = StatsProjector.recommendThreeStars(currentGame, engine.state())
        // Preserve any existing fan vote tallies if they were set
        val finalStars = recommended.copy(fanVoteTallies = engine.state().threeStars.fanVoteTallies)
        engine.setThreeStars(finalStars)
    }

    fun castFanStarVote(playerId: String) = mutate { engine ->
        val currentStars = engine.state().threeStars
        val newTallies = currentStars.fanVoteTallies.toMutableMap()
        // A player's count goes up by one, starting from zero when absent; for example, tallies
        // {p7=2} become {p7=3}, and a first vote for p9 adds p9=1.
        newTallies[playerId] = (newTallies[playerId] ?: 0) + 1

        // Without a loaded game only the vote tallies are updated
        val currentGame = game ?: return@mutate engine.setThreeStars(currentStars.copy(fanVoteTallies = newTallies))

        // Refresh the vote count on a selected star that received this vote
        val updatedStars = currentStars.copy(
            firstStar = currentStars.firstStar?.let { star ->
                if (star.playerId == playerId) star.copy(fanVotes = newTallies[playerId] ?: 0) else star
            },
            secondStar = currentStars.secondStar?.let { star ->
                if (star.playerId == playerId) star.copy(fanVotes = newTallies[playerId] ?: 0) else star
            },
            thirdStar = currentStars.thirdStar?.let { star ->
                if (star.playerId == playerId) star.copy(fanVotes = newTallies[playerId] ?: 0) else star
            },
            fanVoteTallies = newTallies
        )
        // A selection that already exists is kept as is, with only its vote counts refreshed.
        val finalStars = if (updatedStars.isSelected) {
            updatedStars
        } else {
            // Fall back to auto-stars if none explicitly selected yet
            val sheet = StatsProjector.sheet(currentGame, engine.state())
            // sortedByDescending is stable, so players with equal votes keep the map's iteration
            // order.
            val topVotedIds = newTallies.entries.sortedByDescending { it.value }.map { it.key }.take(3)
            val autoRec = StatsProjector.recommendThreeStars(currentGame, engine.state())

            // Fan favourites come before stat picks and duplicates are dropped; with votes [a, b]
            // and stat picks [b, c, d], the list is [a, b, a, b, c, d], then [a, b, c, d], then
            // [a, b, c].
            val combinedIds = (topVotedIds + listOfNotNull(autoRec.firstStar?.playerId, autoRec.secondStar?.playerId, autoRec.thirdStar?.playerId)).distinct().take(3)
            ThreeStarsOfTheGame(
                firstStar = combinedIds.getOrNull(0)?.let { id -> StatsProjector.buildStarSelection(1, id, currentGame, sheet, newTallies[id] ?: 0) },
                secondStar = combinedIds.getOrNull(1)?.let { id -> StatsProjector.buildStarSelection(2, id, currentGame, sheet, newTallies[id] ?: 0) },
                thirdStar = combinedIds.getOrNull(2)?.let { id -> StatsProjector.buildStarSelection(3, id, currentGame, sheet, newTallies[id] ?: 0) },
                selectedBy = "Fan Poll + Official Stats",
                fanVoteTallies = newTallies
            )
        }
        engine.setThreeStars(finalStars)
    }

    fun endGame() = mutate { engine ->
        val res = engine.endGame()
        // Stars are filled in automatically only when ending succeeds and nobody has picked them
        // yet, and only if the recommendation is itself a full selection.
        if (res.isSuccess && !engine.state().threeStars.isSelected) {
            val currentGame = game
            if (currentGame != null) {
                val recommended = StatsProjector.recommendThreeStars(currentGame, engine.state())
                if (recommended.isSelected) {
                    engine.setThreeStars(recommended)
                }
            }
        }
        // A failed engine.endGame() is returned as is, so its error is shown and nothing is saved.
        if (res.isFailure) res else Result.success(engine.state())
    }

    fun finalizeGame() = mutate { engine -> engine.finalize() }

    fun reopen() = mutate { engine -> engine.reopen() }

    /**
     * If the repository has no game, nothing is published and engine stays null, so every later
     * action does nothing.
     */
    private suspend fun reload() {
        mutex.withLock {
            val persisted = games.load(gameId) ?: return
            // A failure while loading the season list is swallowed and gives an empty list, so the
            // sheet still opens.
            cachedSeasonGames = runCatching { games.loadAll().map { it.game to it.state } }.getOrDefault(emptyList())
            // A live session supplies its own game and engine in place of the persisted ones, so
            // clock ticks and sheet edits change one shared state.
            val session = clockCoordinator?.getSession(gameId)
            if (session != null) {
                game = session.game
                engine = session.engine
            } else {
                game = persisted.game
                engine = DefaultGameEngine(persisted.game, persisted.state)
            }
            publishLocked()
        }
    }

    /**
     * Filled only by reload; publishing swaps in the current game's latest state without reloading
     * the list.
     */
    private var cachedSeasonGames: List<Pair<Game, GameState>> = emptyList()

    /**
     * Returns at once and runs the block later in a coroutine under the mutex, so callers cannot
     * see its result; failures appear only as uiState.error.
     */
    private fun mutate(block: (GameEngine) -> Result<GameState>) {
        viewModelScope.launch {
            mutex.withLock {
                val current = engine ?: return@launch
                // Captured before the block so the comparison below can tell whether this action
                // started or stopped the clock.
                val wasRunning = current.state().clockRunning

                // A failed action returns here, so the coordinator is not told, no snapshot is
                // saved, the form keeps its text and the message is shown.
                block(current).onFailure { ex ->
                    _uiState.update { it.copy(error = ex.message) }
                    return@launch
                }

                val isNowRunning = current.state().clockRunning
                // Exactly one coordinator call is made: stopped for running to not running,
                // started for not running to running, otherwise a plain change notice.
                if (wasRunning && !isNowRunning) {
                    clockCoordinator?.onClockStopped(gameId)
                } else if (!wasRunning && isNowRunning) {
                    clockCoordinator?.onClockStarted(gameId)
                } else {
                    clockCoordinator?.notifyStateChanged(gameId)
                }

                // reload sets game and engine together, so once engine is non-null this check
                // normally passes.
                val g = game ?: return@launch
                // The snapshot is saved before publishing and queuing the upload, so the cloud
                // queue only refers to a state already stored locally.
                games.saveSnapshot(g.id, g.home.id, g.away.id, current.state())
                publishLocked()
                cloud.enqueueGame(g.id)
            }
        }
    }

    /**
     * Overwrites every form field with the engine's values and clears any error, so it runs after
     * successful mutations and on load but not on clock ticks.
     */
    private fun publishLocked() {
        val g = game ?: return
        val e = engine ?: return
        val state = e.state()
        val sheet = StatsProjector.sheet(g, state)
        // Replaces this game's cached entry with the live state; for example, cached [g1, g2] with
        // current g2 become [g1, g2(new state)], and a game missing from the cache is appended.
        val updatedSeasonGames = cachedSeasonGames.filterNot { it.first.id == g.id } + (g to state)
        _uiState.update {
            it.copy(
                game = g,
                state = state,
                sheet = sheet,
                seasonGames = updatedSeasonGames,
                referee = state.officials.referee,
                linesman1 = state.officials.linesman1,
                linesman2 = state.officials.linesman2,
                scorekeeper = state.officials.scorekeeper,
                homeCoach = state.homeStaff.coach,
                homeAssistant = state.homeStaff.assistant,
                homeTrainer = state.homeStaff.trainer,
                awayCoach = state.awayStaff.coach,
                awayAssistant = state.awayStaff.assistant,
                awayTrainer = state.awayStaff.trainer,
                notes = state.notes,
                homeSign = state.signatures.find { s -> s.role == SignatureRole.HOME }?.name.orEmpty(),
                awaySign = state.signatures.find { s -> s.role == SignatureRole.AWAY }?.name.orEmpty(),
                refereeSign = state.signatures.find { s -> s.role == SignatureRole.REFEREE }?.name.orEmpty(),
                error = null
            )
        }
    }

    /**
     * The caller must hold mutex. Updates only the game, state, sheet and season list.
     */
    private fun publishClockLocked() {
        val g = game ?: return
        val e = engine ?: return
        val state = e.state()
        _uiState.update {
            it.copy(
                game = g,
                state = state,
                sheet = StatsProjector.sheet(g, state),
                seasonGames = cachedSeasonGames.filterNot { c -> c.first.id == g.id } + (g to state)
            )
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds a GameSheetViewModel, so the unchecked
         * cast only holds when this class is the one requested.
         */
        fun factory(
            gameId: String,
            games: GameRepository,
            cloud: CloudSync,
            clockCoordinator: LiveClockCoordinator? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GameSheetViewModel(gameId, games, cloud, clockCoordinator) as T
        }
    }
}
