/*
 * Home or away jersey choice, with display label and badge symbol.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class JerseyAssignment(val label: String, val badgeIcon: String) {
    HOME_DARK("Home Dark Jersey", "⚫"),
    AWAY_WHITE("Away White Jersey", "⚪");
}
