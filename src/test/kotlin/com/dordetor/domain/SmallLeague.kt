/*
 * Builds a fixed two-team league and a finished game for engine tests to share. The teams and
 * players are plain values, game() wraps them in a Game, and finalGame() drives a fresh
 * DefaultGameEngine through a fixed sequence of events. It then runs the caller's extra events,
 * ends and finalizes the game, and returns the Game together with the engine's final state. Each
 * call makes its own engine, so a test can build several games with different ids from the same
 * rosters.
 */
package com.dordetor.domain

import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.endGame
import com.dordetor.domain.engine.faceoff
import com.dordetor.domain.engine.finalize
import com.dordetor.domain.engine.goal
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.startPeriod
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide.AWAY
import com.dordetor.domain.model.TeamSide.HOME

/** Test fixture: two teams of three and a final game (Hawks 2 - 1 Wolves) scored through the engine. */
object SmallLeague {
    val hawks = Team("t-hawks", "Hawks")
    val wolves = Team("t-wolves", "Wolves")
    /**
     * Jersey numbers 9, 12, 19 and 4 appear verbatim in the commentary and CSV expectations, so
     * changing them breaks those tests.
     */
    val ann = Player("h1", hawks.id, 9, "Ann Hill", Position.C)
    val bo = Player("h2", hawks.id, 12, "Bo Hart", Position.D)
    val cy = Player("h3", hawks.id, 30, "Cy Hall", Position.G)
    val dan = Player("w1", wolves.id, 19, "Dan West", Position.LW)
    val eli = Player("w2", wolves.id, 4, "Eli Ward", Position.D)
    val fay = Player("w3", wolves.id, 1, "Fay Wolf", Position.G)
    val hawksRoster = listOf(ann, bo, cy)
    val wolvesRoster = listOf(dan, eli, fay)

    /**
     * Only the home roster can be swapped, for example to add a call-up; the away side is always
     * the Wolves roster.
     */
    fun game(id: String = "g1", homeRoster: List<Player> = hawksRoster) =
        Game(id, hawks, wolves, homeRoster, wolvesRoster)

    /** Period 1: faceoff, Ann's slot shot, Ann's even-strength goal (Bo assists), Eli's minor,
     *  Ann's power-play goal, Dan's goal; then [extra], end of game and sign-off. */
    fun finalGame(id: String = "g1", game: Game = game(id), extra: GameEngine.() -> Unit = {}): Pair<Game, GameState> {
        val e = DefaultGameEngine(game)
        // Each engine call returns a Result, and getOrThrow fails the test at the first rejected
        // event instead of letting a later assertion mislead.
        listOf(
            e.startPeriod(1),
            e.faceoff(HOME, ann.id, dan.id),
            e.shot(HOME, ann.id, ShotOutcome.ON_GOAL, ShotZone.SLOT),
            e.goal(HOME, ann.id, bo.id, homeOnIce = listOf(ann.id, bo.id), awayOnIce = listOf(dan.id, eli.id), zone = ShotZone.SLOT),
            e.penalty(AWAY, PenaltyKind.MINOR, eli.id, "Tripping"),
            e.goal(HOME, ann.id),
            e.goal(AWAY, dan.id),
        ).forEach { it.getOrThrow() }
        // The extra events run while the game is still live, before endGame, so any penalties
        // added here are part of the final state.
        e.extra()
        e.endGame().getOrThrow()
        // finalize runs after endGame; the returned state is taken after both, and the Game itself
        // is handed back unchanged.
        e.finalize().getOrThrow()
        return game to e.state()
    }
}
