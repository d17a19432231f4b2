/*
 * Serializable payout stages for an official's fee, each with a display label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfficialPayoutStatus(val label: String) {
    UNPAID("Unpaid"),
    APPROVED("Approved"),
    PAID("Paid ✓")
}
