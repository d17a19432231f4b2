/*
 * Three Compose autocomplete fields for picking a player, a team side and an infraction. Each one
 * wraps an OutlinedTextField in an ExposedDropdownMenuBox: typing filters a dropdown, and in the
 * player and team fields an exact match is also pushed to the caller right away. The player and
 * team fields keep their own text but the caller owns the selection, so a LaunchedEffect keyed on
 * that selection rewrites the text when it changes. The infraction field keeps no text of its own
 * and shows the caller's value. All three use tabFocusNavigation so that Tab, Shift+Tab and the
 * IME Next action move focus.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.theme.parseHexColor

/**
 * Standard ice hockey infraction names offered as suggestions.
 */
val STANDARD_HOCKEY_INFRACTIONS = listOf(
    "Tripping", "Roughing", "Slashing", "Hooking", "High-Sticking",
    "Cross-Checking", "Interference", "Boarding", "Holding", "Elbowing",
    "Unsportsmanlike Conduct", "Delay of Game", "Too Many Men",
    "Spearing", "Checking from Behind", "Kneeing", "Head Contact",
    "Charging", "Holding the Stick", "Misconduct", "Game Misconduct", "Fighting"
)

/**
 * Runs in the preview phase, so it sees the key before the text field it wraps. Tab moves focus
 * forward and Shift+Tab moves it back, and returning true consumes the event so the field below
 * does not also handle it.
 */
fun Modifier.tabFocusNavigation(focusManager: FocusManager): Modifier {
    return this.onPreviewKeyEvent {
        // Only KeyDown is handled, so one press moves focus once; the matching KeyUp returns false
        // and passes through.
        if (it.type == KeyEventType.KeyDown && it.key == Key.Tab) {
            if (it.isShiftPressed) {
                focusManager.moveFocus(FocusDirection.Previous)
            } else {
                focusManager.moveFocus(FocusDirection.Next)
            }
            true
        } else {
            false
        }
    }
}

