package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.SignatureRole

// Draws a labelled text field with a button that opens a full-screen signature dialog.
@Composable
private fun SignatureRow(
    label: String,
    value: String,
    onValue: (String) -> Unit,
    onSign: (String) -> Unit,
    locked: Boolean,
    signed: Boolean
) {
    // Held with plain remember, so an open dialog is not restored after the activity is recreated.
    var showDrawDialog by remember { mutableStateOf(false) }

    // Map this row's label to its signature role.
    val role = when (label.lowercase()) {
        "away"    -> SignatureRole.AWAY
        "home"    -> SignatureRole.HOME
        "referee" -> SignatureRole.REFEREE
        else      -> null
    }

    if (showDrawDialog) {
        // role is null for any label other than away, home or referee, compared
        // case-insensitively.
        FullScreenSignatureDialog(
            "Sign — $label ($value)",
            role,
            value,
            { pathData ->
                showDrawDialog = false
                // Confirming and cancelling both clear the flag, so the dialog closes either way.
                onSign(pathData)
            },
            { showDrawDialog = false }
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // locked disables both this field and the sign button.
        OutlinedTextField(
            value = value,
            onValueChange = onValue,
            label = { Text(label) },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.weight(1f)
        )
        // A signed row keeps its button enabled, so this check is what blocks a second signature;
        // the blank check repeats the enabled rule.
        OutlinedButton(
            onClick = { if (!signed && value.isNotBlank()) showDrawDialog = true },
            enabled = !locked && value.isNotBlank()
        ) {
            Text(if (signed) "Signed ✓" else "Sign with pen ✍")
        }
    }
}
