/*
 * Keeps sub callouts in memory as a StateFlow of lists and changes them only by replacing the
 * whole list. broadcastCallout prepends a new OPEN callout with its fee and payment status.
 * claimSpot records a claimer and payment on an open callout. cancelCallout and reopenCallout
 * reset a callout's status by id. Every change goes through MutableStateFlow.update, so collectors
 * of callouts get a new immutable list after each change. The list starts from three seeded demo
 * callouts, and nothing is stored beyond this instance.
 */
package com.dordetor.data.local

import com.dordetor.domain.model.HockeySkillTier
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.SparePaymentMethod
import com.dordetor.domain.model.SparePaymentStatus
import com.dordetor.domain.model.SubCallout
import com.dordetor.domain.model.SubCalloutStatus
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Local/demo marketplace for spare goalies and players.
 */
class SpareMarketplaceRepository {

    /**
     * The seed is built when the repository is constructed, so each new instance starts from the
     * same three demo callouts.
     */
    private val _callouts = MutableStateFlow(seedInitialCallouts())
    /**
     * This is a read-only view for observers; only the methods below can write to the backing
     * flow.
     */
    val callouts: StateFlow<List<SubCallout>> = _callouts.asStateFlow()

    /**
     * Broadcasts a sub request.
     * [spareFeeUsd] is payment to the sub (goalies default free).
     */
    fun broadcastCallout(
        teamId: String,
        teamName: String,
        gameDateText: String,
        rinkName: String = "Rink 1",
        positionNeeded: Position = Position.G,
        spotsNeeded: Int = 1,
        skillTier: HockeySkillTier = HockeySkillTier.TIER_C,
        notes: String? = null,
        spareFeeUsd: Double = if (positionNeeded == Position.G) 0.0 else 20.0,
        requireUpfrontPayment: Boolean = positionNeeded != Position.G && spareFeeUsd > 0.0,
    ): SubCallout {
        // Negative fees clamp to zero, and zero makes the callout free. A fee of -5.0 becomes 0.0,
        // which forces requireUpfrontPayment to false and paymentStatus to NOT_REQUIRED. With
        // position F and no fee given, the defaults give a fee of 20.0, upfront payment true, and
        // REQUIRED_BEFORE_CLAIM.
        val fee = spareFeeUsd.coerceAtLeast(0.0)
        val callout = SubCallout(
            id = UUID.randomUUID().toString(),
            teamId = teamId,
            teamName = teamName,
            gameDateText = gameDateText,
            rinkName = rinkName,
            positionNeeded = positionNeeded,
            spotsNeeded = spotsNeeded,
            skillTier = skillTier,
            notes = notes,
            status = SubCalloutStatus.OPEN,
            spareFeeUsd = fee,
            requireUpfrontPayment = requireUpfrontPayment && fee > 0.0,
            paymentStatus = if (fee <= 0.0) SparePaymentStatus.NOT_REQUIRED else SparePaymentStatus.REQUIRED_BEFORE_CLAIM,
        )
        // The new callout goes first, so the list stays newest-first. The returned object is the
        // same one stored.
        _callouts.update { currentList -> listOf(callout) + currentList }
        return callout
    }

    /**
     * Returns the updated callout, or null when no callout has that id or the callout is not OPEN
     * (for example, already CLAIMED or CANCELLED).
     */
    fun claimSpot(
        calloutId: String,
        playerName: String,
        contactPhone: String? = null,
        paymentMethod: SparePaymentMethod = SparePaymentMethod.IN_APP_CARD,
        paidAmountUsd: Double? = null,
    ): SubCallout? {
        var claimed: SubCallout? = null
        // update may run this lambda more than once if another writer changes the list first. That
        // is why claimed is reset at the start of each run, so a value from a discarded attempt is
        // never returned.
        _callouts.update { currentList ->
            claimed = null
            currentList.map { item ->
                if (item.id == calloutId && item.status == SubCalloutStatus.OPEN) {
                    // An explicit paidAmountUsd wins over the fee, but either is kept only when
                    // the outcome is PAID_IN_APP. Otherwise 0.0 is stored.
                    val paid = paidAmountUsd ?: item.spareFeeUsd
                    // Cases are checked in order: a free callout or a waiver first, then cash, and
                    // any other method counts as paid in the app. For example, with a 20.0 fee,
                    // CASH_AT_RINK gives PLEDGED_AT_RINK, paid 0.0 and no receipt. IN_APP_CARD
                    // with no amount gives PAID_IN_APP with paid 20.0.
                    val status = when {
                        item.spareFeeUsd <= 0.0 || paymentMethod == SparePaymentMethod.FREE_WAIVED ->
                            SparePaymentStatus.NOT_REQUIRED
                        paymentMethod == SparePaymentMethod.CASH_AT_RINK ->
                            SparePaymentStatus.PLEDGED_AT_RINK
                        else -> SparePaymentStatus.PAID_IN_APP
                    }
                    // Only in-app payments get a receipt: "SPARE-" followed by the first six
                    // characters of a random UUID, uppercased.
                    val confirmationCode = if (status == SparePaymentStatus.PAID_IN_APP) {
                        "SPARE-${UUID.randomUUID().toString().take(6).uppercase()}"
                    } else {
                        null
                    }
                    // A callout for several spares stays open, one spot fewer, until its last spot
                    // is claimed.
                    item.copy(
                        status = if (item.spotsNeeded > 1) SubCalloutStatus.OPEN else SubCalloutStatus.CLAIMED,
                        spotsNeeded = (item.spotsNeeded - 1).coerceAtLeast(1),
                        claimedByPlayerName = playerName.trim(),
                        claimedByPlayerContact = contactPhone?.trim(),
                        paymentStatus = status,
                        paymentMethod = paymentMethod,
                        paidAmountUsd = if (status == SparePaymentStatus.PAID_IN_APP) paid else 0.0,
                        paymentReceiptCode = confirmationCode,
                    ).also { updated -> claimed = updated }
                } else {
                    // Callouts with other ids, and a matching callout that is not OPEN, pass
                    // through unchanged.
                    item
                }
            }
        }
        // Holds the value set by the final lambda run that update actually committed.
        return claimed
    }

