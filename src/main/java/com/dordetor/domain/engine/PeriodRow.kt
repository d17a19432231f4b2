package com.dordetor.domain.engine

/** One row of the period box score. */
data class PeriodRow(
    val period: Int,
    val label: String,
    val homeGoals: Int,
    val awayGoals: Int,
    val homeSog: Int,
    val awaySog: Int,
)
