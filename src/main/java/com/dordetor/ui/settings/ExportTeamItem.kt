/*
 * Serializable team record; leagueId defaults to null, so input may omit it.
 */
package com.dordetor.ui.settings

import kotlinx.serialization.Serializable

@Serializable
data class ExportTeamItem(
    val id: String,
    val name: String,
    val abbreviation: String,
    val leagueId: String? = null,
)
