/*
 * Copies the admin, team-management and privacy-consent flags from server settings into UI state
 * each time the settings emit.
 */
package com.dordetor.ui.setup

import com.dordetor.data.remote.ServerSettings
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SessionStateCollector(private val model: RosterViewModel) : FlowCollector<ServerSettings> {
    override suspend fun emit(value: ServerSettings) {
        // Privacy consent is copied as-is, whether or not the user is signed in.
        model._uiState.update { state ->
            // When not signed in, permission checks are not applied.
            state.copy(
                isAdmin = !value.signedIn || value.isAdmin,
                canManageTeam = !value.signedIn || value.canManageTeam(model.teamId),
                privacyConsentGiven = value.privacyConsentGiven,
            )
        }
    }

}
