/*
 * Serializable record of a registered official, where email and phone default to empty strings,
 * availability defaults to AVAILABLE and the blocked-dates note defaults to null.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisteredOfficial(
    val id: String,
    val name: String,
    val badgeNumber: String,
    val certificationLevel: String,
    val primaryRole: OfficialRole,
    val email: String = "",
    val phone: String = "",
    val availability: OfficialAvailabilityStatus = OfficialAvailabilityStatus.AVAILABLE,
    val blockedDatesNote: String? = null
)
