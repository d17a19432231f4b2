/*
 * Enumerates registration payment states, each with a display label, and flags which states count
 * as settled.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Tracked financial status of a user's registration.
 */
@Serializable
enum class RegistrationPaymentStatus(val label: String) {
    UNPAID("Unpaid"),
    PAID_OFFLINE_CASH("Paid (Cash / E-Transfer)"),
    PENDING_STRIPE("Pending (Card / Stripe Gateway)"),
    EXEMPT("Exempt / Team Captain");

    /**
     * Only offline payment and exemption count as settled, so PENDING_STRIPE and UNPAID both give
     * false.
     */
    val isSettled: Boolean get() = this == PAID_OFFLINE_CASH || this == EXEMPT
}
