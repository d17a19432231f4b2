/*
 * Holds serializable per-role USD rates for match officials. rateFor maps a role to its rate, and
 * the crew cost combines those rates.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Flat fee scale for match officials, per role.
 */
@Serializable
data class LeagueFeeScale(
    val refereeRateUsd: Double = 65.0,
    val linesmanRateUsd: Double = 45.0,
    val timekeeperRateUsd: Double = 35.0
) {
    fun rateFor(role: OfficialRole): Double = when (role) {
        OfficialRole.REFEREE -> refereeRateUsd
        OfficialRole.LINESMAN -> linesmanRateUsd
        OfficialRole.TIMEKEEPER -> timekeeperRateUsd
    }

    fun getStandardFourPersonCrewCostUsd(): Double {
        // With the defaults this gives 65 + 2 × 45 + 35 = 195, counting one referee, two linesmen
        // and one timekeeper.
        return refereeRateUsd + (2 * linesmanRateUsd) + timekeeperRateUsd
    }
}
