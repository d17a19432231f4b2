/*
 * Serializable record of a team's coach, assistant and trainer, each with a default so any can be
 * omitted when decoding.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class TeamStaff(
    val coach: String = "",
    val assistant: String = "",
    val trainer: String = ""
)
