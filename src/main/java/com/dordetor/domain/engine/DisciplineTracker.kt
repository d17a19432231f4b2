package com.dordetor.domain.engine

import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.TeamSide

/**
 * DisciplineTracker - Analyzes game state events and maps them to USA Hockey discipline rules.
 * Provides cross-game player lockouts and checks affiliate call-up limits.
 */
object DisciplineTracker {

    // USA Hockey discipline threshold constants:
    const val DEFAULT_AFFILIATE_CALL_UP_LIMIT = 10 // Max appearances on affiliate call-up roster = 10 games
    const val USA_HOCKEY_PLAYER_PENALTY_LIMIT = 4 // 4 penalties to single player in a game = game ejection
    const val USA_HOCKEY_TEAM_PENALTY_LIMIT = 12 // 12 penalties in a game = 1 game suspension for coach

    // ────────────────────────────────────────────────────────────────────────
    // Per-Game Discipline Reporting
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Evaluates individual scoresheet events for a single game to generate automatic
     * discipline actions. (Match Penalties = 3 games, Game Misconducts = 1 game).
     */
    fun evaluateGame(game: Game, state: GameState): List<DisciplineAction> {
        // Actions come out in event order, then accumulation ejections, then the home coach before
        // the away coach.
        val rec = mutableListOf<DisciplineAction>()
        // Undone events are ignored by every count and action below.
        val activeEvents = state.events.filterNot { it.undone }
        
        // Extract all non-undone penalty events
        val penaltyEvents = activeEvents.mapNotNull { (it.payload as? EventPayload.Penalty)?.let { p -> it to p } }

        for ((ev, p) in penaltyEvents) {
            val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
            val player = roster.firstOrNull { it.id == p.playerId }
            val playerName = player?.name ?: "Unknown Player"
            // Penalties without a player target "bench" and show "Unknown Player".
            val targetId = p.playerId ?: "bench"

            when (p.kind) {
                PenaltyKind.MATCH -> {
                    // Match Penalty → 3 games, pending league hearing
                    rec.add(
                        DisciplineAction(
                            targetId,
                            playerName,
                            p.team,
                            "Match Penalty: ${p.infraction ?: "Deliberate injury/severe foul"} (automatic suspension pending league hearing)",
                            3,
                            true,
                            ev.id
                        )
                    )
                }
                PenaltyKind.GAME_MISCONDUCT -> {
                    // Game Misconduct → 1 game
                    rec.add(
                        DisciplineAction(
                            targetId,
                            playerName,
                            p.team,
                            "Game Misconduct: ${p.infraction ?: "Major infraction"} (automatic 1-game suspension)",
                            1,
                            true,
                            ev.id
                        )
                    )
                }
                PenaltyKind.MAJOR -> {
                    // Major penalties (fighting, checking from behind, head contact) warrant review
                    val inf = p.infraction?.lowercase() ?: ""
                    // Matching is by lowercase substring, so "Fighting" matches "fight"; a major
                    // with no infraction text gets no review action.
                    if (inf.contains("fight") || inf.contains("head contact") || inf.contains("checking from behind")) {
                        rec.add(
                            DisciplineAction(
                                targetId,
                                playerName,
                                p.team,
                                "Major Infraction ($inf): Disciplinary review",
                                1,
                                false,
                                ev.id
                            )
                        )
                    }
                }
                else -> {}
            }
        }

        // Too many penalties to a single player in one game → game ejection
        val playerPenalties = penaltyEvents
            .filter { it.second.playerId != null }
            .groupBy { it.second.team to it.second.playerId!! }

        // Grouping by side and id means the same id on both sides is counted separately; bench
        // penalties are excluded here. Four penalties to one player triggers the ejection.
        for ((compositeKey, incidents) in playerPenalties) {
            val teamSide = compositeKey.first
            val pid = compositeKey.second
            if (incidents.size >= USA_HOCKEY_PLAYER_PENALTY_LIMIT) {
                val roster = if (teamSide == TeamSide.HOME) game.homeRoster else game.awayRoster
                val player = roster.firstOrNull { it.id == pid }
                val playerName = player?.name ?: "#$pid"

                // Skips a second accumulation action for an id that already has one, e.g. the same
                // id under both sides.
                val alreadyRec = rec.any { it.targetId == pid && it.reason.contains("penalty accumulation") }
                if (!alreadyRec) {
                    rec.add(
                        DisciplineAction(
                            pid,
                            playerName,
                            teamSide,
                            "Player penalty accumulation (${incidents.size} penalties in one game — game ejection)",
                            1,
                            true
                        )
                    )
                }
            }
        }

        // Team penalty limit → 1-game suspension for the head coach
        val homePenalties = penaltyEvents.count { it.second.team == TeamSide.HOME }
        
        // The team count includes bench penalties with no player id, unlike the per-player count
        // above; 12 reaches the limit.
        if (homePenalties >= USA_HOCKEY_TEAM_PENALTY_LIMIT) {
            // A blank coach name falls back to the team name, e.g. "Hawks Head Coach".
            val coachName = state.homeStaff.coach.ifBlank { "${game.home.name} Head Coach" }
            rec.add(
                DisciplineAction(
                    "coach-home",
                    coachName,
                    TeamSide.HOME,
                    "Team penalty limit reached ($homePenalties penalties in one game — 1-game suspension)",
                    1,
                    false
                )
            )
        }

        val awayPenalties = penaltyEvents.count { it.second.team == TeamSide.AWAY }
        if (awayPenalties >= USA_HOCKEY_TEAM_PENALTY_LIMIT) {
            val coachName = state.awayStaff.coach.ifBlank { "${game.away.name} Head Coach" }
            rec.add(
                DisciplineAction(
                    "coach-away",
                    coachName,
                    TeamSide.AWAY,
                    "Team penalty limit reached ($awayPenalties penalties in one game — 1-game suspension)",
                    1,
                    false
                )
            )
        }

        return rec
    }

