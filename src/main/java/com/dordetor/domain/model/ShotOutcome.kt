/*
 * Serializable set of three results a recorded shot can have.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ShotOutcome { ON_GOAL, MISS, BLOCK }
