package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Player

@Composable
fun BirthdayWishConfigDialog(
    initialConfig: BirthdayWishConfig,
    defaultRole: String = "Scorekeeper",
    rosterPlayers: List<Player> = emptyList(),
    onSave: (BirthdayWishConfig, Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // A config with no saved recipient is treated as new and opens enabled. Otherwise the saved
    // flag is kept, so a previously disabled wish stays off.
    val enabled = remember(initialConfig) { mutableStateOf(if (initialConfig.recipientName.isBlank()) true else initialConfig.enabled) }
    val recipientName = remember(initialConfig) { mutableStateOf(initialConfig.recipientName) }
    // Blank saved values start from the defaults shown as placeholders. buildConfig applies the
    // same defaults again after trimming, so clearing the field also saves the default.
    val customMessage = remember(initialConfig) { mutableStateOf(initialConfig.customMessage.ifBlank { "HAPPY BIRTHDAY!" }) }
    val jerseyNumber = remember(initialConfig) { mutableStateOf(initialConfig.jerseyNumber.ifBlank { "99" }) }
    val timing = remember(initialConfig) { mutableStateOf(initialConfig.timing) }
    // Clamped to 1..4 so exactly one of the four P1..P4 chips is always selected.
    val targetPeriod = remember(initialConfig) { mutableIntStateOf(initialConfig.targetPeriod.coerceIn(1, 4)) }
    val targetMinutesText = remember(initialConfig) { mutableStateOf(initialConfig.targetClockMinutes.toString()) }
    // Seconds are shown zero-padded to two digits. For example, 5 displays as "05" and 75 displays
    // as "59".
    val targetSecondsText = remember(initialConfig) { mutableStateOf("%02d".format(initialConfig.targetClockSeconds.coerceIn(0, 59))) }
    // Keyed on defaultRole as well, so a changed default is picked up when the saved role is
    // blank.
    val selectedByRole = remember(initialConfig, defaultRole) { mutableStateOf(initialConfig.selectedByRole.ifBlank { defaultRole }) }

    // Builds the config from the form state; the wish stays enabled only when a recipient is set.
    fun buildConfig(forceEnabled: Boolean = enabled.value): BirthdayWishConfig {
        // The toggle alone cannot enable a wish with a blank recipient. For example, "Enabled"
        // with "   " as the name saves enabled = false.
        val resolvedEnabled = forceEnabled && recipientName.value.trim().isNotEmpty()
        val resolvedRecipient = recipientName.value.trim()
        val resolvedMessage = customMessage.value.trim().ifBlank { "HAPPY BIRTHDAY!" }
        val resolvedJersey = jerseyNumber.value.trim().ifBlank { "99" }
        val resolvedTiming = timing.value
        val resolvedPeriod = targetPeriod.intValue.coerceIn(1, 4)
        // The field keeps at most two digits, then the value is clamped to 0..60. "75" saves as
        // 60, and an empty field saves as 10.
        val resolvedMinutes = targetMinutesText.value.toIntOrNull()?.coerceIn(0, 60) ?: 10
        // Clamped to 0..59, so "75" saves as 59. An empty field saves as 0.
        val resolvedSeconds = targetSecondsText.value.toIntOrNull()?.coerceIn(0, 59) ?: 0
        val resolvedRole = selectedByRole.value
        // manualTriggerToken has no form field, so it is always passed through from initialConfig
        // unchanged.
        return BirthdayWishConfig(
            enabled = resolvedEnabled,
            recipientName = resolvedRecipient,
            customMessage = resolvedMessage,
            jerseyNumber = resolvedJersey,
            timing = resolvedTiming,
            targetPeriod = resolvedPeriod,
            targetClockMinutes = resolvedMinutes,
            targetClockSeconds = resolvedSeconds,
            selectedByRole = resolvedRole,
            manualTriggerToken = initialConfig.manualTriggerToken
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Birthday Wish Settings", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Role-scoped recipient and messaging controls for leader-only birthday wishes.")
                // Disabled chip used only to display the role. It cannot be changed here.
                AssistChip(onClick = {}, enabled = false, label = { Text("Selected by: ${selectedByRole.value}") })
                AssistChip(
                    onClick = { enabled.value = !enabled.value },
                    label = { Text(if (enabled.value) "Birthday Wish: Enabled" else "Birthday Wish: Disabled") }
                )
                OutlinedTextField(
                    value = recipientName.value,
                    onValueChange = { recipientName.value = it },
                    label = { Text("Recipient Initials") },
                    placeholder = { Text("TS") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                )
                OutlinedTextField(
                    value = customMessage.value,
                    onValueChange = { customMessage.value = it },
                    label = { Text("Birthday Message") },
                    placeholder = { Text("HAPPY BIRTHDAY!") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                )
                // Only digits are accepted, with no length cap. A blank value saves as "99".
                OutlinedTextField(
                    value = jerseyNumber.value,
                    onValueChange = { jerseyNumber.value = it.filter { c -> c.isDigit() } },
                    label = { Text("Jersey Number") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Text("Trigger timing")
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    RadioButton(
                        selected = timing.value == BirthdayTriggerTiming.HALFTIME,
                        onClick = { timing.value = BirthdayTriggerTiming.HALFTIME }
                    )
                    Text("First player sub at halftime")
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    RadioButton(
                        selected = timing.value == BirthdayTriggerTiming.AFTER_TARGET_CLOCK,
                        onClick = { timing.value = BirthdayTriggerTiming.AFTER_TARGET_CLOCK }
                    )
                    Text("First player sub after period clock begins")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chip count matches the 1..4 clamp used on load and in buildConfig.
                    repeat(4) { index ->
                        val period = index + 1
                        AssistChip(
                            onClick = { targetPeriod.intValue = period },
                            label = { Text("P$period") },
                            leadingIcon = {
                                RadioButton(
                                    selected = targetPeriod.intValue == period,
                                    onClick = { targetPeriod.intValue = period }
                                )
                            }
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // take(2) caps typed input at 99 before buildConfig clamps it.
                    OutlinedTextField(
                        value = targetMinutesText.value,
                        onValueChange = { targetMinutesText.value = it.filter { c -> c.isDigit() }.take(2) },
                        label = { Text("Min") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(
                        value = targetSecondsText.value,
                        onValueChange = { targetSecondsText.value = it.filter { c -> c.isDigit() }.take(2) },
                        label = { Text("Sec") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
                Text(
                    "Rule: fire on the first player sub entering after this timing condition is reached.",
                    color = Color(0xFF94A3B8)
                )
                if (rosterPlayers.isNotEmpty()) {
                    Text("Quick recipient suggestions")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Only the first three roster players are suggested. Choosing one
                        // overwrites both the recipient and the jersey number.
                        rosterPlayers.take(3).forEach { player ->
                            AssistChip(
                                onClick = {
                                    recipientName.value = player.name
                                    jerseyNumber.value = player.number
                                },
                                label = { Text("${player.name} #${player.number}") }
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(buildConfig(), recipientName.value.trim().isNotEmpty()) }) {
                Text("Save")
            }
        },
        dismissButton = {
            Row {
                // Disable is offered only when something is saved to turn off. It writes back
                // initialConfig with only enabled cleared, drops any unsaved edits in the form,
                // and reports false as the second onSave argument. Save instead reports whether
                // the trimmed recipient is non-empty.
                if (initialConfig.recipientName.isNotBlank() || initialConfig.enabled) {
                    TextButton(onClick = { onSave(initialConfig.copy(enabled = false), false) }) { Text("Disable") }
                }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        }
    )
}
