/*
 * Keeps an in-memory roster of officials, a league fee scale and a list of games with crew slots,
 * each in a MutableStateFlow that is exposed read-only so observers see every change. Each list
 * change builds new immutable lists with copy and swaps them in through update, so nothing is
 * edited in place. An unknown id or slot index simply leaves the state as it was. Fees flow from
 * the scale into slots when games are created, when slots are assigned or auto-filled, and when
 * the scale changes; payout status then decides which fees may still move. Slot indexes are
 * positions in a game's crewSlots list, so callers must use the order that list was built in.
 */
package com.dordetor.data.local

import com.dordetor.domain.model.AssignmentResponseStatus
import com.dordetor.domain.model.CrewSlotAssignment
import com.dordetor.domain.model.GameOfficialAssignment
import com.dordetor.domain.model.LeagueFeeScale
import com.dordetor.domain.model.OfficialAvailabilityStatus
import com.dordetor.domain.model.OfficialPayoutStatus
import com.dordetor.domain.model.OfficialRole
import com.dordetor.domain.model.RegisteredOfficial
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds all state itself with no persistence: a fresh instance starts from the seeded officials
 * and two seeded games, and callers share state only if they share the instance.
 */
class RefereeAssignorRepository {

    /**
     * Must stay above _assignments, because property initializers run top to bottom and the seed
     * for _assignments reads _feeScale.value, which would not yet be set if this line moved below
     * it.
     */
    private val _feeScale = MutableStateFlow(LeagueFeeScale())
    val feeScale: StateFlow<LeagueFeeScale> = _feeScale.asStateFlow()

    /**
     * The seed roster has seven officials, and one of them is UNAVAILABLE, so auto-fill never
     * considers that official.
     */
    private val _officials = MutableStateFlow(seedOfficials())
    val officials: StateFlow<List<RegisteredOfficial>> = _officials.asStateFlow()

    /**
     * Seed games price their slots from the default scale at construction, so a later
     * updateFeeScale reprices only their slots that are not PAID.
     */
    private val _assignments = MutableStateFlow(seedAssignments(_feeScale.value))
    val assignments: StateFlow<List<GameOfficialAssignment>> = _assignments.asStateFlow()

    // ─── LEAGUE FEE RATES ─────────────────────────────────────────────

    fun updateFeeScale(
        refereeRateUsd: Double,
        linesmanRateUsd: Double,
        timekeeperRateUsd: Double,
        recalculateUnpaidSlots: Boolean = true
    ) {
        // Negative rates are clamped to zero, so this call never stores a negative rate; for
        // example, a linesman rate of -5.0 becomes 0.0.
        val nextScale = LeagueFeeScale(
            refereeRateUsd = refereeRateUsd.coerceAtLeast(0.0),
            linesmanRateUsd = linesmanRateUsd.coerceAtLeast(0.0),
            timekeeperRateUsd = timekeeperRateUsd.coerceAtLeast(0.0)
        )
        // The new scale is published before any slot is repriced; with recalculateUnpaidSlots
        // false, existing slots keep their old fees and only later assignments use the new rates.
        _feeScale.value = nextScale

        if (recalculateUnpaidSlots) {
            // Repricing reaches every slot of every game that is not PAID, including APPROVED,
            // unassigned and declined slots, and gives each the scale's rateFor value for its
            // slotRole. A custom fee set through assignOfficialToSlot is overwritten here too
            // unless that slot is PAID.
            _assignments.update { assignments ->
                assignments.map { assignment ->
                    assignment.copy(
                        crewSlots = assignment.crewSlots.map { slot ->
                            if (slot.payoutStatus == OfficialPayoutStatus.PAID) {
                                slot // Protect historical payouts
                            } else {
                                slot.copy(feeUsd = nextScale.rateFor(slot.slotRole))
                            }
                        }
                    )
                }
            }
        }
    }

    // ─── OFFICIAL REGISTRY ACTIONS ─────────────────────────────────────

