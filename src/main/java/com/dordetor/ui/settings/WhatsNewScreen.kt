/*
 * Shows the fixed release-notes catalog as a scrolling list of cards under a top bar whose back
 * arrow calls onBack. Each entry of ReleaseNotesCatalog.ALL becomes one card with a version line,
 * its title, its tagline and one bullet per highlight. The screen holds no state and reads the
 * catalog straight from the domain model.
 */
package com.dordetor.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.ReleaseNotesCatalog

/** Lists the release notes of ReleaseNotesCatalog, newest first as the catalog holds them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WhatsNewScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("What's New") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keys are build numbers, and LazyColumn needs unique item keys, so two notes sharing
            // a build number would make the list fail at runtime.
            items(ReleaseNotesCatalog.ALL, key = { it.buildNumber }) { note ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Only the current note gets the suffix, so its header reads like "2.1
                        // (build 40) · <releaseDate> · current"; every other note ends at the
                        // date.
                        val current = if (note.isCurrent) " · current" else ""
                        Text("${note.version} (build ${note.buildNumber}) · ${note.releaseDate}$current", style = MaterialTheme.typography.labelMedium)
                        Text(note.title, style = MaterialTheme.typography.titleMedium)
                        Text(note.tagline, style = MaterialTheme.typography.bodySmall)
                        // One bullet line per highlight, formatted "• category: description"; a
                        // note with no highlights shows only its header, title and tagline.
                        note.highlights.forEach { Text("• ${it.category}: ${it.description}", style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}
