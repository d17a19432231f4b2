package com.dordetor.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.LiveLayoutPreferences

/** Settings over SettingsViewModel: one control for each action the view model offers. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenAuth: () -> Unit,
    onOpenLeagueSetup: () -> Unit,
    onOpenWhatsNew: () -> Unit,
) {
    val c = LocalAppContainer.current
    val vm: SettingsViewModel = viewModel(
        factory = SettingsViewModel.factory(c.settings, c.logs, c.cloudApi, c.cloud, c.database, c.audit, c.webhookDispatcher, c.sandboxManager),
    )
    val s by vm.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    if (s.showPrivacyPolicyDialog) {
        PrivacyConsentModal(
            onAccept = { vm.onAcceptPrivacyPolicy(true); vm.onTogglePrivacyPolicy(false) },
            onDecline = { vm.onTogglePrivacyPolicy(false) },
            mandatory = false,
        )
    }
    if (s.showWipeConfirmDialog) {
        ConfirmDialog("Wipe all local data?", "Every game, team, player, audit row and setting on this device is erased.", "Wipe", vm::wipeAllData) { vm.onShowWipeConfirm(false) }
    }
    if (s.showDeleteAccountDialog) {
        ConfirmDialog("Delete account?", "Your account and personal data are erased from the server and this device.", "Delete", vm::deleteAccount) { vm.onShowDeleteAccount(false) }
    }
    if (s.showCustomLayoutDialog) {
        LiveLayoutDialog(s.liveLayout, vm::onSaveLiveLayout, vm::onDismissCustomLayoutDialog)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            s.status?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

            Section("League server")
            OutlinedTextField(s.baseUrl, vm::onBaseUrl, Modifier.fillMaxWidth(), label = { Text("Server URL") }, singleLine = true)
            OutlinedTextField(s.token, vm::onToken, Modifier.fillMaxWidth(), label = { Text("API token") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::save) { Text("Save") }
                OutlinedButton(onClick = vm::test) { Text("Test connection") }
            }

            Section("Account")
            Text(s.signedInAs?.let { "Signed in as $it${if (s.roles.isNotBlank()) " (${s.roles})" else ""}" } ?: "Not signed in")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onOpenAuth) { Text("Account & sign-in") }
                OutlinedButton(onClick = onOpenLeagueSetup) { Text("League setup") }
            }

            Section("Appearance")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = s.themeMode == "light", onClick = { vm.onThemeMode("light") }, label = { Text("Light") })
                FilterChip(selected = s.themeMode == "dark", onClick = { vm.onThemeMode("dark") }, label = { Text("Dark") })
            }
            OutlinedTextField(s.preferredLeague, vm::onPreferredLeague, Modifier.fillMaxWidth(), label = { Text("Preferred league") }, singleLine = true)

            Section("Privacy")
            SwitchRow("Privacy consent", s.privacyConsentGiven, vm::onPrivacyConsent)
            TextButton(onClick = { vm.onTogglePrivacyPolicy(true) }) { Text("Read privacy policy") }
            SwitchRow("Send anonymous diagnostics", s.telemetryEnabled, vm::onTelemetryEnabled)
            SwitchRow("Cloud sync", s.cloudSyncEnabled, vm::onCloudSyncEnabled)

            Section("Security")
            var timeout by remember(s.idleTimeoutMinutes) { mutableStateOf(s.idleTimeoutMinutes.toString()) }
            OutlinedTextField(
                timeout,
                { v -> timeout = v.filter { it.isDigit() }.take(3); timeout.toIntOrNull()?.let(vm::onIdleTimeoutMinutes) },
                Modifier.fillMaxWidth(), label = { Text("Idle lock (minutes, 0 = off)") }, singleLine = true,
            )
            OutlinedTextField(s.sessionPin, vm::onSessionPin, Modifier.fillMaxWidth(), label = { Text("Session PIN") }, singleLine = true)

            Section("Score webhook")
            SwitchRow("Webhooks enabled", s.webhookEnabled, vm::onWebhookEnabled)
            OutlinedTextField(s.webhookUrl, vm::onWebhookUrl, Modifier.fillMaxWidth(), label = { Text("Webhook URL") }, singleLine = true)
            OutlinedTextField(s.webhookSecret, vm::onWebhookSecret, Modifier.fillMaxWidth(), label = { Text("Webhook secret") }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::saveWebhookSettings) { Text("Save webhook") }
                OutlinedButton(onClick = vm::testWebhook) { Text("Test ping") }
            }
            s.webhookStatus?.let { Text(it) }

            Section("Sandbox training")
            SwitchRow("Sandbox mode", s.sandboxModeEnabled, vm::onSandboxModeEnabled)
            OutlinedButton(onClick = vm::onResetSandbox) { Text("Reset sandbox") }

            Section("Live screen")
            OutlinedButton(onClick = vm::onOpenCustomLayoutDialog) { Text("Customize live layout") }

            Section("Hockey Canada Registry (HCR 3.0)")
            OutlinedTextField(s.hcrAssociationId, vm::onHcrAssociationId, Modifier.fillMaxWidth(), label = { Text("Association ID") }, singleLine = true)
            OutlinedTextField(s.hcrSeasonId, vm::onHcrSeasonId, Modifier.fillMaxWidth(), label = { Text("Season ID") }, singleLine = true)
            OutlinedTextField(s.hcrApiKey, vm::onHcrApiKey, Modifier.fillMaxWidth(), label = { Text("Partner API key") }, singleLine = true)
            SwitchRow("HCR sandbox mode", s.hcrSandboxMode, vm::onHcrSandboxMode)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = vm::saveHcrSettings) { Text("Save HCR") }
                OutlinedButton(onClick = vm::syncHcrRostersNow) { Text("Sync rosters now") }
            }
            s.hcrStatus?.let { Text(it) }

            Section("Your data")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { vm.exportData(context) }) { Text("Export all data") }
                OutlinedButton(onClick = { vm.onShowWipeConfirm(true) }) { Text("Wipe all data") }
            }
            OutlinedButton(onClick = { vm.onShowDeleteAccount(true) }) { Text("Delete account") }

            Section("Audit log")
            if (s.auditLogs.isEmpty()) Text("No recorded actions yet.")
            s.auditLogs.forEach { AuditLogItem(it) }

            HorizontalDivider()
            TextButton(onClick = onOpenWhatsNew) { Text("What's New") }
        }
    }
}

@Composable
private fun Section(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row toggles, so the label is the switch's accessible name.
    Row(Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun ConfirmDialog(title: String, text: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { Button(onClick = onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The show flags of LiveLayoutPreferences as switches; the section order is kept as it is. */
