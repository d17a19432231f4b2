/*
 * Backs a team list screen with one state flow that several writers update. Construction starts
 * two coroutines: one turns settings into permission flags, and the other seeds demo teams once
 * and then copies every team list the repository emits. The draft setters fill the form fields.
 * addTeam reads those drafts, saves through the repository, optionally pushes to the cloud and
 * clears part of the form. The companion factory builds the model from the same dependencies.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * When cloud is null, saves and deletes stay local only.
 */
class TeamListViewModel(
    private val teams: TeamRepository,
    private val settings: SettingsStore,
    private val cloud: CloudSync? = null,
    private val dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
) : ViewModel() {

    /**
     * Internal, so code in the same module can write screen state directly.
     */
    internal val _uiState = MutableStateFlow(TeamListUiState())
    val uiState: StateFlow<TeamListUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            settings.settings.collect { cfg ->
                val coachTeam = cfg.roles.any { it.equals("Manager", ignoreCase = true) || it.equals("Coach", ignoreCase = true) }
                // canCreateTeam is true when signed out or for the league office, so a signed-in
                // user without league office rights gets false.
                _uiState.update {
                    it.copy(
                        canCreateTeam = !cfg.signedIn || cfg.isLeagueOffice,
                        userTeamId = cfg.teamId,
                        isLeagueOffice = cfg.isLeagueOffice,
                        isTeamStaff = coachTeam,
                        signedIn = cfg.signedIn,
                    )
                }
            }
        }
        viewModelScope.launch {
            // Collection starts only after seeding returns, so the team list is copied into state
            // only after seeding has finished.
            seedDemoLeaguesIfNeeded()
            teams.observeTeams().collect { list ->
                _uiState.update { state -> state.copy(teams = list) }
            }
        }
    }

    // Adds the demo AAA and BBB league teams that are not stored yet.
    private suspend fun seedDemoLeaguesIfNeeded() {
        val acc = "https://api.dicebear.com/7.x/identicon/svg?seed="
        val emailDomain = "@score.local"
        // One snapshot is taken, and the name set is built once from trimmed, lowercased names, so
        // teams saved during this run are not seen by later checks.
        val all = teams.observeTeams().first()
        val names = all.map { it.name.trim().lowercase() }.toSet()
        val aaaSeedTeam = all.firstOrNull { it.name.trim().equals("Ridley", ignoreCase = true) }
        // A stored Ridley with no league is moved into AAA. It keeps its logo and email when
        // present and gets defaults otherwise. A Ridley already in a league is left as it is.
        if (aaaSeedTeam != null && aaaSeedTeam.leagueId == null) {
            teams.saveTeam(
                aaaSeedTeam.name,
                aaaSeedTeam.logoUrl ?: "${acc}Ridley",
                aaaSeedTeam.email ?: "ridley.team$emailDomain",
                "AAA",
                existing = aaaSeedTeam,
            )
        } else if (aaaSeedTeam == null && "ridley" !in names) {
            teams.saveTeam("Ridley", "${acc}Ridley", "ridley.team$emailDomain", "AAA")
        }
        listOf("AAA Wolves", "AAA Knights", "AAA Thunder", "AAA Ice Dogs").forEach { n ->
            if (n.lowercase() !in names) {
                // For "AAA Ice Dogs" the logo seed is "AAAIceDogs" and the email prefix is
                // "aaaicedogs".
                teams.saveTeam(n, "${acc}${n.replace(" ", "")}", "${n.lowercase().replace(" ", "")}$emailDomain", "AAA")
            }
        }
        val bbbSeedTeam = all.firstOrNull { it.name.trim().equals("Castell", ignoreCase = true) }
        // Castell follows the same rules as Ridley but goes into BBB.
        if (bbbSeedTeam != null && bbbSeedTeam.leagueId == null) {
            teams.saveTeam(
                bbbSeedTeam.name,
                bbbSeedTeam.logoUrl ?: "${acc}Castell",
                bbbSeedTeam.email ?: "castell.team$emailDomain",
                "BBB",
                existing = bbbSeedTeam,
            )
        } else if (bbbSeedTeam == null && "castell" !in names) {
            teams.saveTeam("Castell", "${acc}Castell", "castell.team$emailDomain", "BBB")
        }
        listOf("BBB Blades", "BBB Bruins", "BBB Storm", "BBB Vipers").forEach { n ->
            if (n.lowercase() !in names) {
                teams.saveTeam(n, "${acc}${n.replace(" ", "")}", "${n.lowercase().replace(" ", "")}$emailDomain", "BBB")
            }
        }
    }

    /**
     * The draft setters only store raw text; trimming and validation happen in addTeam.
     */
    fun onNameDraft(value: String) {
        _uiState.update { it.copy(nameDraft = value) }
    }

    fun onLogoDraft(value: String) {
        _uiState.update { it.copy(logoDraft = value) }
    }

    fun onEmailDraft(value: String) {
        _uiState.update { it.copy(emailDraft = value) }
    }

    fun onLeagueDraft(value: String) {
        _uiState.update { it.copy(leagueIdDraft = value) }
    }

    fun onPrimaryColorDraft(hex: String) {
        _uiState.update { it.copy(primaryColorDraft = hex) }
    }

    fun onSecondaryColorDraft(hex: String) {
        _uiState.update { it.copy(secondaryColorDraft = hex) }
    }

    fun addTeam() {
        val name = _uiState.value.nameDraft.trim()
        // A blank name, after trimming, makes the call do nothing.
        if (name.isEmpty()) return
        // Blank optional fields are passed as null rather than as empty strings.
        val logoUrl = _uiState.value.logoDraft.trim().ifEmpty { null }
        val email = _uiState.value.emailDraft.trim().ifEmpty { null }
        val leagueId = _uiState.value.leagueIdDraft.trim().ifEmpty { null }
        val primaryColor = _uiState.value.primaryColorDraft.trim().ifEmpty { null }
        val secondaryColor = _uiState.value.secondaryColorDraft.trim().ifEmpty { null }
        // Values are read before launch, so edits made while the save runs do not change this
        // team.
        viewModelScope.launch {
            val saved = teams.saveTeam(name, logoUrl, email, leagueId, primaryColor, secondaryColor)
            // The cloud push uses the repository's returned team and happens only after the local
            // save.
            cloud?.pushTeam(saved)
            _uiState.update {
                // The league and colour drafts are kept for the next entry; only the name, logo
                // and email are cleared.
                it.copy(nameDraft = "", logoDraft = "", emailDraft = "")
            }
        }
    }

    fun deleteTeam(teamId: String) {
        viewModelScope.launch {
            // The team is deleted locally first, then from the cloud when one is configured.
            teams.deleteTeam(teamId)
            cloud?.deleteTeam(teamId)
        }
    }

    companion object {
        fun factory(
            teams: TeamRepository,
            settings: SettingsStore,
            cloud: CloudSync? = null,
            dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
        ): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked: a TeamListViewModel is returned whatever modelClass asks
                // for.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    TeamListViewModel(teams, settings, cloud, dispatchers) as T
            }
    }
}
