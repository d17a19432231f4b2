/*
 * Builds one payroll summary per registered official by scanning every crew slot of every game
 * assignment for that official's id. Declined slots only raise the declined count. Accepted and
 * pending slots add to the role tallies and earnings, and a paid fee also adds to the paid total.
 */
package com.dordetor.domain.model

object OfficialPayrollCalculator {
    fun calculateSummaries(
        officials: List<RegisteredOfficial>,
        assignments: List<GameOfficialAssignment>
    ): List<OfficialPayrollSummary> {
        // Output keeps the order of officials, and an official with no matching slot still gets an
        // all-zero summary.
        return officials.map { official ->
            var reCount = 0
            var lineCount = 0
            var tkCount = 0
            var accGames = 0
            var pendGames = 0
            var decGames = 0
            var earned = 0.0
            var paid = 0.0

            assignments.forEach { assignment ->
                assignment.crewSlots.forEach { slot ->
                    if (slot.officialId == official.id) {
                        // A slot whose status is neither declined, accepted nor pending adds
                        // nothing.
                        if (slot.responseStatus == AssignmentResponseStatus.DECLINED) {
                            decGames++
                        } else if (slot.responseStatus == AssignmentResponseStatus.ACCEPTED || slot.responseStatus == AssignmentResponseStatus.PENDING) {
                            if (slot.responseStatus == AssignmentResponseStatus.ACCEPTED) accGames++ else pendGames++
                            when (slot.slotRole) {
                                OfficialRole.REFEREE -> reCount++
                                OfficialRole.LINESMAN -> lineCount++
                                OfficialRole.TIMEKEEPER -> tkCount++
                            }
                            earned += slot.feeUsd
                            // Only fees already counted as earned can count as paid, so a declined
                            // slot adds to neither total even if marked paid.
                            if (slot.payoutStatus == OfficialPayoutStatus.PAID) paid += slot.feeUsd
                        }
                    }
                }
            }

            // The unpaid balance is clamped at zero: for example, earned 110.0 (65 + 45) with 65.0
            // paid gives 45.0.
            OfficialPayrollSummary(
                officialId = official.id,
                officialName = official.name,
                badgeNumber = official.badgeNumber,
                certificationLevel = official.certificationLevel,
                primaryRole = official.primaryRole,
                refereeGames = reCount,
                linesmanGames = lineCount,
                timekeeperGames = tkCount,
                acceptedGames = accGames,
                pendingGames = pendGames,
                declinedGames = decGames,
                totalEarnedUsd = earned,
                totalPaidUsd = paid,
                unpaidBalanceUsd = (earned - paid).coerceAtLeast(0.0)
            )
        }
    }
}
