/*
 * Holds one immutable snapshot of the league UI state: sign-in identity, role and permission
 * flags, birthday wish settings, the admin user list with its loading flag, and error and success
 * messages.
 */
package com.dordetor.ui.league

import com.dordetor.data.remote.AdminUserDto
import com.dordetor.domain.model.BirthdayWishConfig

/**
 * With every default, LeagueOpsUiState() is signed out, with no roles, every flag false and
 * preferred league "AAA"; all fields are vals, so changes come from copy().
 */
data class LeagueOpsUiState(
    val signedIn: Boolean = false,
    val userDisplayName: String? = null,
    val userEmail: String? = null,
    val roles: List<String> = emptyList(),
    val preferredLeague: String = "AAA",
    val isAppAdmin: Boolean = false,
    val isIT: Boolean = false,
    val isLeagueOps: Boolean = false,
    val isLeagueOffice: Boolean = false,
    val isLeagueOfficial: Boolean = false,
    val canScore: Boolean = false,
    val canCheckInTeam: Boolean = false,
    val canCheckInSelf: Boolean = false,
    val canAssignLeagueOps: Boolean = false,
    val birthdayWish: BirthdayWishConfig = BirthdayWishConfig(),
    val usersList: List<AdminUserDto> = emptyList(),
    val isLoadingUsers: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null
)