/**
 * The caller owns the selection through selectedId and onSelect, while searchQuery is local text.
 * A selection is made by clicking a menu row, by typing a number equal to a player's number, or
 * cleared by the clear button, the None row, or emptying an optional field. The text is written as
 * "#number name" in three places (the effect, the filter check and the row click), and those
 * places must keep the same format.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerAutoCompleteField(
    label: String,
    players: List<Player>,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    optional: Boolean = false,
    errorMessage: String? = null,
    helperText: String? = null,
    modifier: Modifier = Modifier
) {
    // Both values use remember, not rememberSaveable, so they last across recompositions but are
    // rebuilt if the composable leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }

    // Null when selectedId is null or names no player in the current list.
    val selectedPlayer = players.firstOrNull { it.id == selectedId }

    // Synchronize search query when external selection changes
    LaunchedEffect(selectedPlayer?.id) {
        // A typed number that names the selected player is kept, so further digits can follow.
        if (selectedPlayer != null && searchQuery.trim().removePrefix("#").toIntOrNull() == selectedPlayer.number) return@LaunchedEffect
        // Example: typing "1" selects player 1, and this effect runs because the id changed, but
        // "1" parses to that player's number, so the text stays "1". Typing "2" then selects
        // player 12 the same way. Without that check the text would become "#1 Name" and the next
        // digit would be appended to the name.
        searchQuery = if (selectedPlayer == null) "" else "#${selectedPlayer.number} ${selectedPlayer.name}"
    }

    // Real-time live filtering results
    val filtered = remember(searchQuery, players, selectedPlayer) {
        // When the text is exactly the selected player's label, the whole roster is shown, so
        // reopening the menu after a pick does not narrow it to that one player.
        if (searchQuery.isBlank() || (selectedPlayer != null && searchQuery == "#${selectedPlayer.number} ${selectedPlayer.name}")) {
            players
        } else {
            // The "#" is removed after trimming, and matching is by substring, so "#1" gives "1"
            // and matches numbers 1, 10, 12 and 21, as well as any name or position category
            // containing "1".
            val q = searchQuery.trim().lowercase().removePrefix("#")
            players.filter { p ->
                p.number.toString().contains(q) ||
                p.name.lowercase().contains(q) ||
                p.position.defaultCategory.lowercase().contains(q)
            }
        }
    }

    // Shared by the Tab handler and the IME Next action, so both move focus the same way.
    val focusManager = LocalFocusManager.current

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier.fillMaxWidth()
    ) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { q ->
                searchQuery = q
                expanded = true
                // Clear the selection when an optional field is emptied
                if (q.isBlank() && optional) {
                    // Only optional fields clear on blank text; a required field keeps its last
                    // selection until another one is made.
                    onSelect(null)
                } else {
                    // Try to snap to matching number automatically if perfect match
                    val matchNum = q.trim().removePrefix("#").toIntOrNull()
                    // A number that matches no player leaves the current selection as it is.
                    if (matchNum != null) {
                        // find returns the first player in list order, so if two players share a
                        // number the earlier one is chosen.
                        val exact = players.find { it.number == matchNum }
                        if (exact != null) onSelect(exact.id)
                    }
                }
            },
            label = { Text(label) },
            placeholder = {
                Text(if (optional) "Search name or # (optional)" else "Search name or #")
            },
            trailingIcon = {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shown whenever there is a selection or any text. It clears both and calls
                    // onSelect(null), even on required fields.
                    if (selectedId != null || searchQuery.isNotBlank()) {
                        IconButton(
                            onClick = {
                                searchQuery = ""
                                onSelect(null)
                            },
                            modifier = Modifier.size(36.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Clear selection",
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // The standard dropdown arrow, which stays next to the optional clear button
                    // inside the Row.
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                }
            },
            supportingText = {
                if (errorMessage != null) {
                    // The error message takes precedence, so the helper text is hidden while an
                    // error is shown.
                    Text(errorMessage, color = MaterialTheme.colorScheme.error)
                } else if (helperText != null) {
                    Text(helperText, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
            isError = errorMessage != null,
            singleLine = true,
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable)
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .tabFocusNavigation(focusManager),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) })
        )

        // Capped at 280dp so a long roster scrolls instead of filling the screen.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.heightIn(max = 280.dp)
        ) {
            // The None row is offered only when the field is optional, matching the clear-on-blank
            // rule above.
            if (optional) {
                DropdownMenuItem(
                    text = { Text("— None —") },
                    onClick = {
                        searchQuery = ""
                        onSelect(null)
                        expanded = false
                    },
                    modifier = Modifier.heightIn(min = 48.dp)
                )
            }
            // A disabled row tells the user that nothing matched, instead of showing an empty
            // menu.
            if (filtered.isEmpty()) {
                DropdownMenuItem(
                    text = { Text("No searchable matches.", color = MaterialTheme.colorScheme.onSurfaceVariant) },
                    onClick = {},
                    modifier = Modifier.heightIn(min = 48.dp),
                    enabled = false
                )
            } else {
                filtered.forEach { p ->
                    val isSuspended = p.rosterStatus == PlayerRosterStatus.SUSPENDED
                    // The when covers each roster status with no else branch; an active player
                    // marked as starting goalie gets " (G*)".
                    val statusLabel = when (p.rosterStatus) {
                        PlayerRosterStatus.ACTIVE -> if (p.isStartingGoalie) " (G*)" else ""
                        PlayerRosterStatus.SCRATCH -> " (SCR)"
                        PlayerRosterStatus.AFFILIATE -> " (AP)"
                        PlayerRosterStatus.SUSPENDED -> " ⛔ SUSPENDED"
                    }
                    val isCurrentSelected = p.id == selectedId
                    // Clicking a row writes the same "#number name" label that the effect and
                    // filter look for, so the full list shows when the menu reopens.
                    DropdownMenuItem(
                        text = {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "[${p.position.defaultCategory}] #${p.number} ${p.name}$statusLabel",
                                    color = if (isSuspended) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                    fontWeight = if (isCurrentSelected) FontWeight.Bold else FontWeight.Normal
                                )
                                if (isCurrentSelected) {
                                    Text(
                                        text = "✓",
                                        color = MaterialTheme.colorScheme.primary,
                                        fontWeight = FontWeight.Black
                                    )
                                }
                            }
                        },
                        onClick = {
                            onSelect(p.id)
                            searchQuery = "#${p.number} ${p.name}"
                            expanded = false
                        },
                        modifier = Modifier.heightIn(min = 48.dp)
                    )
                }
            }
        }
    }
}

/**
 * Matches the whole trimmed text, ignoring case, against "h"/"home" or the team's abbreviation or
 * name, and likewise for away. Home is checked first, so if both teams share an abbreviation or
 * name, home wins. The label "ABC (Name)" shown after a selection matches neither side and returns
 * null.
 */
