/*
 * Serializable names of a game's four officials, each defaulting to an empty string.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Officials(
    val referee: String = "",
    val linesman1: String = "",
    val linesman2: String = "",
    val scorekeeper: String = "",
)
