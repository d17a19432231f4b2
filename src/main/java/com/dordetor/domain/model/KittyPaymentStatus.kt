/*
 * Kitty payment states; isPaid is true only for PAID.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class KittyPaymentStatus(val label: String) {
    UNPAID("Unpaid / Owing"),
    PAID("Paid into Kitty ✓");

    val isPaid: Boolean get() = this == PAID
}