    fun addOfficial(
        name: String,
        badgeNumber: String,
        certificationLevel: String,
        primaryRole: OfficialRole,
        email: String = "",
        phone: String = "",
        availability: OfficialAvailabilityStatus = OfficialAvailabilityStatus.AVAILABLE,
        blockedDatesNote: String? = null
    ) {
        // A blank or whitespace-only name adds nothing and gives the caller no signal.
        if (name.trim().isEmpty()) return
        // The id is "off_" plus the first 8 characters of a random UUID. A blank badge gets a
        // generated "USA-L2-" badge with a number in 1000..9999, and a blank level defaults to
        // "Level 2". Email and phone are trimmed but may stay empty, and a blank note is stored as
        // null.
        val newOfficial = RegisteredOfficial(
            id = "off_${UUID.randomUUID().toString().take(8)}",
            name = name.trim(),
            badgeNumber = badgeNumber.trim().ifBlank { "USA-L2-${(1000..9999).random()}" },
            certificationLevel = certificationLevel.trim().ifBlank { "Level 2" },
            primaryRole = primaryRole,
            email = email.trim(),
            phone = phone.trim(),
            availability = availability,
            blockedDatesNote = blockedDatesNote?.trim()?.takeIf { it.isNotBlank() }
        )
        // Appends, so the new official sits last in the list that auto-fill scans in order and is
        // picked only when no earlier official qualifies.
        _officials.update { it + newOfficial }
    }

    /**
     * Matches by id only; an unknown id leaves the roster unchanged.
     */
    fun updateOfficialAvailability(officialId: String, availability: OfficialAvailabilityStatus, blockedNote: String? = null) {
        _officials.update { officials ->
            officials.map { official ->
                if (official.id == officialId) {
                    // Availability is always replaced, but a null or blank note keeps the existing
                    // note, so this method cannot clear a note. For example, setting the
                    // evening-only linesman to AVAILABLE with no note leaves the old note in
                    // place.
                    official.copy(
                        availability = availability,
                        blockedDatesNote = blockedNote?.trim()?.takeIf { it.isNotBlank() } ?: official.blockedDatesNote
                    )
                } else official
            }
        }
    }

    // ─── CREW SLOT ASSIGNMENT ACTIONS ──────────────────────────────────

    fun assignOfficialToSlot(
        assignmentId: String,
        slotIndex: Int,
        official: RegisteredOfficial,
        customFeeUsd: Double? = null
    ) {
        // The scale is read once, before update. A customFeeUsd, if given, is stored as is,
        // without the zero floor that updateFeeScale applies to scale rates.
        val scale = _feeScale.value
        _assignments.update { assignments ->
            assignments.map { g ->
                if (g.id == assignmentId) {
                    g.copy(
                        crewSlots = g.crewSlots.mapIndexed { idx, slot ->
                            if (idx == slotIndex) {
                                // Reassigning resets the response to PENDING and clears any
                                // decline reason. The payoutStatus stays only for the same
                                // official; another official starts UNPAID. An unknown
                                // assignmentId or an out-of-range slotIndex leaves the list
                                // unchanged.
                                slot.copy(
                                    officialId = official.id,
                                    officialName = official.name,
                                    badgeNumber = official.badgeNumber,
                                    feeUsd = customFeeUsd ?: scale.rateFor(slot.slotRole),
                                    responseStatus = AssignmentResponseStatus.PENDING,
                                    declineReason = null,
                                    payoutStatus = if (official.id == slot.officialId) slot.payoutStatus else OfficialPayoutStatus.UNPAID
                                )
                            } else slot
                        }
                    )
                } else g
            }
        }
    }

    /**
     * Changes only the response and reason of one slot. The official, fee and payout status stay,
     * so a DECLINED slot still names its official until auto-fill or a manual assignment replaces
     * it.
     */
    fun updateSlotResponse(
        assignmentId: String,
        slotIndex: Int,
        responseStatus: AssignmentResponseStatus,
        declineReason: String? = null
    ) {
        // An unknown assignmentId or an out-of-range slotIndex matches nothing, so the list comes
        // back unchanged.
        _assignments.update { assignments ->
            assignments.map { g ->
                if (g.id == assignmentId) {
                    g.copy(
                        crewSlots = g.crewSlots.mapIndexed { idx, slot ->
                            if (idx == slotIndex) {
                                slot.copy(
                                    responseStatus = responseStatus,
                                    declineReason = if (responseStatus == AssignmentResponseStatus.DECLINED) {
                                        // A DECLINED response with a null or blank reason stores
                                        // "Schedule conflict". Any other response clears the
                                        // reason, so moving DECLINED back to ACCEPTED drops the
                                        // old reason.
                                        declineReason?.trim()?.takeIf { it.isNotBlank() } ?: "Schedule conflict"
                                    } else null
                                )
                            } else slot
                        }
                    )
                } else g
            }
        }
    }

