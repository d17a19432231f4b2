/*
 * Records one player's entry in a team's kitty ledger: team and player identity, entry type,
 * description, dollar amount and payment status.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * When decoding with kotlinx.serialization, omitted fields take their defaults: status unpaid and
 * no payment method.
 */
@Serializable
data class TeamKittyLedgerEntry(
    val id: String,
    val teamId: String,
    val teamName: String,
    val playerId: String,
    val playerName: String,
    val playerNumber: Int = 0,
    val entryType: KittyEntryType,
    val description: String,
    val amountUsd: Double,
    val status: KittyPaymentStatus = KittyPaymentStatus.UNPAID,
    val paidMethod: String? = null,
    val dateLabel: String = "Oct 2026"
)
