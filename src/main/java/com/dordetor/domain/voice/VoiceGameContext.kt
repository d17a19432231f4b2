/*
 * Builds a snapshot of both teams' names, abbreviations, spoken color names and rosters from a
 * Game, for voice handling. fromGame copies each side's fields, turns each primary color hex into
 * a word through colorNameFromHex, and maps each roster entry to a VoiceRosterPlayer. A null game
 * gives a context of empty strings and lists that still carries the default team.
 */
package com.dordetor.domain.voice

import com.dordetor.domain.model.Game
import com.dordetor.domain.model.TeamSide

/**
 * Every field has a default, so a context built without a game holds only empty values plus
 * defaultTeam.
 */
data class VoiceGameContext(
    val homeTeamName: String = "",
    val awayTeamName: String = "",
    val homeAbbrev: String = "",
    val awayAbbrev: String = "",
    val homeColorName: String = "",
    val awayColorName: String = "",
    val homeRoster: List<VoiceRosterPlayer> = emptyList(),
    val awayRoster: List<VoiceRosterPlayer> = emptyList(),
    val defaultTeam: TeamSide? = null,
) {
    companion object {
        /**
         * defaultTeam is passed through unchanged in both branches.
         */
        fun fromGame(game: Game?, defaultTeam: TeamSide? = null): VoiceGameContext {
            if (game == null) return VoiceGameContext(defaultTeam = defaultTeam)
            return VoiceGameContext(
                homeTeamName = game.home.name,
                awayTeamName = game.away.name,
                homeAbbrev = game.home.abbreviation,
                awayAbbrev = game.away.abbreviation,
                homeColorName = game.home.primaryColorHex.colorNameFromHex(),
                awayColorName = game.away.primaryColorHex.colorNameFromHex(),
                homeRoster = game.homeRoster.map { VoiceRosterPlayer(it.number, it.name) },
                awayRoster = game.awayRoster.map { VoiceRosterPlayer(it.number, it.name) },
                defaultTeam = defaultTeam,
            )
        }

        // Maps a hex color to a spoken color name by its leading digits; unknown colors give "".
        private fun String?.colorNameFromHex(): String {
            // Null input returns "", and the input is trimmed, stripped of "#" and uppercased
            // first, so " #1e88e5 " becomes "1E88E5" and matches blue.
            val clean = this?.trim()?.removePrefix("#")?.uppercase() ?: return ""
            // Branches are checked in order and the first matching prefix wins. Only "0000FF"
            // needs an exact match, so "0000FA" gives "".
            return when {
                clean.startsWith("1E88") || clean.startsWith("0288") || clean.startsWith("2563") || clean == "0000FF" -> "blue"
                clean.startsWith("D32F") || clean.startsWith("E539") || clean.startsWith("EF44") || clean.startsWith("C218") -> "red"
                clean.startsWith("FFFF") || clean.startsWith("F8FA") || clean.startsWith("E2E8") -> "white"
                clean.startsWith("10B9") || clean.startsWith("00E6") || clean.startsWith("2E7D") -> "green"
                clean.startsWith("FFAB") || clean.startsWith("F59E") || clean.startsWith("FBBF") -> "gold"
                clean.startsWith("FF6D") || clean.startsWith("F973") -> "orange"
                else -> ""
            }
        }
    }
}
