package com.dordetor.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.dordetor.domain.model.PrivacyPolicy

/**
 * Shows the privacy policy sections with accept and decline. When mandatory, back and outside
 * taps do not close it: only the caller stops showing it (after accept).
 */
@Composable
fun PrivacyConsentModal(
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    mandatory: Boolean = true,
) {
    AlertDialog(
        onDismissRequest = { if (!mandatory) onDecline() },
        properties = DialogProperties(dismissOnBackPress = !mandatory, dismissOnClickOutside = !mandatory),
        title = { Text("Privacy Policy") },
        text = {
            Column(
                Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "Effective ${PrivacyPolicy.EFFECTIVE_DATE} · version ${PrivacyPolicy.POLICY_VERSION}",
                    style = MaterialTheme.typography.labelMedium,
                )
                PrivacyPolicy.SECTIONS.forEach { section ->
                    Text(section.title, style = MaterialTheme.typography.titleSmall)
                    Text(section.summary, style = MaterialTheme.typography.bodySmall)
                    section.details.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                }
                Text(PrivacyPolicy.PRIVACY_POLICY_URL, style = MaterialTheme.typography.labelSmall)
            }
        },
        confirmButton = { Button(onClick = onAccept) { Text("Accept") } },
        dismissButton = { TextButton(onClick = onDecline) { Text("Decline") } },
    )
}
