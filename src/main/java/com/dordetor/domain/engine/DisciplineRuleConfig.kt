/*
 * Holds penalty thresholds and affiliate call-up limits as one serializable value with defaults.
 */
package com.dordetor.domain.engine

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing when deserializing take these values.
 */
@Serializable
data class DisciplineRuleConfig(
    val fightingMajorThreshold: Int = 3,
    val gameMisconductThreshold: Int = 2,
    val seasonPimThreshold: Int = 30,
    val enforceAffiliateCallUpLimit: Boolean = true,
    val maxAffiliateCallUpGames: Int = 10
)
