/*
 * Renders a modal form that edits a birthday wish configuration and hands a finished
 * BirthdayWishConfig back to the caller. Local Compose state is seeded from the optional initial
 * config, and the text fields and the roster, role, timing, period and preset chips change only
 * that state. A new config is built from the state only when Save is pressed. The period and clock
 * time are held apart from the trigger timing, so they survive switching timing away and back and
 * are saved whichever timing is chosen. Closing without saving goes through onDismiss, and saving
 * does not call onDismiss itself.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayTriggerTimingInfo
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Player

// Dialog for configuring the birthday wish shown over the scoreboard: the enable switch, recipient and
// jersey fields, roster quick-pick chips, the timing selectors and the save button.
@Composable
private fun BirthdayWishConfigDialog(
    initialConfig: BirthdayWishConfig?,
    rosterPlayers: List<Player>,
    onDismiss: () -> Unit,
    onSave: (BirthdayWishConfig, String) -> Unit
) {
    // === Form state, initialized from current config if editing ===
    var enabled by remember(initialConfig) { mutableStateOf(initialConfig?.enabled ?: true) }
    // These fields are keyed on initialConfig, so passing a different config object discards any
    // edits and reseeds them; a null config gives blank text, an enabled wish and the
    // end-of-home-first-half timing.
    var recipientName by remember(initialConfig) { mutableStateOf(initialConfig?.recipientName ?: "") }
    var customMessage by remember(initialConfig) { mutableStateOf(initialConfig?.customMessage ?: "") }
    var jerseyNumber by remember(initialConfig) { mutableStateOf(initialConfig?.jerseyNumber ?: "") }
    // The nested safe calls fall back to the default timing when either the config or its
    // timingInfo is null.
    var timing by remember(initialConfig) { mutableStateOf(initialConfig?.timingInfo?.timing ?: BirthdayTriggerTiming.END_OF_HOME_FIRST_HALF) }

    // === Parse initial pre-configured game clock time ===
    val initialPeriod = initialConfig?.timingInfo?.selectedGameClockPeriod ?: 1
    // A missing stored time is treated as "15:00", which the split and parsing below turn into 15
    // minutes and 0 seconds.
    val initialClock = initialConfig?.timingInfo?.selectedGameClockTime ?: "15:00"
    // Splitting on ":" never throws; "7:30" gives ["7", "30"], "5" gives ["5"], and "abc" gives
    // ["abc"].
    val parts = initialClock.split(":")
    // getOrNull and toIntOrNull turn a missing or non-numeric part into the default, so "abc"
    // yields 15 and "5" yields minute 5 with second 0 on the next line.
    val initialMin = parts.getOrNull(0)?.toIntOrNull() ?: 15
    val initialSec = parts.getOrNull(1)?.toIntOrNull() ?: 0

    // Unlike the fields above, these are remembered without a key, so they keep their first values
    // for as long as the dialog stays in composition, even if initialConfig changes.
    var targetPeriod by remember { mutableIntStateOf(initialPeriod) }
    // Minutes and seconds are held as text so the fields can be empty or partly typed; "07" loaded
    // from config becomes "7" because it went through toInt.
    var targetMinutesText by remember { mutableStateOf(initialMin.toString()) }
    var targetSecondsText by remember { mutableStateOf(initialSec.toString()) }

    // Any stored role string is kept as is; if it matches none of the three chips below, case
    // aside, no chip shows selected until one is tapped.
    var selectedByRole by remember { mutableStateOf(initialConfig?.selectedByRole ?: "Scorekeeper") }

    // Both button slots are left empty, and the Save button lives inside the scrolling body, so a
    // tap outside or back press is the only way to reach onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {},
        title = { Text("Configure Birthday Wish Over Scoreboard", fontWeight = FontWeight.ExtraBold, fontSize = 17.sp) },
        text = {
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    "Displays a full-screen stadium animation over the scoreboard with a hockey player scoring a top-shelf birthday goal, aerial fireworks, cascading streamers, and flashing the birthday person's name.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )

                // The switch edits only the local flag; tapping a roster chip below also forces it
                // back on.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Enable Birthday Wish Over Scoreboard", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
                    Switch(checked = enabled, onCheckedChange = { enabled = it })
                }

                // The name is stored untrimmed while typing and trimmed only on save.
                OutlinedTextField(
                    value = recipientName,
                    onValueChange = { recipientName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Recipient Name") },
                    placeholder = { Text("Player name") },
                    singleLine = true
                )

                // The quick-pick row is omitted entirely when no roster is supplied.
                if (rosterPlayers.isNotEmpty()) {
                    Text(
                        "Quick-Pick from Game Roster:",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Row(
                        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Only the first 16 players get chips, in roster order; further players
                        // must be typed in by hand.
                        rosterPlayers.take(16).forEach { p ->
                            val isSelected = recipientName.equals(p.name, ignoreCase = true)
                            // A chip shows selected when the typed name matches the player's name
                            // ignoring case, so typing "SMITH" lights the chip for "Smith".
                            FilterChip(
                                selected = isSelected,
                                onClick = {
                                    recipientName = p.name
                                    jerseyNumber = p.number.toString()
                                    enabled = true
                                },
                                label = { Text("#${p.number} ${p.name}", fontSize = 11.sp) }
                            )
                        }
                    }
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The jersey field keeps only the first three characters of each edit; unlike
                    // the clock fields it does not strip non-digits, as the number keyboard is
                    // only a hint.
                    OutlinedTextField(
                        value = jerseyNumber,
                        onValueChange = { jerseyNumber = it.take(3) },
                        modifier = Modifier.weight(0.35f),
                        label = { Text("Jersey #") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The two weights split the row roughly one third jersey to two thirds
                    // message.
                    OutlinedTextField(
                        value = customMessage,
                        onValueChange = { customMessage = it },
                        modifier = Modifier.weight(0.65f),
                        label = { Text("Custom Message") },
                        singleLine = true
                    )
                }

                HorizontalDivider()

                Text("Authorized / Selected By:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                // Exactly one role is held at a time, and tapping a chip replaces it with that
                // chip's exact casing.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    listOf("Scorekeeper", "Referee", "League Ops").forEach { role ->
                        val isSelected = selectedByRole.equals(role, ignoreCase = true)
                        FilterChip(
                            selected = isSelected,
                            onClick = { selectedByRole = role },
                            label = { Text(role, fontSize = 12.sp) }
                        )
                    }
                }

                HorizontalDivider()

                Text("When to Show Over Scoreboard:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One chip is drawn per enum entry in declared order, each labelled with its
                    // displayName, so adding a timing value adds a chip here with no other change.
                    BirthdayTriggerTiming.entries.forEach { t ->
                        val isSelected = timing == t
                        FilterChip(
                            selected = isSelected,
                            onClick = { timing = t },
                            label = { Text(t.displayName, fontSize = 12.sp) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                // === Pre-Configured Game Clock Time Selector ===
                if (timing == BirthdayTriggerTiming.GAME_CLOCK_TIME) {
                    // The clock panel is only drawn for GAME_CLOCK_TIME, but its period and time
                    // state stays alive while hidden and is still written into the saved config.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                    ) {
                        Column(
                            Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(
                                "Select Period & Game Clock Time:",
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.Bold
                            )

                            // Period Selector
                            Row(
                                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Periods are stored as 1 to 4, with 4 labelled OT; a stored
                                // period outside that range leaves every chip unselected until one
                                // is tapped.
                                listOf(1 to "Period 1", 2 to "Period 2", 3 to "Period 3", 4 to "OT").forEach { (pVal, pLabel) ->
                                    FilterChip(
                                        selected = targetPeriod == pVal,
                                        onClick = { targetPeriod = pVal },
                                        label = { Text(pLabel, fontSize = 12.sp) }
                                    )
                                }
                            }

                            // Time Inputs
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each edit drops non-digit characters and then keeps at most two,
                                // so pasting "1a23" leaves "12"; the value is not range-checked
                                // here.
                                OutlinedTextField(
                                    value = targetMinutesText,
                                    onValueChange = {
                                        val filtered = it.filter { c -> c.isDigit() }
                                        targetMinutesText = filtered.take(2)
                                    },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("Min") },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                                Text(":", fontSize = 22.sp, fontWeight = FontWeight.Black)
                                // Seconds follow the same filter as minutes, so only digits and
                                // length are enforced.
                                OutlinedTextField(
                                    value = targetSecondsText,
                                    onValueChange = {
                                        val filtered = it.filter { c -> c.isDigit() }
                                        targetSecondsText = filtered.take(2)
                                    },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("Sec") },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                            }

                            // Preset time chips
                            Row(
                                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Each preset is a minutes and seconds pair; all current presets
                                // are whole minutes.
                                listOf(
                                    15 to 0, 10 to 0, 5 to 0, 2 to 0, 1 to 0
                                ).forEach { (m, s) ->
                                    val isPresetSelected = (targetMinutesText.toIntOrNull() == m) && ((targetSecondsText.toIntOrNull() ?: 0) == s)
                                    // A preset shows selected when the minute text parses to its
                                    // minutes and the second text parses to its seconds, with
                                    // empty seconds read as 0, so "05" and "" match the 05:00
                                    // chip.
                                    FilterChip(
                                        selected = isPresetSelected,
                                        onClick = {
                                            targetMinutesText = m.toString()
                                            targetSecondsText = s.toString()
                                        },
                                        label = { Text("%02d:%02d".format(m, s), fontSize = 11.sp) }
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(4.dp))

                // Save builds an entirely new config rather than copying the old one, so any
                // config fields not set here are taken from BirthdayWishConfig's defaults.
                Button(
                    onClick = {
                        val config = BirthdayWishConfig(
                            id = initialConfig?.id ?: "",
                            enabled = enabled,
                            recipientName = recipientName.trim(),
                            customMessage = customMessage.trim(),
                            jerseyNumber = jerseyNumber.trim(),
                            selectedByRole = selectedByRole.trim(),
                            timingInfo = BirthdayTriggerTimingInfo(
                                timing = timing,
                                selectedGameClockPeriod = targetPeriod,
                                selectedGameClockTime = "${targetMinutesText.padStart(2, '0')}:${targetSecondsText.padStart(2, '0')}"
                            )
                        )
                        onSave(config, selectedByRole.trim())
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4081), contentColor = Color.White)
                ) {
                    // The button colours are fixed literals rather than theme colours, so they
                    // stay the same in light and dark themes.
                    Text("Save")
                }
            }
        }
    )
}
