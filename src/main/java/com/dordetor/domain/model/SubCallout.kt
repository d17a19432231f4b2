package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * A substitute-player request posted by a team looking to fill a roster spot.
 * Open goalie callouts are treated as urgent.
 */
@Serializable
data class SubCallout(
    val id: String,
    val teamId: String,
    val teamName: String,
    /** Optional game this callout belongs to. */
    val gameId: String? = null,
    val gameDateText: String,
    val rinkName: String = "Rink 1",
    val positionNeeded: Position = Position.G,
    val spotsNeeded: Int = 1,
    val skillTier: HockeySkillTier = HockeySkillTier.TIER_C,
    val notes: String? = null,
    val status: SubCalloutStatus = SubCalloutStatus.OPEN,
    /** Player name who claimed this callout (null while OPEN). */
    val claimedByPlayerName: String? = null,
    /** Contact info for the player who claimed this callout. */
    val claimedByPlayerContact: String? = null,
    /** Drop-in spare fee set by the posting team. Goalies are free by default. */
    val spareFeeUsd: Double = if (positionNeeded == Position.G) 0.0 else 20.0,
    /** When true, the spare must pay upfront. */
    val requireUpfrontPayment: Boolean = positionNeeded != Position.G,
    /** Payment lifecycle for the requested drop-in spare fee. */
    val paymentStatus: SparePaymentStatus =
        if (spareFeeUsd <= 0.0) SparePaymentStatus.NOT_REQUIRED else SparePaymentStatus.REQUIRED_BEFORE_CLAIM,
    /** Payment method reported for the spare fee. */
    val paymentMethod: SparePaymentMethod? = null,
    /** Amount reported paid in USD. */
    val paidAmountUsd: Double = 0.0,
    /** Receipt code for the spare fee payment. */
    val paymentReceiptCode: String? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis()
) {
    /**
     * Needs both a goalie and OPEN status, so a goalie callout stops being urgent once its status
     * leaves OPEN.
     */
    val isUrgent: Boolean get() = positionNeeded == Position.G && status == SubCalloutStatus.OPEN
    /**
     * Ignores status, so this stays true after the callout is claimed.
     */
    val isGoalieCallout: Boolean get() = positionNeeded == Position.G
    /**
     * Depends only on spareFeeUsd, not requireUpfrontPayment, so a goalie callout with the default
     * 0.0 fee returns false. A non-goalie default of 20.0 returns true. Any fee at or below zero
     * returns false, matching the NOT_REQUIRED default of paymentStatus.
     */
    val requiresDropInFee: Boolean get() = spareFeeUsd > 0.0
}
