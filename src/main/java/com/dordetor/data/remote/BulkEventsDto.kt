/*
 * Serializable wrapper for a batch of game events; a missing events field decodes as an empty
 * list.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BulkEventsDto(
    val events: List<GameEventDto> = emptyList(),
)
