package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** Skill tier of a registration or a spare callout. */
@Serializable
enum class HockeySkillTier { TIER_B, TIER_C, TIER_D }
