/*
 * Kinds of kitty ledger entries. Each has a long display label and a short tag and serializes by
 * constant name through kotlinx.serialization.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class KittyEntryType(val label: String, val shortTag: String) {
    BEER_DUTY_FINE("Missed Beer / Refreshment Fine", "Beer Fine"),
    LOCKER_ROOM_FINE("Locker Room / Late / Jersey Fine", "Room Fine"),
    INSTALLMENT_DUES("Season Team Dues Installment", "Installment"),
    SPARE_DROP_IN_CREDIT("Spare Player Drop-In Fee", "Spare Fee"),
    KITTY_CONTRIBUTION("Team Kitty / Beer Fund Contribution", "Kitty Deposit");
}
