/*
 * Renders the league operations hub from the uiState of a LeagueOpsViewModel built from the
 * container's settings and cloud API. The screen holds only drafts: the birthday wish fields and
 * one role field per listed user. All actions go through view model methods, and the navigation
 * buttons just call the screen's callbacks. The draft fields are keyed on the state values they
 * start from, so a new value from the view model replaces any unsaved edit. The user account
 * section is shown only when the state grants canAssignLeagueOps.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer

/**
 * League operations hub: the signed-in user's roles, buttons to every league tool, the user list
 * with role changes (IT only), and the scoreboard birthday wish.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeagueOpsScreen(
    onBack: () -> Unit,
    onOpenSchedule: () -> Unit,
    onOpenTeams: () -> Unit,
    onOpenLeagueSetup: () -> Unit,
    onOpenScheduleGenerator: () -> Unit,
    onOpenTournamentBracket: () -> Unit,
    onOpenSpareMarketplace: () -> Unit,
    onOpenLockerRoomDuty: () -> Unit,
    onOpenLeagueRegistration: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAuth: () -> Unit,
    onOpenRefereeAssignor: () -> Unit,
) {
    // The container comes from a composition local, so an AppContainer must be provided above this
    // screen in the tree.
    val container = LocalAppContainer.current
    // viewModel() returns the instance already held by the current ViewModelStoreOwner when there
    // is one, so the factory and the container values it captures are used only the first time.
    val vm: LeagueOpsViewModel = viewModel(factory = LeagueOpsViewModel.factory(container.settings, container.cloudApi))
    // The lifecycle-aware collection stops while the screen is below STARTED and resumes with the
    // latest state.
    val state by vm.uiState.collectAsStateWithLifecycle()
    // Keyed on the whole wish, so a wish that is not equal to the previous one (for example, after
    // a save) resets this draft to the stored recipient name.
    var wishName by remember(state.birthdayWish) { mutableStateOf(state.birthdayWish.recipientName) }
    // Shares the same key as the name draft, so any change to the stored wish resets both fields
    // together.
    var wishMessage by remember(state.birthdayWish) { mutableStateOf(state.birthdayWish.customMessage) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("League Ops") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The signed-in header and the Sign In row below are alternatives; only one of them is
            // ever shown.
            if (state.signedIn) {
                // A null display name or email becomes empty text, and the email gets angle
                // brackets only when present; with both null the line shows just a space.
                Text("${state.userDisplayName ?: ""} ${state.userEmail?.let { "<$it>" } ?: ""}", style = MaterialTheme.typography.titleMedium)
                // Roles are joined with ", ", and an empty list shows "none"; for example, ["IT",
                // "Scorer"] gives "Roles: IT, Scorer".
                Text("Roles: ${state.roles.joinToString().ifBlank { "none" }} · League: ${state.preferredLeague}")
            } else {
                // The Sign In button only calls onOpenAuth; this screen does not sign the user in
                // itself.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Not signed in", Modifier.weight(1f))
                    TextButton(onClick = onOpenAuth) { Text("Sign In") }
                }
            }
            // Each label is paired with its permission flag, only the true ones are kept in this
            // fixed order and joined with " · ". If only isIT and canScore are true, the line
            // reads "IT · Score"; if none are true, it reads "No permissions".
            Text(
                listOf(
                    "Admin" to state.isAppAdmin, "IT" to state.isIT, "League ops" to state.isLeagueOps,
                    "League office" to state.isLeagueOffice, "Official" to state.isLeagueOfficial,
                    "Score" to state.canScore, "Team check-in" to state.canCheckInTeam, "Self check-in" to state.canCheckInSelf,
                ).filter { it.second }.joinToString(" · ") { it.first }.ifBlank { "No permissions" },
                style = MaterialTheme.typography.bodySmall,
            )
            // The error and success messages are independent, so both can show at once.
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.successMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.testTag("opsSuccess")) }
            // One Dismiss button clears both messages through dismissMessages and appears while
            // either one is set.
            if (state.errorMessage != null || state.successMessage != null) {
                TextButton(onClick = vm::dismissMessages) { Text("Dismiss") }
            }

            // FlowRow wraps the tool buttons onto new lines when they do not fit. None of these
            // buttons checks sign-in or roles here.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = onOpenSchedule) { Text("Schedule") }
                OutlinedButton(onClick = onOpenTeams) { Text("Teams") }
                OutlinedButton(onClick = onOpenLeagueSetup) { Text("League Setup") }
                OutlinedButton(onClick = onOpenScheduleGenerator) { Text("Schedule Generator") }
                OutlinedButton(onClick = onOpenTournamentBracket) { Text("Tournament Bracket") }
                OutlinedButton(onClick = onOpenSpareMarketplace) { Text("Spare Marketplace") }
                OutlinedButton(onClick = onOpenLockerRoomDuty) { Text("Locker Room Duty") }
                OutlinedButton(onClick = onOpenLeagueRegistration) { Text("Registration") }
                OutlinedButton(onClick = onOpenRefereeAssignor) { Text("Referee Assignor") }
                OutlinedButton(onClick = onOpenSettings) { Text("Settings") }
            }

            // This gate covers both the Load Users button and the list, so without the permission
            // any users already loaded stay hidden.
            if (state.canAssignLeagueOps) {
                HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("User accounts", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // The button is disabled while isLoadingUsers is true, so a second load cannot
                    // start while one is running.
                    Button(onClick = vm::loadUsers, enabled = !state.isLoadingUsers) { Text("Load Users") }
                }
                // Each user gets a role draft that starts at their first role or "", and it resets
                // when that user's id or roles change (for example, after a role is set).
                state.usersList.forEach { user ->
                    var role by remember(user.id, user.roles) { mutableStateOf(user.roles.firstOrNull() ?: "") }
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(10.dp)) {
                            Text("${user.displayName} <${user.email}>")
                            Text("Roles: ${user.roles.joinToString()}", style = MaterialTheme.typography.bodySmall, modifier = Modifier.testTag("roles_${user.id}"))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Typing changes only the local draft; nothing is sent until Set
                                // Role is pressed.
                                OutlinedTextField(role, { role = it }, Modifier.weight(1f).testTag("role_${user.id}"), label = { Text("Role") })
                                // The draft is trimmed before it is sent with the user's own
                                // league, team and player ids, so "  IT " is sent as "IT". The
                                // button stays disabled for an empty or whitespace-only draft.
                                TextButton(
                                    onClick = { vm.assignUserRole(user.id, role.trim(), user.leagueId, user.teamId, user.playerId) },
                                    enabled = role.isNotBlank(),
                                    modifier = Modifier.testTag("setRole_${user.id}"),
                                ) { Text("Set Role") }
                            }
                        }
                    }
                }
            }

            HorizontalDivider()
            Text("Scoreboard birthday wish", style = MaterialTheme.typography.titleMedium)
            // The summary text comes from the stored wish, not from the drafts below, so it
            // changes only after a save.
            Text(if (state.birthdayWish.isConfigured) state.birthdayWish.scheduleSummary() else "No wish set", style = MaterialTheme.typography.bodySmall)
            // The recipient and message drafts are edited freely; nothing is stored until one of
            // the buttons is pressed.
            OutlinedTextField(wishName, { wishName = it }, Modifier.fillMaxWidth().testTag("wishName"), label = { Text("Recipient") })
            OutlinedTextField(wishMessage, { wishMessage = it }, Modifier.fillMaxWidth(), label = { Text("Message") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Save Wish derives enabled from the name, so clearing the recipient saves a
                // disabled wish. The name is trimmed but the message is saved as typed, and copy
                // keeps every other field of the stored wish.
                Button(onClick = {
                    vm.saveBirthdayWish(state.birthdayWish.copy(enabled = wishName.isNotBlank(), recipientName = wishName.trim(), customMessage = wishMessage))
                }) { Text("Save Wish") }
                // Show Now keeps the stored enabled flag instead of deriving it from the name, and
                // passes triggerImmediately = true with the same trimmed name and untrimmed
                // message.
                OutlinedButton(onClick = {
                    vm.saveBirthdayWish(state.birthdayWish.copy(recipientName = wishName.trim(), customMessage = wishMessage), triggerImmediately = true)
                }) { Text("Show Now") }
            }
        }
    }
}
