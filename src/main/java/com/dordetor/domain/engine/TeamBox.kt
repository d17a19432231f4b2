package com.dordetor.domain.engine

/**
 * Box score for one team.
 */
data class TeamBox(
    val teamId: String,
    val lines: List<PlayerLine>,
    val goalies: List<GoalieLine> = emptyList(),
    val goals: Int,
    val assists: Int,
    val pim: Int,
    val shotsOnGoal: Int = 0,
    val faceoffWins: Int = 0,
)
