/*
 * Shows one game's attendance list and lets the user check players in and, where permitted, verify
 * them. CheckInScreen gets a CheckInViewModel built from the game id and services in
 * LocalAppContainer, then redraws from its uiState. Each tap, whether on the self check-in button
 * or on a row, goes back to the view model as checkIn or verify with a player id. The screen keeps
 * no state of its own. CheckInRowItem draws a single attendance row from an AttendanceDto and the
 * callbacks passed to it.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.AttendanceDto

/**
 * The factory runs only when no CheckInViewModel exists yet for the current ViewModelStoreOwner. A
 * later call with another gameId returns the same cached instance rather than building a new one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckInScreen(
    gameId: String,
    onBack: () -> Unit,
    viewModel: CheckInViewModel = viewModel(
        factory = CheckInViewModel.factory(
            gameId,
            LocalAppContainer.current.cloudApi,
            LocalAppContainer.current.settings,
            LocalAppContainer.current.games,
            LocalAppContainer.current.cloud,
        ),
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, so no state is gathered while the
    // screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Check In") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item {
                Text(
                    text = "Mark who showed at this game. ✓ indicates checked in. Players who haven't come for a few games lose any rank climb built during the drought. Put yourself first, then tap others to seat partners together for a club pair.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The self check-in button is shown only when a player id is known, because it passes
            // that id to checkIn.
            if (state.playerId.isNotBlank()) {
                item {
                    Button(
                        onClick = { viewModel.checkIn(state.playerId) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("I’m here (check me in)")
                    }
                }
            }
            val rows = state.rows
            // Lazy list keys must be unique, so each playerId may appear at most once in rows.
            // Verify is offered only when the state allows verifying and the row is checked in but
            // not yet verified. Otherwise the callback is null and the row shows no button.
            items(rows, key = { it.playerId }) { row ->
                // Mark the current player so the name is unambiguous.
                CheckInRowItem(row, onToggle = { viewModel.checkIn(row.playerId) },
                    isYou = state.playerId.isNotBlank() && row.playerId == state.playerId,
                    onVerify = if (state.canVerify && row.checkedIn && !row.verified) { { viewModel.verify(row.playerId) } } else null)
            }
            // A status message, when present, is added as the last item after every player row.
            state.status?.let { item { Text(it) } }
        }
    }
}

@Composable
private fun CheckInRowItem(row: AttendanceDto, onToggle: () -> Unit,
                           isYou: Boolean = false, onVerify: (() -> Unit)? = null) {
    // The whole row is the tap target, so tapping any part of it calls onToggle.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickable { onToggle() }.padding(vertical = 8.dp, horizontal = 4.dp),
    ) {
        // For example, a player named Ana who is the current user is shown as "Ana  (you)".
        val name = if (isYou) "${row.playerName}  (you)" else row.playerName
        // The fixed 32dp width, with two spaces when the player is not checked in, keeps names
        // lined up across rows.
        Text(
            text = if (row.checkedIn) "✓" else "  ",
            style = MaterialTheme.typography.titleMedium,
            color = if (row.checkedIn) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(32.dp),
        )
        Text(text = name, modifier = Modifier.weight(1f))
        // Coaches who can verify get a Verify button on checked-in rows not yet verified.
        if (onVerify != null) {
            TextButton(onClick = onVerify, modifier = Modifier.padding(end = 8.dp)) { Text("Verify") }
        }
        // Verified is checked first, so a row with verified true shows "verified" even if
        // checkedIn is false. Next comes "present" for checked in, and "absent" otherwise.
        Text(
            text = if (row.verified) "verified" else if (row.checkedIn) "present" else "absent",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
