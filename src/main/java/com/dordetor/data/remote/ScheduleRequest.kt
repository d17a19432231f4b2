/*
 * Serializable schedule request in which only the home and away team ids are required and every
 * other field has a default.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleRequest(
    val id: String = "",
    val homeTeamId: String,
    val awayTeamId: String,
    val divisionId: String? = null,
    val startUtc: String? = null,
    val rink: String? = null,
)
