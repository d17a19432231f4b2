package com.dordetor.ui.spectator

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
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.PersistedGame
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.CommentaryEngine

/**
 * Spectator view of one local game: score, period and clock, and the CommentaryEngine feed of its
 * events, newest first. The game is loaded again each time the games table changes, so a goal
 * recorded on the game shows here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveGamecastScreen(gameId: String, onBack: () -> Unit, gameDao: GameRepository) {
    var loaded by remember { mutableStateOf<PersistedGame?>(null) }
    var missing by remember { mutableStateOf(false) }
    LaunchedEffect(gameId) {
        gameDao.observeGames().collect {
            loaded = gameDao.load(gameId)
            missing = loaded == null
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gamecast") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        val current = loaded
        if (current == null) {
            Text(if (missing) "Game not found on this device." else "Loading game…", Modifier.padding(padding).padding(16.dp))
            return@Scaffold
        }
        val (game, state) = current
        val feed = state.events.filter { !it.undone }.mapNotNull { CommentaryEngine.generate(it, game, state) }.reversed()
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("${game.away.name} ${state.awayScore} – ${state.homeScore} ${game.home.name}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        Text("P${state.period} · ${formatClock(state.clockRemainingMs)}${if (state.clockRunning) " ▶" else ""} · ${state.status.name}")
                    }
                }
            }
            item { Text("Commentary", style = MaterialTheme.typography.titleMedium) }
            if (feed.isEmpty()) item { Text("No plays yet.") }
            items(feed, key = { it.id }) { c ->
                ListItem(
                    headlineContent = { Text(c.text, fontWeight = if (c.isHighlight) FontWeight.Bold else null) },
                    supportingContent = { Text("P${c.period} · ${formatClock(c.clockMs)}") },
                )
            }
        }
    }
}
