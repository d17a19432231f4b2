/*
 * Lists the tutorial modules, each pairing a display title and short badge label with a Material
 * icon; declaration order fixes each constant's ordinal and the order of entries.
 */
package com.dordetor.ui.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

// ── Module enum ──

enum class TutorialModule(val title: String, val shortBadge: String, val icon: ImageVector) {
    /**
     * Each constant's arguments are title, shortBadge and icon, in constructor order.
     */
    SCORING ("Live Goal Entry",   "Goals",     Icons.Default.SportsHockey),
    PENALTIES("Clock & Penalties","Penalties",  Icons.Default.HourglassTop),
    ROSTER  ("Roster Check-In",  "Roster",    Icons.Default.Person),
    DISPLAYS("TV & Webhooks",     "Broadcast", Icons.Default.Tv),
    SANDBOX ("Sandbox Training",  "Sandbox",   Icons.Default.Science),
}
