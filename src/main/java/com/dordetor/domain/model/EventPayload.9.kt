package com.dordetor.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subtypes are told apart by their SerialName values, so renaming one stops stored events of that
 * type from decoding.
 */
@Serializable
sealed interface EventPayload {

    // ── Shootout ──────────────────────────────────────────────────────────────
    @Serializable @SerialName("shootout_start")
    data object ShootoutStart : EventPayload

    /**
     * Player ids may be omitted; scored has no default and must always be present.
     */
    @Serializable @SerialName("shootout_attempt")
    data class ShootoutAttempt(
        val team: TeamSide,
        val shooterId: String? = null,
        val goalieId: String? = null,
        val scored: Boolean,
    ) : EventPayload

    // ── Three Stars ───────────────────────────────────────────────────────────
    @Serializable @SerialName("set_three_stars")
    data class SetThreeStars(val threeStars: ThreeStarsOfTheGame) : EventPayload
}
