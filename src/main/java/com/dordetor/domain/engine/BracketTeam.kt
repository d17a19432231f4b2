package com.dordetor.domain.engine

/** A team placed in a bracket; the id "" stands for a bye. */
data class BracketTeam(val id: String, val name: String)
