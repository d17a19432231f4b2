/*
 * Renders a playoff bracket screen whose teams, slots, bracket type and champion come from the
 * shared LeagueViewModel state; every change to the bracket goes back through that view model. The
 * top composable owns the chips for bracket type and series format, the champion banner, and an
 * empty-state card that offers demo data. StandaloneBracketTree splits the slots into bracket
 * sections and round columns. StandaloneMatchSlotCard draws each match and sends the tapped team
 * back as the winner. The series format is held only on this screen, so it changes how cards are
 * labelled and which game lines are listed, but it is never passed to the view model.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.engine.BracketSlotDraft
import com.dordetor.domain.engine.SeriesFormat

/**
 * The default view model is built from the games and teams of the app container, so every screen
 * that reaches this factory the same way shares its refresh, bracket-type and winner actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TournamentBracketScreen(
    onBack: () -> Unit,
    viewModel: LeagueViewModel = viewModel(factory = LeagueViewModel.factory(LocalAppContainer.current.games, LocalAppContainer.current.teams))
) {
    // The state is collected with lifecycle awareness, so updates stop while the screen is below
    // the started state and resume when it returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tournament Bracket", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    IconButton(onClick = viewModel::refresh) { Icon(Icons.Default.Refresh, "Refresh") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            
            // 1. Bracket Structure Toggle
            var seriesFormat by remember { mutableStateOf(SeriesFormat.SINGLE_GAME) }
            // The series format is kept in a plain remember just above this row, so it lives only
            // as long as this composition and starts again at SINGLE_GAME when the screen is
            // rebuilt.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each chip's selected flag is read back from uiState instead of being held here,
                // so a chip shows as picked only once the view model has stored the new bracket
                // type.
                FilterChip(selected = uiState.bracketType == BracketType.SINGLE, onClick = { viewModel.setBracketType(BracketType.SINGLE) }, label = { Text("Single Flow") })
                FilterChip(selected = uiState.bracketType == BracketType.DOUBLE, onClick = { viewModel.setBracketType(BracketType.DOUBLE) }, label = { Text("Double Flow") })
            }

            // 2. Series Format Selector
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // One chip is made for each SeriesFormat constant, in declaration order, so a new
                // constant shows up here without any change to this loop.
                SeriesFormat.entries.forEach { p ->
                    FilterChip(
                        selected = seriesFormat == p,
                        onClick = { seriesFormat = p },
                        label = { Text(p.label, fontWeight = FontWeight.Bold) }
                    )
                }
            }

            // Champion display card
            uiState.championTeamName?.let { champ ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    // The banner exists only while championTeamName is non-null, so whatever sets
                    // that name also decides when this card appears.
                    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("🏆 TOURNAMENT CHAMPION 🏆", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        Text(champ, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Black)
                        Text("All rounds completed!", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f))
                    }
                }
            }

            // Brackets branch layout grid
            if (uiState.bracketSlots.isEmpty()) {
                // This card shows whenever bracketSlots is empty; the tree below is never drawn
                // with an empty list.
                Card(modifier = Modifier.fillMaxWidth().padding(top = 16.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.EmojiEvents, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.primary)
                        Text("No Teams Available", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(
                            text = "At least 2 teams are needed to generate an elimination playoff bracket. Create teams in Teams & Rosters or generate demo teams below.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The demo action lives on the view model; the screen only redraws once
                        // new slots arrive through uiState.
                        Button(onClick = viewModel::seedDemoTeams, modifier = Modifier.padding(top = 6.dp)) {
                            Text("Generate Demo League (Auto-Populate)")
                        }
                    }
                }
            } else {
                // The weight gives the tree the height left over after the chips and the banner,
                // which bounds the tree's own vertical scroll.
                StandaloneBracketTree(
                    bracketType = uiState.bracketType,
                    slots = uiState.bracketSlots,
                    seriesFormat = seriesFormat,
                    onSelectWinner = viewModel::selectWinner,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Each section in the list is drawn as a heading followed by a row of round columns that scrolls
 * sideways, and the whole tree scrolls up and down. Slots are matched to sections by their bracket
 * code.
 */
@Composable
private fun StandaloneBracketTree(
    bracketType: BracketType,
    slots: List<BracketSlotDraft>,
    seriesFormat: SeriesFormat = SeriesFormat.SINGLE_GAME,
    onSelectWinner: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Slots are matched to sections by the codes W, L and F. In single mode only W is listed, so
    // any L or F slots stay hidden, and a slot with any other code is never shown.
    val sections = if (bracketType == BracketType.SINGLE) listOf("W" to "Championship Elimination Tree") else listOf("W" to "Winners Bracket", "L" to "Losers Bracket", "F" to "Grand Finals")

    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        sections.forEach { (bName, tName) ->
            val bSlots = slots.filter { it.bracket == bName }
            // A section with no slots adds neither a heading nor a row, so a double bracket that
            // has only W slots looks the same as a single one.
            if (bSlots.isNotEmpty()) {
                Text(tName, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, modifier = Modifier.semantics { heading() })
                // groupBy keeps the input order within each round, and toSortedMap puts the rounds
                // in ascending order, so the columns run from round 1 on the left to the last
                // round on the right.
                val byRound = bSlots.groupBy { it.round }.toSortedMap()
                // maxR is the highest round in this section only; for winners rounds 1 to 3 it is
                // 3, which is what makes round 3 the final in standaloneRoundTitle.
                val maxR = byRound.keys.maxOrNull() ?: 1

                // Each section has its own scroll state, so scrolling the winners rounds sideways
                // does not move the losers row.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    byRound.forEach { (r, rSlots) ->
                        Column(modifier = Modifier.widthIn(min = 230.dp, max = 270.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            // The section code goes with the round so that losers and final slots
                            // get their own titles and never the winners names.
                            Text(standaloneRoundTitle(r, maxR, bName), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.outline, fontWeight = FontWeight.SemiBold)
                            rSlots.forEach { s -> StandaloneMatchSlotCard(s, seriesFormat, onSelectWinner) }
                        }
                    }
                }
            }
        }
        // The spacer at the end leaves room below the last section when the column is scrolled to
        // the bottom.
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * The F and L codes return early. For the winners bracket the title depends on how far the round
 * is from the last one: with maxRound 4, round 4 is the Championship Final, 3 the Semifinals, 2
 * the Quarterfinals and 1 falls through to Round 1.
 */
