/*
 * Serializable team record; when fields are missing during decoding, abbreviation becomes empty
 * and the four nullable fields become null.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TeamDto(
    val id:           String,
    val name:         String,
    val abbreviation: String = "",
    val divisionId:   String? = null,
    val logoUrl:      String? = null,
    val hcrTeamId:    String? = null,
)
