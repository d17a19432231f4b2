package com.dordetor.domain.engine

import com.dordetor.domain.model.Player

// ─── Import Results ──────────────────────────────────────────────────────

data class RosterImportResult(
    val teamName: String? = null,
    val players: List<Player> = emptyList(),
    val warnings: List<String> = emptyList(),
    val hcrRosterId: String? = null,
)
