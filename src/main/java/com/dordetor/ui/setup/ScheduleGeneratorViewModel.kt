/*
 * Keeps the schedule-generator screen's state in one StateFlow, fed by a collector of teams, an
 * optional collector of server settings, and setter calls from the UI. generateSchedule reads the
 * current state, sends it as a request to the cloud API, and writes either the returned games or
 * an error back into the same state. Every change goes through update, so the collectors and
 * setters change only their own fields without overwriting each other's.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.ScheduleGenerateRequest
import com.dordetor.data.remote.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScheduleGeneratorViewModel(
    private val teamsRepo: TeamRepository,
    private val cloudApi: CloudApi,
    private val settings: SettingsStore? = null
) : ViewModel() {

    private val _uiState = MutableStateFlow(ScheduleGeneratorUiState())
    val uiState: StateFlow<ScheduleGeneratorUiState> = _uiState.asStateFlow()

    init {
        // Observe teams to derive divisions
        viewModelScope.launch {
            teamsRepo.observeTeams().collect { teams ->
                val divs = teams.mapNotNull { it.leagueId }.distinct()
                _uiState.update {
                    it.copy(teams = teams, divisions = divs)
                }
            }
        }
        
        // Observe base URL
        settings?.let { prefs ->
            viewModelScope.launch {
                prefs.settings.collect { serverSettings ->
                    _uiState.update { it.copy(baseUrl = serverSettings.baseUrl) }
                }
            }
        }
    }

    fun selectDivision(div: String?) {
        _uiState.update { it.copy(selectedDivision = div) }
    }

    fun setRounds(rounds: Int) {
        // Clamped to 1..10, so 0 becomes 1 and 12 becomes 10.
        _uiState.update { it.copy(rounds = rounds.coerceIn(1, 10)) }
    }

    fun setSlotsCsv(csv: String) {
        _uiState.update { it.copy(slotsCsv = csv) }
    }

    fun setBalance(balance: Boolean) {
        _uiState.update { it.copy(balanceHomeAway = balance) }
    }

    fun generateSchedule(onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Clears the earlier message and error so only this run's outcome is shown.
            _uiState.update { it.copy(isGenerating = true, resultMessage = null, error = null) }
            
            // Any exception from the call lands in onFailure instead of escaping the coroutine.
            runCatching {
                cloudApi.generateSchedule(
                    ScheduleGenerateRequest(
                        _uiState.value.selectedDivision,
                        _uiState.value.rounds,
                        _uiState.value.slotsCsv.ifBlank { null },
                        _uiState.value.balanceHomeAway
                    )
                )
            }.onSuccess { response ->
                _uiState.update {
                    it.copy(
                        isGenerating = false,
                        resultMessage = response.message,
                        generatedGames = response.games
                    )
                }
                // Runs only after the state already holds the new games, and is never called on
                // failure.
                onSuccess()
            }.onFailure { err ->
                _uiState.update { it.copy(isGenerating = false, error = err.message ?: "Failed to generate schedule") }
            }
        }
    }
}
