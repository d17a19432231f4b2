/*
 * Drives the home screen. On creation it seeds demo teams, rosters and a finished demo game, loads
 * a schedule, and starts collecting games, teams and settings into one HomeUiState flow. Writes in
 * this class use _uiState.update, so each writer changes only its own fields of the latest state.
 * refreshLiveGames merges remote results with local recent games. scoreScheduledSlot turns a
 * schedule slot into a local game id, creating the game the first time.
 */
package com.dordetor.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PersistedGame
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.LiveGameDto
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * The repositories, cloud sync and dispatchers are internal, so code outside this class in the
 * same module can use them as well as this class.
 */
class HomeViewModel(
    internal val games: GameRepository,
    internal val teams: TeamRepository,
    internal val cloud: CloudSync,
    private val settings: SettingsStore,
    internal val dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
) : ViewModel() {
    /**
     * The collectors built in init are given this view model. Because _uiState is internal, code
     * outside this class in the module can also write to it.
     */
    internal val _uiState = MutableStateFlow(HomeUiState())
    /**
     * This is a read-only view of _uiState for the UI to observe.
     */
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // Runs on the io dispatcher alongside refreshLiveGames from init, and both call
        // getOrSeedSchedule. The demo seeding and getOrSeedSchedule each take games.seedLock, so
        // one seeding waits for the other.
        viewModelScope.launch(dispatchers.io) {
            // The demo seeding runs before the schedule lookup inside this coroutine, so the demo
            // teams exist before getOrSeedSchedule is called.
            seedAaaDemoGameIfNeeded()
            val seededSchedule = DevScheduleSeeder.getOrSeedSchedule(teams, games)
            // Prefer the dev pre-game card, else the first slot that isn't FINAL.
            val oneHourMatch = seededSchedule.firstOrNull { it.id == "dev-pregame-1h" }
                ?: seededSchedule.firstOrNull { !it.status.equals("FINAL", ignoreCase = true) }
            // This writes only the schedule fields. refreshLiveGames writes the same two fields,
            // and whichever update runs last wins, except that refreshLiveGames keeps the old
            // values when its own results are empty or null.
            _uiState.update { it.copy(
                scheduledGames = seededSchedule,
                upcomingOneHourGame = oneHourMatch,
            ) }
        }
        // Each collect suspends for as long as viewModelScope is active, so these three coroutines
        // run until the view model is cleared.
        viewModelScope.launch { games.observeGames().collect(RecentGamesCollector(this@HomeViewModel)) }
        viewModelScope.launch { teams.observeTeams().collect(TeamListCollector(this@HomeViewModel)) }
        viewModelScope.launch { settings.settings.collect(SettingsCollector(this@HomeViewModel)) }
        // This is launched on viewModelScope's default dispatcher, not dispatchers.io, so it may
        // finish before or after the seeding coroutine above.
        refreshLiveGames()
    }

    /**
     * Makes sure the AAA demo teams, their rosters and a FINAL 3-2 demo game
     * exist and removes empty leftover games, under games.seedLock.
     */
    private suspend fun seedAaaDemoGameIfNeeded() = games.seedLock.withLock {
        // Teams are read once, and both lookups use this same list. A team is matched by name,
        // ignoring case, and saveTeam is called only when no match is found.
        val existingTeams = teams.getAll()
        val aaaHome = existingTeams.firstOrNull { it.name.equals("AAA Ice Dogs", ignoreCase = true) }
            ?: teams.saveTeam("AAA Ice Dogs", "https://api.dicebear.com/7.x/identicon/svg?seed=AAAIceDogs", "icedogs@score.local", "AAA", "#0288D1", "#FFFFFF")
        val aaaAway = existingTeams.firstOrNull { it.name.equals("AAA Knights", ignoreCase = true) }
            ?: teams.saveTeam("AAA Knights", "https://api.dicebear.com/7.x/identicon/svg?seed=AAAKnights", "knights@score.local", "AAA", "#C2185B", "#FFD54F")

        // AAA Ice Dogs
        val homeRoster = teams.roster(aaaHome.id)
        // A player counts as present if the roster has someone with that jersey number, whatever
        // their name. That player's id is then the one used in the demo goals and penalties.
        val hockeyLegendHome = homeRoster.firstOrNull { it.number == 99 } ?: run {
            val player = Player(
                id = "p-gretzky-99",
                teamId = aaaHome.id,
                number = 99,
                name = "Wayne Gretzky",
                position = Position.C,
                email = "gretzky@score.local",
                phone = "555-0199"
            )
            teams.savePlayer(player)
            player
        }
        val homeScorer2 = homeRoster.firstOrNull { it.number == 11 } ?: run {
            val player = Player(
                id = "p-messier-11",
                teamId = aaaHome.id,
                number = 11,
                name = "Mark Messier",
                position = Position.LW,
                email = "messier@score.local",
                phone = "555-0111"
            )
            teams.savePlayer(player)
            player
        }
        val homeScorer3 = homeRoster.firstOrNull { it.number == 17 } ?: run {
            val player = Player(
                id = "p-kurri-17",
                teamId = aaaHome.id,
                number = 17,
                name = "Jari Kurri",
                position = Position.RW,
                email = "kurri@score.local",
                phone = "555-0117"
            )
            teams.savePlayer(player)
            player
        }
        // These players are not used in any demo event, so they are only saved when their number
        // is missing and are never kept in a variable.
        if (homeRoster.none { it.number == 7 }) {
            teams.savePlayer(
                Player(
                    id = "p-coffey-7",
                    teamId = aaaHome.id,
                    number = 7,
                    name = "Paul Coffey",
                    position = Position.D,
                    email = "coffey@score.local",
                    phone = "555-0107"
                )
            )
        }
        if (homeRoster.none { it.number == 31 }) {
            teams.savePlayer(
                Player(
                    id = "p-fuhr-31",
                    teamId = aaaHome.id,
                    number = 31,
                    name = "Grant Fuhr",
                    position = Position.G,
                    email = "fuhr@score.local",
                    phone = "555-0131"
                )
            )
        }

        // AAA Knights
        val awayRoster = teams.roster(aaaAway.id)
        val awayLegend = awayRoster.firstOrNull { it.number == 97 } ?: run {
            val player = Player(
                id = "p-mcdavid-97",
                teamId = aaaAway.id,
                number = 97,
                name = "Connor McDavid",
                position = Position.C,
                email = "mcdavid@score.local",
                phone = "555-0197"
            )
            teams.savePlayer(player)
            player
        }
        val awayTwo = awayRoster.firstOrNull { it.number == 29 } ?: run {
            val player = Player(
                id = "p-draisaitl-29",
                teamId = aaaAway.id,
                number = 29,
                name = "Leon Draisaitl",
                position = Position.LW,
                email = "draisaitl@score.local",
                phone = "555-0129"
            )
            teams.savePlayer(player)
            player
        }
        if (awayRoster.none { it.number == 18 }) {
            teams.savePlayer(
                Player(
                    id = "p-hyman-18",
                    teamId = aaaAway.id,
                    number = 18,
                    name = "Zach Hyman",
                    position = Position.RW,
                    email = "hyman@score.local",
                    phone = "555-0118"
                )
            )
        }
        if (awayRoster.none { it.number == 2 }) {
            teams.savePlayer(
                Player(
                    id = "p-bouchard-2",
                    teamId = aaaAway.id,
                    number = 2,
                    name = "Evan Bouchard",
                    position = Position.D,
                    email = "bouchard@score.local",
                    phone = "555-0102"
                )
            )
        }
        if (awayRoster.none { it.number == 74 }) {
            teams.savePlayer(
                Player(
                    id = "p-skinner-74",
                    teamId = aaaAway.id,
                    number = 74,
                    name = "Stuart Skinner",
                    position = Position.G,
                    email = "skinner@score.local",
                    phone = "555-0174"
                )
            )
        }

        // The fixed id lets each launch find the same demo game with games.load instead of
        // creating a duplicate.
        val demoId = "demo-aaa-3-2-game"
        
        val allGames = games.loadAll()
        // This runs on every seeding. It deletes games that have no events, a 0-0 display score
        // and a status other than SCHEDULED, unless the id starts with "dev-" or is one of the two
        // demo ids. For example, a game that was started and then left with no events is removed.
        allGames.filter {
            it.state.events.isEmpty() &&
            it.state.displayHomeScore == 0 &&
            it.state.displayAwayScore == 0 &&
            it.state.status != GameStatus.SCHEDULED &&
            !it.game.id.startsWith("dev-") &&
            it.game.id != demoId &&
            it.game.id != "demo-bbb-4-1-game"
        }.forEach { garbage ->
             games.deleteGame(garbage.game.id)
        }

        val existing = games.load(demoId)
        // The demo is rebuilt when it is missing or not exactly FINAL 3-2. For example, a stored
        // FINAL 2-2 game gets deleted and replayed.
        val needsFreshDemo =
            existing == null ||
                existing.state.status != GameStatus.FINAL ||
                existing.state.displayHomeScore != 3 ||
                existing.state.displayAwayScore != 2
        if (needsFreshDemo) {
            // The old game is deleted first because createGame below reuses the same demoId.
            if (existing != null) games.deleteGame(demoId)

            val rules = RulePack.HOUSE
            val persisted = games.createGame(aaaHome, aaaAway, rules, demoId)
            // The engine is given the new game and its state. Every event below goes through it,
            // and the resulting state is read back only once, with engine.state(), when the
            // snapshot is saved.
            val engine = DefaultGameEngine(persisted.game, persisted.state)

            // Goals constraint: 3 goals for Ice Dogs, 2 goals for Knights
            // Period 1: Final Goals Home 1, Away 0
            engine.startPeriod(1)
            // The clock is started only in period 1. The later periods rely on whatever
            // startPeriod and endPeriod do with the clock.
            engine.startClock()
            engine.goal(TeamSide.HOME, hockeyLegendHome.id, homeScorer2.id)
            // A duration of 120000 ms is a two-minute minor.
            engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, awayLegend.id, "Hooking", durationMs = 120000L)
            engine.endPeriod()

            // Period 2: Final Goals Home 1, Away 1
            engine.startPeriod(2)
            engine.goal(TeamSide.AWAY, awayLegend.id, awayTwo.id)
            // After this goal the running score is home 2, away 1.
            engine.goal(TeamSide.HOME, homeScorer2.id, hockeyLegendHome.id)
            engine.penalty(TeamSide.HOME, PenaltyKind.MINOR, hockeyLegendHome.id, "Tripping", durationMs = 120000L)
            engine.endPeriod()

            // Period 3: Final Goals Home 1, Away 1
            engine.startPeriod(3)
            engine.goal(TeamSide.AWAY, awayTwo.id, awayLegend.id)
            // This last goal brings the score to home 3, away 2, which matches the check in
            // needsFreshDemo.
            engine.goal(TeamSide.HOME, homeScorer3.id, hockeyLegendHome.id)
            engine.endPeriod()
            
            engine.endGame()
            // The game is ended and then finalized. If the saved status is not FINAL afterwards,
            // the check above will fail on the next launch and the demo will be rebuilt again.
            engine.finalize()

            // Nothing is saved until all events have been applied, so the stored snapshot always
            // holds the complete game.
            games.saveSnapshot(persisted.game.id, aaaHome.id, aaaAway.id, engine.state())
            // A failed push is ignored, so seeding still finishes and releases seedLock when
            // offline.
            runCatching { cloud.pushGame(persisted.game.id) }
        }
    }

    /**
     * Returns the id of the local game behind a schedule slot, creating the game
     * when it doesn't exist yet, or null when a team can't be resolved.
     */
    suspend fun scoreScheduledSlot(snapshot: GameSnapshotDto): String? {
        // The slot id doubles as the local game id, so calling this again for the same slot
        // returns the same game rather than a new one.
        val existing = games.load(snapshot.id)
        if (existing != null) {
            // An existing game is queued for sync again on every call. Any failure from
            // enqueueGame is ignored.
            runCatching { cloud.enqueueGame(existing.game.id) }
            return existing.game.id
        }
        // Each team is resolved by id first, then by name ignoring case. If either team can't be
        // found, the method returns null and no game is created.
        val home = teams.getTeam(snapshot.homeTeamId)
            ?: teams.getAll().firstOrNull { it.name.equals(snapshot.homeName, ignoreCase = true) }
            ?: return null
        val away = teams.getTeam(snapshot.awayTeamId)
            ?: teams.getAll().firstOrNull { it.name.equals(snapshot.awayName, ignoreCase = true) }
            ?: return null
        // Games created from slots always use the HOUSE rule pack.
        val persisted = games.createGame(home, away, RulePack.HOUSE, snapshot.id)
        runCatching { cloud.enqueueGame(persisted.game.id) }
        return persisted.game.id
    }

    /**
     * Each call launches its own coroutine, so overlapping refreshes can finish in any order, and
     * the last update wins.
     */
    fun refreshLiveGames() {
        viewModelScope.launch {
            // coroutineScope waits for every child started by loadLiveGamesAndFeed before the
            // three results are unpacked.
            val (live, feed, scheduled) = coroutineScope { loadLiveGamesAndFeed(this@HomeViewModel) }
            // Prefer the dev pre-game card, else the first slot that isn't FINAL.
            val upcomingOneHour = scheduled.firstOrNull { it.id == "dev-pregame-1h" }
                ?: scheduled.firstOrNull { it.status.equals(
                "FINAL", ignoreCase = true).not() }

            // Local recent games are listed before the remote live ones, and distinctBy keeps the
            // first entry for each matchup. So a local "AAA Knights vs AAA Ice Dogs" hides a
            // remote game with the same string. newsFeed is always replaced, even when empty.
            _uiState.update { it.copy(
                scheduledGames = if (scheduled.isNotEmpty()) scheduled else it.scheduledGames,
                upcomingOneHourGame = upcomingOneHour ?: it.upcomingOneHourGame,
                liveGames = (it.recentGames.map { pg -> persistedToLiveGameDto(pg) } + live).distinctBy { dto -> dto.matchup },
                newsFeed = feed,
            ) }
        }
    }

    /**
     * This builds the matchup as away name, " vs ", then home name; that string is the key the
     * merge above deduplicates on. The final flag is true for OVERTIME or SHOOTOUT phases, or when
     * a shootout winner is set.
     */
    internal fun persistedToLiveGameDto(persisted: PersistedGame): LiveGameDto = LiveGameDto(
        persisted.game.id,
        persisted.game.away.name + " vs " + persisted.game.home.name,
        persisted.game.home.name,
        persisted.game.away.name,
        persisted.state.displayHomeScore,
        persisted.state.displayAwayScore,
        persisted.state.status.name,
        persisted.state.period,
        persisted.state.clockRemainingMs,
        persisted.state.clockRunning,
        persisted.state.phase == GamePhase.OVERTIME ||
            persisted.state.phase == GamePhase.SHOOTOUT ||
            persisted.state.shootoutWinner != null,
    )

    /**
     * The factory passes its dependencies straight through, and the dispatchers default the same
     * way as the constructor's.
     */
    companion object {
        fun factory(
            games: GameRepository,
            teams: TeamRepository,
            cloud: CloudSync,
            settings: SettingsStore,
            dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // A HomeViewModel is returned whatever modelClass is asked for. Because the cast is
            // unchecked, asking for another class fails with a ClassCastException where the result
            // is used, not here.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HomeViewModel(games, teams, cloud, settings, dispatchers) as T
        }
    }
}