    /**
     * Returns true if any active penalty is a major, match penalty or game misconduct.
     */
    fun hasMajorOrMisconduct(state: GameState): Boolean {
        // Minor penalties and undone events never count here.
        return state.events.filterNot { it.undone }.any { event ->
            val payload = event.payload
            payload is EventPayload.Penalty && payload.kind in setOf(PenaltyKind.MAJOR, PenaltyKind.MATCH, PenaltyKind.GAME_MISCONDUCT)
        }
    }

    /**
     * Identifies any outstanding penalties that have occurred in this game state and do not yet have an associated Incident Report.
     */
    fun getUnreportedMajorPenalties(game: Game, state: GameState): List<Pair<Event, EventPayload.Penalty>> {
        // Reports without a penalty event id match nothing, so they never mark a penalty as
        // reported.
        val reportedEventIds = state.incidentReports.mapNotNull { it.penaltyEventId }.toSet()
        return state.events
            .filterNot { it.undone }
            .filter { it.id !in reportedEventIds }
            .mapNotNull { ev ->
                val p = ev.payload as? EventPayload.Penalty
                if (p != null && p.kind in setOf(PenaltyKind.MAJOR, PenaltyKind.MATCH, PenaltyKind.GAME_MISCONDUCT)) {
                    ev to p
                } else null
            }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Durable Roster Lockouts & Suspensions across multiple games
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Compiles all final games to determine cumulative discipline actions
     * (e.g. 3-game suspensions, game misconducts) that carry-over.
     */
    fun evaluateCrossGameSuspensions(
        games: List<Game>,
        states: Map<String, GameState>,
        config: DisciplineRuleConfig = DisciplineRuleConfig(),
        activeOverrides: Set<String> = emptySet()
    ): Map<String, PlayerLockoutStatus> {
        // All maps are keyed by player id and accumulate over every final game in processing
        // order.
        val playerPenaltyMinutes = mutableMapOf<String, Int>()
        val playerFightingMajors = mutableMapOf<String, Int>()
        val playerGameMisconducts = mutableMapOf<String, Int>()
        val playerNames = mutableMapOf<String, String?>()
        val playerNumbers = mutableMapOf<String, Int?>()
        val playerTeamNames = mutableMapOf<String, String?>()
        val playerLockouts = mutableMapOf<String, MutableList<ActivePlayerSuspension>>()

        // Process only finished games
        val finalGames = games.filter { states[it.id]?.status == GameStatus.FINAL }
        
        // Games are taken in the order given, oldest first: most games have no incident report,
        // so report times cannot order them. Order matters: a suspension assessed in one game can
        // only be served in games processed after it.
        for (g in finalGames) {
            val state = states[g.id] ?: continue
            
            // Populate player directory
            (g.homeRoster + g.awayRoster).forEach {
                playerNames[it.id] = it.name
                playerNumbers[it.id] = it.number
                // Any player whose teamId is not the home id is labelled with the away team's
                // name.
                playerTeamNames[it.id] = if (it.teamId == g.home.id) g.home.name else g.away.name
            }

            // 1. Players of these teams who sat this game out serve one game of their pending suspension
            val teamIds = setOf(g.home.id, g.away.id)
            // Serving runs before this game's penalties are scanned, so a suspension assessed here
            // is never served by the same game. Only the first unserved entry advances, so a
            // player serves at most one game per game processed.
            for (player in (g.homeRoster + g.awayRoster)) {
                if (player.teamId in teamIds) {
                    val suspensions = playerLockouts[player.id]
                    val activeSuspension = suspensions?.firstOrNull { !it.isServed }
                    if (activeSuspension != null) {
                        // Scratched, suspended, or no goal/penalty recorded for the player in this game
                        val satOut = player.rosterStatus == PlayerRosterStatus.SCRATCH ||
                                     player.rosterStatus == PlayerRosterStatus.SUSPENDED ||
                                     state.events.none { ev -> !ev.undone && ((ev.payload as? EventPayload.Goal)?.scorerId == player.id || (ev.payload as? EventPayload.Penalty)?.playerId == player.id) }
                        
                        if (satOut) {
                            activeSuspension.gamesServed++
                        }
                    }
                }
            }

            // 2. Scan for new penalties and incidents assessed in this game
            val activeEvents = state.events.filterNot { it.undone }
            val penaltyEvents = activeEvents.mapNotNull { (it.payload as? EventPayload.Penalty)?.let { p -> it to p } }

            for ((_, p) in penaltyEvents) {
                // Penalties with no player id add nothing to cross-game PIM, misconduct or
                // fighting counts.
                val pid = p.playerId ?: continue
                
                // Accumulate PIM
                val minutes = (p.durationMs / 60000L).toInt().coerceAtLeast(2)
                // minutes is whole minutes rounded down, never below 2: 300000 ms gives 5, 90000
                // ms gives 2, and 0 gives 2.
                playerPenaltyMinutes[pid] = playerPenaltyMinutes.getOrElse(pid) { 0 } + minutes

                // Match Penalty => 3 games
                if (p.kind == PenaltyKind.MATCH) {
                    val byLockouts = playerLockouts.getOrPut(pid) { mutableListOf() }
                    byLockouts.add(ActivePlayerSuspension("Match Penalty: ${p.infraction ?: "Deliberate foul"}", 3))
                }

                // Game Misconduct => 1 game.
                // Reaching the configured season misconduct threshold => 3-game suspension
                if (p.kind == PenaltyKind.GAME_MISCONDUCT) {
                    val misCount = playerGameMisconducts.getOrElse(pid) { 0 } + 1
                    playerGameMisconducts[pid] = misCount
                    
                    val byLockouts = playerLockouts.getOrPut(pid) { mutableListOf() }
                    byLockouts.add(ActivePlayerSuspension("Game Misconduct: ${p.infraction ?: "Major infraction"}", 1))
                    
                    // The test is >=, so once the count reaches the threshold, every later
                    // misconduct adds another 3-game entry on top of its own 1-game entry.
                    if (misCount >= config.gameMisconductThreshold) {
                        byLockouts.add(ActivePlayerSuspension("${config.gameMisconductThreshold} Game Misconducts season threshold reached", 3))
                    }
                }

                // Fighting majors: reaching the configured season threshold => 2 games
                if (p.kind == PenaltyKind.MAJOR) {
                    val inf = p.infraction?.lowercase() ?: ""
                    if (inf.contains("fight")) {
                        val fCount = playerFightingMajors.getOrElse(pid) { 0 } + 1
                        playerFightingMajors[pid] = fCount
                        
                        // As with misconducts, each fighting major at or past the threshold adds
                        // another 2-game entry; the count only advances for infractions containing
                        // "fight".
                        if (fCount >= config.fightingMajorThreshold) {
                            val byLockouts = playerLockouts.getOrPut(pid) { mutableListOf() }
                            byLockouts.add(ActivePlayerSuspension("${config.fightingMajorThreshold} Fighting Majors season threshold reached", 2))
                        }
                    }
                }

                // Season PIM threshold => 1 game suspension, added once
                val currentPim = playerPenaltyMinutes[pid] ?: 0
                // PIM is checked after every penalty, but served entries stay in the list, so the
                // "Season PIM limit" entry is added at most once per player for the whole run.
                if (currentPim >= config.seasonPimThreshold) {
                    val suspensions = playerLockouts.getOrPut(pid) { mutableListOf() }
                    if (suspensions.none { it.reason.contains("Season PIM limit") }) {
                        suspensions.add(ActivePlayerSuspension("Season PIM limit reached (${currentPim} PIM)", 1))
                    }
                }
            }
        }

        // Compile unserved suspensions per player
        return playerLockouts.mapNotNull { (pid, suspensions) ->
            val unservedSuspensions = suspensions.filter { !it.isServed }
            // Players whose suspensions are all served are left out of the result.
            if (unservedSuspensions.isEmpty()) return@mapNotNull null
            
            val totalGamesNeeded = unservedSuspensions.sumOf { it.gamesRemaining }
            val totalServed = unservedSuspensions.sumOf { it.gamesServed }
            
            // An override clears isLockedOut but keeps the player in the map with the games still
            // owed; an unknown jersey number shows as 0.
            PlayerLockoutStatus(
                playerId = pid,
                playerName = playerNames[pid] ?: "Player $pid",
                jerseyNumber = playerNumbers[pid] ?: 0,
                teamName = playerTeamNames[pid] ?: "",
                isLockedOut = totalGamesNeeded > 0 && !activeOverrides.contains(pid),
                lockoutReason = unservedSuspensions.map { it.reason }.joinToString("; "),
                gamesRemaining = totalGamesNeeded,
                gamesServed = totalServed,
                isOverrideActive = activeOverrides.contains(pid)
            )
        }.associateBy { it.playerId }
    }

    /**
     * Marks roster players targeted by the given discipline actions as suspended.
     */
    fun applySuspensionsToRoster(
        roster: List<Player>,
        activeSuspensions: List<DisciplineAction>
    ): List<Player> {
        // Every action counts regardless of its boolean flag, including review-only actions; ids
        // like "bench" or "coach-home" match only a player carrying that id.
        val suspendedPlayerIds = activeSuspensions.map { it.targetId }.toSet()
        return roster.map { p ->
            if (p.id in suspendedPlayerIds) {
                p.copy(rosterStatus = PlayerRosterStatus.SUSPENDED)
            } else {
                p
            }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Affiliate Call-up Limits
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Calculates each call-up player's affiliate game appearances compared to the call-up limit.
     */
    fun evaluateAffiliateCallUps(
        players: List<Player>,
        games: List<Game> = emptyList(),
        states: Map<String, GameState> = emptyMap(),
        enforceLimit: Boolean = true,
        maxCallUpGames: Int = DEFAULT_AFFILIATE_CALL_UP_LIMIT
    ): Map<String, AffiliateCallUpStatus> {
        // Count affiliate appearances from the lineups of live, final or untracked games
        val gamesPlayedCountByPlayer = mutableMapOf<String, Int>()
        
        for (g in games) {
            val st = states[g.id]
            // Games with no state are still counted; games in any status other than FINAL or LIVE
            // are skipped.
            if (st != null && st.status != GameStatus.FINAL && st.status != GameStatus.LIVE) continue
            
            for (p in (g.homeRoster + g.awayRoster)) {
                // Each game where the player is listed as AFFILIATE on either roster adds one
                // appearance.
                if (p.rosterStatus == PlayerRosterStatus.AFFILIATE) {
                    gamesPlayedCountByPlayer[p.id] = gamesPlayedCountByPlayer.getOrElse(p.id) { 0 } + 1
                }
            }
        }

        return players.mapNotNull { player ->
            val explicitLimit = player.affiliateGamesPlayed
            val countedLimit = gamesPlayedCountByPlayer[player.id] ?: 0
            
            // The larger figure is used, not the sum, so games already in the stored count are not
            // added twice: stored 6 and counted 4 gives 6 used, 4 remaining of 10.
            val totalUsed = maxOf(explicitLimit, countedLimit)
            val isAffiliate = player.rosterStatus == PlayerRosterStatus.AFFILIATE
            
            // Players no longer listed as affiliates still appear if they have any recorded usage.
            if (!isAffiliate && totalUsed <= 0) return@mapNotNull null
            
            val remaining = (maxCallUpGames - totalUsed).coerceAtLeast(0)
            // Reaching the limit exactly makes the player ineligible; with enforceLimit off, no
            // one is ineligible. remaining never goes below 0, e.g. 12 used of 10 gives 0.
            val isIneligible = enforceLimit && totalUsed >= maxCallUpGames
            
            AffiliateCallUpStatus(
                player.id,
                player.name,
                player.number,
                totalUsed,
                maxCallUpGames,
                remaining,
                enforceLimit,
                isIneligible
            )
        }.associateBy { it.playerId }
    }
}
