/*
 * Holds the season leaderboards that SeasonStats.from fills, each list already sorted.
 */
package com.dordetor.domain.engine

data class SeasonTables(val skaters: List<SkaterSeason>, val goalies: List<GoalieSeason>)
