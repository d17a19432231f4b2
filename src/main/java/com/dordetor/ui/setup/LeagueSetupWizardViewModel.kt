/*
 * Holds the state of a multi-step league setup wizard and turns it into saved teams, players,
 * settings and a cloud league. Each setter replaces the single immutable state inside a StateFlow
 * through update, so the UI only observes and never mutates it. Settings defaults are loaded from
 * the settings store at construction. completeSetup then takes one snapshot of the state and runs
 * through it in order: it writes teams and players locally, persists settings, and finally
 * attempts a cloud setup call. If the cloud call fails, the flow still completes, with a
 * local-only status message.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LeagueSetupDivisionDto
import com.dordetor.data.remote.LeagueSetupPlayerDto
import com.dordetor.data.remote.LeagueSetupRequest
import com.dordetor.data.remote.LeagueSetupTeamDto
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.model.LeagueSetupMode
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Collaborators are passed in through the companion factory, so the ViewModelProvider can build
 * this class with its dependencies.
 */
class LeagueSetupWizardViewModel(
    private val teamsRepository: TeamRepository,
    private val settings: SettingsStore,
    private val cloudApi: CloudApi,
    private val cloud: CloudSync,
) : ViewModel() {
    /**
     * This is the one source of truth for the wizard. Every change goes through update with a
     * copy, so observers always see a complete, consistent snapshot.
     */
    private val _uiState = MutableStateFlow(LeagueSetupWizardUiState())
    val uiState: StateFlow<LeagueSetupWizardUiState> = _uiState.asStateFlow()

    /**
     * Fills the affiliate, waiver and spare-fee fields from stored settings after construction.
     * Any setter called before this coroutine finishes can be overwritten by the stored values.
     */
    init {
        viewModelScope.launch {
            val current = settings.current()
            _uiState.update {
                it.copy(
                    enforceAffiliateCallUpLimit = current.enforceAffiliateCallUpLimit,
                    maxAffiliateCallUpGames = current.maxAffiliateCallUpGames,
                    requireDigitalWaiversAndMedical = current.requireDigitalWaiversAndMedical,
                    enableSpareFeeAndKittyLedger = current.enableSpareFeeAndKittyLedger,
                    defaultSpareFeeUsd = current.defaultSpareFeeUsd,
                )
            }
        }
    }

    fun setSetupMode(mode: LeagueSetupMode) {
        _uiState.update { it.copy(setupMode = mode) }
    }

    fun setRegistrationFee(fee: Double) {
        _uiState.update { it.copy(registrationFeeUsd = fee) }
    }

    fun setEnforceAffiliateCallUpLimit(enforce: Boolean) {
        _uiState.update { it.copy(enforceAffiliateCallUpLimit = enforce) }
    }

    fun setMaxAffiliateCallUpGames(games: Int) {
        // Clamps the value into 1..30, so 0 becomes 1 and 45 becomes 30.
        _uiState.update { it.copy(maxAffiliateCallUpGames = games.coerceIn(1, 30)) }
    }

    fun setRequireDigitalWaiversAndMedical(require: Boolean) {
        _uiState.update { it.copy(requireDigitalWaiversAndMedical = require) }
    }

    fun setEnableSpareFeeAndKittyLedger(enable: Boolean) {
        _uiState.update { it.copy(enableSpareFeeAndKittyLedger = enable) }
    }

    fun setDefaultSpareFeeUsd(fee: Double) {
        // Clamps the fee into 0.0..200.0, so a negative entry becomes 0.0 and 250.0 becomes 200.0.
        _uiState.update { it.copy(defaultSpareFeeUsd = fee.coerceIn(0.0, 200.0)) }
    }

    fun setLeagueName(name: String) {
        _uiState.update { it.copy(leagueName = name) }
    }

    fun setLeagueImage(uri: String?) {
        _uiState.update { it.copy(leagueImageUri = uri) }
    }

    fun setTeamCount(count: Int) {
        // The count is held within 2..32 before the team list is grown or shrunk to match it.
        val safeCount = count.coerceIn(2, 32)
        _uiState.update { state ->
            val newTeams = state.teams.toMutableList()
            if (safeCount > newTeams.size) {
                for (i in newTeams.size + 1..safeCount) {
                    // New teams are spread round-robin over the divisions. With divisions [A, B]
                    // and one existing team, raising the count to 4 gives Team 2 to B, Team 3 to A
                    // and Team 4 to B. maxOf(1, ...) avoids a modulo by zero when there are no
                    // divisions, and in that case getOrNull returns null and "Division A" is used.
                    val d = state.divisions.getOrNull((i - 1) % maxOf(1, state.divisions.size)) ?: "Division A"
                    newTeams.add(WizardTeamDraft(name = "Team $i", division = d))
                }
            } else if (safeCount < newTeams.size) {
                // Shrinking removes teams from the end, so the earliest teams and their edits are
                // kept.
                while (newTeams.size > safeCount) {
                    newTeams.removeAt(newTeams.size - 1)
                }
            }
            state.copy(teamCount = safeCount, teams = newTeams)
        }
    }

    /**
     * Input is trimmed, and blank input is ignored. A name matching an existing division in any
     * letter case leaves the state unchanged, and the custom text field is cleared only when a
     * division is actually added.
     */
    fun addDivision(name: String) {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { state ->
            if (state.divisions.any { it.equals(trimmed, ignoreCase = true) }) state
            else state.copy(
                divisions = state.divisions + trimmed,
                customDivisionText = ""
            )
        }
    }

    /**
     * Matching ignores case. Teams already assigned to the removed division keep that division
     * string.
     */
    fun removeDivision(name: String) {
        _uiState.update { state ->
            state.copy(
                divisions = state.divisions.filter { !it.equals(name, ignoreCase = true) }
            )
        }
    }

    fun setCustomDivisionText(text: String) {
        _uiState.update { it.copy(customDivisionText = text) }
    }

    fun applyDivisionPreset(preset: String) {
        // Any key other than the three known ones falls back to two default divisions.
        val newDivs = when (preset) {
            "tiered" -> listOf("Tier 1", "Tier 2", "Tier 3")
            "rec_comp" -> listOf("Competitive (Div A)", "Recreational (Div B)")
            "masters" -> listOf("Open Division", "Masters 35+")
            else -> listOf("Division A", "Division B")
        }
        // Every team's division is overwritten round-robin by index. With the "tiered" preset and
        // five teams, the teams get Tier 1, Tier 2, Tier 3, Tier 1, Tier 2.
        _uiState.update { state ->
            val updatedTeams = state.teams.mapIndexed { i, team ->
                team.copy(division = newDivs[i % newDivs.size])
            }
            state.copy(divisions = newDivs, teams = updatedTeams)
        }
    }

    /**
     * Replaces the league name, season, divisions and the whole team list with fresh drafts built
     * from the preset. Any players or logos on the previous drafts are dropped.
     */
    fun applyLeagueTemplate(preset: LeagueTemplatePreset) {
        _uiState.update { state ->
            val updatedTeams = preset.teamNames.take(preset.teamCount).mapIndexed { i, name ->
                WizardTeamDraft(
                    name = name,
                    division = preset.divisions.getOrNull(i % preset.divisions.size)
                        ?: preset.divisions.first(),
                )
            }
            state.copy(
                leagueName = preset.defaultLeagueName,
                season = preset.defaultSeason,
                teamCount = preset.teamCount,
                divisions = preset.divisions,
                teams = updatedTeams,
            )
        }
    }

    /**
     * Only the draft whose id matches is changed. An unknown id leaves the list as it was.
     */
    fun updateTeamName(id: String, name: String) {
        _uiState.update { state ->
            state.copy(teams = state.teams.map { if (it.id == id) it.copy(name = name) else it })
        }
    }

    fun updateTeamDivision(id: String, division: String) {
        _uiState.update { state ->
            state.copy(teams = state.teams.map { if (it.id == id) it.copy(division = division) else it })
        }
    }

    fun setTeamLogo(id: String, logoUri: String?) {
        _uiState.update { state ->
            state.copy(teams = state.teams.map { if (it.id == id) it.copy(logoUri = logoUri) else it })
        }
    }

    /**
     * The player is appended without a duplicate check, so adding the same draft twice lists it
     * twice.
     */
    fun addPlayerToTeam(teamId: String, player: WizardPlayerDraft) {
        _uiState.update { state ->
            state.copy(
                teams = state.teams.map {
                    if (it.id == teamId) it.copy(players = it.players + player) else it
                }
            )
        }
    }

    fun removePlayerFromTeam(teamId: String, playerId: String) {
        _uiState.update { state ->
            state.copy(
                teams = state.teams.map {
                    if (it.id == teamId) it.copy(players = it.players.filter { p -> p.id != playerId }) else it
                }
            )
        }
    }

    /**
     * When no division is given, the team takes the first division, or an empty string when there
     * are no divisions at all.
     */
    fun addTeam(name: String = "", division: String = "") {
        _uiState.update { state ->
            val d = division.ifEmpty { state.divisions.firstOrNull() ?: "" }
            val newTeams = state.teams + WizardTeamDraft(name = name, division = d)
            // teamCount is set from the list size so that later setTeamCount calls grow or shrink
            // from the real length.
            state.copy(teamCount = newTeams.size, teams = newTeams)
        }
    }

    fun removeTeam(id: String) {
        _uiState.update { state ->
            val filtered = state.teams.filter { it.id != id }
            state.copy(teamCount = filtered.size, teams = filtered)
        }
    }

    fun setSeason(season: String) {
        _uiState.update { it.copy(season = season) }
    }

    fun setRink(rink: String) {
        _uiState.update { it.copy(rink = rink) }
    }

    /**
     * Steps run from 0 to 3. Moving either way clears any status message left from the previous
     * step.
     */
    fun nextStep() {
        val current = _uiState.value.currentStep
        if (current < 3) {
            _uiState.update { it.copy(currentStep = current + 1, statusMessage = null) }
        }
    }

    fun prevStep() {
        val current = _uiState.value.currentStep
        if (current > 0) {
            _uiState.update { it.copy(currentStep = current - 1, statusMessage = null) }
        }
    }

    /**
     * Reads the state once, so edits made while submitting do not affect what is saved or sent.
     */
    fun completeSetup() {
        viewModelScope.launch {
            val state = _uiState.value
            // A blank league name is saved and sent as "House League".
            val finalLeagueName = state.leagueName.trim().ifEmpty { "House League" }

            _uiState.update { it.copy(isSubmitting = true, statusMessage = "Creating league & teams...") }

            // 1. Local DB Seeding
            val savedTeamIds = mutableMapOf<String, String>()
            // Teams with blank names are skipped. savedTeamIds maps each draft id to the id the
            // repository returns, which is later sent with the cloud request.
            state.teams.forEach { teamDraft ->
                if (teamDraft.name.isBlank()) return@forEach
                val updatedTeam = teamsRepository.saveTeam(
                    name = teamDraft.name.trim(),
                    logoUrl = teamDraft.logoUri,
                    leagueId = teamDraft.division.ifBlank { "House" }
                )
                savedTeamIds[teamDraft.id] = updatedTeam.id
                teamDraft.players.forEach { playerDraft ->
                    if (playerDraft.name.isBlank()) return@forEach
                    // The position text is upper-cased and parsed as a Position enum. Text that
                    // matches no constant falls back to F.
                    val pos = runCatching { Position.valueOf(playerDraft.position.uppercase()) }
                        .getOrDefault(Position.F)
                    val playerModel = Player(
                        id = playerDraft.id,
                        teamId = updatedTeam.id,
                        number = playerDraft.number,
                        name = playerDraft.name.trim(),
                        position = pos,
                        photoUrl = playerDraft.photoUri,
                    )
                    teamsRepository.savePlayer(playerModel)
                }
            }

            // The current theme is read and written back, so saving the preferred league does not
            // reset it.
            val settingsPrefs = settings.settings.first()
            settings.savePreferences(
                preferredLeague = finalLeagueName,
                themeMode = settingsPrefs.themeMode,
            )
            settings.saveAffiliateCallUpRules(
                enforce = state.enforceAffiliateCallUpLimit,
                maxGames = state.maxAffiliateCallUpGames,
            )
            settings.saveLeagueComplianceAndKittyRules(
                requireWaiversAndMedical = state.requireDigitalWaiversAndMedical,
                enableSpareFeeAndKitty = state.enableSpareFeeAndKittyLedger,
                defaultSpareFeeUsd = state.defaultSpareFeeUsd,
            )

            // 2. Cloud push
            var cloudSuccess = false
            // Any exception from the cloud call is captured in res instead of ending the
            // coroutine, so local results stand either way.
            val res = runCatching {
                cloudApi.setupLeague(
                    LeagueSetupRequest(
                        leagueName = finalLeagueName,
                        season = state.season.trim().takeIf { it.isNotBlank() },
                        rink = state.rink.trim().takeIf { it.isNotBlank() },
                        imageUrl = state.leagueImageUri,
                        enforceAffiliateCallUpLimit = state.enforceAffiliateCallUpLimit,
                        maxAffiliateCallUpGames = state.maxAffiliateCallUpGames,
                        requireDigitalWaiversAndMedical = state.requireDigitalWaiversAndMedical,
                        enableSpareFeeAndKittyLedger = state.enableSpareFeeAndKittyLedger,
                        defaultSpareFeeUsd = state.defaultSpareFeeUsd,
                        divisions = state.divisions.map { LeagueSetupDivisionDto(it) },
                        teams = state.teams.filter { it.name.isNotBlank() }.map { t ->
                            LeagueSetupTeamDto(
                                name = t.name.trim(),
                                division = t.division,
                                logoUrl = t.logoUri,
                                id = savedTeamIds[t.id],
                                players = t.players.filter { p -> p.name.isNotBlank() }.map { p ->
                                    LeagueSetupPlayerDto(
                                        name = p.name.trim(),
                                        number = p.number,
                                        position = p.position,
                                        photoUrl = p.photoUri,
                                        id = p.id,
                                    )
                                }
                            )
                        }
                    )
                )
            }
            if (res.isSuccess) {
                cloudSuccess = true
                // The roster pull runs only after a successful setup. A failure in the pull is
                // ignored and does not change the success message.
                runCatching { cloud.pullRoster() } // Refresh locally mirrored values
            }

            // isComplete becomes true whether or not the cloud call succeeded. Only the message
            // differs between the two outcomes.
            _uiState.update {
                it.copy(
                    isSubmitting = false,
                    isComplete = true,
                    statusMessage = if (cloudSuccess) "League setup complete and synced to cloud!" else "League setup complete locally!",
                )
            }
        }
    }

    companion object {
        fun factory(
            teamsRepository: TeamRepository,
            settings: SettingsStore,
            cloudApi: CloudApi,
            cloud: CloudSync,
        ) = object : ViewModelProvider.Factory {
            // The requested modelClass is not checked, so this factory always builds this
            // ViewModel and casts it to T.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LeagueSetupWizardViewModel(teamsRepository, settings, cloudApi, cloud) as T
            }
        }
    }
}