private fun standaloneRoundTitle(round: Int, maxRound: Int, bracket: String): String {
    if (bracket == "F") return "Grand Championship Final"
    if (bracket == "L") return "Losers Round $round"
    val diff = maxRound - round
    return when (diff) {
        0 -> "Championship Final"
        1 -> "Semifinals"
        2 -> "Quarterfinals"
        else -> "Round $round"
    }
}

/**
 * Each team row calls onSelectWinner with the slot id and that team's id, so which match changes
 * and what follows is left to the caller. A BYE slot, or a row with no team, cannot be tapped.
 */
@Composable
private fun StandaloneMatchSlotCard(
    slot: BracketSlotDraft,
    seriesFormat: SeriesFormat = SeriesFormat.SINGLE_GAME,
    onSelectWinner: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The match number is the text after the last dash in the id, so W-2-3 shows as
                // Match #3, and an id with no dash shows as Match #1.
                Text("Match #${slot.id.substringAfterLast("-", "1")}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                // A bye label wins over the series label, so a slot that advances on its own never
                // shows its format.
                if (slot.autoAdvance) {
                    Text("BYE", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.tertiary, fontWeight = FontWeight.Bold)
                } else if (seriesFormat != SeriesFormat.SINGLE_GAME) {
                    Text(seriesFormat.label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                }
            }

            val hasHome = slot.homeTeamId != null
            // The null check on the winner matters: a slot with no home team and no winner would
            // otherwise count as null equals null and be marked as won.
            val isHwin = slot.winnerTeamId != null && slot.winnerTeamId == slot.homeTeamId
            // The row is disabled when there is no home team or the slot is a bye. Tapping the
            // current winner sends the same pick again; the card does not filter it out.
            Surface(
                onClick = { slot.homeTeamId?.let { onSelectWinner(slot.id, it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = hasHome && !slot.autoAdvance,
                shape = MaterialTheme.shapes.small,
                color = if (isHwin) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
            ) {
                Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(slot.homeLabel, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, fontWeight = if (isHwin) FontWeight.Bold else FontWeight.Normal)
                    if (isHwin) Icon(Icons.Default.Check, "Winner", tint = MaterialTheme.colorScheme.primary)
                }
            }

            val hasAway = slot.awayTeamId != null
            // The away row follows the home rules exactly, including the null guard on the winner.
            val isAwin = slot.winnerTeamId != null && slot.winnerTeamId == slot.awayTeamId
            Surface(
                onClick = { slot.awayTeamId?.let { onSelectWinner(slot.id, it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = hasAway && !slot.autoAdvance,
                shape = MaterialTheme.shapes.small,
                color = if (isAwin) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
            ) {
                Row(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(slot.awayLabel, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, fontWeight = if (isAwin) FontWeight.Bold else FontWeight.Normal)
                    if (isAwin) Icon(Icons.Default.Check, "Winner", tint = MaterialTheme.colorScheme.primary)
                }
            }

            // The hint shows only for a match that can still be decided: both teams set, not a
            // bye, and no winner yet.
            if (hasHome && hasAway && !slot.autoAdvance && slot.winnerTeamId == null) {
                Text("Tap winning team to advance ➡️", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(horizontal = 4.dp))
            }

            // Game lines need both team labels and a format longer than one game; the series is
            // only listed here and is never played out or scored.
            if (seriesFormat != SeriesFormat.SINGLE_GAME && slot.homeTeamId != null && slot.awayTeamId != null) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp), 
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    for (i in 1..seriesFormat.maxGames) {
                        // Which side hosts game i of the series
                        val homeHostsThisGame = when (seriesFormat) {
                            SeriesFormat.SINGLE_GAME -> true
                            SeriesFormat.BEST_OF_3 -> i % 2 != 0
                            SeriesFormat.BEST_OF_5 -> i in listOf(1, 2, 5)
                            SeriesFormat.BEST_OF_7 -> i in listOf(1, 2, 5, 7)
                        }
                        val gameHost = if (homeHostsThisGame) slot.homeLabel else slot.awayLabel
                        val gameVisitor = if (homeHostsThisGame) slot.awayLabel else slot.homeLabel
                        // Games past winsRequired are marked as needed only if the series is still
                        // open; if winsRequired is 3 in a best of five, games 4 and 5 carry the
                        // mark.
                        val desc = if (i > seriesFormat.winsRequired) " (if nec.)" else ""
                        // Each line reads visitor @ host, so the team hosting game i is always the
                        // one after the @.
                        Text(
                            "Game $i$desc: $gameVisitor @ $gameHost",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
