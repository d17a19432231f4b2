/*
 * Serializable reply with a success flag, a count and a message.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a field is absent from the input.
 */
@Serializable
data class BulkEventsResponse(
    val ok: Boolean = true,
    val count: Int = 0,
    val message: String = ""
)
