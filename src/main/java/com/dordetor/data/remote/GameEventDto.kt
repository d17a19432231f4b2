/*
 * Serializable record of one game event, with its payload kept as an unparsed JSON string.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GameEventDto(
    val id: String,
    val gameId: String,
    val sequence: Int,
    val undone: Boolean,
    val payloadJson: String,
)
