package com.dordetor.ui.settings

import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dordetor.data.local.AuditLogEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One audit row: action and summary, then actor and local time. */
@Composable
fun AuditLogItem(entry: AuditLogEntity) {
    val time = SimpleDateFormat("yyyy-MM-dd 'at' HH:mm:ss", Locale.getDefault()).format(Date(entry.timestampEpochMs))
    ListItem(
        headlineContent = { Text("${entry.action}: ${entry.summary}") },
        supportingContent = { Text("${entry.actor} · $time") },
    )
}
