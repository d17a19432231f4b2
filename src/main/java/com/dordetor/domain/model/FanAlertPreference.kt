/*
 * Holds serializable fan alert settings: three toggles that default to on, plus an optional
 * favorite player number.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoded input may leave any of them out.
 */
@Serializable
data class FanAlertPreference(
    val notifyAllGoals: Boolean = true,
    val notifyPeriodEnd: Boolean = true,
    val notifyMajorPenalties: Boolean = true,
    val favoritePlayerNumber: Int? = null,
)
