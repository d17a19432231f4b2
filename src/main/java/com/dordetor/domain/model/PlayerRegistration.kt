/*
 * Holds one player's league registration as a serializable record covering contact details,
 * position and skill tier, team assignment, fee and payment status, waiver and medical consent,
 * and emergency contact. Only id, league, name, email and phone must be supplied; every other
 * field has a default.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from serialized input, and their defaults are then used.
 */
@Serializable
data class PlayerRegistration(
    val id: String,
    val leagueId: String,
    val leagueName: String,
    val playerName: String,
    val email: String,
    val phone: String,
    val preferredPosition: Position = Position.F,
    val skillTier: HockeySkillTier = HockeySkillTier.TIER_C,
    val divisionPreference: String = "Division A",
    val assignedTeamId: String? = null,
    val assignedTeamName: String? = null,
    val feeAmountUsd: Double = 150.0,
    val paymentStatus: RegistrationPaymentStatus = RegistrationPaymentStatus.UNPAID,
    val paymentNotes: String? = null,
    
    // Waiver & Medical
    val waiverSigned: Boolean = false,
    val waiverSignatureText: String = "",
    val waiverSignedAtEpochMs: Long? = null,
    val concussionProtocolAcknowledged: Boolean = false,
    val medicalReleaseAuthorized: Boolean = false,
    
    // Emergency Contact
    val emergencyContactName: String = "",
    val emergencyContactRelation: String = "Spouse / Family",
    val emergencyContactPhone: String = "",
    val medicalConditionsOrAllergies: String? = null
) {
    /**
     * Computed on each read and not serialized. It is true only if all three consent flags are
     * true and the signature text, contact name and contact phone are all non-blank. For example,
     * a phone of "  " gives false. The signing time and the contact relation are not checked.
     */
    val isWaiverAndMedicalComplete: Boolean
        get() = waiverSigned && 
                concussionProtocolAcknowledged && 
                medicalReleaseAuthorized && 
                waiverSignatureText.isNotBlank() &&
                emergencyContactName.isNotBlank() &&
                emergencyContactPhone.isNotBlank()
}
