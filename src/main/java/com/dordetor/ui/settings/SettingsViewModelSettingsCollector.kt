/*
 * Maps each emitted ServerSettings snapshot onto the settings view model's UI state in one update,
 * so the screen always mirrors the stored server, account, privacy, webhook, sandbox and HCR
 * settings.
 */
package com.dordetor.ui.settings

import com.dordetor.data.remote.ServerSettings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SettingsViewModelSettingsCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<ServerSettings> {
    override suspend fun emit(current: ServerSettings) {
        // Profile fields keep their current screen value when the incoming one is blank, and all
        // other fields are overwritten. signedInAs is null unless signedIn is true. Roles ["A",
        // "B"] become "A, B", and an empty list gives "". A blank HCR association or season ID
        // falls back to a fixed default.
        viewModel._uiState.update { state ->
            state.copy(
                baseUrl = current.baseUrl,
                token = current.token,
                email = current.email.ifBlank { state.email },
                firstName = current.firstName.ifBlank { state.firstName },
                lastName = current.lastName.ifBlank { state.lastName },
                phone = current.phone.ifBlank { state.phone },
                title = current.title.ifBlank { state.title },
                displayName = current.displayName.ifBlank { state.displayName },
                signedInAs = current.displayName.takeIf { current.signedIn },
                roles = current.roles.joinToString(", "),
                isAppAdmin = current.isAppAdmin,
                isIT = current.isIT,
                hasLeagueAccess = current.hasLeagueAccess,
                isPublicUser = current.isPublicUser,
                preferredLeague = current.preferredLeague,
                themeMode = current.themeMode,
                privacyConsentGiven = current.privacyConsentGiven,
                telemetryEnabled = current.telemetryEnabled,
                cloudSyncEnabled = current.cloudSyncEnabled,
                idleTimeoutMinutes = current.idleTimeoutMinutes,
                sessionPin = current.sessionPin,
                webhookEnabled = current.webhookEnabled,
                webhookUrl = current.webhookUrl,
                webhookSecret = current.webhookSecret,
                sandboxModeEnabled = current.sandboxModeEnabled,
                photoUri = current.photoUri,
                hcrAssociationId = current.hcrAssociationId.ifBlank { "HC-MHA-1001" },
                hcrSeasonId = current.hcrSeasonId.ifBlank { "2026-2027" },
                hcrApiKey = current.hcrApiKey,
                hcrSandboxMode = current.hcrSandboxMode
            )
        }
    }
}
