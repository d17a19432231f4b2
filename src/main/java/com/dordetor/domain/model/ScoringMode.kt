/*
 * Serializable choice between two scoring modes, BASIC and FULL.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ScoringMode { BASIC, FULL }
