package com.dordetor.ui.live

import com.dordetor.data.remote.ScoringRole
import com.dordetor.data.remote.ServerSettings

import kotlinx.coroutines.flow.FlowCollector

internal class ServerSettingsCollector(
    private val viewModel: LiveGameViewModel
) : FlowCollector<ServerSettings> {
    override suspend fun emit(settings: ServerSettings) {
        val editable = settings.canScore() || viewModel.isShowcaseOrMock() || settings.sandboxModeEnabled
        // A spectator who is allowed to edit is promoted to scorekeeper.
        val role = if (editable && settings.scoringRole == ScoringRole.SPECTATOR) {
            ScoringRole.SCOREKEEPER
        } else {
            settings.scoringRole
        }
        viewModel._uiState.value = viewModel._uiState.value.copy(
            hasLock = if (editable) true else viewModel._uiState.value.hasLock,
            canEditGame = editable,
            signedInToAccount = settings.signedIn,
            scoringRole = role,
            canOfficiate = settings.canOfficiate() || editable,
            canControlClock = settings.canControlClock() || editable,
            sandboxMode = settings.sandboxModeEnabled,
            birthdayWish = settings.birthdayWish
        )
    }
}
