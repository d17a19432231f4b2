package com.dordetor.ui.sheet

import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.endPeriod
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
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide

val HAWKS = Team("t-h", "Hawks", "HAW")
val WOLVES = Team("t-a", "Wolves", "WOL")
val HAWKS_ROSTER = listOf(
    Player("h9", HAWKS.id, 9, "Ann Home", Position.C),
    Player("h10", HAWKS.id, 10, "Bo Home", Position.D),
    Player("h1", HAWKS.id, 1, "Cy Keeper", Position.G),
)
val WOLVES_ROSTER = listOf(
    Player("a7", WOLVES.id, 7, "Dee Away", Position.LW),
    Player("a30", WOLVES.id, 30, "Eve Goalie", Position.G),
)

/** A LIVE game, Hawks 2 – Wolves 1 after two periods, played through the real engine. */
fun scoredGame(id: String = "g1"): Pair<Game, GameState> {
    val game = Game(id = id, home = HAWKS, away = WOLVES, homeRoster = HAWKS_ROSTER, awayRoster = WOLVES_ROSTER)
    return game to play(game, GameState.initial(game))
}

/** Period 1: a shot and a goal by #9 (assist #10), a tripping minor on #7; period 2: one goal each. */
fun play(game: Game, state: GameState): GameState {
    val engine = DefaultGameEngine(game, state)
    engine.startPeriod(1).getOrThrow()
    engine.shot(TeamSide.HOME, "h9", ShotOutcome.ON_GOAL).getOrThrow()
    engine.goal(TeamSide.HOME, "h9", primaryAssistId = "h10").getOrThrow()
    engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a7", infraction = "Tripping").getOrThrow()
    engine.endPeriod().getOrThrow()
    engine.startPeriod(2).getOrThrow()
    engine.goal(TeamSide.AWAY, "a7").getOrThrow()
    engine.goal(TeamSide.HOME, "h9").getOrThrow()
    return engine.state()
}

/**
 * FileProvider caches its roots statically per authority, resolved against the first test's
 * cache dir; Robolectric gives every test a new data dir, so the cache is cleared before each test.
 */
fun forgetFileProviderRoots() {
    val f = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    f.isAccessible = true
    synchronized(f.get(null)) { (f.get(null) as MutableMap<*, *>).clear() }
}
