/*
 * Serializable team tally: a name, four required integers and a list of PlayerStatsLog entries.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TeamStatsLog(
    val name    : String,
    val score   : Int,
    val goals   : Int,
    val assists : Int,
    val pim     : Int,
    val lines   : List<PlayerStatsLog>
)
