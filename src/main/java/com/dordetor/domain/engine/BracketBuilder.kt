/*
 * Builds draft match slots for elimination brackets in memory. singleElimination pads the teams
 * with empty-id byes up to a power of two and pairs them from both ends in round 1. It then joins
 * adjacent matches round by round into a single final. doubleElimination starts from that list and
 * adds a losers chain and a final slot on top. Both use setFeed to point each earlier slot at the
 * slot its winner moves into, so every slot must already be in the list before it is wired.
 */
package com.dordetor.domain.engine

import kotlin.math.ln
import kotlin.math.max

/**
 * Pure elimination-bracket generator: pad-to-power-of-two with byes, seed
 * pairing (1 vs N, 2 vs N-1, …), auto-advance byes wired straight into the
 * next round. No I/O, no Android, no persistence.
 */
object BracketBuilder {

    /** Single-elimination bracket (winner bracket only). */
    fun singleElimination(tournamentId: String, teams: List<BracketTeam>): List<BracketSlotDraft> {
        // Rounds up to a power of two, with at least 2 slots; for example 5 teams give size 8.
        val size = nextPow2(max(2, teams.size))
        // Mutable copy padded with byes up to size (size >= teams.size always).
        val padded = MutableList(size) { teams.getOrElse(it) { BracketTeam("", "BYE") } }

        // This is log2 of size, so size 8 gives 3 rounds.
        val rounds = (ln(size.toDouble()) / ln(2.0)).toInt()
        val slots = ArrayList<BracketSlotDraft>()

        // Round 1
        var currentRound = ArrayList<String>() // draft ids
        // Pairs from both ends. With 5 teams padded to 8, the pairs are 0 vs 7, 1 vs 6 and 2 vs 5,
        // which are all byes, and 3 vs 4.
        for (i in 0 until size / 2) {
            val home = padded[i]
            val away = padded[size - 1 - i]
            val id = "$tournamentId-W-1-$i"
            // A match counts as a bye when either side is empty. The winner is then the non-empty
            // side, and if both sides are empty, ifEmpty turns the winner into null.
            val bye = home.id.isEmpty() || away.id.isEmpty()
            val autoAdvanceTeamId = if (bye) (if (home.id.isNotEmpty()) home else away).id else null
            slots.add(
                BracketSlotDraft(
                    id = id,
                    bracket = "W",
                    round = 1,
                    index = i,
                    homeTeamId = home.id.ifEmpty { null },
                    awayTeamId = away.id.ifEmpty { null },
                    homeLabel = if (home.id.isEmpty()) "BYE" else home.name,
                    awayLabel = if (away.id.isEmpty()) "BYE" else away.name,
                    autoAdvance = bye,
                    winnerTeamId = autoAdvanceTeamId?.ifEmpty { null },
                    feedsWinnerSlotId = null,
                    feedsWinnerSide = "HOME",
                ),
            )
            // The ids are kept in bracket order, so that the next round can pair neighbours 2m and
            // 2m+1.
            currentRound.add(id)
        }

        // Rounds 2..rounds
        for (round in 2..rounds) {
            val next = ArrayList<String>()
            // Each round halves the match count, for example 4 to 2 to 1. Because size is a power
            // of two, the count is always even until the final.
            for (m in 0 until currentRound.size / 2) {
                val id = "$tournamentId-W-$round-$m"
                val left = currentRound[m * 2]
                val right = currentRound[m * 2 + 1]
                slots.add(
                    BracketSlotDraft(
                        id = id,
                        bracket = "W",
                        round = round,
                        index = m,
                        homeTeamId = null,
                        awayTeamId = null,
                        homeLabel = "Winner of $left",
                        awayLabel = "Winner of $right",
                        autoAdvance = false,
                        winnerTeamId = null,
                        feedsWinnerSlotId = null,
                        feedsWinnerSide = "HOME",
                    ),
                )
                // The later slot is added before its feeders are wired, and setFeed only changes
                // existing entries, so both earlier slots already exist at this point.
                setFeed(slots, left, id, "HOME")
                setFeed(slots, right, id, "AWAY")
                next.add(id)
            }
            currentRound = next
        }
        return slots
    }

