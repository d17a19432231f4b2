/*
 * Serializable team record in which only id and name must be given; the other fields have
 * defaults.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * The abbreviation default keeps shorter names whole, so "Jo" gives "JO".
 */
@Serializable
data class Team(
    val id: String,
    val name: String,
    val abbreviation: String = name.take(3).uppercase(),
    val logoUrl: String? = null,
    val email: String? = null,
    val leagueId: String? = null,
    val primaryColorHex: String? = null,
    val secondaryColorHex: String? = null,
)
