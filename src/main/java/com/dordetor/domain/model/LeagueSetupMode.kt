/*
 * Lists the serializable ways to start a league, each with a display label and description text.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Flexible setup mode choices allowing different league starting paths.
 */
@Serializable
enum class LeagueSetupMode(val label: String, val description: String) {
    /**
     * kotlinx.serialization stores these constants by name by default, so renaming one changes the
     * stored value and breaks reading data saved earlier.
     */
    FULL_LEAGUE(
        label = "Full League Setup",
        description = "Generate divisions, teams, and pre-seeded team rosters immediately ready to schedule and score."
    ),
    INITIAL_SETUP_AND_REGISTRATION(
        label = "Initial Setup & Open Registration",
        description = "Create league parameters, season, divisions, and open player registration with registration fee and pending payment tracking."
    )
}
