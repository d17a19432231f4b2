/*
 * Serializable record of one player, linked to a team by teamId.
 */
package com.dordetor.ui.settings

import kotlinx.serialization.Serializable

@Serializable
data class ExportPlayerItem(
    val id: String,
    val teamId: String,
    val number: Int,
    val name: String,
    val position: String,
)
