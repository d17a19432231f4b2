/*
 * Tests HouseVoiceCommandParser on text transcripts, using one VoiceGameContext with a single
 * player per side and comparing the parsed VoiceCommand values. parseAll returns every command in
 * an utterance in spoken order. parse returns one command, or null when a needed part such as a
 * team or a scorer is missing.
 */
package com.dordetor.domain.voice

import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the voice job rests on: spoken numbers, teams, compound utterances, clock and penalties. */
class HouseVoiceCommandParserTest {
    private val parser = HouseVoiceCommandParser()
    /**
     * Home #9 and away #7 give the parser numbers and surnames to resolve. No default team is set,
     * so commands need a team to be spoken.
     */
    private val ctx = VoiceGameContext(
        homeTeamName = "Hawks", awayTeamName = "Wolves", homeAbbrev = "HAW", awayAbbrev = "WOL",
        homeRoster = listOf(VoiceRosterPlayer(9, "Ann Smith")),
        awayRoster = listOf(VoiceRosterPlayer(7, "Dee Jones")),
    )

    @Test
    fun spokenNumbersAndTeamNamesMakeAGoal() {
        // Hyphenated and spaced number words both work: "ninety-one" gives scorer 91 and "eighty
        // eight" gives assist 88.
        assertEquals(
            listOf(VoiceCommand.Goal(TeamSide.HOME, 91, 88)),
            parser.parseAll("Home goal ninety-one from eighty eight", ctx),
        )
        // The away team's name selects AWAY, and the surname resolves to away jersey 7.
        assertEquals(
            listOf(VoiceCommand.Goal(TeamSide.AWAY, 7, emptyNet = true)),
            parser.parseAll("Wolves empty net goal Jones", ctx),
        )
    }

    @Test
    fun compoundUtteranceKeepsSpokenOrder() {
        // "whistle" stops the clock and "then" separates commands. "5:30" becomes 5 × 60 000 + 30
        // × 1 000 = 330 000 ms.
        assertEquals(
            listOf(VoiceCommand.StopClock, VoiceCommand.Timeout(TeamSide.AWAY), VoiceCommand.SetClock(330_000)),
            parser.parseAll("whistle away timeout then set clock 5:30", ctx),
        )
        assertEquals(listOf(VoiceCommand.StartPeriod), parser.parseAll("start next period", ctx))
    }

    @Test
    fun penaltiesShotsAndGoaliesNeedATeamOrTheDefault() {
        // An infraction on its own means a minor. "major" and "two minute minor" set the kind
        // explicitly.
        assertEquals(VoiceCommand.Penalty(TeamSide.AWAY, PenaltyKind.MINOR, 12, "Tripping"), parser.parse("away tripping 12", ctx))
        assertEquals(VoiceCommand.Penalty(TeamSide.HOME, PenaltyKind.MAJOR, 9, "Fighting"), parser.parse("home major fighting nine", ctx))
        assertEquals(VoiceCommand.Penalty(TeamSide.AWAY, PenaltyKind.MINOR, 12, "Hooking"), parser.parse("away two minute minor hooking 12", ctx))
        // The home team's name counts as HOME, and "wide" is a MISS.
        assertEquals(VoiceCommand.Shot(TeamSide.HOME, 9, ShotOutcome.MISS), parser.parse("hawks shot wide 9", ctx))
        // With no spoken team and no default team, the command is dropped.
        assertEquals(null, parser.parse("pull goalie", ctx))
        assertEquals(
            VoiceCommand.GoaliePull(TeamSide.AWAY, true),
            parser.parse("pull goalie", ctx.copy(defaultTeam = TeamSide.AWAY)),
        )
        assertEquals(VoiceCommand.GoalieChange(TeamSide.HOME, 30), parser.parse("home goalie thirty", ctx))
    }

    @Test
    fun lastGoalUpdateNeedsAScorer() {
        // 12 is the scorer and 4 the assist. Without a scorer the parse returns null.
        assertEquals(VoiceCommand.UpdateLastGoal(12, 4), parser.parse("update last goal 12 from 4", ctx))
        assertEquals(null, parser.parse("update last goal", ctx))
    }
}
