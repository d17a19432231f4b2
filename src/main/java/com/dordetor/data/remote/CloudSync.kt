package com.dordetor.data.remote

import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PersistedGame
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.local.toCloudPayloadJson
import com.dordetor.data.local.toJson
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.Team
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Cloud sync with the backend, outbound and inbound.
 *
 * Outbound: games, teams and players are pushed when cloud sync is enabled in the settings
 * (and, for games, sandbox mode is off). [CloudSync] reads the live [ServerSettings] from
 * [SettingsStore] on every push.
 *
 * Inbound: [pullRoster] merges [CloudApi.sync] into [TeamRepository].
 */
open class CloudSync(
    private val api: CloudApi,
    private val session: CloudSession,
    private val settings: SettingsStore,
    private val teams: TeamRepository,
    private val games: GameRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Concurrent set because the settings collector, enqueue coroutines and pushGame add and
     * remove ids from separate coroutines.
     */
    private val pendingSyncGames = ConcurrentHashMap.newKeySet<String>()
    /** One drain at a time: each push reads the game when it runs, so the last one sends the newest state. */
    private val drainMutex = Mutex()

    // Background observer for settings changes (e.g. enable cloud sync, drain pending queue automatically)
    init {
        scope.launch {
            settings.settings.collect { s ->
                // The API client reads the server address and the signed-in JWT from the session.
                session.baseUrl = s.baseUrl
                session.jwt = s.jwt
                // Drain pending games proactively when settings change (e.g. syncEnabled turns ON)
                if (s.cloudSyncEnabled && s.signedIn && !s.sandboxModeEnabled && s.baseUrl.isNotBlank()) {
                    drainMutex.withLock {
                        // Copy first so ids added or removed during the pushes do not change what
                        // this pass iterates.
                        val toPush = pendingSyncGames.toList()
                        for (gameId in toPush) {
                            val success = pushGame(gameId).isSuccess
                            if (success) {
                                pendingSyncGames.remove(gameId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedule a best-effort upload without blocking the caller.
     * Failures are kept in [pendingSyncGames] and retried on later pushes.
     */
    open fun enqueueGame(gameId: String) {
        scope.launch {
            val current = settings.current()
            // When signed out or without a server address, the id is only queued and the settings
            // collector drains it after sign-in.
            if (!current.cloudSyncEnabled || current.sandboxModeEnabled) return@launch
            if (current.baseUrl.isBlank() || !current.signedIn) {
                pendingSyncGames.add(gameId)
                return@launch
            }
            drainMutex.withLock {
                pendingSyncGames.add(gameId)
                // Try to drain immediately
                val toPush = pendingSyncGames.toList()
                for (id in toPush) {
                    val success = pushGame(id).isSuccess
                    if (success) {
                        pendingSyncGames.remove(id)
                    }
                }
            }
        }
    }

    open suspend fun pushGame(gameId: String): Result<Unit> = runCatching<Unit> {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled || current.sandboxModeEnabled) {
            return@runCatching
        }
        // An early return here still yields success, so the drain loops drop the id from the
        // pending set even though nothing was uploaded.
        val loaded = games.load(gameId) ?: return@runCatching
        pushPersisted(loaded)
        pendingSyncGames.remove(gameId)
    }.recoverCatching { e ->
        if (e is CancellationException) throw e
        // Keep the game in the pending queue to proactively sync later
        pendingSyncGames.add(gameId)
        // Rethrowing keeps the Result a failure, so the drain loops leave the id queued.
        throw e
    }.onFailure { if (it is CancellationException) throw it }

    private suspend fun pushPersisted(loaded: PersistedGame) {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled || current.sandboxModeEnabled) {
            return
        }
        // Teams + rosters first.
        pushTeam(loaded.game.home)
        pushTeam(loaded.game.away)
        for (p in loaded.game.homeRoster) pushPlayer(p)
        for (p in loaded.game.awayRoster) pushPlayer(p)

        // The snapshot is built once, so the upsert and the later put carry the same state even if
        // events change meanwhile.
        val snapshot = snapshotOf(loaded.game, loaded.state)
        retryWithBackoff {
            api.upsertGame(loaded.game.id, snapshot)
        }
        val dtoEvents = loaded.state.events.map { ev ->
            GameEventDto(
                id = ev.id,
                gameId = loaded.game.id,
                sequence = ev.sequence,
                undone = ev.undone,
                payloadJson = ev.toCloudPayloadJson(),
            )
        }
        if (dtoEvents.isNotEmpty()) {
            pushEventsBatched(loaded.game.id, dtoEvents)
        }
        // Push the snapshot again after the events
        retryWithBackoff {
            api.putSnapshot(loaded.game.id, snapshot)
        }

        // End-of-game stats lines for finished or in-review games.
        if (loaded.state.status.name == "FINAL" || loaded.state.status.name == "IN_REVIEW") {
            val sheet = StatsProjector.sheet(loaded.game, loaded.state)
            val skaterLines =
                (sheet.box.home.lines + sheet.box.away.lines).map { sk ->
                    BoxLineDto(
                        playerId = sk.player.id,
                        teamId = sk.player.teamId,
                        playerName = sk.player.name,
                        number = sk.player.number,
                        goals = sk.goals,
                        assists = sk.assists,
                        points = sk.points,
                        pim = sk.pim,
                        plusMinus = sk.plusMinus,
                        sog = sk.sog,
                        faceoffWins = sk.faceoffWins,
                        faceoffsTaken = sk.faceoffsTaken,
                    )
                }
            val goalieLines =
                (sheet.box.home.goalies + sheet.box.away.goalies).map { g ->
                    GoalieLineDto(
                        playerId = g.player.id,
                        teamId = g.player.teamId,
                        playerName = g.player.name,
                        number = g.player.number,
                        shotsAgainst = g.shotsAgainst,
                        saves = g.saves,
                        goalsAgainst = g.goalsAgainst,
                        toiMs = g.toiMs,
                        pim = g.pim,
                    )
                }
            // Not retried, so a stats failure marks the whole game as failed and the next push
            // re-sends teams, players, snapshot and events.
            api.saveStats(loaded.game.id, GameStatsDto(skaterLines, goalieLines))
        }
    }

    /** Mirror a local [team] to the backend roster. No-op when signed out or sync disabled. */
    open suspend fun pushTeam(team: Team) {
        val current = settings.current()
        // Unlike games, team and player pushes ignore sandbox mode.
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled) return
        api.upsertTeam(team.id, TeamDto(id = team.id, name = team.name, abbreviation = team.abbreviation))
    }

    /** Remove a team from the backend roster. No-op when signed out or sync disabled. */
    open suspend fun deleteTeam(teamId: String) {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled) return
        // Delete failures are swallowed and never queued for retry.
        runCatching { api.deleteTeam(teamId) }
    }

    /** Mirror a local [player] to the backend roster. No-op when signed out or sync disabled. */
    open suspend fun pushPlayer(player: Player) {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled) return
        api.upsertPlayer(
            player.id,
            PlayerDto(
                id = player.id,
                teamId = player.teamId,
                number = player.number,
                name = player.name,
                position = player.position.name,
                photoUrl = player.photoUrl,
                email = player.email,
                phone = player.phone,
                memberId = player.memberId,
                safeSportVerified = player.safeSportVerified,
                rosterStatus = player.rosterStatus.name,
            ),
        )
    }

    /** Remove a player from the backend roster. No-op when signed out or sync disabled. */
    open suspend fun deletePlayer(playerId: String) {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled) return
        runCatching { api.deletePlayer(playerId) }
    }

    /** Acquire a cooperative game lock from the cloud. Returns a failed result on error. */
    open suspend fun takeLock(gameId: String): Result<LockDto> = runCatching {
        api.takeLock(gameId)
    }

    /** Pull cloud live score surfaces (empty when unconfigured or offline). */
    open suspend fun liveGames(): List<LiveGameDto> {
        val current = settings.current()
        if (current.baseUrl.isBlank()) return emptyList()
        // Any error also gives an empty list, so offline looks the same as having no live games.
        return runCatching { api.liveGames() }.getOrElse { emptyList() }
    }

    open suspend fun publicFeed(): List<FeedItemDto> {
        val current = settings.current()
        if (current.baseUrl.isBlank()) return emptyList()
        return runCatching { api.publicFeed() }.getOrElse { emptyList() }
    }

    open suspend fun cloudStandings(): List<StandingDto> {
        val current = settings.current()
        if (current.baseUrl.isBlank()) return emptyList()
        return runCatching { api.standings() }.getOrElse { emptyList() }
    }

    /**
     * Inbound roster pull: fetch teams + players from the backend [CloudApi.sync] and merge them
     * into the local [TeamRepository]. Skipped when signed out, sync is disabled or the backend
     * URL is blank.
     */
    suspend fun pullRoster() {
        val current = settings.current()
        if (current.baseUrl.isBlank() || !current.signedIn || !current.cloudSyncEnabled) return
        // Full roster pull from the beginning.
        val res = api.sync(0L)
        for (t in res.teams) {
            // A blank abbreviation falls back to the first three letters of the name, upper-cased,
            // e.g. "Blue Hawks" becomes "BLU".
            val abbr = t.abbreviation.ifBlank { t.name.take(3).uppercase() }
            // The division is kept by name, as the league setup wizard saves it in leagueId.
            val division = res.divisions.firstOrNull { it.id == t.divisionId }?.name
            teams.upsert(Team(id = t.id, name = t.name, abbreviation = abbr, logoUrl = t.logoUrl, leagueId = division))
        }
        for (p in res.players) {
            // Only the text before the first ':' is matched, and an unknown value falls back to
            // ACTIVE.
            val status = runCatching { PlayerRosterStatus.valueOf(p.rosterStatus.substringBefore(':')) }
                .getOrDefault(PlayerRosterStatus.ACTIVE)
            // An unknown position string falls back to F.
            val position = runCatching { Position.valueOf(p.position) }.getOrDefault(Position.F)
            teams.savePlayer(
                Player(
                    id = p.id,
                    teamId = p.teamId,
                    number = p.number,
                    name = p.name,
                    position = position,
                    memberId = p.memberId,
                    safeSportVerified = p.safeSportVerified,
                    rosterStatus = status,
                    photoUrl = p.photoUrl,
                    email = p.email,
                    phone = p.phone,
                ),
            )
        }
    }

    private fun snapshotOf(game: Game, state: GameState) = GameSnapshotDto(
        id = game.id,
        homeTeamId = game.home.id,
        awayTeamId = game.away.id,
        homeName = game.home.name,
        awayName = game.away.name,
        status = state.status.name,
        phase = state.phase.name,
        period = state.period,
        clockRemainingMs = state.clockRemainingMs,
        clockRunning = state.clockRunning,
        homeScore = state.displayHomeScore,
        awayScore = state.displayAwayScore,
        extraTime = state.phase == GamePhase.OVERTIME || state.phase == GamePhase.SHOOTOUT || state.shootoutWinner != null,
        stateJson = state.toJson(),
        rulesJson = game.rules.toJson(),
    )

    /**
     * Posts all events through the bulk endpoint via retryWithBackoff.
     * If the bulk endpoint fails with 404/501, it falls back to posting each event on its own.
     */
    private suspend fun pushEventsBatched(gameId: String, dtoEvents: List<GameEventDto>) {
        try {
            retryWithBackoff {
                api.postEventsBulk(gameId, BulkEventsDto(events = dtoEvents))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Fall back to single-event posts when the bulk endpoint is unavailable
            if ((e as? HttpException)?.code() == 404 || (e as? HttpException)?.code() == 501) {
                for (dto in dtoEvents) {
                    // Each event gets two attempts, and a failure propagates and fails the whole
                    // game push, which requeues it.
                    retryWithBackoff(times = 2) { api.postEvent(gameId, dto) }
                }
            } else {
                // Any other bulk error propagates and fails the whole game push, which requeues
                // it.
                throw e
            }
        }
    }

    /**
     * A minimal, dependency-free coroutine retry helper with exponential back-off.
     * Retries the given block on any exception except [CancellationException].
     */
    private suspend fun <T> retryWithBackoff(
        times: Int = 3,
        initialDelayMs: Long = 400L,
        maxDelayMs: Long = 2000L,
        factor: Double = 2.0,
        block: suspend () -> T,
    ): T {
        // With the defaults there are three attempts with waits of 400 ms and then 800 ms, 1.2 s
        // in all, and the wait is capped at 2000 ms (400, 800, 1600, 2000). When times is 1 or
        // less, the block runs exactly once.
        var currentDelay = initialDelayMs
        repeat(times - 1) {
            try {
                return block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                delay(currentDelay)
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelayMs)
            }
        }
        // The exception from this last attempt is not caught, so it reaches the caller.
        return block() // final attempt
    }
}