@Composable
private fun LiveLayoutDialog(current: LiveLayoutPreferences, onSave: (LiveLayoutPreferences) -> Unit, onDismiss: () -> Unit) {
    var l by remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Customize live layout") },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                SwitchRow("Quick toolbar", l.showQuickToolbar) { l = l.copy(showQuickToolbar = it) }
                SwitchRow("Shots tracking", l.showShotsTracking) { l = l.copy(showShotsTracking = it) }
                SwitchRow("Faceoffs", l.showFaceoffs) { l = l.copy(showFaceoffs = it) }
                SwitchRow("Plus/minus on ice", l.showPlusMinusOnIce) { l = l.copy(showPlusMinusOnIce = it) }
                SwitchRow("Zone picker", l.showZonePicker) { l = l.copy(showZonePicker = it) }
                SwitchRow("Commentary ticker", l.showCommentaryTicker) { l = l.copy(showCommentaryTicker = it) }
                SwitchRow("Discipline tracker", l.showDisciplineTracker) { l = l.copy(showDisciplineTracker = it) }
                SwitchRow("Big buttons", l.bigButtonMode) { l = l.copy(bigButtonMode = it) }
                SwitchRow("Arena glare theme", l.arenaGlareTheme) { l = l.copy(arenaGlareTheme = it) }
                SwitchRow("Haptic feedback", l.hapticFeedbackEnabled) { l = l.copy(hapticFeedbackEnabled = it) }
                SwitchRow("Keep screen awake", l.keepScreenAwake) { l = l.copy(keepScreenAwake = it) }
                SwitchRow("Pause clock on event", l.autoPauseOnEvent) { l = l.copy(autoPauseOnEvent = it) }
                SwitchRow("Clock touch lock", l.clockTouchLockEnabled) { l = l.copy(clockTouchLockEnabled = it) }
                SwitchRow("Swap team sides", l.swapTeamSides) { l = l.copy(swapTeamSides = it) }
                SwitchRow("Basic view", l.basicViewMode) { l = l.copy(basicViewMode = it) }
            }
        },
        confirmButton = { Button(onClick = { onSave(l) }) { Text("Save layout") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
