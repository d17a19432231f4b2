/*
 * Summarizes one team's kitty ledger. It drops other teams' entries and splits the rest by paid
 * status. Paid entries are summed into a collected total and into per-type totals, and unpaid
 * entries form the outstanding balance.
 */
package com.dordetor.domain.model

object TeamKittyCalculator {
    fun summarize(teamId: String, entries: List<TeamKittyLedgerEntry>): TeamKittySummary {
        // If no entry matches teamId, every total in the summary is zero.
        val teamEntries = entries.filter { it.teamId == teamId }
        val paid = teamEntries.filter { it.status.isPaid }
        // Paid and unpaid partition the team's entries, so collected plus outstanding equals the
        // team's whole ledger sum.
        val unpaid = teamEntries.filterNot { it.status.isPaid }
        // Fine, dues and credit totals count paid entries only, so an unpaid fine appears only in
        // outstandingBalanceUsd.
        val fineTypes = setOf(KittyEntryType.BEER_DUTY_FINE, KittyEntryType.LOCKER_ROOM_FINE)
        return TeamKittySummary(
            teamId = teamId,
            kittyBalanceCollectedUsd = paid.sumOf { it.amountUsd },
            outstandingBalanceUsd = unpaid.sumOf { it.amountUsd },
            finesCollectedUsd = paid.filter { it.entryType in fineTypes }.sumOf { it.amountUsd },
            installmentsCollectedUsd = paid.filter { it.entryType == KittyEntryType.INSTALLMENT_DUES }.sumOf { it.amountUsd },
            spareFeesCollectedUsd = paid.filter { it.entryType == KittyEntryType.SPARE_DROP_IN_CREDIT }.sumOf { it.amountUsd },
        )
    }
}
