/*
 * Drives the league screen by listening to the game repository, rebuilding every derived table
 * from the full game list, and publishing one LeagueUiState snapshot through a StateFlow.
 * recomputeAll is the single funnel: the games Flow, refresh, and changes of points system or
 * division all go through it, and the last two reuse the cached loadedGames instead of reloading.
 * Game selection and RSVP updates patch only the RSVP-related fields of the state. The bracket
 * methods rebuild or edit the slot list in memory and recompute the champion after each change.
 * teamsList, set by recomputeAll or seedDemoTeams, is the seed list that setBracketType and
 * resetBracket build from.
 */
package com.dordetor.ui.league

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PersistedGame
import com.dordetor.data.local.TeamRepository
import com.dordetor.domain.engine.BracketBuilder
import com.dordetor.domain.engine.BracketSlotDraft
import com.dordetor.domain.engine.BracketTeam
import com.dordetor.domain.engine.DisciplineTracker
import com.dordetor.domain.engine.LeagueStandings
import com.dordetor.domain.engine.PointsSystem
import com.dordetor.domain.engine.SeasonStats
import com.dordetor.domain.engine.StandingsConfig
import com.dordetor.domain.model.GameRsvp
import com.dordetor.domain.model.PlayerRsvpStatus
import com.dordetor.domain.model.RsvpHeadcount

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Computes league standings, season stats, RSVP headcounts and cross-game
 * suspensions from the persisted games, and holds the interactive bracket
 * being built.
 *
 * Standings are recomputed whenever the games Flow emits, using the
 * user-selected [PointsSystem] and the optionally selected division.
 */