    /**
     * Fills the open or declined slots of a game from officials who are not unavailable.
     * Prefers an official whose primary role matches the slot, then falls back to any
     * other official not already active in this game.
     */
    fun autoFillOpenOrDeclinedSlots(assignmentId: String) {
        // The roster is read once. EVENING_ONLY and every other status except UNAVAILABLE count as
        // available, and list order decides who is tried first.
        val availableOfficials = _officials.value.filter {
            it.availability != OfficialAvailabilityStatus.UNAVAILABLE
        }
        // The scale is read once, so every slot filled in this pass gets its rate from the same
        // scale.
        val scale = _feeScale.value

        _assignments.update { assignments ->
            assignments.map { g ->
                if (g.id == assignmentId) {
                    // Built inside the update lambda so each run starts from the game's current
                    // slots; update may run the lambda again under contention, and a set built
                    // outside would carry ids from an earlier run. Declined slots are left out, so
                    // a decliner may still be picked for another open slot of this game, though
                    // never for the slot they declined.
                    val activeAssignedOfficials = g.crewSlots
                        .filter { it.isAssigned && it.responseStatus != AssignmentResponseStatus.DECLINED }
                        .mapNotNull { it.officialId }
                        .toMutableSet()

                    g.copy(
                        crewSlots = g.crewSlots.map { slot ->
                            if (!slot.needsAttention) return@map slot // Leave active/successful assignments alone

                            // 1. Find a perfect primary-role match who is NOT currently active in this game
                            val perfectMatch = availableOfficials.firstOrNull { off ->
                                off.id !in activeAssignedOfficials &&
                                off.primaryRole == slot.slotRole &&
                                off.id != slot.officialId // Do not re-assign the person who just declined
                            }

                            // 2. If no perfect match, fall back to anyone else available who isn't assigned here
                            val fallbackMatch = perfectMatch ?: availableOfficials.firstOrNull { off ->
                                off.id !in activeAssignedOfficials &&
                                off.id != slot.officialId
                            }

                            // Example on the seeded first game: if its three accepted slots count
                            // as assigned and the declined Linesman #2 needs attention, the scan
                            // skips the first linesman as active and the second as the decliner.
                            // The third linesman is then the first role match, and if nobody
                            // qualified at all the slot would come back unchanged.
                            if (fallbackMatch != null) {
                                // Adding the chosen id right away stops the same official from
                                // filling two slots of this game in one pass. Slots are filled in
                                // list order, so earlier slots get first pick.
                                activeAssignedOfficials.add(fallbackMatch.id)
                                // Auto-filled slots go straight to ACCEPTED, unpaid, at the scale rate. A
                                // manual assignment instead starts at PENDING and may carry a
                                // custom fee.
                                slot.copy(
                                    officialId = fallbackMatch.id,
                                    officialName = fallbackMatch.name,
                                    badgeNumber = fallbackMatch.badgeNumber,
                                    feeUsd = scale.rateFor(slot.slotRole),
                                    responseStatus = AssignmentResponseStatus.ACCEPTED,
                                    declineReason = null,
                                    payoutStatus = OfficialPayoutStatus.UNPAID
                                )
                            } else {
                                slot // Keep flagged if truly no officials are left on the list
                            }
                        }
                    )
                } else g
            }
        }
    }

    // ─── PAYROLL PAYOUT ACTIONS ────────────────────────────────────────

    fun markOfficialAllPaid(officialId: String) {
        // Sets PAID on every slot of this official across all games unless the slot is DECLINED,
        // whatever its response, so PENDING and ACCEPTED slots both count. For example, the first
        // seeded timekeeper becomes PAID on the accepted slot in the first game and on the pending
        // slot in the second.
        _assignments.update { assignments ->
            assignments.map { g ->
                g.copy(
                    crewSlots = g.crewSlots.map { slot ->
                        if (slot.officialId == officialId && slot.responseStatus != AssignmentResponseStatus.DECLINED) {
                            slot.copy(payoutStatus = OfficialPayoutStatus.PAID)
                        } else slot
                    }
                )
            }
        }
    }

