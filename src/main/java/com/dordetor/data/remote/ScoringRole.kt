/*
 * Defines the scoring roles, each pairing a longer display label with a short badge text; the
 * declaration order sets each role's ordinal.
 */
package com.dordetor.data.remote

enum class ScoringRole(val displayName: String, val shortBadge: String) {
    APP_ADMIN("App Administrator (Absolute Power)", "AppAdmin"),
    IT_ADMIN("IT Operations (All Leagues)", "IT"),
    SCOREKEEPER("Official Scorekeeper", "Scorekeeper"),
    REFEREE("Referee / Officiating Crew", "Referee"),
    TIMEKEEPER("Timekeeper / Clock Operator", "Timekeeper"),
    ADMIN("League Administrator", "Admin"),
    SPECTATOR("Spectator / Viewer", "Spectator")
}