private fun sideForTeamQuery(q: String, homeTeam: Team, awayTeam: Team): TeamSide? {
    val query = q.trim().lowercase()
    return if (query == "h" || query == "home" || query == homeTeam.abbreviation.lowercase() || query == homeTeam.name.lowercase()) {
        TeamSide.HOME
    } else if (query == "a" || query == "away" || query == awayTeam.abbreviation.lowercase() || query == awayTeam.name.lowercase()) {
        TeamSide.AWAY
    } else null
}

/**
 * The caller owns the side through selectedSide and onSelectSide, while the text is local. The
 * side can change by typing an exact code, by clicking a menu row, or by clicking a chip. Chips
 * change only the side, so the effect below is what brings the text back in line with it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamCodeAutoCompleteField(
    homeTeam: Team,
    awayTeam: Team,
    selectedSide: TeamSide,
    onSelectSide: (TeamSide) -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    var expanded by remember { mutableStateOf(false) }
    
    val initialText = if (selectedSide == TeamSide.HOME) "${homeTeam.abbreviation} (${homeTeam.name})" else "${awayTeam.abbreviation} (${awayTeam.name})"
    // remember has no keys, so initialText is only used in the first composition; later updates
    // come through the LaunchedEffect.
    var text by remember { mutableStateOf(initialText) }

    // Rewrites the text when the side or either team changes. This covers chip clicks, which call
    // onSelectSide without touching the text. Typed text that names the selected side is kept.
    LaunchedEffect(selectedSide, homeTeam, awayTeam) {
        // Typing "h" while home is selected keeps the "h". The label form always returns null
        // here, so it is rewritten to the same label, which leaves it unchanged.
        if (sideForTeamQuery(text, homeTeam, awayTeam) == selectedSide) return@LaunchedEffect
        text = if (selectedSide == TeamSide.HOME) "${homeTeam.abbreviation} (${homeTeam.name})" else "${awayTeam.abbreviation} (${awayTeam.name})"
    }

    // Each side's primary color is parsed, with a fixed color per side passed as the second
    // argument to parseHexColor.
    val homeColor = parseHexColor(homeTeam.primaryColorHex, Color(0xFF1E88E5))
    val awayColor = parseHexColor(awayTeam.primaryColorHex, Color(0xFFD32F2F))

    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Only text that names a side calls onSelectSide; any other text leaves the selection
            // unchanged while the user keeps typing.
            OutlinedTextField(
                value = text,
                onValueChange = { q ->
                    text = q
                    expanded = true
                    sideForTeamQuery(q, homeTeam, awayTeam)?.let { onSelectSide(it) }
                },
                label = { Text("Team") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                supportingText = if (errorMessage != null) {
                    { Text(errorMessage, color = MaterialTheme.colorScheme.error) }
                } else null,
                isError = errorMessage != null,
                singleLine = true,
                modifier = Modifier
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable)
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .tabFocusNavigation(focusManager),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) })
            )

            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // Each menu row shows the team's color dot and bolds the side that is currently
                // selected; a click writes the label text directly and closes the menu.
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Surface(color = homeColor, shape = CircleShape, modifier = Modifier.size(12.dp)) {}
                            Text("${homeTeam.abbreviation} — ${homeTeam.name} (HOME)", fontWeight = if (selectedSide == TeamSide.HOME) FontWeight.Bold else FontWeight.Normal)
                        }
                    },
                    onClick = {
                        onSelectSide(TeamSide.HOME)
                        text = "${homeTeam.abbreviation} (${homeTeam.name})"
                        expanded = false
                    },
                    modifier = Modifier.heightIn(min = 48.dp)
                )
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Surface(color = awayColor, shape = CircleShape, modifier = Modifier.size(12.dp)) {}
                            Text("${awayTeam.abbreviation} — ${awayTeam.name} (AWAY)", fontWeight = if (selectedSide == TeamSide.AWAY) FontWeight.Bold else FontWeight.Normal)
                        }
                    },
                    onClick = {
                        onSelectSide(TeamSide.AWAY)
                        text = "${awayTeam.abbreviation} (${awayTeam.name})"
                        expanded = false
                    },
                    modifier = Modifier.heightIn(min = 48.dp)
                )
            }
        }

        // Visual team selector chips with team-primary colors
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips only call onSelectSide; the text follows through the effect, which is keyed on
            // selectedSide.
            FilterChip(
                selected = selectedSide == TeamSide.HOME,
                onClick = { onSelectSide(TeamSide.HOME) },
                label = { Text("HOME: ${homeTeam.abbreviation}") },
                leadingIcon = { Surface(color = homeColor, shape = CircleShape, modifier = Modifier.size(10.dp)) {} },
                modifier = Modifier.heightIn(min = 48.dp)
            )
            FilterChip(
                selected = selectedSide == TeamSide.AWAY,
                onClick = { onSelectSide(TeamSide.AWAY) },
                label = { Text("AWAY: ${awayTeam.abbreviation}") },
                leadingIcon = { Surface(color = awayColor, shape = CircleShape, modifier = Modifier.size(10.dp)) {} },
                modifier = Modifier.heightIn(min = 48.dp)
            )
        }
    }
}

/**
 * The caller owns the value, and any text is accepted, so an infraction outside the standard list
 * can be entered. The list only offers suggestions, and picking one replaces the value with the
 * standard name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InfractionAutoCompleteField(
    value: String,
    onValueChange: (String) -> Unit,
    errorMessage: String? = null,
    modifier: Modifier = Modifier
) {
    var expanded by remember { mutableStateOf(false) }
    
    // Recomputed only when the value changes. Blank text shows all suggestions, and other text is
    // matched as a substring ignoring case, so "high" finds "High-Sticking".
    val matches = remember(value) {
        if (value.isBlank()) {
            STANDARD_HOCKEY_INFRACTIONS
        } else {
            val q = value.trim().lowercase()
            STANDARD_HOCKEY_INFRACTIONS.filter { it.lowercase().contains(q) }
        }
    }

    val focusManager = LocalFocusManager.current

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier.fillMaxWidth()
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = { 
                onValueChange(it)
                expanded = true
            },
            label = { Text("Infraction") },
            placeholder = { Text("Search or type an infraction") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            supportingText = if (errorMessage != null) {
                { Text(errorMessage, color = MaterialTheme.colorScheme.error) }
            } else null,
            isError = errorMessage != null,
            singleLine = true,
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable)
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .tabFocusNavigation(focusManager),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) })
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.heightIn(max = 240.dp)
        ) {
            // When nothing matches, the row only closes the menu, because the typed text has
            // already reached the caller through onValueChange and stays as a custom infraction.
            if (matches.isEmpty()) {
                DropdownMenuItem(
                    text = { Text("Custom infraction: \"$value\"", fontStyle = FontStyle.Italic) },
                    onClick = { expanded = false },
                    modifier = Modifier.heightIn(min = 48.dp)
                )
            } else {
                // Picking a suggestion replaces the typed text with the standard name and closes
                // the menu.
                matches.forEach { inf ->
                    DropdownMenuItem(
                        text = { Text(inf) },
                        onClick = {
                            onValueChange(inf)
                            expanded = false
                        },
                        modifier = Modifier.heightIn(min = 48.dp)
                    )
                }
            }
        }
    }
}
