/*
 * Names the selectable goal horn styles, each pairing a display name with a description. The enum
 * holds only this text and produces no sound itself.
 */
package com.dordetor.ui.live

enum class GoalHornStyle(val displayName: String, val description: String) {
    CLASSIC_AIR_HORN("Classic Arena Air Horn", "Low harmonic air blast (110Hz, 165Hz, 220Hz, 277Hz)"),
    STADIUM_FOGHORN("Deep Stadium Foghorn", "Thunderous deep rumble (82Hz, 123Hz, 165Hz)"),
    BRASS_FANFARE("High Brass Fanfare", "Piercing harmonic brass blast (147Hz, 220Hz, 294Hz)"),
    HIGH_VOLTAGE_SIREN("High-Voltage Siren", "Frequency-swept arena siren (280Hz - 480Hz)")
}
