/*
 * Serializable payment methods, each with a display label; kotlinx serialization writes the
 * constant name by default, not the label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class SparePaymentMethod(val label: String) {
    IN_APP_CARD("In-App Card / Apple & Google Pay"),
    KITTY_E_TRANSFER("Team Kitty E-Transfer"),
    CASH_AT_RINK("Cash in Locker Room"),
    FREE_WAIVED("Goalie / Waived ($0)")
}
