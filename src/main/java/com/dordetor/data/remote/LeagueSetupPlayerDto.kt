/*
 * Serializable player entry; only name and number are required, and missing fields take their
 * defaults.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LeagueSetupPlayerDto(
    val name: String,
    val number: Int,
    val position: String = "F",
    val photoUrl: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val id: String? = null,
)
