package com.dordetor.ui.registration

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.data.local.LeagueRegistrationRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.domain.model.PlayerRegistration
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.RegistrationPaymentStatus

/**
 * League registration: register a player (optionally onto a team), set the fee's payment status
 * and sign the waiver, medical release and emergency contact.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeagueRegistrationScreen(
    onBack: () -> Unit,
    registrations: LeagueRegistrationRepository,
    teams: TeamRepository,
) {
    val list by registrations.registrations.collectAsState()
    val teamList by teams.observeTeams().collectAsState(initial = emptyList())
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var position by remember { mutableStateOf(Position.F) }
    var teamId by remember { mutableStateOf<String?>(null) }
    var signing by remember { mutableStateOf<PlayerRegistration?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("League Registration") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Register a player", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth().testTag("regName"), label = { Text("Player name") })
            OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth().testTag("regEmail"), label = { Text("Email") })
            OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth().testTag("regPhone"), label = { Text("Phone") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Position.entries.forEach { p -> FilterChip(position == p, { position = p }, { Text(p.name) }) }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(teamId == null, { teamId = null }, { Text("Free agent") })
                teamList.forEach { t -> FilterChip(teamId == t.id, { teamId = t.id }, { Text(t.name) }) }
            }
            Button(
                onClick = {
                    val team = teamList.firstOrNull { it.id == teamId }
                    registrations.registerPlayer(
                        leagueId = team?.leagueId ?: "AAA",
                        leagueName = team?.leagueId ?: "AAA",
                        playerName = name,
                        email = email,
                        phone = phone,
                        preferredPosition = position,
                        assignedTeamId = team?.id,
                        assignedTeamName = team?.name,
                    )
                    name = ""; email = ""; phone = ""
                },
                enabled = name.isNotBlank(),
            ) { Text("Register") }

            list.forEach { r ->
                Card(Modifier.fillMaxWidth().testTag("reg_${r.playerName}")) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text("${r.playerName} · ${r.preferredPosition.name} · ${r.assignedTeamName ?: r.divisionPreference}", fontWeight = FontWeight.Bold)
                        Text("Fee \$${r.feeAmountUsd.toInt()} · ${r.paymentStatus.label}", modifier = Modifier.testTag("regPay_${r.playerName}"))
                        Text(
                            if (r.isWaiverAndMedicalComplete) "Waiver & medical complete ✓" else if (r.waiverSigned) "Waiver signed" else "Waiver not signed",
                            modifier = Modifier.testTag("regWaiver_${r.playerName}"),
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            RegistrationPaymentStatus.entries.forEach { s ->
                                FilterChip(r.paymentStatus == s, { registrations.updatePaymentStatus(r.id, s) }, { Text(s.label) }, Modifier.testTag("pay_${r.playerName}_${s.name}"))
                            }
                        }
                        TextButton(onClick = { signing = r }, modifier = Modifier.testTag("sign_${r.playerName}")) { Text("Sign Waiver") }
                    }
                }
            }
        }
    }

    signing?.let { r ->
        var signature by remember(r.id) { mutableStateOf(r.waiverSignatureText) }
        var concussion by remember(r.id) { mutableStateOf(r.concussionProtocolAcknowledged) }
        var medical by remember(r.id) { mutableStateOf(r.medicalReleaseAuthorized) }
        var contactName by remember(r.id) { mutableStateOf(r.emergencyContactName) }
        var contactRelation by remember(r.id) { mutableStateOf(r.emergencyContactRelation) }
        var contactPhone by remember(r.id) { mutableStateOf(r.emergencyContactPhone) }
        var conditions by remember(r.id) { mutableStateOf(r.medicalConditionsOrAllergies ?: "") }
        AlertDialog(
            onDismissRequest = { signing = null },
            title = { Text("Waiver · ${r.playerName}") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(signature, { signature = it }, Modifier.testTag("signature"), label = { Text("Signature (full name)") })
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(concussion, { concussion = it }, Modifier.testTag("concussion")); Text("Concussion protocol acknowledged")
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(medical, { medical = it }, Modifier.testTag("medical")); Text("Medical release authorized")
                    }
                    OutlinedTextField(contactName, { contactName = it }, Modifier.testTag("contactName"), label = { Text("Emergency contact") })
                    OutlinedTextField(contactRelation, { contactRelation = it }, label = { Text("Relation") })
                    OutlinedTextField(contactPhone, { contactPhone = it }, Modifier.testTag("contactPhone"), label = { Text("Contact phone") })
                    OutlinedTextField(conditions, { conditions = it }, label = { Text("Medical conditions / allergies") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    registrations.signWaiverAndMedicalRelease(r.id, signature, concussion, medical, contactName, contactRelation, contactPhone, conditions)
                    signing = null
                }) { Text("Sign") }
            },
            dismissButton = { TextButton(onClick = { signing = null }) { Text("Cancel") } },
        )
    }
}
