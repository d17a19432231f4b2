/*
 * Records one finished game's teams, score and penalty minutes; matchup labels it with the away
 * team first.
 */
package com.dordetor.domain.engine

data class LeagueGame(
    val gameId: String,
    val homeId: String,
    val homeName: String,
    val awayId: String,
    val awayName: String,
    val homeScore: Int,
    val awayScore: Int,
    val extraTime: Boolean,
    val homePim: Int = 0,
    val awayPim: Int = 0,
    val division: String? = null
) {
    val matchup: String get() = "$awayName vs $homeName"
}
