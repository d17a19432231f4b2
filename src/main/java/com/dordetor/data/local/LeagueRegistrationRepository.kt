/*
 * Keeps player league registrations in memory as a StateFlow list, seeded with three sample
 * entries when the repository is built. New registrations are normalized and put at the front of
 * the list. The payment and waiver calls rebuild the list, replacing each entry whose id matches
 * with a copy. Every write goes through MutableStateFlow.update, so collectors of registrations
 * always receive a whole new list snapshot. Nothing here writes to storage, so the data lasts only
 * as long as this instance.
 */
package com.dordetor.data.local

import com.dordetor.domain.model.HockeySkillTier
import com.dordetor.domain.model.PlayerRegistration
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RegistrationPaymentStatus
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LeagueRegistrationRepository {

    /**
     * The seed list is built while the field is initialized, so the flow already holds the three
     * sample entries before anyone collects it.
     */
    private val _registrations = MutableStateFlow(seedInitialRegistrations())
    /**
     * This read-only view keeps outside code from writing to the flow, and because writes prepend,
     * the newest registration comes first.
     */
    val registrations: StateFlow<List<PlayerRegistration>> = _registrations.asStateFlow()

    /**
     * Only the league ids and names and the player's contact fields are required. By default the
     * result is an unpaid forward in TIER_C and Division A, with a 150.0 fee and an unsigned
     * waiver. The stored object is returned so the caller learns the generated id.
     */
    fun registerPlayer(
        leagueId: String,
        leagueName: String,
        playerName: String,
        email: String,
        phone: String,
        preferredPosition: Position = Position.F,
        skillTier: HockeySkillTier = HockeySkillTier.TIER_C,
        divisionPreference: String = "Division A",
        assignedTeamId: String? = null,
        assignedTeamName: String? = null,
        feeAmountUsd: Double = 150.0,
        paymentStatus: RegistrationPaymentStatus = RegistrationPaymentStatus.UNPAID,
        paymentNotes: String? = null,
        waiverSigned: Boolean = false,
        waiverSignatureText: String = "",
        concussionProtocolAcknowledged: Boolean = false,
        medicalReleaseAuthorized: Boolean = false,
        emergencyContactName: String = "",
        emergencyContactRelation: String = "Spouse / Family",
        emergencyContactPhone: String = "",
        medicalConditionsOrAllergies: String? = null
    ): PlayerRegistration {
        // Text fields are trimmed before storing. A blank relation falls back to "Spouse /
        // Family", and a blank medical note becomes null, for example "  " trims to "" and then to
        // null. The signing timestamp is set only when waiverSigned is true.
        val reg = PlayerRegistration(
            id = UUID.randomUUID().toString(),
            leagueId = leagueId,
            leagueName = leagueName,
            playerName = playerName.trim(),
            email = email.trim(),
            phone = phone.trim(),
            preferredPosition = preferredPosition,
            skillTier = skillTier,
            divisionPreference = divisionPreference,
            assignedTeamId = assignedTeamId,
            assignedTeamName = assignedTeamName,
            feeAmountUsd = feeAmountUsd,
            paymentStatus = paymentStatus,
            paymentNotes = paymentNotes,
            waiverSigned = waiverSigned,
            waiverSignatureText = waiverSignatureText.trim(),
            waiverSignedAtEpochMs = if (waiverSigned) System.currentTimeMillis() else null,
            concussionProtocolAcknowledged = concussionProtocolAcknowledged,
            medicalReleaseAuthorized = medicalReleaseAuthorized,
            emergencyContactName = emergencyContactName.trim(),
            emergencyContactRelation = emergencyContactRelation.trim().ifBlank { "Spouse / Family" },
            emergencyContactPhone = emergencyContactPhone.trim(),
            medicalConditionsOrAllergies = medicalConditionsOrAllergies?.trim()?.ifBlank { null }
        )
        // update may run the lambda again if another writer changed the value at the same time, so
        // the lambda only builds a new list from current and has no side effects.
        _registrations.update { current ->
            listOf(reg) + current
        }
        return reg
    }

    /**
     * A null notes argument keeps the existing notes, so this call cannot clear notes back to
     * null. An id that matches nothing leaves every entry unchanged and raises no error.
     */
    fun updatePaymentStatus(registrationId: String, status: RegistrationPaymentStatus, notes: String? = null) {
        _registrations.update { current ->
            current.map {
                if (it.id == registrationId) {
                    // Every entry with this id is updated, not just the first one.
                    it.copy(paymentStatus = status, paymentNotes = notes ?: it.paymentNotes)
                } else it
            }
        }
    }

    /**
     * Replaces all waiver, concussion, medical and emergency-contact fields of the matching entry
     * in one write. waiverSigned comes from the signature text, so "   " stores false, yet the
     * timestamp is still set to now.
     */
    fun signWaiverAndMedicalRelease(
        registrationId: String,
        signatureText: String,
        concussionAcknowledged: Boolean,
        medicalAuthorized: Boolean,
        emergencyContactName: String,
        emergencyContactRelation: String,
        emergencyContactPhone: String,
        medicalConditionsOrAllergies: String?
    ) {
        _registrations.update { current ->
            current.map {
                if (it.id == registrationId) {
                    it.copy(
                        waiverSigned = signatureText.isNotBlank(),
                        waiverSignatureText = signatureText.trim(),
                        waiverSignedAtEpochMs = System.currentTimeMillis(),
                        concussionProtocolAcknowledged = concussionAcknowledged,
                        medicalReleaseAuthorized = medicalAuthorized,
                        emergencyContactName = emergencyContactName.trim(),
                        emergencyContactRelation = emergencyContactRelation.trim().ifBlank { "Spouse / Family" },
                        emergencyContactPhone = emergencyContactPhone.trim(),
                        medicalConditionsOrAllergies = medicalConditionsOrAllergies?.trim()?.ifBlank { null }
                    )
                } else it
            }
        }
    }

    /**
     * Gives one paid and signed entry, one pending and signed entry, and one unpaid, unsigned
     * goalie, all in league "AAA". Timestamps are taken relative to construction time; for
     * example, 1000L * 60 * 60 * 24 * 5 is 432,000,000 ms.
     */
    private fun seedInitialRegistrations(): List<PlayerRegistration> = listOf(
        PlayerRegistration(
            id = "reg_1",
            leagueId = "AAA",
            leagueName = "Metro Adult Rec League",
            playerName = "Dale Fairbanks",
            email = "dale@league.example",
            phone = "555-0142",
            preferredPosition = Position.F,
            skillTier = HockeySkillTier.TIER_B,
            divisionPreference = "Division A",
            assignedTeamName = "Ice Wolves",
            feeAmountUsd = 150.0,
            paymentStatus = RegistrationPaymentStatus.PAID_OFFLINE_CASH,
            paymentNotes = "Paid cash to league rep on Sept 12",
            waiverSigned = true,
            waiverSignatureText = "Dale Fairbanks",
            waiverSignedAtEpochMs = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 5, // 5 days ago
            concussionProtocolAcknowledged = true,
            medicalReleaseAuthorized = true,
            emergencyContactName = "Nora Fairbanks",
            emergencyContactRelation = "Spouse",
            emergencyContactPhone = "555-0149",
            medicalConditionsOrAllergies = "None"
        ),
        PlayerRegistration(
            id = "reg_2",
            leagueId = "AAA",
            leagueName = "Metro Adult Rec League",
            playerName = "Marcus Sterling",
            email = "marcus.s@example.com",
            phone = "555-0188",
            preferredPosition = Position.D,
            skillTier = HockeySkillTier.TIER_C,
            divisionPreference = "Division A",
            assignedTeamName = "Blades",
            feeAmountUsd = 150.0,
            paymentStatus = RegistrationPaymentStatus.PENDING_STRIPE,
            paymentNotes = "Pending Stripe card charge on league launch",
            waiverSigned = true,
            waiverSignatureText = "Marcus Sterling",
            waiverSignedAtEpochMs = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 2, // 2 days ago
            concussionProtocolAcknowledged = true,
            medicalReleaseAuthorized = true,
            emergencyContactName = "Elena Sterling",
            emergencyContactRelation = "Spouse",
            emergencyContactPhone = "555-0190",
            medicalConditionsOrAllergies = "Albuterol inhaler in gear bag"
        ),
        PlayerRegistration(
            id = "reg_3",
            leagueId = "AAA",
            leagueName = "Metro Adult Rec League",
            playerName = "Kyle Miller",
            email = "kmiller.goalie@example.com",
            phone = "555-0177",
            preferredPosition = Position.G,
            skillTier = HockeySkillTier.TIER_C,
            divisionPreference = "Free Agent Pool",
            feeAmountUsd = 75.0,
            paymentStatus = RegistrationPaymentStatus.UNPAID,
            paymentNotes = "Goalie registration fee due first game",
            waiverSigned = false,
            concussionProtocolAcknowledged = false,
            medicalReleaseAuthorized = false
        )
    )
}
