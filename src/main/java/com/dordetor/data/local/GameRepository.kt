package com.dordetor.data.local

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameRsvp
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.Team
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex

class GameRepository(
    private val gameDao: GameDao,
    private val eventDao: EventDao,
    val teamRepository: TeamRepository,
    private val rsvpDao: GameRsvpDao? = null,
) {

    // Rules per game paired with their serialized JSON, so unchanged rules are neither
    // re-encoded nor re-decoded.
    private val rulesJsonCache = ConcurrentHashMap<String, Pair<RulePack, String>>()

    // Events last written to or read from Room for each game, keyed by event id.
    // When present, persist() diffs the incoming state against this so only new or changed
    // events are re-encoded and upserted; when absent, every event is upserted.
    private val persistedEventsCache = ConcurrentHashMap<String, Map<String, Event>>()

    // Decoded game state from the last save/load per game, keyed by id, alongside the exact
    // JSON it was decoded from (same Pair technique as rulesJsonCache).
    private val stateJsonCache = ConcurrentHashMap<String, Pair<String, GameState>>()

    // Decoded event from the last save/load per event id, alongside the exact JSON it was
    // decoded from (same Pair technique as rulesJsonCache).
    private val eventJsonCache = ConcurrentHashMap<String, Pair<String, Event>>()

    // Creation time per game, so persist() doesn't need to read it back from the DAO.
    private val createdAtCache = ConcurrentHashMap<String, Long>()

    // Taken by every seeding of the demo teams and games (DevScheduleSeeder.getOrSeedSchedule and
    // HomeViewModel's demo seeding) and of the sandbox's practice data, so one seeding reads what
    // another wrote.
    val seedLock = Mutex()

    /**
     * Hits only when the stored JSON text is identical to what was decoded last, so any change in
     * the row forces a fresh decode.
     */
    private fun decodeStateCached(gameId: String, stateJson: String): GameState {
        val cached = stateJsonCache[gameId]
        if (cached != null && cached.first == stateJson) return cached.second
        val decoded = stateJson.toGameState()
        stateJsonCache[gameId] = stateJson to decoded
        return decoded
    }

    /**
     * This cache stores the pair as (RulePack, json), the reverse of the state and event caches,
     * so the JSON is compared against `second`.
     */
    private fun decodeRulesCached(gameId: String, rulesJson: String): RulePack {
        val cached = rulesJsonCache[gameId]
        if (cached != null && cached.second == rulesJson) return cached.first
        val decoded = rulesJson.toRulePack()
        rulesJsonCache[gameId] = decoded to rulesJson
        return decoded
    }

    private fun decodeEventCached(entity: EventEntity): Event {
        val cached = eventJsonCache[entity.id]
        if (cached != null && cached.first == entity.payloadJson) return cached.second
        val decoded = entity.toModel()
        eventJsonCache[entity.id] = entity.payloadJson to decoded
        return decoded
    }

    // ---- Schedule / RSVP surface ----

    fun observeGames(): Flow<List<GameEntity>> = gameDao.observeGames()

    /**
     * Without an RSVP DAO this emits a single empty list, getRsvps returns empty and saveRsvp does
     * nothing.
     */
    fun observeRsvps(gameId: String): Flow<List<GameRsvp>> =
        rsvpDao?.observeRsvps(gameId)?.map { list -> list.map { it.toModel() } }
            ?: flowOf(emptyList())

    suspend fun getRsvps(gameId: String): List<GameRsvp> =
        rsvpDao?.getRsvps(gameId)?.map { it.toModel() } ?: emptyList()

    suspend fun saveRsvp(rsvp: GameRsvp) {
        rsvpDao?.upsert(rsvp.toEntity())
    }

    // ---- Existing surface ----

    suspend fun loadAll(): List<PersistedGame> {
        val gameRows = gameDao.listGames()
        if (gameRows.isEmpty()) return emptyList()

        // Batch-load every dependency the rebuild loop needs, once, instead of per row.
        val teamsById = teamRepository.getAll().associateBy { it.id }
        val rostersByTeam = teamRepository.getAllPlayersGroupedByTeam()
        val eventsByGameId = eventDao.getAll().groupBy { it.gameId }

        val result = ArrayList<PersistedGame>(gameRows.size)
        for (entity in gameRows) {
            createdAtCache[entity.id] = entity.createdAtEpochMs
            val homeTeam = teamsById[entity.homeTeamId] ?: continue
            val awayTeam = teamsById[entity.awayTeamId] ?: continue

            val state = decodeStateCached(entity.id, entity.stateJson)
            // Events live in their own table, so a game with no event rows gets an empty list.
            val entities = eventsByGameId[entity.id].orEmpty()
            val events = entities.map { decodeEventCached(it) }
            // This records what Room holds now, so the next persist() writes only events that
            // differ from this map.
            persistedEventsCache[entity.id] = events.associateBy { it.id }

            val rulePack = decodeRulesCached(entity.id, entity.rulesJson)
            val game = Game(
                id = entity.id,
                home = homeTeam,
                away = awayTeam,
                homeRoster = rostersByTeam[homeTeam.id].orEmpty(),
                awayRoster = rostersByTeam[awayTeam.id].orEmpty(),
                rules = rulePack,
            )
            // Rules from the rules column and events from the event table replace whatever the
            // state JSON carried.
            result.add(PersistedGame(game = game, state = state.copy(rules = game.rules, events = events)))
        }
        return result
    }

    suspend fun deleteGame(id: String) {
        rulesJsonCache.remove(id)
        stateJsonCache.remove(id)
        // Only event ids this repository has seen for the game are dropped from eventJsonCache.
        // The caches are cleared before the rows are deleted.
        persistedEventsCache.remove(id)?.keys?.forEach { eventJsonCache.remove(it) }
        createdAtCache.remove(id)
        gameDao.delete(id)
        eventDao.deleteForGame(id)
    }

    suspend fun createGame(
        home: Team,
        away: Team,
        rules: RulePack,
        id: String = UUID.randomUUID().toString(),
        createdAtEpochMs: Long? = null,
    ): PersistedGame {
        val homePlayers = teamRepository.roster(home.id)
        val awayPlayers = teamRepository.roster(away.id)
        val game = Game(id, home, away, homePlayers, awayPlayers, rules)
        // A new game starts from its initial state, and it is saved before it is returned.
        val state = GameState.initial(game)
        persist(game.id, home.id, away.id, rules, state, createdAtEpochMs = createdAtEpochMs)
        return PersistedGame(game, state)
    }

    suspend fun load(gameId: String): PersistedGame? {
        val entity = gameDao.getGame(gameId) ?: return null
        createdAtCache[gameId] = entity.createdAtEpochMs
        val homeTeam = teamRepository.getTeam(entity.homeTeamId) ?: return null
        val awayTeam = teamRepository.getTeam(entity.awayTeamId) ?: return null
        val state = decodeStateCached(gameId, entity.stateJson)
        val entities = eventDao.eventsForGame(gameId)
        val events = entities.map { decodeEventCached(it) }
        persistedEventsCache[gameId] = events.associateBy { it.id }
        val rulePack = decodeRulesCached(gameId, entity.rulesJson)
        val game = Game(
            id = entity.id,
            home = homeTeam,
            away = awayTeam,
            homeRoster = teamRepository.roster(homeTeam.id),
            awayRoster = teamRepository.roster(awayTeam.id),
            rules = rulePack,
        )
        return PersistedGame(game = game, state = state.copy(rules = game.rules, events = events))
    }

    suspend fun savePlayer(player: Player) {
        teamRepository.savePlayer(player)
    }

    suspend fun saveSnapshot(
        gameId: String,
        homeTeamId: String,
        awayTeamId: String,
        state: GameState,
        saveEvents: Boolean = true,
        createdAtEpochMs: Long? = null,
    ) {
        persist(
            gameId,
            homeTeamId,
            awayTeamId,
            state.rules,
            state,
            saveEvents = saveEvents,
            createdAtEpochMs = createdAtEpochMs,
        )
    }

    private suspend fun persist(
        gameId: String,
        homeTeamId: String,
        awayTeamId: String,
        rules: RulePack,
        state: GameState,
        saveEvents: Boolean = true,
        createdAtEpochMs: Long? = null,
    ) {
        // The first non-null source wins, so a saved game keeps its original time. For example, an
        // explicit value beats a cached 1000, and the current clock is used only when neither the
        // cache nor the row has one.
        val resolvedCreatedAt = createdAtEpochMs
            ?: createdAtCache[gameId]
            ?: gameDao.getGame(gameId)?.createdAtEpochMs
            ?: System.currentTimeMillis()
        createdAtCache[gameId] = resolvedCreatedAt

        // The cached JSON is reused only when the cached rules compare equal to the incoming ones.
        val rulesJson = rulesJsonCache[gameId]
            ?.takeIf { it.first == rules }
            ?.second
            ?: rules.toJson().also { rulesJsonCache[gameId] = rules to it }
        val stateJson = state.toJson()
        // Cache the state just serialized so a later load doesn't need to decode it again.
        stateJsonCache[gameId] = stateJson to state
        gameDao.upsert(
            GameEntity(
                id = gameId,
                homeTeamId = homeTeamId,
                awayTeamId = awayTeamId,
                rulesJson = rulesJson,
                stateJson = stateJson,
                createdAtEpochMs = resolvedCreatedAt,
            ),
        )

        // In this case neither the event table nor persistedEventsCache is touched.
        if (!saveEvents) return

        // Only events that are new or differ from the last persisted set are written.
        val previous = persistedEventsCache[gameId]
        // Rows of persisted events that the state no longer holds are deleted, so a later load
        // does not bring them back.
        (previous.orEmpty().keys - state.events.map { it.id }.toSet()).forEach { eventDao.deleteById(it) }
        // With no known prior set, for example before any load, every event is written.
        val eventsToUpsert = if (previous == null) {
            state.events.map {
                it.toEntity(gameId).also { entity -> eventJsonCache[it.id] = entity.payloadJson to it }
            }
        } else {
            state.events.mapNotNull { event ->
                if (previous[event.id] == event) {
                    null
                } else {
                    event.toEntity(gameId).also { eventJsonCache[event.id] = it.payloadJson to event }
                }
            }
        }
        if (eventsToUpsert.isNotEmpty()) eventDao.upsertAll(eventsToUpsert)
        // This is replaced only after upsertAll returns, so a failing write leaves the previous
        // map in place.
        persistedEventsCache[gameId] = state.events.associateBy { it.id }
    }
}
