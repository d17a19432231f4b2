/*
 * Serializable announcement record in which every field has a default, so decoding fills in absent
 * keys; only teamId can be null.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementDto(
    val id: String = "",
    val teamId: String? = null,
    val title: String = "",
    val body: String = "",
    val createdByName: String = "",
    val createdAtEpochMs: Long = 0L,
)
