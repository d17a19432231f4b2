/*
 * Serializable payment statuses with display labels and a derived paid flag.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class SparePaymentStatus(val label: String) {
    NOT_REQUIRED("No Fee ($0)"),
    REQUIRED_BEFORE_CLAIM("Drop-In Fee Required"),
    PAID_IN_APP("Paid In-App ✓"),
    PLEDGED_AT_RINK("Pay at Rink");

    /**
     * NOT_REQUIRED counts as paid, so only REQUIRED_BEFORE_CLAIM and PLEDGED_AT_RINK return false.
     */
    val isPaid: Boolean get() = this == PAID_IN_APP || this == NOT_REQUIRED
}
