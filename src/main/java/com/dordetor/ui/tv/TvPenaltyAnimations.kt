package com.dordetor.ui.tv

// Maps a penalty description to the penalty animation type that should play for it.
fun resolvePenaltyAnimationType(infraction: String?, fallbackVariant: Int): PenaltyAnimationType {
    // Null or blank input becomes an empty string, which matches no keyword and so uses the
    // fallback. Because mod takes the divisor's sign, a variant of -1 picks the last entry.
    val normalized = infraction?.lowercase()?.trim().orEmpty()
    // The first matching branch wins, so "head-butting" maps to ROUGHING_FIGHTING through "head"
    // and never reaches SLASHING through "butt".
    return when {
        normalized.contains("hook") -> PenaltyAnimationType.HOOKING
        normalized.contains("trip") || normalized.contains("clip") || normalized.contains("knee") || normalized.contains("slew") -> PenaltyAnimationType.TRIPPING
        normalized.contains("rough") || normalized.contains("fight") || normalized.contains("head") || normalized.contains("elbow") || normalized.contains("punch") -> PenaltyAnimationType.ROUGHING_FIGHTING
        normalized.contains("board") || normalized.contains("check") || normalized.contains("charg") -> PenaltyAnimationType.BOARDING_CHECKING
        normalized.contains("slash") || normalized.contains("spear") || normalized.contains("butt") -> PenaltyAnimationType.SLASHING
        normalized.contains("hold") || normalized.contains("grab") -> PenaltyAnimationType.HOLDING
        normalized.contains("high") || normalized.contains("stick") -> PenaltyAnimationType.HIGH_STICKING
        normalized.contains("interfer") || normalized.contains("misconduct") || normalized.contains("unsportsman") || normalized.contains("delay") || normalized.contains("abuse") -> PenaltyAnimationType.INTERFERENCE_MISCONDUCT
        // Unrecognized infractions pick a type from the fallback variant, wrapped into range.
        else -> PenaltyAnimationType.entries[fallbackVariant.mod(PenaltyAnimationType.entries.size)]
    }
}
