/*
 * Serializable pair of optional lock user id and name, both defaulting to null.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LockDto(
    val lockUserId: String? = null,
    val lockUserName: String? = null,
)
