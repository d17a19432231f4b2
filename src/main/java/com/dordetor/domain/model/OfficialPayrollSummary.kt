/*
 * Holds one official's game counts by role and by response status, plus earned, paid and unpaid US
 * dollar totals; every count and amount defaults to zero.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization fills any of these fields missing from the input with its zero default.
 */
@Serializable
data class OfficialPayrollSummary(
    val officialId: String,
    val officialName: String,
    val badgeNumber: String,
    val certificationLevel: String,
    val primaryRole: OfficialRole,
    val refereeGames: Int = 0,
    val linesmanGames: Int = 0,
    val timekeeperGames: Int = 0,
    val acceptedGames: Int = 0,
    val pendingGames: Int = 0,
    val declinedGames: Int = 0,
    val totalEarnedUsd: Double = 0.0,
    val totalPaidUsd: Double = 0.0,
    val unpaidBalanceUsd: Double = 0.0
)
