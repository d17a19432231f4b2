package com.dordetor.ui.rec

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
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.data.local.SpareMarketplaceRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.ServerSettings
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.SparePaymentMethod
import com.dordetor.domain.model.SubCalloutStatus

/**
 * Spare marketplace: post a sub callout for a team, claim an open one with a payment method, and
 * cancel or reopen callouts the user may manage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpareMarketplaceScreen(
    onBack: () -> Unit,
    marketplace: SpareMarketplaceRepository,
    teams: TeamRepository,
    settings: SettingsStore,
) {
    val callouts by marketplace.callouts.collectAsState()
    val teamList by teams.observeTeams().collectAsState(initial = emptyList())
    val session by settings.settings.collectAsState(initial = ServerSettings())

    var teamId by remember { mutableStateOf<String?>(null) }
    var gameDate by remember { mutableStateOf("") }
    var position by remember { mutableStateOf(Position.G) }
    var spots by remember { mutableStateOf(1) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Spare Marketplace") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Post a callout", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                teamList.forEach { t -> FilterChip(teamId == t.id, { teamId = t.id }, { Text(t.name) }, Modifier.testTag("spareTeam_${t.name}")) }
            }
            OutlinedTextField(gameDate, { gameDate = it }, Modifier.fillMaxWidth().testTag("spareGameDate"), label = { Text("Game date & time") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Position.entries.forEach { p -> FilterChip(position == p, { position = p }, { Text(p.name) }) }
                OutlinedButton(onClick = { spots = (spots % 3) + 1 }, modifier = Modifier.testTag("spareSpots")) { Text("Spots: $spots") }
            }
            val team = teamList.firstOrNull { it.id == teamId }
            Button(
                onClick = {
                    if (team != null) {
                        marketplace.broadcastCallout(team.id, team.name, gameDate.trim(), positionNeeded = position, spotsNeeded = spots)
                        gameDate = ""
                    }
                },
                enabled = team != null && gameDate.isNotBlank(),
            ) { Text("Broadcast Callout") }

            callouts.forEach { c ->
                Card(Modifier.fillMaxWidth().testTag("callout_${c.teamName}_${c.gameDateText}")) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${c.teamName} · ${c.positionNeeded.name} × ${c.spotsNeeded} · ${c.gameDateText}", fontWeight = FontWeight.Bold)
                        Text("${c.rinkName} · ${c.status.name} · ${c.paymentStatus.label}${if (c.requiresDropInFee) " · \$${c.spareFeeUsd.toInt()}" else ""}")
                        c.notes?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        c.claimedByPlayerName?.let { Text("Claimed by $it${c.paymentReceiptCode?.let { r -> " · $r" } ?: ""}") }
                        if (c.status == SubCalloutStatus.OPEN) {
                            var name by remember(c.id) { mutableStateOf("") }
                            var method by remember(c.id) { mutableStateOf(if (c.requiresDropInFee) SparePaymentMethod.IN_APP_CARD else SparePaymentMethod.FREE_WAIVED) }
                            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth().testTag("claimName_${c.id}"), label = { Text("Your name") })
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                SparePaymentMethod.entries.forEach { m -> FilterChip(method == m, { method = m }, { Text(m.label) }) }
                            }
                            Button(
                                onClick = { marketplace.claimSpot(c.id, name, paymentMethod = method); name = "" },
                                enabled = name.isNotBlank(),
                                modifier = Modifier.testTag("claim_${c.id}"),
                            ) { Text("Claim Spot") }
                        }
                        if (session.canReopenOrCancelSpareRequest(c.teamId)) {
                            Row {
                                if (c.status != SubCalloutStatus.CANCELLED) {
                                    TextButton(onClick = { marketplace.cancelCallout(c.id) }, modifier = Modifier.testTag("cancel_${c.id}")) { Text("Cancel") }
                                }
                                if (c.status != SubCalloutStatus.OPEN) {
                                    TextButton(onClick = { marketplace.reopenCallout(c.id) }, modifier = Modifier.testTag("reopen_${c.id}")) { Text("Reopen") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