    /**
     * Cycles one slot's payout: UNPAID and APPROVED both go to PAID, and PAID goes back to UNPAID.
     * Two toggles from APPROVED therefore end at UNPAID, not APPROVED, and an unknown id or index
     * changes nothing.
     */
    fun toggleSlotPayoutStatus(assignmentId: String, slotIndex: Int) {
        _assignments.update { assignments ->
            assignments.map { g ->
                if (g.id == assignmentId) {
                    g.copy(
                        crewSlots = g.crewSlots.mapIndexed { idx, slot ->
                            if (idx == slotIndex) {
                                // The when has no else branch, so adding an OfficialPayoutStatus
                                // value stops this from compiling until that value gets a branch.
                                val nextStatus = when (slot.payoutStatus) {
                                    OfficialPayoutStatus.UNPAID -> OfficialPayoutStatus.PAID
                                    OfficialPayoutStatus.APPROVED -> OfficialPayoutStatus.PAID
                                    OfficialPayoutStatus.PAID -> OfficialPayoutStatus.UNPAID
                                }
                                // Only payoutStatus changes and the fee stays. Once PAID, the slot
                                // is skipped when updateFeeScale reprices.
                                slot.copy(payoutStatus = nextStatus)
                            } else slot
                        }
                    )
                } else g
            }
        }
    }

    /**
     * Blank fields fall back to defaults, and the two ids come from the first 8 and first 6
     * characters of two separate random UUIDs.
     */
    fun addGameAssignment(
        matchupTitle: String,
        division: String,
        scheduledDateText: String,
        rinkName: String
    ) {
        val scale = _feeScale.value
        // Every new game gets the same four slots in this order, indexes 0 to 3, priced from the
        // current scale. The slots carry no official, and their other fields keep the
        // CrewSlotAssignment defaults.
        val newGame = GameOfficialAssignment(
            id = "assign_${UUID.randomUUID().toString().take(8)}",
            gameId = "game_${UUID.randomUUID().toString().take(6)}",
            matchupTitle = matchupTitle.trim().ifBlank { "Home vs Away" },
            division = division.trim().ifBlank { "Division A" },
            scheduledDateText = scheduledDateText.trim().ifBlank { "Upcoming Slot" },
            rinkName = rinkName.trim().ifBlank { "Centennial Arena — Rink 1" },
            crewSlots = listOf(
                CrewSlotAssignment(slotRole = OfficialRole.REFEREE, slotLabel = "Referee (Head)", feeUsd = scale.refereeRateUsd),
                CrewSlotAssignment(slotRole = OfficialRole.LINESMAN, slotLabel = "Linesman #1", feeUsd = scale.linesmanRateUsd),
                CrewSlotAssignment(slotRole = OfficialRole.LINESMAN, slotLabel = "Linesman #2", feeUsd = scale.linesmanRateUsd),
                CrewSlotAssignment(slotRole = OfficialRole.TIMEKEEPER, slotLabel = "Timekeeper / Scorekeeper", feeUsd = scale.timekeeperRateUsd)
            )
        )
        // Prepends, so the newest game comes first in the list and the seeded games move down.
        _assignments.update { listOf(newGame) + it }
    }

    // ─── SEEDED DEMONSTRATION LIST ─────────────────────────────────────

    private fun seedOfficials(): List<RegisteredOfficial> {
        // Order matters here, because auto-fill takes the first qualifying official in this list:
        // referees, then linesmen, then timekeepers, each in the order written.
        return listOf(
            // Referees
            RegisteredOfficial("off_wes", "Wes McCauley", "USA-L4-0004", "Level 4 Senior", OfficialRole.REFEREE, "wes.ref@score.local", "555-0104", OfficialAvailabilityStatus.AVAILABLE),
            RegisteredOfficial("off_kelly", "Kelly Sutherland", "HC-L4-0011", "Level 4 Senior", OfficialRole.REFEREE, "kelly.ref@score.local", "555-0111", OfficialAvailabilityStatus.AVAILABLE),
            // Linesmen
            RegisteredOfficial("off_shandor", "Shandor Alphonso", "HC-L3-0052", "Level 3", OfficialRole.LINESMAN, "shandor.line@score.local", "555-0152", OfficialAvailabilityStatus.AVAILABLE),
            RegisteredOfficial("off_devin", "Devin Berg", "USA-L3-0087", "Level 3", OfficialRole.LINESMAN, "devin.line@score.local", "555-0187", OfficialAvailabilityStatus.EVENING_ONLY, blockedDatesNote = "Available after 6:30 PM on weekdays"),
            RegisteredOfficial("off_matt", "Matt MacPherson", "HC-L3-0083", "Level 3", OfficialRole.LINESMAN, "matt.line@score.local", "555-0183", OfficialAvailabilityStatus.AVAILABLE),
            // Timekeepers
            RegisteredOfficial("off_sarah", "Sarah Jenkins", "TK-CERT-210", "Certified Scorekeeper", OfficialRole.TIMEKEEPER, "sarah.tk@score.local", "555-0210", OfficialAvailabilityStatus.AVAILABLE),
            RegisteredOfficial("off_ryan", "Ryan Daisy", "USA-L2-0319", "Level 2", OfficialRole.TIMEKEEPER, "ryan.tk@score.local", "555-0319", OfficialAvailabilityStatus.UNAVAILABLE, blockedDatesNote = "Out of town for regional tournament Oct 18–22")
        )
    }

