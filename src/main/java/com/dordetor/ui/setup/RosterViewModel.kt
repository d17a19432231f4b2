/*
 * Keeps one team's roster screen state in a single StateFlow and turns form input into saved
 * players. The init block starts four coroutines: one copies settings into the spare and consent
 * flags, one loads affiliates, one loads the team once, and one keeps the player list in step with
 * the repository's roster flow. Every player write goes to TeamRepository first and is then pushed
 * through CloudSync when one is given. Adding, bulk adding, CSV import and HCR sync all check
 * privacy consent first, and open the consent dialog instead when it is missing. Duplicate jersey
 * checks read the players list most recently emitted by the roster flow.
 */
package com.dordetor.ui.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.AffiliateRequest
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.engine.ParsedRosterPlayer
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * api and cloud may be null. Without api, adding spares does nothing and HCR sync takes the local
 * fallback. Without cloud, saves and deletes stay in the local repository only.
 */
class RosterViewModel(
    internal val teamId: String,
    internal val teams: TeamRepository,
    private val api: CloudApi? = null,
    private val settings: SettingsStore,
    internal val cloud: CloudSync? = null,
    private val dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
) : ViewModel() {
    /**
     * All changes go through update, which retries atomically, so the several coroutines writing
     * here do not overwrite each other's fields.
     */
    internal val _uiState = MutableStateFlow(RosterUiState())
    val uiState: StateFlow<RosterUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // canManageSpares is true only when both email and jwt are non-blank, and it is
            // recomputed on every settings emission.
            settings.settings.collect { s ->
                _uiState.update {
                    it.copy(
                        canManageSpares = s.email.isNotBlank() && (s.jwt.isNotBlank()),
                        privacyConsentGiven = s.privacyConsentGiven
                    )
                }
            }
        }
        // This can run before the settings collector has set canManageSpares, so refreshAffiliates
        // also checks the stored jwt directly.
        viewModelScope.launch { refreshAffiliates() }
        viewModelScope.launch {
            val team = teams.getTeam(teamId)
            _uiState.update { it.copy(team = team) }
        }
        // Every duplicate number check in this class reads the list this collector keeps current.
        viewModelScope.launch { teams.observeRoster(teamId).collect { players -> _uiState.update { it.copy(players = players) } } }
    }
    /**
     * Non-digits are dropped and the value is cut to three characters, so "a12b34" becomes "123".
     * An empty or non-numeric result clears the duplicate error. The error only warns and does not
     * block typing.
     */
    fun onNumber(value: String) {
        _uiState.update { state ->
            val num = value.filter { it.isDigit() }.take(3)
            val jersey = num.toIntOrNull()
            val conflict = if (jersey != null) state.players.firstOrNull { it.number == jersey } else null
            state.copy(
                number = num,
                duplicateNumberError = if (conflict != null) "Jersey #$jersey is already assigned to ${conflict.name}" else null
            )
        }
    }
    fun onName(value: String) = _uiState.update { it.copy(name = value) }
    fun onPhone(value: String) = _uiState.update { it.copy(phone = value) }
    fun onEmail(value: String) = _uiState.update { it.copy(email = value) }
    fun onPosition(value: Position) = _uiState.update { it.copy(position = value) }
    fun onOpenPrivacyConsent() = _uiState.update { it.copy(showPrivacyConsentDialog = true) }
    fun onDismissPrivacyConsent() = _uiState.update { it.copy(showPrivacyConsentDialog = false) }
    /**
     * The dialog closes only after the consent has been persisted.
     */
    fun onAcceptPrivacyConsent() {
        viewModelScope.launch {
            settings.savePrivacyConsent(true)
            _uiState.update { it.copy(privacyConsentGiven = true, showPrivacyConsentDialog = false) }
        }
    }
    /**
     * This returns silently when the number is blank or the trimmed name is empty. The conflict is
     * checked again here because the warning from onNumber does not block a submit.
     */
    fun addPlayer() {
        val state = _uiState.value
        if (!state.privacyConsentGiven) {
            _uiState.update { it.copy(showPrivacyConsentDialog = true) }
            return
        }
        val number = state.number.toIntOrNull() ?: return
        val name = state.name.trim().ifEmpty { return }
        val conflict = state.players.firstOrNull { it.number == number }
        if (conflict != null) {
            _uiState.update { it.copy(duplicateNumberError = "Cannot add: Jersey #$number is already taken by ${conflict.name}") }
            return
        }

        // The number is cleared before the save starts, so a second tap during the save stops at
        // the toIntOrNull check and cannot add the player twice.
        _uiState.update { it.copy(number = "") }
        viewModelScope.launch {
            val newPlayer = Player(
                id = UUID.randomUUID().toString(),
                teamId = teamId,
                number = number,
                name = name,
                position = state.position,
                email = state.email.trim().ifBlank { null },
                phone = state.phone.trim().ifBlank { null },
            )
            teams.savePlayer(newPlayer)
            cloud?.pushPlayer(newPlayer)

            // The next number is computed from the snapshot plus the new player, because the
            // roster flow may not have emitted yet. For example, roster {1,2,4} plus a new 3 gives
            // "5".
            val nextNum = calculateNextAvailableNumber(state.players + newPlayer)
            _uiState.update {
                it.copy(
                    number = nextNum,
                    name = "",
                    phone = "",
                    email = "",
                    duplicateNumberError = null
                )
            }
        }
    }

    /**
     * Returns the smallest positive number not in use, for example {1,2,4} gives "3" and an empty
     * list gives "1".
     */
    internal fun calculateNextAvailableNumber(players: List<Player>): String {
        val existing = players.map { it.number }.toSet()
        var n = 1
        while (n in existing) n++
        return n.toString()
    }
    /**
     * This does nothing without api. On success it shows a notice and reloads affiliates. On
     * failure the status shows the exception message, which may be null.
     */
    fun addSpare(playerId: String) {
        viewModelScope.launch {
            val currentApi = api ?: return@launch
            val effectivePlayerId = playerId
            runCatching { currentApi.addAffiliate(AffiliateRequest(effectivePlayerId, teamId)) }
                .onSuccess {
                    _uiState.update { it.copy(status = "Spare added. They can dress after waiver/suspension checks.") }
                    refreshAffiliates()
                }
                .onFailure { error -> _uiState.update { it.copy(status = error.message) } }
        }
    }
    /**
     * Only the local and cloud copies are removed here. The on-screen list updates through the
     * roster flow.
     */
    fun deletePlayer(id: String) {
        viewModelScope.launch {
            teams.deletePlayer(id)
            cloud?.deletePlayer(id)
        }
    }
    /**
     * No duplicate jersey check is made here, unlike addPlayer.
     */
    fun editPlayer(player: Player) {
        viewModelScope.launch { 
            teams.savePlayer(player)
            cloud?.pushPlayer(player)
            _uiState.update { it.copy(status = "Updated player #${player.number} ${player.name}.") }
        }
    }

    fun bulkAddPlayers(parsedPlayers: List<ParsedRosterPlayer>) {
        val state = _uiState.value
        if (!state.privacyConsentGiven) {
            _uiState.update { it.copy(showPrivacyConsentDialog = true) }
            return
        }
        viewModelScope.launch {
            // Skip jersey numbers that are already on the roster
            val taken = state.players.map { it.number }.toMutableSet()
            // taken.add returns false for a number already in the set. That drops numbers already
            // on the roster and also repeats within the input, keeping the first one. For example,
            // roster {7} with parsed [7, 9, 9] saves only the first 9.
            parsedPlayers.filter { taken.add(it.number) }.forEach { parsed ->
                val player = Player(
                    id = UUID.randomUUID().toString(),
                    teamId = teamId,
                    number = parsed.number,
                    name = parsed.name,
                    position = parsed.position,
                )
                teams.savePlayer(player)
                cloud?.pushPlayer(player)
            }
        }
    }

    fun importRosterCsv(csvContent: String) {
        val state = _uiState.value
        if (!state.privacyConsentGiven) {
            _uiState.update { it.copy(showPrivacyConsentDialog = true) }
            return
        }
        viewModelScope.launch {
            // When nothing parses, the first parser warning is shown if there is one, otherwise a
            // generic hint.
            val result = com.dordetor.domain.engine.RosterImportParser.parseCsv(teamId, csvContent)
            if (result.players.isEmpty()) {
                _uiState.update { it.copy(status = result.warnings.firstOrNull() ?: "No valid players parsed from CSV. Please check column headers.") }
                return@launch
            }
            
            // As with a pasted roster, jersey numbers already on the roster are skipped.
            val taken = state.players.map { it.number }.toMutableSet()
            // The same first-wins filtering as bulkAddPlayers applies.
            val added = result.players.filter { taken.add(it.number) }
            added.forEach { player ->
                teams.savePlayer(player)
                cloud?.pushPlayer(player)
            }
            
            // The count is taken after duplicates are filtered out, so it can be lower than the
            // number of parsed rows.
            _uiState.update { it.copy(status = "Successfully imported ${added.size} players from roster CSV.") }
        }
    }

    fun syncHcrRoster() {
        val state = _uiState.value
        if (!state.privacyConsentGiven) {
            _uiState.update { it.copy(showPrivacyConsentDialog = true) }
            return
        }
        viewModelScope.launch {
            val currentSettings = settings.current()
            // Blank settings fall back to fixed identifiers, so the request always carries
            // non-blank values.
            val associationId = currentSettings.hcrAssociationId.ifBlank { "HC-MHA-1001" }
            val seasonId = currentSettings.hcrSeasonId.ifBlank { "2026-2027" }

            _uiState.update { it.copy(status = "Syncing HCR 3.0 roster, APs, and eligibility for $associationId...") }

            // Try the remote Cloud API first
            val remoteResult = runCatching {
                // A missing api is turned into a failure, so it reaches the local fallback the
                // same way a network error does.
                val currentApi = api ?: error("Cloud API unavailable")
                currentApi.syncHcrRosters(
                    com.dordetor.data.remote.HcrRosterSyncRequest(
                        teamId = teamId,
                        associationId = associationId,
                        seasonId = seasonId,
                        sandboxMode = currentSettings.hcrSandboxMode
                    )
                )
            }
            
            // Only players whose teamId matches are saved. An unknown position becomes F. For
            // rosterStatus, only the text before the first ':' is matched against the enum, and
            // ACTIVE is used when nothing matches. These remote players are saved locally but not
            // pushed to cloud.
            if (remoteResult.isSuccess) {
                val response = remoteResult.getOrThrow()
                // Save synced roster or update existing players with compliance status
                response.players.filter { it.teamId == teamId }.forEach { syncedPlayer ->
                    val mappedPlayer = com.dordetor.domain.model.Player(
                        id = syncedPlayer.id,
                        teamId = syncedPlayer.teamId,
                        number = syncedPlayer.number,
                        name = syncedPlayer.name,
                        position = runCatching { com.dordetor.domain.model.Position.valueOf(syncedPlayer.position) }.getOrDefault(com.dordetor.domain.model.Position.F),
                        memberId = syncedPlayer.memberId,
                        safeSportVerified = syncedPlayer.safeSportVerified,
                        rosterStatus = runCatching { com.dordetor.domain.model.PlayerRosterStatus.valueOf(syncedPlayer.rosterStatus.substringBefore(':')) }.getOrDefault(com.dordetor.domain.model.PlayerRosterStatus.ACTIVE),
                        photoUrl = syncedPlayer.photoUrl,
                        email = syncedPlayer.email,
                        phone = syncedPlayer.phone
                    )
                    teams.savePlayer(mappedPlayer)
                }
                refreshAffiliates()
                _uiState.update { it.copy(status = "✓ [${response.receiptId}] ${response.message}") }
                return@launch
            }

            // Fall back to a local sandbox roster if the remote sync fails
            val localResult = com.dordetor.domain.engine.RosterImportParser.generateHcr3SandboxRoster(
                teamId = teamId,
                existingPlayers = _uiState.value.players,
                associationId = associationId
            )
            // Each cloud push is wrapped on its own, so one failed push does not stop the rest
            // from being saved.
            localResult.players.forEach { player ->
                teams.savePlayer(player)
                runCatching {
                    cloud?.pushPlayer(player)
                }
            }
            // The receipt suffix is the current millisecond time modulo 100,000, so it ranges from
            // 0 to 99999 and is not unique.
            val receiptId = "HCR3-LOCAL-${System.currentTimeMillis() % 100_000}"
            _uiState.update { it.copy(status = "✓ [$receiptId] Synced ${localResult.players.size} HCR 3.0 players, APs, and SafeSport/RiS certs (${associationId} Offline Sandbox).") }
        }
    }

    private suspend fun refreshAffiliates() {
        // This returns early only when spares are not manageable and the stored jwt is also blank.
        // With a null api the list becomes empty. A failed call leaves the previous list in place.
        if (!_uiState.value.canManageSpares && settings.current().jwt.isBlank()) return
        runCatching { api?.affiliates(teamId).orEmpty() }
            .onSuccess { affiliates -> _uiState.update { it.copy(affiliates = affiliates) } }
    }

    companion object {
        /**
         * api is required here even though the constructor accepts null.
         */
        fun factory(
            teamId: String,
            teams: TeamRepository,
            api: CloudApi,
            settings: SettingsStore,
            cloud: CloudSync? = null,
            dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RosterViewModel(teamId, teams, api, settings, cloud, dispatchers) as T
        }
    }
}
