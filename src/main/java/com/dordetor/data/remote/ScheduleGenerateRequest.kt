/*
 * Serializable schedule-generation options that default to one round, home/away balancing on, and
 * no division or slots CSV.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleGenerateRequest(
    val divisionId: String? = null,
    val rounds: Int = 1,
    val slotsCsv: String? = null,
    val balanceHomeAway: Boolean = true,
)