class LeagueViewModel(
    private val games: GameRepository,
    private val teamsRepo: TeamRepository? = null,
) : ViewModel() {

    /**
     * Every method replaces the value through copy, so any field a method does not name keeps its
     * previous value; outside code only reads uiState.
     */
    private val _uiState = MutableStateFlow(LeagueUiState())
    val uiState: StateFlow<LeagueUiState> = _uiState.asStateFlow()

    /**
     * Seeds from the last recompute or demo seeding; setBracketType and resetBracket produce an
     * empty bracket when this holds fewer than two teams.
     */
    private var teamsList: List<BracketTeam> = emptyList()

    // current scoring/filter inputs, kept so recomputeAll() can re-derive
    // standings whenever any single knob (points system, division) or the
    // underlying games Flow changes.
    private var loadedGames: List<PersistedGame> = emptyList()
    /**
     * Scoring used until setPointsSystem is called.
     */
    private var currentPointsSystem: PointsSystem =
        PointsSystem.TWO_POINT_STANDARD
    /**
     * Null shows the league-wide table; a name with no entry in the per-division map also falls
     * back to that table in recomputeAll.
     */
    private var selectedDivision: String? = null

    init {
        viewModelScope.launch {
            // The emitted value is ignored: each emission only triggers a full loadAll, so the
            // Flow serves purely as a change signal.
            games.observeGames().collect {
                val loaded = games.loadAll()
                loadedGames = loaded
                recomputeAll(loaded)
            }
        }
    }

    /**
     * Derives standings, stats, suspensions, bracket seeds and RSVP headcount from one game list
     * and writes them in a single state update, so the UI never sees tables from different game
     * lists mixed.
     */
    private suspend fun recomputeAll(loaded: List<PersistedGame>) {
        // Games for which gameFrom returns null are dropped from standings. The division is the
        // home team's leagueId if non-blank, else the away team's, else null; for example, home ""
        // and away "North" gives "North".
        val gameResults = loaded.mapNotNull { pg ->
            val divisionForGame = pg.game.home.leagueId?.takeIf { it.isNotBlank() }
                ?: pg.game.away.leagueId?.takeIf { it.isNotBlank() }
            LeagueStandings.gameFrom(
                gameId = pg.game.id,
                homeId = pg.game.home.id, homeName = pg.game.home.name,
                awayId = pg.game.away.id, awayName = pg.game.away.name,
                state = pg.state,
                division = divisionForGame,
            )
        }
        val seasonGamePairs = loaded.map { it.game to it.state }
        val seasonStats = SeasonStats.from(seasonGamePairs)
        val config = StandingsConfig(currentPointsSystem)
        val standingsAll = LeagueStandings.table(gameResults, config)
        val standingsByDivision = LeagueStandings.multiDivisionTable(gameResults, config)
        // Keeps the first-seen order of divisions across gameResults, with no duplicates.
        val divisions = gameResults.mapNotNull { it.division }.distinct()
        // loadAll lists the newest game first; suspensions are served in the order games were played.
        val lockouts = DisciplineTracker.evaluateCrossGameSuspensions(
            loaded.map { it.game }.asReversed(),
            loaded.associate { it.game.id to it.state },
        )

        // A null selection, or one missing from the map, shows standingsAll.
        val displayedStandings = selectedDivision
            ?.let { standingsByDivision[it] }
            ?: standingsAll

        // Team list for bracket seeding: prefer teams that actually appear
        // in the scoped standings, then teams from the loaded games, and
        // fall back to the team repo for a league with no games yet.
        val seededTeams: List<BracketTeam> = when {
            // Standings order is kept, so bracket seeding follows the displayed table.
            displayedStandings.isNotEmpty() ->
                displayedStandings.map { BracketTeam(it.teamId, it.teamName) }
            // distinctBy keeps the first occurrence; games A vs B and B vs C give seeds A, B, C.
            loaded.isNotEmpty() ->
                loaded.flatMap { listOf(
                    BracketTeam(it.game.home.id, it.game.home.name),
                    BracketTeam(it.game.away.id, it.game.away.name),
                ) }.distinctBy { it.id }
            else -> teamsRepo?.getAll()?.map { BracketTeam(it.id, it.name) }.orEmpty()
        }
        teamsList = seededTeams

        // Keeps the user's selected game across recomputes; otherwise falls back to the first
        // loaded game. If the kept id is no longer loaded, the roster is empty but RSVPs are still
        // fetched for that id.
        val selGameId = _uiState.value.selectedGameId ?: loaded.firstOrNull()?.game?.id
        val activeGame = loaded.find { it.game.id == selGameId }
        val activeRoster = activeGame?.game?.let { it.homeRoster + it.awayRoster } ?: emptyList()
        val currentRsvps = selGameId?.let { games.getRsvps(it) } ?: emptyList()
        val calculatedHeadcount = RsvpHeadcount.calculate(activeRoster, currentRsvps)

        val bracketType = _uiState.value.bracketType
        // An existing bracket is kept, so winners already picked survive game reloads; a new
        // bracket is built only when none exists and at least two teams are seeded.
        val nextSlots = _uiState.value.bracketSlots.ifEmpty {
            if (seededTeams.size >= 2) buildBracket(bracketType, seededTeams) else emptyList()
        }
        val champ = checkChampion(nextSlots)

        // pointsSystem and selectedDivision are echoed so the UI shows the inputs that produced
        // these tables.
        _uiState.value = _uiState.value.copy(
            standings = displayedStandings,
            games = gameResults,
            skaters = seasonStats.skaters,
            goalies = seasonStats.goalies,
            bracketType = bracketType,
            bracketSlots = nextSlots,
            championTeamName = champ,
            selectedGameId = selGameId,
            rsvps = currentRsvps,
            activeRoster = activeRoster,
            rsvpHeadcount = calculatedHeadcount,
            pointsSystem = currentPointsSystem,
            divisions = divisions,
            selectedDivision = selectedDivision,
            multiDivisionStandings = standingsByDivision,
            activeLockouts = lockouts,
            seasonGames = seasonGamePairs,
        )
    }

    /** Re-reads every stored game and recomputes all tables. */
    fun refresh() {
        // Same path as the games Flow collector, for callers that need a reload without a
        // repository emission.
        viewModelScope.launch {
            val loaded = games.loadAll()
            loadedGames = loaded
            recomputeAll(loaded)
        }
    }

    /** User changed the scoring system — re-derive helper that reuses
     *  the already-loaded games list instead of hitting the repository
     *  again. */
    fun setPointsSystem(system: PointsSystem) {
        currentPointsSystem = system
        // Before the first load completes, loadedGames is empty and the recompute yields empty
        // tables.
        viewModelScope.launch { recomputeAll(loadedGames) }
    }

    /** [division] null = show every team league-wide. */
    fun selectDivision(division: String?) {
        selectedDivision = division
        // Works on the cached games, like setPointsSystem.
        viewModelScope.launch { recomputeAll(loadedGames) }
    }

    /**
     * Updates only the selection and RSVP fields. An id absent from loadedGames gives an empty
     * roster, while RSVPs are still read from the repository.
     */
    fun selectGame(gameId: String) {
        viewModelScope.launch {
            val selectedGame = loadedGames.find { it.game.id == gameId }
            val roster = selectedGame?.game?.let { it.homeRoster + it.awayRoster } ?: emptyList()
            // Reload the persisted RSVPs for the newly selected game.
            val persistedRsvps = games.getRsvps(gameId)
            _uiState.value = _uiState.value.copy(
                selectedGameId = gameId,
                activeRoster = roster,
                rsvps = persistedRsvps,
                rsvpHeadcount = RsvpHeadcount.calculate(roster, persistedRsvps),
            )
        }
    }

    fun updateRsvp(playerId: String, status: PlayerRsvpStatus, note: String? = null) {
        // Without a selected game there is nothing to attach the RSVP to, so the call does
        // nothing.
        val selectedId = _uiState.value.selectedGameId ?: return
        viewModelScope.launch {
            // The timestamp is taken when the coroutine runs, not when the caller invoked the
            // method.
            val rsvp = GameRsvp(
                selectedId,
                playerId,
                status,
                note,
                System.currentTimeMillis(),
            )
            // Persist first, then re-read the stored RSVPs.
            games.saveRsvp(rsvp)
            // Reading back after the save makes the headcount reflect everything stored for the
            // game, not just this one change. The roster is taken from the current state, so it
            // belongs to the game that selectGame last chose.
            val latestRsvps = games.getRsvps(selectedId)
            _uiState.value = _uiState.value.copy(
                rsvps = latestRsvps,
                rsvpHeadcount = RsvpHeadcount.calculate(_uiState.value.activeRoster, latestRsvps),
            )
        }
    }

    /**
     * Changing the type always rebuilds from teamsList, discarding picked winners.
     */
    fun setBracketType(type: BracketType) {
        val slots = if (teamsList.size >= 2) buildBracket(type, teamsList) else emptyList()
        _uiState.value = _uiState.value.copy(
            bracketType = type,
            bracketSlots = slots,
            championTeamName = checkChampion(slots),
        )
    }

    /**
     * Rebuilds with the current type, which clears every recorded winner and propagated team.
     */
    fun resetBracket() {
        val type = _uiState.value.bracketType
        val slots = if (teamsList.size >= 2) buildBracket(type, teamsList) else emptyList()
        _uiState.value = _uiState.value.copy(bracketSlots = slots, championTeamName = null)
    }

    /**
     * Records a winner for a single slot and propagates it to the
     * designated next-round slot.
     */
    fun selectWinner(slotId: String, winnerTeamId: String) {
        // Works on a copy of the slot list and publishes it once at the end, after the winner,
        // next-round and loser placements are applied.
        val currentSlots = _uiState.value.bracketSlots.toMutableList()
        val idx = currentSlots.indexOfFirst { it.id == slotId }
        // An unknown slot id leaves the state unchanged.
        if (idx == -1) return

        val slot = currentSlots[idx]
        // Any id other than the home team's is treated as the away side for its label.
        val winnerName = if (winnerTeamId == slot.homeTeamId) slot.homeLabel else slot.awayLabel

        currentSlots[idx] = slot.copy(winnerTeamId = winnerTeamId)

        // Auto-propagate to the next slot if configured
        val nextSlotId = slot.feedsWinnerSlotId
        // Any side value other than "HOME" places the winner on the away side of the next slot.
        val nextSide = slot.feedsWinnerSide
        if (nextSlotId != null) {
            val nextIdx = currentSlots.indexOfFirst { it.id == nextSlotId }
            if (nextIdx != -1) {
                val nextSlot = currentSlots[nextIdx]
                currentSlots[nextIdx] = if (nextSide == "HOME") {
                    nextSlot.copy(homeTeamId = winnerTeamId, homeLabel = winnerName)
                } else {
                    nextSlot.copy(awayTeamId = winnerTeamId, awayLabel = winnerName)
                }
            }
        }

        // The loser drops into the losers-bracket slot that names this match.
        val loserId = if (winnerTeamId == slot.homeTeamId) slot.awayTeamId else slot.homeTeamId
        val loserName = if (winnerTeamId == slot.homeTeamId) slot.awayLabel else slot.homeLabel
        // Losers slots name their pending entrant with this label until a team is placed there.
        val loserTag = "Loser of ${slot.id}"
        // Set when this slot already had a winner, giving the team placed as loser last time. For
        // example, with home A and away B, picking A puts B into the losers slot, whose label then
        // becomes B's name. Picking B afterwards finds no tag, so the round-1 losers slot holding
        // B is found through this id and B is replaced with A.
        val previousLoserId = slot.winnerTeamId?.let { prev ->
            if (prev == slot.homeTeamId) slot.awayTeamId else slot.homeTeamId
        }
        val loserIdx = currentSlots.indexOfFirst { it.homeLabel == loserTag || it.awayLabel == loserTag }
            .takeIf { it != -1 }
            ?: currentSlots.indexOfFirst {
                // Only a first-round winners match feeds a losers slot, always one of round 1.
                previousLoserId != null && slot.bracket == "W" && slot.round == 1 &&
                    it.bracket == "L" && it.round == 1 &&
                    (it.homeTeamId == previousLoserId || it.awayTeamId == previousLoserId)
            }
        // loserId is null when the opposing side of the slot is empty, so nothing drops down.
        if (loserId != null && loserIdx != -1) {
            val l = currentSlots[loserIdx]
            // The home side is chosen when it carries the tag, or when the tag is not on the away
            // side and home holds the previous loser; otherwise the away side is used.
            val loserOnHome = l.homeLabel == loserTag ||
                (l.awayLabel != loserTag && previousLoserId != null && l.homeTeamId == previousLoserId)
            currentSlots[loserIdx] = if (loserOnHome) {
                l.copy(homeTeamId = loserId, homeLabel = loserName)
            } else {
                l.copy(awayTeamId = loserId, awayLabel = loserName)
            }
        }

        // Recomputed on every pick, so changing the final's winner changes the champion.
        val champ = checkChampion(currentSlots)
        _uiState.value = _uiState.value.copy(bracketSlots = currentSlots, championTeamName = champ)
    }

    /**
     * Builds the slots with BracketBuilder, then pushes bye winners forward in a single pass in
     * list order, so each auto-advanced slot moves its winner exactly one round.
     */
    private fun buildBracket(type: BracketType, teams: List<BracketTeam>): List<BracketSlotDraft> {
        val rawSlots = if (type == BracketType.SINGLE) {
            BracketBuilder.singleElimination("playoffs", teams)
        } else {
            BracketBuilder.doubleElimination("playoffs", teams)
        }

        // Initial propagation of byes/auto-advance
        val slots = rawSlots.toMutableList()
        for (i in slots.indices) {
            val slot = slots[i]
            if (slot.autoAdvance && slot.winnerTeamId != null && slot.feedsWinnerSlotId != null) {
                val winnerName = if (slot.winnerTeamId == slot.homeTeamId) slot.homeLabel else slot.awayLabel
                val nextIdx = slots.indexOfFirst { it.id == slot.feedsWinnerSlotId }
                if (nextIdx != -1) {
                    val nextSlot = slots[nextIdx]
                    slots[nextIdx] = if (slot.feedsWinnerSide == "HOME") {
                        nextSlot.copy(homeTeamId = slot.winnerTeamId, homeLabel = winnerName)
                    } else {
                        nextSlot.copy(awayTeamId = slot.winnerTeamId, awayLabel = winnerName)
                    }
                }
            }
        }
        return slots
    }

    /**
     * Prefers a slot in bracket "F"; otherwise uses the highest-round "W" slot, and maxByOrNull
     * takes the first of any tie. Returns the winning side's label, or null while that slot has no
     * winner.
     */
    private fun checkChampion(slots: List<BracketSlotDraft>): String? {
        val finalSlot = slots.find { it.bracket == "F" }
            ?: slots.filter { it.bracket == "W" }.maxByOrNull { it.round }
        return if (finalSlot != null && finalSlot.winnerTeamId != null) {
            if (finalSlot.winnerTeamId == finalSlot.homeTeamId) finalSlot.homeLabel else finalSlot.awayLabel
        } else null
    }

    /**
     * Persists 4 default teams if none exist yet, then rebuilds the bracket
     * with real seeds. Safe to call multiple times.
     */
    fun seedDemoTeams() {
        viewModelScope.launch {
            val repo = teamsRepo ?: return@launch
            // Teams are saved only into an empty repository, so repeated calls do not add
            // duplicates.
            if (repo.getAll().isEmpty()) {
                repo.saveTeam("Thunderbirds", null, null, null, "#1565C0", "#FFC107")
                repo.saveTeam("Ice Wolves",   null, null, null, "#C62828", "#FFFFFF")
                repo.saveTeam("Polar Bears",  null, null, null, "#00838F", "#E0E0E0")
                repo.saveTeam("Vipers",       null, null, null, "#2E7D32", "#FFD54F")
            }
            // Re-read so the bracket uses the ids the repository stored.
            val dbTeams = repo.getAll()
            val mappedTeams = dbTeams.map { BracketTeam(it.id, it.name) }
            // Later setBracketType and resetBracket calls rebuild from these teams until the next
            // recompute replaces them.
            teamsList = mappedTeams
            val slots = buildBracket(_uiState.value.bracketType, mappedTeams)
            _uiState.value = _uiState.value.copy(
                bracketSlots = slots,
                championTeamName = checkChampion(slots)
            )
        }
    }

    companion object {
        /**
         * The returned factory builds a LeagueViewModel with the given repositories for whatever
         * class is requested and casts it to T unchecked.
         */
        fun factory(
            games: GameRepository,
            teams: TeamRepository? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LeagueViewModel(games, teams) as T
        }
    }
}
