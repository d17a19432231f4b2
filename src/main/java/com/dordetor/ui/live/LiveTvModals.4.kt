/*
 * Routes birthday-wish dialog choices into shared Compose state holders and turns that state into
 * a BirthdayWishConfig passed to onSave. The select and set helpers each write one field through
 * writer functions. saveBirthdayWish and the Confirm button build the config from the same
 * holders. The save path fills a blank recipient, passes fromSave = true and reports true, while
 * Confirm does none of that and reports false. The action row dismisses the dialog or, for an
 * existing wish, resets it to BirthdayWishConfig(false).
 */
package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayWishConfig

// ── Birthday wish ────────────────────────────────────────────────────────────

private fun selectRoleOption(
    roleOption: String,
    selectedByRole: MutableState<String>
) {
    writeSelectedByRole(selectedByRole, roleOption)
}

private fun selectTiming(
    mode: BirthdayTriggerTiming,
    timing: MutableState<BirthdayTriggerTiming>
) {
    writeTiming(timing, mode)
}

private fun selectTargetPeriod(
    period: Int,
    targetPeriod: MutableIntState
) {
    writeTargetPeriod(targetPeriod, period)
}

private fun setTargetTime(
    minutes: Int,
    seconds: Int,
    targetMinutesText: MutableState<String>,
    targetSecondsText: MutableState<String>
) {
    writeTargetMinutesText(targetMinutesText, minutes.toString())
    // Only seconds are zero-padded, so (3, 7) writes "3" and "07". "%02d" sets a minimum width and
    // does not cut, so 125 seconds stays "125".
    writeTargetSecondsText(targetSecondsText, "%02d".format(seconds))
}

private fun saveBirthdayWish(
    onSave: (BirthdayWishConfig, Boolean) -> Unit,
    recipientName: MutableState<String>,
    initialConfig: BirthdayWishConfig,
    enabled: MutableState<Boolean>,
    customMessage: MutableState<String>,
    jerseyNumber: MutableState<String>,
    timing: MutableState<BirthdayTriggerTiming>,
    targetPeriod: MutableIntState,
    targetMinutesText: MutableState<String>,
    targetSecondsText: MutableState<String>,
    selectedByRole: MutableState<String>
) {
    // A blank recipient falls back to the default title before saving
    if (readRecipientName(recipientName).isBlank()) {
        writeRecipientName(recipientName, "HOCKEY ALL-STAR")
    }
    // The recipientName holder passed here is the one written just above, so a blank name has
    // already been replaced when the config is built.
    onSave(
        buildConfig(
            initialConfig,
            enabled,
            recipientName,
            customMessage,
            jerseyNumber,
            timing,
            targetPeriod,
            targetMinutesText,
            targetSecondsText,
            selectedByRole,
            fromSave = true,
        ),
        true,
    )
}

@Composable
fun birthdayWishConfirmButton(
    onSave: (BirthdayWishConfig, Boolean) -> Unit,
    enabled: MutableState<Boolean>,
    recipientName: MutableState<String>,
    customMessage: MutableState<String>,
    jerseyNumber: MutableState<String>,
    timing: MutableState<BirthdayTriggerTiming>,
    targetPeriod: MutableIntState,
    targetMinutesText: MutableState<String>,
    targetSecondsText: MutableState<String>,
    selectedByRole: MutableState<String>,
    initialConfig: BirthdayWishConfig
) {
    // With the enabled flag false the button is always active. With it true, the trimmed recipient
    // must be non-empty, so "  " disables it while " Ann " does not. Unlike saveBirthdayWish, no
    // default name is filled in.
    Button(
        onClick = { onSave(buildConfig(initialConfig, enabled, recipientName, customMessage, jerseyNumber, timing, targetPeriod, targetMinutesText, targetSecondsText, selectedByRole), false) },
        enabled = !isEnabled(enabled) || readRecipientName(recipientName).trim().isNotEmpty(),
    ) {
        Text("Confirm", color = MaterialTheme.colorScheme.onPrimary)
    }
}

@Composable
fun birthdayWishActions(
    initialConfig: BirthdayWishConfig,
    onSave: (BirthdayWishConfig, Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The reset button appears only for an existing configured wish. It saves a disabled
        // config with false as the second argument and does not call onDismiss itself.
        if (initialConfig.isConfigured()) {
            TextButton(
                onClick = { onSave(BirthdayWishConfig(false), false) }
            ) {
                Text("CANCEL WISH", color = MaterialTheme.colorScheme.error)
            }
        }

        // Plain dismissal leaves every state holder and the saved config untouched, because onSave
        // is never called.
        TextButton(onClick = onDismiss) {
            Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
