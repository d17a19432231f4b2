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

/** A LIVE game, Hawks 2 – Wolves 1 after two periods, played through the real engine. */
fun scoredGame(id: String = "g1"): Pair<Game, GameState> {
    val home = Team("t-h", "Hawks", "HAW")
    val away = Team("t-a", "Wolves", "WOL")
    val game = Game(
        id = id, home = home, away = away,
        homeRoster = listOf(
            Player("h9", home.id, 9, "Ann Home", Position.C),
            Player("h10", home.id, 10, "Bo Home", Position.D),
            Player("h1", home.id, 1, "Cy Keeper", Position.G),
        ),
        awayRoster = listOf(
            Player("a7", away.id, 7, "Dee Away", Position.LW),
            Player("a30", away.id, 30, "Eve Goalie", Position.G),
        ),
    )
    val engine = DefaultGameEngine(game, GameState.initial(game))
    engine.startPeriod(1).getOrThrow()
    engine.shot(TeamSide.HOME, "h9", ShotOutcome.ON_GOAL).getOrThrow()
    engine.goal(TeamSide.HOME, "h9", primaryAssistId = "h10").getOrThrow()
    engine.penalty(TeamSide.AWAY, PenaltyKind.MINOR, "a7", infraction = "Tripping").getOrThrow()
    engine.endPeriod().getOrThrow()
    engine.startPeriod(2).getOrThrow()
    engine.goal(TeamSide.AWAY, "a7").getOrThrow()
    engine.goal(TeamSide.HOME, "h9").getOrThrow()
    return game to engine.state()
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