    /**
     * Sets CANCELLED whatever the current status, and leaves the claimer and payment fields as
     * they were. An unknown id changes no callout.
     */
    fun cancelCallout(calloutId: String) {
        _callouts.update { currentList ->
            currentList.map {
                if (it.id == calloutId) {
                    it.copy(status = SubCalloutStatus.CANCELLED)
                } else {
                    it
                }
            }
        }
    }

    /**
     * Returns a callout to OPEN from any status, including CANCELLED, and clears the claimer and
     * payment details.
     */
    fun reopenCallout(calloutId: String) {
        _callouts.update { currentList ->
            currentList.map { item ->
                if (item.id == calloutId) {
                    item.copy(
                        status = SubCalloutStatus.OPEN,
                        claimedByPlayerName = null,
                        claimedByPlayerContact = null,
                        paymentMethod = null,
                        paidAmountUsd = 0.0,
                        paymentReceiptCode = null,
                        paymentStatus = if (item.spareFeeUsd <= 0.0) {
                            // A free callout needs no payment, the same rule broadcastCallout
                            // applies.
                            SparePaymentStatus.NOT_REQUIRED
                        } else {
                            // A paid callout again needs payment before the next claim.
                            SparePaymentStatus.REQUIRED_BEFORE_CLAIM
                        },
                    )
                } else {
                    item
                }
            }
        }
    }

    /**
     * The three demo callouts cover an open free goalie, an open paid request for two forwards,
     * and a claimed defenseman paid in the app. Their ids are fixed, so they are the same in every
     * instance.
     */
    private fun seedInitialCallouts(): List<SubCallout> {
        return listOf(
            SubCallout(
                id = "demo_callout_1",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                gameDateText = "Tonight 9:15 PM",
                rinkName = "Center Ice Rink A",
                positionNeeded = Position.G,
                spotsNeeded = 1,
                skillTier = HockeySkillTier.TIER_C,
                notes = "Starting goalie had a work emergency. Goalies skate FREE + cold refreshments provided!",
                status = SubCalloutStatus.OPEN,
                spareFeeUsd = 0.0,
                requireUpfrontPayment = false,
                paymentStatus = SparePaymentStatus.NOT_REQUIRED,
            ),
            SubCallout(
                id = "demo_callout_2",
                teamId = "t_blades",
                teamName = "Blades",
                gameDateText = "Friday 8:30 PM",
                rinkName = "East Pad Rink 2",
                positionNeeded = Position.F,
                spotsNeeded = 2,
                skillTier = HockeySkillTier.TIER_D,
                notes = "Down two forwards due to travel. $20 drop-in fee goes to Team Kitty.",
                status = SubCalloutStatus.OPEN,
                spareFeeUsd = 20.0,
                requireUpfrontPayment = true,
                paymentStatus = SparePaymentStatus.REQUIRED_BEFORE_CLAIM,
            ),
            SubCallout(
                id = "demo_callout_3",
                teamId = "t_vipers",
                teamName = "Vipers",
                gameDateText = "Sunday 6:00 PM",
                rinkName = "West Pad Rink 3",
                positionNeeded = Position.D,
                spotsNeeded = 1,
                skillTier = HockeySkillTier.TIER_B,
                notes = "Looking for a steady defenseman for competitive rec playoff warmup.",
                status = SubCalloutStatus.CLAIMED,
                claimedByPlayerName = "Jordan Reyes",
                claimedByPlayerContact = "555-0199",
                spareFeeUsd = 20.0,
                requireUpfrontPayment = true,
                paymentStatus = SparePaymentStatus.PAID_IN_APP,
                paymentMethod = SparePaymentMethod.IN_APP_CARD,
                paidAmountUsd = 20.0,
                paymentReceiptCode = "SPARE-4821",
            ),
        )
    }
}
