/*
 * Exercises DisciplineTracker on SmallLeague games. It covers per-game suspensions and ejections
 * from evaluateGame, roster marking through applySuspensionsToRoster, suspensions carried into
 * later games along with overrides, and affiliate call-up limits. Each test builds finished games
 * with finalGame, adds penalties in the extra block, and passes the states keyed by game id.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.SmallLeague
import com.dordetor.domain.SmallLeague.ann
import com.dordetor.domain.SmallLeague.bo
import com.dordetor.domain.SmallLeague.dan
import com.dordetor.domain.SmallLeague.eli
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.TeamSide.AWAY
import com.dordetor.domain.model.TeamSide.HOME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DisciplineTrackerTest {

    @Test
    fun gameSuspensionsAndCrossGameLockout() {
        // These two penalties come after the fixture's own events, so g1 also holds Eli's tripping
        // minor.
        val (g1, s1) = SmallLeague.finalGame("g1") {
            penalty(AWAY, PenaltyKind.MATCH, eli.id, "Spearing")
            penalty(HOME, PenaltyKind.GAME_MISCONDUCT, bo.id, "Abuse of officials")
        }
        val actions = DisciplineTracker.evaluateGame(g1, s1)
        // Actions follow penalty order: the match penalty gives 3 games and the game misconduct
        // gives 1.
        assertEquals(listOf(eli.id to 3, bo.id to 1), actions.map { it.targetId to it.gamesCount })
        assertEquals("Match Penalty: Spearing (automatic suspension pending league hearing)", actions[0].reason)
        // Bo is the only suspended player on the home roster, so only his copy turns SUSPENDED.
        assertEquals(PlayerRosterStatus.SUSPENDED,
            DisciplineTracker.applySuspensionsToRoster(g1.homeRoster, actions).first { it.id == bo.id }.rosterStatus)

        // Eli takes a penalty in g2 and g3, so he never sits out; Bo only assists, so g2 serves his game.
        val (g2, s2) = SmallLeague.finalGame("g2")
        val (g3, s3) = SmallLeague.finalGame("g3")
        // g1 carries an incident report and g2, g3 none: they still come after g1.
        val report = IncidentReport("r1", period = 1, clockRemainingMs = 0L, team = AWAY, ruleViolated = "Spearing", details = "")
        // States are looked up by game id, so the keys must match the ids given to finalGame.
        val states = mapOf("g1" to s1.copy(incidentReports = listOf(report)), "g2" to s2, "g3" to s3)
        val lockouts = DisciplineTracker.evaluateCrossGameSuspensions(listOf(g1, g2, g3), states)
        assertEquals(setOf(eli.id), lockouts.keys) // Bo's one game was served in g2
        val eliStatus = lockouts.getValue(eli.id)
        assertTrue(eliStatus.isLockedOut)
        // Eli still owes all 3 games, since each later game has him on the penalty sheet.
        assertEquals(3, eliStatus.gamesRemaining)
        assertEquals("Wolves", eliStatus.teamName)

        // An override keeps Eli's entry but lifts the lockout, so he is reported with
        // isOverrideActive rather than dropped.
        val overridden = DisciplineTracker.evaluateCrossGameSuspensions(listOf(g1, g2, g3), states, activeOverrides = setOf(eli.id))
        assertFalse(overridden.getValue(eli.id).isLockedOut)
        assertTrue(overridden.getValue(eli.id).isOverrideActive)
    }

    @Test
    fun affiliateCallUpLimit() {
        // The call-up is a copy of Ann with a new id and number and AFFILIATE status.
        val callUp = ann.copy(id = "h9", number = 99, name = "Al Aff", rosterStatus = PlayerRosterStatus.AFFILIATE)
        // Bo keeps his regular status but carries 3 earlier affiliate games.
        val formerCallUp = bo.copy(affiliateGamesPlayed = 3)
        val roster = SmallLeague.hawksRoster + callUp
        val (ga, sa) = SmallLeague.finalGame("a1", SmallLeague.game("a1", roster))
        val (gb, sb) = SmallLeague.finalGame("a2", SmallLeague.game("a2", roster))
        val scheduled = SmallLeague.game("a3", roster)
        // a3 reuses a1's state marked SCHEDULED, so it must not count as a game played.
        val states = mapOf("a1" to sa, "a2" to sb, "a3" to sa.copy(status = GameStatus.SCHEDULED))
        val players = listOf(ann, formerCallUp, callUp)

        // With a limit of 2, the call-up has played a1 and a2, so remaining is 2 - 2 = 0 and he is
        // ineligible.
        val limited = DisciplineTracker.evaluateAffiliateCallUps(players, listOf(ga, gb, scheduled), states, maxCallUpGames = 2)
        assertEquals(setOf(callUp.id, bo.id), limited.keys) // Ann was never a call-up
        assertEquals(2, limited.getValue(callUp.id).gamesPlayedAsAffiliate)
        assertEquals(0, limited.getValue(callUp.id).gamesRemaining)
        assertTrue(limited.getValue(callUp.id).isIneligible)
        // Bo played a1 and a2 as a regular Hawk, so his count stays at the stored 3.
        assertEquals(3, limited.getValue(bo.id).gamesPlayedAsAffiliate)

        // With enforceLimit off, games are still counted but nobody is marked ineligible.
        val open = DisciplineTracker.evaluateAffiliateCallUps(players, listOf(ga, gb), states, enforceLimit = false, maxCallUpGames = 2)
        assertFalse(open.getValue(callUp.id).isIneligible)
        // Under default settings, 2 games played leave 8 remaining, which implies a default limit
        // of 10.
        assertEquals(8, DisciplineTracker.evaluateAffiliateCallUps(players, listOf(ga, gb), states).getValue(callUp.id).gamesRemaining)
    }

    @Test
    fun perGameRules_accumulationMajorsTeamLimitAndUndo() {
        val (g, s) = SmallLeague.finalGame {
            // Three hooking minors and nothing else for Dan keep him under the ejection count.
            repeat(3) { penalty(AWAY, PenaltyKind.MINOR, dan.id, "Hooking") }
            penalty(AWAY, PenaltyKind.MAJOR, eli.id, "Fighting")
            penalty(AWAY, PenaltyKind.MAJOR, eli.id, "Slashing")
            // A null player makes this a bench penalty charged to the team rather than to a
            // player.
            repeat(12) { penalty(HOME, PenaltyKind.MINOR, null, "Too many men") }
        }
        val actions = DisciplineTracker.evaluateGame(g, s)
        // Fighting major: review only; Slashing major: nothing; Dan's 3 minors: below the limit of 4.
        val review = actions.single { it.targetId == eli.id }
        // Only the fighting major leads to an action; the slashing major leads to none.
        assertEquals("Major Infraction (fighting): Disciplinary review", review.reason)
        assertFalse(review.isEjection)
        assertTrue(actions.none { it.targetId == dan.id })
        // 12 bench penalties: team limit → coach, named from the team when no coach is set.
        val coach = actions.single { it.targetId == "coach-home" }
        assertEquals("Hawks Head Coach", coach.targetName)

        // The fourth minor for Dan reaches the limit of 4; Eli's tripping minor from the fixture
        // adds no action.
        val (g4, s4) = SmallLeague.finalGame { repeat(4) { penalty(AWAY, PenaltyKind.MINOR, dan.id, "Hooking") } }
        val ejection = DisciplineTracker.evaluateGame(g4, s4).single()
        assertEquals(dan.id to true, ejection.targetId to ejection.isEjection)
        assertTrue(ejection.reason.startsWith("Player penalty accumulation (4 penalties"))

        // The same four penalties with one marked undone: no ejection.
        val last = s4.events.last { it.payload is EventPayload.Penalty }
        // Marking the event undone, without removing it, is enough for evaluateGame to ignore it.
        val undone = s4.copy(events = s4.events.map { if (it.id == last.id) it.copy(undone = true) else it })
        assertTrue(DisciplineTracker.evaluateGame(g4, undone).isEmpty())
    }

    @Test
    fun crossGameMisconductThresholdAddsThreeGames() {
        val gm: GameEngine.() -> Unit = { penalty(AWAY, PenaltyKind.GAME_MISCONDUCT, dan.id, "Abuse") }
        // Each game gives Dan one game misconduct, which reaches the threshold of 2 set in the
        // config below.
        val (g1, s1) = SmallLeague.finalGame("m1", extra = gm)
        val (g2, s2) = SmallLeague.finalGame("m2", extra = gm)
        val status = DisciplineTracker.evaluateCrossGameSuspensions(
            listOf(g1, g2), mapOf("m1" to s1, "m2" to s2), DisciplineRuleConfig(gameMisconductThreshold = 2)
        ).getValue(dan.id)
        // Dan played (scored) in m2, so nothing was served: 1 + 1 + 3 games.
        assertEquals(5, status.gamesRemaining)
        // The lockout reason names the threshold that added the three extra games.
        assertTrue(status.lockoutReason!!.contains("2 Game Misconducts season threshold reached"))
    }
}
