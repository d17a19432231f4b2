package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

/**
 * Commissioner override for a player who may not dress (suspension or affiliate limit): shows the
 * reason and asks for the commissioner's PIN or authorisation note, which [onConfirm] receives.
 */
@Composable
fun CommissionerOverrideDialog(
    playerName: String,
    playerNumber: Int,
    overrideReason: String,
    onConfirm: (String) -> Unit,
    onCancel: () -> Unit,
) {
    var authorization by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("Commissioner override") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("#$playerNumber $playerName", style = MaterialTheme.typography.titleMedium)
                Text(overrideReason, color = MaterialTheme.colorScheme.error)
                OutlinedTextField(
                    value = authorization,
                    onValueChange = { authorization = it },
                    label = { Text("Commissioner PIN / authorisation") },
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(authorization.trim()) }, enabled = authorization.isNotBlank()) {
                Text("Override")
            }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text("Cancel") } },
    )
}
