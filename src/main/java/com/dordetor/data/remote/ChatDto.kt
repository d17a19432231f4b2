/*
 * Chat message payload for kotlinx.serialization; defaults let absent JSON keys decode as empty
 * strings or zero.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ChatDto(
    val id: String = "",
    val teamId: String = "",
    val userId: String = "",
    val userName: String = "",
    val body: String = "",
    val createdAtEpochMs: Long = 0,
)
