package com.dordetor.domain.engine

import com.dordetor.domain.model.Position

/** A player row parsed from a team roster. */
data class ParsedRosterPlayer(
    val number: Int,
    val name: String,
    val position: Position,
    val memberId: String? = null,
    val email: String? = null,
    val phone: String? = null
)
