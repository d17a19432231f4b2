package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Configuration for a complete rule set.
 */
@Serializable
data class RulePack(
    val id: String = "house",
    val name: String = "House League",
    val periodCount: Int = 3,
    val periodLengthMs: Long = 20 * 60 * 1000L,
    val stopTime: Boolean = true,
    val timeoutsPerTeam: Int = 1,
    val timeoutDurationMs: Long = 60 * 1000L,
    val penaltyDisplaySlots: Int = 2,
    val misconductCausesPk: Boolean = false,
    val offsettingMinorsCancelPp: Boolean = true,
    val cancelDelayedPenaltyOnOpposingGoal: Boolean = true,
    val minorWashedByGoal: Boolean = true,
    val overtimeLengthMs: Long = 5 * 60 * 1000L,
    val suddenDeathOvertime: Boolean = true,
    val scoringMode: ScoringMode = ScoringMode.FULL,
    val overtimeSkaters: Int = 3,
    val minorPenaltyDurationMs: Long = 2 * 60 * 1000L,
    val majorPenaltyDurationMs: Long = 5 * 60 * 1000L,
    val misconductPenaltyDurationMs: Long = 10 * 60 * 1000L,
    // Goal difference for the mercy rule. 0 = off.
    val mercyRuleGoalDiff: Int = 0,
    // Whether the league uses a shootout.
    val hasShootout: Boolean = true,
    // Whether affiliate call-up limits are enforced.
    val enforceAffiliateCallUpLimit: Boolean = true,
    // Default number of affiliate call-up games allowed.
    val maxAffiliateCallUpGames: Int = 10
) {

    /**
     * Periods 1 through periodCount get the regulation length, and any higher number gets the
     * overtime length. With the defaults, period 3 gives 1,200,000 ms and period 4 gives 300,000
     * ms. Zero or negative period numbers also get the regulation length.
     */
    fun clockForPeriod(periodNumber: Int): Long {
        return if (periodNumber <= periodCount) {
            periodLengthMs
        } else {
            overtimeLengthMs
        }
    }

    /**
     * Only the length is checked, so suddenDeathOvertime and hasShootout have no effect here. A
     * negative length also counts as unavailable.
     */
    fun isOvertimeAvailable(): Boolean {
        // Overtime is disabled when its length is 0.
        return overtimeLengthMs > 0
    }

    /**
     * Every preset except HOUSE keeps the default mercyRuleGoalDiff of 0, which leaves the mercy
     * rule off. Use copy() to build variants.
     */
    companion object {
        /** The built-in House League pack. */
        val HOUSE = RulePack(mercyRuleGoalDiff = 6)

        /** USA Hockey rules: 17-min stop-time periods, 4-on-4 OT. */
        val USA_HOCKEY = RulePack(
            id = "usa_hockey",
            name = "USA Hockey",
            periodLengthMs = 17 * 60 * 1000L,
            overtimeSkaters = 4
        )

        /** Hockey Canada rules: 20-min stop-time periods, 3-on-3 OT. */
        val HOCKEY_CANADA = RulePack(
            id = "hockey_canada",
            name = "Hockey Canada"
        )

        /** NCAA rules: 20-min stop-time, 3-on-3 OT, shootout. */
        val NCAA = RulePack(
            id = "ncaa",
            name = "NCAA"
        )

        /** Youth League: running-time 12-min periods, regulation tie, mercy at 5+ margin. */
        val YOUTH_REC = RulePack(
            id = "youth_rec",
            name = "Youth Rec (Running Time)",
            periodLengthMs = 12 * 60 * 1000L,
            stopTime = false,
            overtimeLengthMs = 0L,
            suddenDeathOvertime = false,
            minorPenaltyDurationMs = 3 * 60 * 1000L,
            mercyRuleGoalDiff = 5,
            hasShootout = false
        )

        /** Tournament: running-time 10-min periods, short OT. */
        val TOURNAMENT_SHORT = RulePack(
            id = "tourney_short",
            name = "Weekend Tournament",
            periodLengthMs = 10 * 60 * 1000L,
            stopTime = false,
            overtimeLengthMs = 3 * 60 * 1000L
        )

        /** All built-in presets. */
        val ALL_PRESETS = listOf(HOUSE, USA_HOCKEY, HOCKEY_CANADA, NCAA, YOUTH_REC, TOURNAMENT_SHORT)

        // Case-insensitive lookup, falling back to HOUSE.
        fun fromId(id: String): RulePack {
            // Unknown or empty ids resolve to HOUSE, whose mercy rule is 6 rather than the default
            // 0. If ids ever repeat, the first match in ALL_PRESETS wins.
            return ALL_PRESETS.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: HOUSE
        }
    }
}