    /**
     * Double-elimination bracket: the winners bracket, a losers bracket fed
     * by the non-bye first-round matches, and a grand final between the
     * winners and losers champions.
     */
    fun doubleElimination(tournamentId: String, teams: List<BracketTeam>): List<BracketSlotDraft> {
        val winners = ArrayList(singleElimination(tournamentId, teams))

        // Losers bracket round 1 sized to match winners round 1
        val wR1 = winners.filter { it.round == 1 && !it.autoAdvance }
        val loserRoundIds = ArrayList<String>()
        for (i in 0 until wR1.size / 2) {
            val id = "$tournamentId-L-1-$i"
            winners.add(
                BracketSlotDraft(
                    id = id,
                    bracket = "L",
                    round = 1,
                    index = i,
                    homeTeamId = null,
                    awayTeamId = null,
                    homeLabel = "Loser of ${wR1[i * 2].id}",
                    awayLabel = "Loser of ${wR1[i * 2 + 1].id}",
                    autoAdvance = false,
                    winnerTeamId = null,
                    feedsWinnerSlotId = null,
                    feedsWinnerSide = "HOME",
                ),
            )
            loserRoundIds.add(id)
        }

        // Losers rounds merge adjacent matches until one is left; an odd last match moves up a
        // round unplayed.
        var lRound: List<String> = loserRoundIds
        var lNumber = 2
        // Adjacent slots are joined until one remains. For example 3 slots give 1 match plus 1
        // carried slot in the next round, and those 2 then give the final.
        while (lRound.size >= 2) {
            val lNext = ArrayList<String>()
            for (m in 0 until lRound.size / 2) {
                val cid = "$tournamentId-L-$lNumber-$m"
                winners.add(
                    BracketSlotDraft(
                        id = cid,
                        bracket = "L",
                        round = lNumber,
                        index = m,
                        homeTeamId = null,
                        awayTeamId = null,
                        homeLabel = "Winner of ${lRound[m * 2]}",
                        awayLabel = "Winner of ${lRound[m * 2 + 1]}",
                        autoAdvance = false,
                        winnerTeamId = null,
                        feedsWinnerSlotId = null,
                        feedsWinnerSide = "HOME",
                    ),
                )
                setFeed(winners, lRound[m * 2], cid, "HOME")
                setFeed(winners, lRound[m * 2 + 1], cid, "AWAY")
                lNext.add(cid)
            }
            // A carried slot keeps its original id and round number. Its feed is set when it is
            // paired later.
            if (lRound.size % 2 == 1) lNext.add(lRound.last())
            lRound = lNext
            lNumber++
        }

        // The highest round in each bracket holds a single slot, so maxByOrNull picks that
        // bracket's final. lFinal is null when no losers slot was created, for example with 4 or
        // fewer teams, and then no final slot is added.
        val wFinal = winners.filter { it.bracket == "W" }.maxByOrNull { it.round }
        val lFinal = winners.filter { it.bracket == "L" }.maxByOrNull { it.round }
        if (wFinal != null && lFinal != null) {
            val fid = "$tournamentId-F-1-0"
            winners.add(
                BracketSlotDraft(
                    id = fid,
                    bracket = "F",
                    round = 1,
                    index = 0,
                    homeTeamId = null,
                    awayTeamId = null,
                    homeLabel = "Winners champion",
                    awayLabel = "Losers champion",
                    autoAdvance = false,
                    winnerTeamId = null,
                    feedsWinnerSlotId = null,
                    feedsWinnerSide = "HOME",
                ),
            )
            setFeed(winners, wFinal.id, fid, "HOME")
            setFeed(winners, lFinal.id, fid, "AWAY")
        }
        return winners
    }

    private fun setFeed(
        slots: MutableList<BracketSlotDraft>,
        fromId: String,
        toId: String,
        side: String,
    ) {
        // This is a linear search by id. If the id is not found, the call quietly does nothing.
        val i = slots.indexOfFirst { it.id == fromId }
        if (i < 0) return
        // The data class is immutable, so the entry is replaced with a copy that has the feed
        // target set.
        slots[i] = slots[i].copy(feedsWinnerSlotId = toId, feedsWinnerSide = side)
    }

    private fun nextPow2(n: Int): Int {
        var p = 1
        // The value doubles until it reaches n, for example 1, 2, 4, 8 for n = 5. Any n of 1 or
        // less returns 1.
        while (p < n) p = p shl 1
        return p
    }
}
