/*
 * Holds a player's number and name, as copied from game rosters.
 */
package com.dordetor.domain.voice

data class VoiceRosterPlayer(
    val number: Int,
    val name: String,
)
