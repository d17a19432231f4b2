/*
 * Describes one member lookup record that kotlinx.serialization can encode and decode.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from decoded input take these values instead of
 * failing.
 */
@Serializable
data class HcrMemberLookupDto(
    val hcrNumber: String = "",
    val fullName: String = "",
    val birthYear: Int = 2012,
    val divisionCode: String = "U15",
    val position: String = "Skater",
    val insuranceStatus: String = "ACTIVE",
    val respectInSportCertified: Boolean = true,
    val suspended: Boolean = false,
    val associationId: String = "HC-MHA-1001",
    val seasonId: String = "2026-2027",
)
