package com.dordetor.data.local

import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.endPeriod
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.setClock
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startClock
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RulePack
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide

class DevScheduleSeeder {
    /**
     * Ensure a single live showcase game exists for the TV screen, stored under a fixed id.
     *
     * An existing showcase game that is currently live is returned untouched unless
     * [resetIfNotLive] is set. In every other case the showcase game is deleted and
     * re-created with a scripted opening (shots and goals in the first two periods and
     * an away penalty), then left with the clock running.
     *
     * @return the showcase game, or the previous one (possibly null) if fewer than two
     *   teams are available.
     */
    suspend fun ensureLiveShowcaseGame(
        teams: TeamRepository,
        games: GameRepository,
        resetIfNotLive: Boolean,
    ): PersistedGame? {
        val liveId = "tv-live-showcase"
        val existing = games.load(liveId)
        if (existing != null && !resetIfNotLive &&
            existing.state.status == GameStatus.LIVE) {
            return existing
        }
        // Make sure teams exist before picking the showcase matchup.
        getOrSeedSchedule(teams, games)
        val allTeams = teams.getAll()
        val homeTeam = allTeams.firstOrNull { it.name.contains("Ice Dogs", ignoreCase = true) }
            ?: allTeams.firstOrNull()
        val awayTeam = allTeams.firstOrNull { it.name.contains("Knights", ignoreCase = true) }
            ?: allTeams.drop(1).firstOrNull()
        if (homeTeam == null || awayTeam == null) {
            // Returns before any delete, so a stale or non-live showcase game is left as it was,
            // or null.
            return existing
        }
        // Replace any existing showcase game so the demo starts from a clean 0–0.
        if (existing != null) games.deleteGame(liveId)

        val created = games.createGame(
            homeTeam, awayTeam, RulePack.HOUSE, gameId = liveId,
        )
        val engine = DefaultGameEngine(
            game = created.game, initialState = created.state,
        )
        val homeGoalie = created.game.homeRoster.firstOrNull { it.position == Position.G }?.id
        val awayGoalie = created.game.awayRoster.firstOrNull { it.position == Position.G }?.id
        val homeSkaters = created.game.homeRoster.filter { it.position != Position.G }
        val awaySkaters = created.game.awayRoster.filter { it.position != Position.G }

        engine.startPeriod(1); engine.startClock()
        // A goalie is set only when the roster has a player at position G.
        homeGoalie?.let { engine.changeGoalie(TeamSide.HOME, it) }
        awayGoalie?.let { engine.changeGoalie(TeamSide.AWAY, it) }

        val homeScorer1 = homeSkaters.getOrNull(0)?.id
        val homeAssist1 = homeSkaters.getOrNull(1)?.id
        // With fewer than three home skaters, the second skater scores the period-two goal.
        val homeScorer2 = homeSkaters.getOrNull(2)?.id ?: homeSkaters.getOrNull(1)?.id
        val awayScorer1 = awaySkaters.getOrNull(0)?.id
        val awayAssist1 = awaySkaters.getOrNull(1)?.id
        val awayPenPlayer = awaySkaters.lastOrNull()?.id ?: awaySkaters.firstOrNull()?.id

        repeat(5) { engine.shot(TeamSide.HOME, homeScorer1, ShotOutcome.ON_GOAL) }
        repeat(4) { engine.shot(TeamSide.AWAY, awayScorer1, ShotOutcome.ON_GOAL) }
        engine.goal(TeamSide.HOME, homeScorer1, homeAssist1)
        engine.goal(TeamSide.AWAY, awayScorer1, awayAssist1)
        engine.endPeriod()
        // Second period resumes with 14:35 on the clock.
        engine.startPeriod(2); engine.setClock(875_000L); engine.startClock()
        repeat(3) { engine.shot(TeamSide.HOME, homeScorer2, ShotOutcome.ON_GOAL) }
        repeat(2) { engine.shot(TeamSide.AWAY, awayScorer1, ShotOutcome.ON_GOAL) }
        // Leaves the showcase at 2–1 to home: one goal each in period one, then this one.
        engine.goal(TeamSide.HOME, homeScorer2, homeScorer1)
        // The penalty is only called when the away roster has at least one skater.
        awayPenPlayer?.let { engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, it, "Tripping") }
        // The clock is started again after the penalty so the saved state has it running.
        engine.startClock()

        games.saveSnapshot(created.game.id, homeTeam.id, awayTeam.id, engine.state())
        // The game is reloaded from storage, so callers get what was saved rather than the
        // engine's in-memory state.
        return games.load(liveId)
    }
}
