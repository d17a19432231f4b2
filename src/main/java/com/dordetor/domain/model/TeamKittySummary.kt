/*
 * Serializable per-team summary of kitty totals in US dollars, with outstanding balance and
 * amounts collected from fines, installments and spare fees.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class TeamKittySummary(
    val teamId: String,
    val kittyBalanceCollectedUsd: Double,
    val outstandingBalanceUsd: Double,
    val finesCollectedUsd: Double,
    val installmentsCollectedUsd: Double,
    val spareFeesCollectedUsd: Double
)
