/*
 * Holds the team list screen's state: the loaded teams, form drafts for a new team with a preset
 * league and colors, and the user's role flags.
 */
package com.dordetor.ui.setup

import com.dordetor.domain.model.Team

/**
 * When signed in, league office can manage every team, while team staff can manage only the team
 * whose id equals userTeamId.
 */
data class TeamListUiState(
    val teams: List<Team> = emptyList(),
    val nameDraft: String = "",
    val logoDraft: String = "",
    val emailDraft: String = "",
    val leagueIdDraft: String = "AAA",
    val primaryColorDraft: String = "#1E88E5",
    val secondaryColorDraft: String = "#D32F2F",
    val canCreateTeam: Boolean = true,
    val userTeamId: String = "",
    val isLeagueOffice: Boolean = false,
    val isTeamStaff: Boolean = false,
    val signedIn: Boolean = false
) {
    // When not signed in, every team can be managed.
    fun canManageTeam(teamId: String): Boolean =
        !signedIn || isLeagueOffice || (isTeamStaff && userTeamId == teamId)
}