    /**
     * Takes the scale as a parameter because it runs from a property initializer, where the fee
     * scale is already set but the assignments flow is not yet. The seed covers a declined slot,
     * an open slot with no official, PAID slots and a PENDING slot.
     */
    private fun seedAssignments(scale: LeagueFeeScale): List<GameOfficialAssignment> {
        return listOf(
            // Game with one declined slot
            GameOfficialAssignment(
                id = "assign_1",
                gameId = "g_wolves_blades",
                matchupTitle = "Ice Wolves vs Blades",
                division = "Division A",
                scheduledDateText = "Tonight · 8:00 PM",
                rinkName = "Centennial Arena — Rink 1",
                crewSlots = listOf(
                    CrewSlotAssignment(
                        slotRole = OfficialRole.REFEREE,
                        slotLabel = "Referee (Head)",
                        officialId = "off_wes",
                        officialName = "Wes McCauley",
                        badgeNumber = "USA-L4-0004",
                        feeUsd = scale.refereeRateUsd,
                        responseStatus = AssignmentResponseStatus.ACCEPTED,
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.LINESMAN,
                        slotLabel = "Linesman #1",
                        officialId = "off_shandor",
                        officialName = "Shandor Alphonso",
                        badgeNumber = "HC-L3-0052",
                        feeUsd = scale.linesmanRateUsd,
                        responseStatus = AssignmentResponseStatus.ACCEPTED,
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.LINESMAN,
                        slotLabel = "Linesman #2",
                        officialId = "off_devin",
                        officialName = "Devin Berg",
                        badgeNumber = "USA-L3-0087",
                        feeUsd = scale.linesmanRateUsd,
                        responseStatus = AssignmentResponseStatus.DECLINED,
                        declineReason = "Conflict with U18 AAA Showcase",
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.TIMEKEEPER,
                        slotLabel = "Timekeeper / Scorekeeper",
                        officialId = "off_sarah",
                        officialName = "Sarah Jenkins",
                        badgeNumber = "TK-CERT-210",
                        feeUsd = scale.timekeeperRateUsd,
                        responseStatus = AssignmentResponseStatus.ACCEPTED,
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    )
                )
            ),
            // Partially filled game
            GameOfficialAssignment(
                id = "assign_2",
                gameId = "g_vipers_redwings",
                matchupTitle = "Vipers vs Red Wings",
                division = "Division B",
                scheduledDateText = "Tonight · 9:30 PM",
                rinkName = "Centennial Arena — Rink 2",
                crewSlots = listOf(
                    CrewSlotAssignment(
                        slotRole = OfficialRole.REFEREE,
                        slotLabel = "Referee (Head)",
                        officialId = "off_kelly",
                        officialName = "Kelly Sutherland",
                        badgeNumber = "HC-L4-0011",
                        feeUsd = scale.refereeRateUsd,
                        responseStatus = AssignmentResponseStatus.ACCEPTED,
                        payoutStatus = OfficialPayoutStatus.PAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.LINESMAN,
                        slotLabel = "Linesman #1",
                        officialId = "off_matt",
                        officialName = "Matt MacPherson",
                        badgeNumber = "HC-L3-0083",
                        feeUsd = scale.linesmanRateUsd,
                        responseStatus = AssignmentResponseStatus.ACCEPTED,
                        payoutStatus = OfficialPayoutStatus.PAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.LINESMAN,
                        slotLabel = "Linesman #2",
                        officialId = null, // OPEN SLOT — Needs attention!
                        officialName = "",
                        badgeNumber = "",
                        feeUsd = scale.linesmanRateUsd,
                        responseStatus = AssignmentResponseStatus.PENDING,
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    ),
                    CrewSlotAssignment(
                        slotRole = OfficialRole.TIMEKEEPER,
                        slotLabel = "Timekeeper / Scorekeeper",
                        officialId = "off_sarah",
                        officialName = "Sarah Jenkins",
                        badgeNumber = "TK-CERT-210",
                        feeUsd = scale.timekeeperRateUsd,
                        responseStatus = AssignmentResponseStatus.PENDING, // Not yet confirmed
                        payoutStatus = OfficialPayoutStatus.UNPAID
                    )
                )
            )
        )
    }
}
