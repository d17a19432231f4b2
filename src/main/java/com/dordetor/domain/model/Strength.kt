package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** Strength state. */
@Serializable
enum class Strength { EVEN, POWER_PLAY, SHORT_HANDED }
