/*
 * Mirrors every server settings emission into the Home UI state in one update: connection status
 * comes from the base URL, name and email are cleared when signed out, and a role label is built
 * from the flags and roles.
 */
package com.dordetor.ui.home

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Copies each emitted [com.dordetor.data.remote.ServerSettings] into the Home
 * UI state; account details are only shown while signed in, and the role label
 * is built from the user's roles.
 */
internal class SettingsCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<com.dordetor.data.remote.ServerSettings> {
    override suspend fun emit(s: com.dordetor.data.remote.ServerSettings) {
        // update reruns the copy if another writer changes the state at the same time, so fields
        // set by the other collectors are kept.
        viewModel._uiState.update { curr ->
            curr.copy(
                serverConnected = s.baseUrl.isNotBlank(),
                serverUrl = s.baseUrl,
                signedIn = s.signedIn,
                hasNoAssignedLeague = s.hasNoAssignedLeague,
                userDisplayName = if (s.signedIn) s.displayName else null,
                userEmail = if (s.signedIn) s.email else null,
                userRoles = when {
                    // Admin is checked before IT, so it wins when both are set; empty roles read
                    // "App Admin (Root)", and roles [a, b] read "App Admin (a, b)".
                    s.isAppAdmin -> "App Admin (${if (s.roles.isEmpty()) "Root" else s.roles.joinToString(", ")})"
                    s.isIT -> "IT Operations (${s.roles.joinToString(", ")})"
                    else -> s.roles.joinToString(", ")
                },
                isAppAdmin = s.isAppAdmin,
                isIT = s.isIT,
                isLeagueOffice = s.isLeagueOffice,
                hasLeagueAccess = s.hasLeagueAccess,
                isPublicUser = s.isPublicUser,
                preferredLeague = s.preferredLeague,
                canScore = s.canScore(),
            )
        }
    }
}
