/*
 * Holds the serializable pre-game checklist for one game: jersey colours, home and away roster
 * confirmations, officials, arena and league, all defaulted except gameId. Three getter properties
 * turn these fields into checklist parts, completedCount tallies them, and status maps the tally
 * to a GameSetupStatus. Getters recompute on every read, so a copy with changed fields reports a
 * fresh status.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * All pre-game setup data for a single game.
 */
@Serializable
data class PreGameSetup(
    val gameId: String,

    // ── Jersey colours ─────────────────────────────────────────
    val homeJerseyColorHex: String = "#1E88E5",
    val awayJerseyColorHex: String = "#FFFFFF",

    // ── Home roster ────────────────────────────────────────────
    val homeRosterConfirmed: Boolean = false,
    val homeConfirmedBy: String? = null,
    val homeConfirmedRole: String? = null,

    // ── Away roster ────────────────────────────────────────────
    val awayRosterConfirmed: Boolean = false,
    val awayConfirmedBy: String? = null,
    val awayConfirmedRole: String? = null,

    // ── Officials & scorekeeper ────────────────────────────────
    val referee1: String? = null,
    val referee2: String? = null,
    val scorekeeper: String? = null,
    val officialsAssigned: Boolean = false,

    // ── Arena & league ─────────────────────────────────────────
    val arenaName: String = "Centennial Arena — Rink 1",
    val arenaAddress: String = "100 Sample Road, Springfield, ST",
    val leagueName: String = "Metro Adult Hockey League",
    val divisionName: String = "Division A",
) {
    /**
     * The home roster part hinges only on the confirmed flag; who confirmed and in what role are
     * not checked.
     */
    val part1Complete: Boolean get() = homeRosterConfirmed

    // Officials count as done when flagged, or when a referee and scorekeeper are filled in
    val part2Complete: Boolean get() = officialsAssigned ||
        (!referee1.isNullOrBlank() && !scorekeeper.isNullOrBlank())

    val part3Complete: Boolean get() = awayRosterConfirmed

    /**
     * Tally runs from 0 to 3, e.g. home confirmed plus a referee1 and scorekeeper but no away
     * confirmation gives 2.
     */
    val completedCount: Int get() =
        listOf(part1Complete, part2Complete, part3Complete).count { it }

    /**
     * Any partial tally, 1 or 2, falls to IN_PROGRESS.
     */
    val status: GameSetupStatus get() = when (completedCount) {
        0 -> GameSetupStatus.NOT_STARTED
        3 -> GameSetupStatus.COMPLETE
        else -> GameSetupStatus.IN_PROGRESS
    }
}
