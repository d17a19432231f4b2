/*
 * A serializable record of one game's officiating crew. Its payout total and its count of slots
 * needing attention are worked out from crewSlots each time they are read.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class GameOfficialAssignment(
    val id: String,
    val gameId: String,
    val matchupTitle: String,
    val division: String,
    val scheduledDateText: String,
    val rinkName: String,
    val crewSlots: List<CrewSlotAssignment>
) {
    /**
     * With an empty crewSlots list this gives 0.0.
     */
    val totalGamePayoutUsd: Double get() = crewSlots.sumOf { it.feeUsd }
    val openOrDeclinedCount: Int get() = crewSlots.count { it.needsAttention }
}
