/*
 * Lists penalty animation types, each with a headline, a subtitle describing its visual gag, and a
 * default infraction name and jersey number.
 */
package com.dordetor.ui.tv

enum class PenaltyAnimationType(
    val headline: String,
    val subtitle: String,
    val defaultInfractionName: String,
    val defaultJerseyNumber: Int
) {
    /**
     * Headline and subtitle are uppercase while the infraction name is title case; the Int is the
     * default jersey number, such as 16 here.
     */
    HOOKING("🏒 HOOKING!", "STICK MAKING A HOOKING MOTION", "Hooking", 16),
    TRIPPING("🍌 TRIPPING!", "SLIPPING ON A BANANA PEEL", "Tripping", 88),
    ROUGHING_FIGHTING("🥊 ROUGHING / FIGHTING!", "TWO FISTS CLASHING", "Roughing", 24),
    BOARDING_CHECKING("🚗💥 BOARDING / BODY CHECK!", "HIGH-SPEED CAR CRASH", "Boarding", 77),
    SLASHING("🌲 SLASHING!", "LUMBERJACK CHOPPING DOWN TREES", "Slashing", 91),
    HOLDING("🐙 HOLDING!", "GIANT OCTOPUS & LASSO GRAB", "Holding", 19),
    HIGH_STICKING("⚡ HIGH-STICKING!", "HIGH STICKS & LIGHTNING SPARKS", "High Sticking", 44),
    INTERFERENCE_MISCONDUCT("🚧 INTERFERENCE!", "ROADBLOCK BARRICADE & WHISTLE SIREN", "Interference", 12)
}
