package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * A single seat on the crew with its assigned official, fee, response status and payout status.
 *
 * When [officialId] is null the seat is still open.
 */
@Serializable
data class CrewSlotAssignment(
    val slotRole: OfficialRole,
    val slotLabel: String,
    val officialId: String? = null,
    val officialName: String = "",
    val badgeNumber: String = "",
    /** USD fee for this seat; defaults by [OfficialRole]. */
    val feeUsd: Double = slotRole.defaultFeeUsd,
    val responseStatus: AssignmentResponseStatus = AssignmentResponseStatus.PENDING,
    val declineReason: String? = null,
    val payoutStatus: OfficialPayoutStatus = OfficialPayoutStatus.UNPAID
) {
    /** True when both an official id and an official name are set. */
    val isAssigned: Boolean get() = !officialId.isNullOrBlank() && officialName.isNotBlank()

    /** True when the slot is unassigned or declined. */
    val needsAttention: Boolean
        get() = !isAssigned || responseStatus == AssignmentResponseStatus.DECLINED
}
