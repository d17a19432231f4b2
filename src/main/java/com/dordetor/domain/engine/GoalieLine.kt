package com.dordetor.domain.engine

import com.dordetor.domain.model.Player

/** Målvaktens rad i boxen. [goalsAgainst] = insläppta. [toiMs] = istid i ms. [pim] = utvisningsminuter. */
data class GoalieLine(
    val player: Player,
    val shotsAgainst: Int = 0,
    val saves: Int = 0,
    val goalsAgainst: Int = 0,
    val toiMs: Long = 0,
    val pim: Int = 0
) {
    /** NULL (inte 0,0) utan skott emot — 0/0 är ingen räddningsprocent. */
    val savePct: Double?
        get() = if (shotsAgainst == 0) null else saves.toDouble() / shotsAgainst

    // Insläppta mål per 60 minuter istid; 0 utan istid.
    val gaa: Double
        get() = if (toiMs <= 0) 0.0 else goalsAgainst * 3_600_000.0 / toiMs
}
