/*
 * Turns one game event into a line of play-by-play text plus a highlight flag, using the game's
 * team names, rosters and rules and the display score in the given state. generate picks a
 * template by payload kind and resolves player ids against the roster of the side the event names,
 * falling back to generic wording when no entry matches. Payload kinds without a branch produce
 * null instead of an item. A produced item reuses the event's id, period and remaining clock.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide

object CommentaryEngine {
    fun generate(event: Event, game: Game, state: GameState): CommentaryItem? {
        val clockStr = formatClock(event.clockRemainingMs)
        // Periods past the regulation count all read as "OT": with periodCount 3, period 2 gives
        // "P2" while periods 4 and 5 both give "OT".
        val periodStr = if (event.period > game.rules.periodCount) "OT" else "P${event.period}"

        // Each branch yields a text and highlight Pair; the else branch yields null, which the
        // elvis turns into an early null return so no item is built.
        val (text, isHighlight) = when (val p = event.payload) {
            is EventPayload.Goal -> {
                // Any side other than HOME resolves to the away team, here and in each branch
                // below.
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                
                val scorer = roster.find { it.id == p.scorerId }
                val assist1 = roster.find { it.id == p.primaryAssistId }
                val assist2 = roster.find { it.id == p.secondaryAssistId }

                // When no roster entry matches, the scorer is named by team instead, as in "<team
                // name> scorer".
                val scorerName = scorer?.let { "#${it.number} ${it.name}" } ?: "$teamName scorer"
                // Only assists found in the roster are listed; if neither is found, takeIf drops
                // the empty list so no " (Assists: )" suffix appears, and with only the second
                // found the suffix is " (Assists: #7 Name)".
                val assistsStr = listOfNotNull(
                    assist1?.let { "#${it.number} ${it.name}" },
                    assist2?.let { "#${it.number} ${it.name}" }
                ).takeIf { it.isNotEmpty() }?.joinToString(", ")?.let { " (Assists: $it)" } ?: ""

                // Only power-play and short-handed goals get a tag; every other strength adds
                // nothing.
                val strengthStr = when (p.strength) {
                    Strength.POWER_PLAY -> " [POWER PLAY]"
                    Strength.SHORT_HANDED -> " [SHORT HANDED]"
                    else -> ""
                }
                val emptyNetStr = if (p.emptyNet) " [EMPTY NET]" else ""
                val zoneStr = p.zone?.let { " from the ${it.label}" } ?: ""

                // The score shown is read from the given state's display values, not counted from
                // events here.
                Pair("🚨 GOAL! $teamName scores! $scorerName$zoneStr$assistsStr$strengthStr$emptyNetStr. Score: ${game.home.abbreviation} ${state.displayHomeScore}, ${game.away.abbreviation} ${state.displayAwayScore}.", true)
            }
            is EventPayload.Penalty -> {
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                val player = roster.find { it.id == p.playerId }
                // A penalty with no matching player is charged to "Bench".
                val playerName = player?.let { "#${it.number} ${it.name}" } ?: "Bench"
                val infractionStr = p.infraction?.let { " for $it" } ?: ""
                // Integer division truncates: 120000 ms gives 2 min, 90000 ms gives 1 min.
                val durationMin = p.durationMs / 60000
                Pair("\u2696\ufe0f PENALTY: $teamName \u2014 $playerName gets $durationMin min$infractionStr.", false)
            }
            is EventPayload.Shot -> {
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                val shooter = roster.find { it.id == p.shooterId }
                val shooterName = shooter?.let { "#${it.number} ${it.name}" } ?: "$teamName shooter"
                val zoneStr = p.zone?.let { " from the ${it.label}" } ?: ""

                // Used as an expression, this when must cover every ShotOutcome, so a new outcome
                // value needs its own branch here.
                when (p.outcome) {
                    ShotOutcome.ON_GOAL -> Pair("Shot on goal by $shooterName$zoneStr, turned aside by the goalie.", false)
                    ShotOutcome.MISS -> Pair("Shot by $shooterName$zoneStr sails wide of the net.", false)
                    ShotOutcome.BLOCK -> Pair("Shot by $shooterName$zoneStr is blocked in front by the defense.", false)
                }
            }
            is EventPayload.PeriodStart -> {
                Pair("Puck drop for $periodStr! Game is underway with $clockStr on the clock.", true)
            }
            is EventPayload.PeriodEnd -> {
                Pair("The horn sounds to end $periodStr. Score: ${game.home.abbreviation} ${state.displayHomeScore} - ${game.away.abbreviation} ${state.displayAwayScore}.", true)
            }
            is EventPayload.Timeout -> {
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                Pair("\u23f1\ufe0f Timeout called by $teamName.", false)
            }
            is EventPayload.GoalieChange -> {
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                val goalie = roster.find { it.id == p.goalieId }
                // An unmatched goalie id is reported as "Empty Net".
                val goalieName = goalie?.let { "#${it.number} ${it.name}" } ?: "Empty Net"
                Pair("Goalie change for $teamName: $goalieName now in goal.", false)
            }
            is EventPayload.ShootoutAttempt -> {
                val teamName = if (p.team == TeamSide.HOME) game.home.name else game.away.name
                val roster = if (p.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                val shooter = roster.find { it.id == p.shooterId }
                val shooterName = shooter?.let { "#${it.number} ${it.name}" } ?: "$teamName shooter"
                // Only scored shootout attempts count as highlights.
                if (p.scored) {
                    Pair("🎯 Shootout GOAL! $shooterName scores for $teamName!", true)
                } else {
                    Pair("Shootout miss: $shooterName denied for $teamName.", false)
                }
            }
            is EventPayload.Faceoff -> {
                val winningTeam = if (p.winner == TeamSide.HOME) game.home.name else game.away.name
                Pair("Faceoff controlled by $winningTeam.", false)
            }
            is EventPayload.EndGame, EventPayload.Finalize -> {
                Pair("Game Final! Final Score: ${game.home.name} ${state.displayHomeScore}, ${game.away.name} ${state.displayAwayScore}.", true)
            }
            else -> null
        } ?: return null

        return CommentaryItem(
            id = event.id,
            period = event.period,
            clockMs = event.clockRemainingMs,
            text = text,
            isHighlight = isHighlight
        )
    }
}
