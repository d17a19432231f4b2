/*
 * Compose dialogs and a control strip for the live TV scoreboard, all of which report back through
 * callbacks and never hide themselves, so the caller decides when each stops being shown.
 * TvOptionsDialog reads a BirthdayWishConfig only to pick its summary text and button label, and
 * hands every action to the caller. BirthdayPlayerSearchModal leaves the search query, results,
 * loading and error to the caller, but keeps the chosen player, date and time in its own
 * remembered state, and returns them together on confirm. BirthdayWishConfigDialog copies a config
 * into form state keyed on that config, then normalizes the fields back into a new config through
 * buildConfig when Save is pressed. TvScoreboardPreviewControls holds no state: each button
 * inverts a flag the caller owns.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Player
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// TV options: launch buttons, the birthday wish card and the TV connection instructions.
@Composable
fun TvOptionsDialog(
    tvWebUrl: String,
    birthdayWish: BirthdayWishConfig,
    onLaunchPreview: () -> Unit,
    onLaunchOverlayPreview: () -> Unit,
    onOpenBirthdayWishSetup: () -> Unit,
    onDismiss: () -> Unit
) {
    // The whole body sits in the confirmButton slot inside a Column with verticalScroll and
    // rememberScrollState, so the buttons, the birthday card and the three instructions scroll
    // instead of being cut off when they exceed the dialog height.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each launch button only invokes its callback; the dialog stays open unless the
                // caller stops showing it after handling the launch.
                Button(
                    onClick = onLaunchPreview,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("📺 Preview Fire TV & Android TV (Landscape)")
                }

                FilledTonalButton(
                    onClick = onLaunchOverlayPreview,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("✨ Boot Cinematic Intro Overlay Trigger")
                }

                // Both the summary line and the button label switch on birthdayWish.isConfigured,
                // but the button always calls onOpenBirthdayWishSetup, so adding a new wish and
                // editing an existing one share the same entry point.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E132A),
                    border = BorderStroke(1.5.dp, Color(0xFFFFEA00))
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "🎂 Scoreboard Birthday Wish",
                            color = Color(0xFFFFEA00),
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.titleSmall
                        )
                        // The configured summary joins the config fields in a fixed order:
                        // recipientName "TS", jerseyNumber "12" and selectedByRole "Scorekeeper"
                        // render as "Scheduled for TS (#12) • <scheduleSummary()> • By
                        // Scorekeeper".
                        Text(
                            text = if (birthdayWish.isConfigured) {
                                "Scheduled for ${birthdayWish.recipientName} (#${birthdayWish.jerseyNumber}) • ${birthdayWish.scheduleSummary()} • By ${birthdayWish.selectedByRole}"
                            } else {
                                "Schedule a birthday celebration with a hockey player scoring, fireworks, streamers & flashing name during the game or intermission."
                            },
                            color = Color(0xFFE2E8F0),
                            style = MaterialTheme.typography.bodySmall
                        )
                        Button(
                            onClick = onOpenBirthdayWishSetup,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFFF4081),
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                text = if (birthdayWish.isConfigured) "🎂 Edit / Trigger Birthday Wish" else "🎂 Add Scoreboard Birthday Wish",
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                Text("How to connect to TV:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = "1. Fire TV / Android TV App (LAN Sync):\nOpen DordeTor on your Fire TV or Android TV on the same Wi-Fi network for automatic real-time scoreboard sync.",
                    style = MaterialTheme.typography.bodySmall
                )
                // tvWebUrl is interpolated on its own line so it can be read off and typed into a
                // TV browser; it is shown exactly as passed in.
                Text(
                    text = "2. Smart TV Web Browser (Wi-Fi):\nOpen the browser app on any Smart TV (Samsung, LG, Sony, Fire TV, Roku, Apple TV) and go to:\n$tvWebUrl\nIt connects in real-time with sub-second SignalR live clock sync.",
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "3. Wireless Screen Mirroring:\nSwipe down phone quick settings and tap 'Smart View' (Samsung) or 'Cast' / 'Screen Mirror' to mirror this screen to any TV or Roku/Chromecast.",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        }
    )
}

/**
 * The caller owns the search and must feed query, players, isLoading and searchError back in after
 * each onQueryChange. Selection, date and time are local remembered state and are lost when the
 * modal leaves composition. Confirm passes the stored player and one string joining the date and
 * time text with a single space, for example the date text followed by " 19:00", exactly as typed.
 */
@Composable
fun BirthdayPlayerSearchModal(
    room: String,
    query: String,
    onQueryChange: (String) -> Unit,
    players: List<PlayerInfo>,
    searchError: String?,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onPlayerSelected: (PlayerInfo, String) -> Unit
) {
    // Rows are highlighted by comparing ids, so a refreshed result list still marks the same
    // player. Confirm sends the instance stored at click time, even if the current list no longer
    // contains it.
    var selectedPlayer by remember { mutableStateOf<PlayerInfo?>(null) }
    // This value only seeds the field until a player is picked, because selecting a player
    // replaces it unless a date has been typed into the field.
    var wishDate by remember { mutableStateOf(defaultBirthdayWishDateString()) }
    // Becomes true on the first edit of the date field, even an edit that clears it, and never
    // resets, so later player picks stop overwriting the date for as long as the modal stays
    // composed.
    var wishDateEdited by remember { mutableStateOf(false) }
    // Default time text; like the date, it is free text and is forwarded without parsing.
    var wishTime by remember { mutableStateOf("19:00") }

    // The confirm button is enabled only once a player is chosen; the selectedPlayer?.let guard
    // means a click without a selection sends nothing.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    selectedPlayer?.let { player ->
                        onPlayerSelected(player, "$wishDate $wishTime")
                    }
                },
                enabled = selectedPlayer != null,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFF9500),
                    contentColor = Color.White
                )
            ) {
                Text("🎂 Schedule Birthday Wish!", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("🎂 Select Birthday Player", fontWeight = FontWeight.Black)
                // ifBlank shows "Unassigned" for an empty or whitespace-only room.
                Text(
                    text = "Room: ${room.ifBlank { "Unassigned" }}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF93A4BA)
                )
            }
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This is a controlled field, so it shows only the query the caller passes back;
                // if onQueryChange does not update query, typing has no visible effect.
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    label = { Text("Search player by name or jersey #") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // Any change here, including deleting every character, sets wishDateEdited, which
                // keeps this text when a player is picked afterwards.
                OutlinedTextField(
                    value = wishDate,
                    onValueChange = {
                        wishDate = it
                        wishDateEdited = true
                    },
                    label = { Text("Date (YYYY-MM-DD)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // Unlike the date field, editing the time has no side effect on player selection;
                // the text is stored as typed with no filtering.
                OutlinedTextField(
                    value = wishTime,
                    onValueChange = { wishTime = it },
                    label = { Text("Time (HH:MM, e.g. 19:00)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // The error text and the spinner are independent, so both can show at once above
                // the list, and the list keeps its current rows while loading.
                if (searchError != null) {
                    Text(
                        text = searchError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                if (isLoading) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
                    ) {
                        CircularProgressIndicator(color = Color(0xFFFF9500))
                    }
                }

                // The fixed 260.dp height makes the list scroll inside the dialog; an empty
                // players list still takes up this space.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(260.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    items(players) { player ->
                        val isSelected = selectedPlayer?.id == player.id
                        // Picking a player, even the same one again, overwrites wishDate with
                        // today plus 7 days unless a date has been typed into the field, which is
                        // always kept. Calendar rolls over month and year ends, so the
                        // 28th of a 30-day month becomes the 5th of the next month. Locale.US
                        // keeps the digits ASCII whatever the device locale is.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { 
                                selectedPlayer = player
                                if (!wishDateEdited) {
                                    // Default birthday date to one week from now
                                    val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }
                                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                    wishDate = format.format(calendar.time)
                                }
                            },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSelected) Color(0xFF003366) else Color(0xFF1B2838),
                            border = if (isSelected) BorderStroke(1.5.dp, Color(0xFFFFD700)) else null
                        ) {
                            // SpaceBetween with the weighted text column pushes the check mark to
                            // the right edge of a selected row.
                            Row(
                                modifier = Modifier.padding(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // getDisplayJerseyNumber already adds the "#", so jersey 7
                                    // renders "#7. " before the name, and a null jersey renders
                                    // "#--. ".
                                    Text(
                                        text = "${player.getDisplayJerseyNumber()}. ${player.getFullName()}",
                                        fontWeight = FontWeight.Bold,
                                        color = Color.White
                                    )
                                    // Null position or team falls back to "Skater" or "Free Agent"
                                    // for display only; the PlayerInfo itself is not changed.
                                    Text(
                                        text = "${player.position ?: "Skater"} • ${player.teamName ?: "Free Agent"}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = Color(0xFF8AA0D0)
                                    )
                                }
                                if (isSelected) {
                                    Text("✅", color = Color(0xFFFFD700))
                                }
                            }
                        }
                    }
                }
            }
        }
    )
}

enum class BirthdayWishFormMode {
    BIRTHDAY_LOCAL_STORE,
    TIMESTAMP_SCHEDULE_LOG
}

/**
 * Every form field is remembered with initialConfig as a key, so passing a config that is not
 * equal to the previous one discards unsaved edits and reseeds the form. Save returns
 * buildConfig() and a flag saying whether the trimmed recipient is non-empty. Disable returns
 * initialConfig with enabled set to false, together with false.
 */
@Composable
fun BirthdayWishConfigDialog(
    initialConfig: BirthdayWishConfig,
    defaultRole: String = "Scorekeeper",
    rosterPlayers: List<Player> = emptyList(),
    onSave: (BirthdayWishConfig, Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    // A blank stored recipient is treated as a new wish, so the toggle starts enabled whatever the
    // stored flag says; with a recipient set, the stored flag is kept.
    val enabled = remember(initialConfig) { mutableStateOf(if (initialConfig.recipientName.isBlank()) true else initialConfig.enabled) }
    val recipientName = remember(initialConfig) { mutableStateOf(initialConfig.recipientName) }
    // A blank stored message or jersey shows the defaults "HAPPY BIRTHDAY!" and "99"; buildConfig
    // applies the same defaults again if the user clears a field.
    val customMessage = remember(initialConfig) { mutableStateOf(initialConfig.customMessage.ifBlank { "HAPPY BIRTHDAY!" }) }
    val jerseyNumber = remember(initialConfig) { mutableStateOf(initialConfig.jerseyNumber.ifBlank { "99" }) }
    val timing = remember(initialConfig) { mutableStateOf(initialConfig.timing) }
    // The period is clamped to 1..4 to match the four P chips, so a stored 0 shows P1 and a stored
    // 6 shows P4.
    val targetPeriod = remember(initialConfig) { mutableIntStateOf(initialConfig.targetPeriod.coerceIn(1, 4)) }
    // Minutes are shown unclamped and only clamped by buildConfig. Seconds are clamped and
    // zero-padded here, so 5 shows "05" and 75 shows "59".
    val targetMinutesText = remember(initialConfig) { mutableStateOf(initialConfig.targetClockMinutes.toString()) }
    val targetSecondsText = remember(initialConfig) { mutableStateOf("%02d".format(initialConfig.targetClockSeconds.coerceIn(0, 59))) }
    // Also keyed on defaultRole. A stored role wins over the default, and the form offers no way
    // to change it, only the disabled chip that displays it.
    val selectedByRole = remember(initialConfig, defaultRole) { mutableStateOf(initialConfig.selectedByRole.ifBlank { defaultRole }) }

    // Builds the config from the form state; the wish stays enabled only when a recipient is set.
    fun buildConfig(forceEnabled: Boolean = enabled.value): BirthdayWishConfig {
        // forceEnabled defaults to the toggle's current value when buildConfig is called. A blank
        // recipient forces the wish off, so the toggle on with a recipient of "  " saves enabled =
        // false and an empty recipient.
        val resolvedEnabled = forceEnabled && recipientName.value.trim().isNotEmpty()
        val resolvedRecipient = recipientName.value.trim()
        val resolvedMessage = customMessage.value.trim().ifBlank { "HAPPY BIRTHDAY!" }
        val resolvedJersey = jerseyNumber.value.trim().ifBlank { "99" }
        val resolvedTiming = timing.value
        val resolvedPeriod = targetPeriod.intValue.coerceIn(1, 4)
        // An empty or unparseable field falls back to 10 minutes or 0 seconds. The input filters
        // allow at most two digits, so minutes "99" saves as 60 and seconds "75" as 59.
        val resolvedMinutes = targetMinutesText.value.toIntOrNull()?.coerceIn(0, 60) ?: 10
        val resolvedSeconds = targetSecondsText.value.toIntOrNull()?.coerceIn(0, 59) ?: 0
        // The role is passed through unchanged because nothing in the form edits it.
        val resolvedRole = selectedByRole.value
        // manualTriggerToken is copied from initialConfig, so saving never alters it; the form has
        // no control for it.
        return BirthdayWishConfig(
            enabled = resolvedEnabled,
            recipientName = resolvedRecipient,
            customMessage = resolvedMessage,
            jerseyNumber = resolvedJersey,
            timing = resolvedTiming,
            targetPeriod = resolvedPeriod,
            targetClockMinutes = resolvedMinutes,
            targetClockSeconds = resolvedSeconds,
            selectedByRole = resolvedRole,
            manualTriggerToken = initialConfig.manualTriggerToken
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Birthday Wish Settings", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Role-scoped recipient and messaging controls for leader-only birthday wishes.")
                // Disabled chip with a no-op click: it only displays who selected the wish.
                AssistChip(onClick = {}, enabled = false, label = { Text("Selected by: ${selectedByRole.value}") })
                // This flips only the local flag. It takes effect on Save, and even then
                // buildConfig saves false when the recipient is blank.
                AssistChip(
                    onClick = { enabled.value = !enabled.value },
                    label = { Text(if (enabled.value) "Birthday Wish: Enabled" else "Birthday Wish: Disabled") }
                )
                // Despite the initials label and placeholder, any text is accepted here; it is
                // trimmed on save.
                OutlinedTextField(
                    value = recipientName.value,
                    onValueChange = { recipientName.value = it },
                    label = { Text("Recipient Initials") },
                    placeholder = { Text("TS") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                )
                OutlinedTextField(
                    value = customMessage.value,
                    onValueChange = { customMessage.value = it },
                    label = { Text("Birthday Message") },
                    placeholder = { Text("HAPPY BIRTHDAY!") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                )
                // Non-digits, including a minus sign, are dropped as they are typed, so the field
                // always holds digits or nothing, and nothing saves as "99".
                OutlinedTextField(
                    value = jerseyNumber.value,
                    onValueChange = { jerseyNumber.value = it.filter { c -> c.isDigit() } },
                    label = { Text("Jersey Number") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Text("Trigger timing")
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each radio writes its timing straight into state. The period chips and clock
                    // fields below remain editable and are saved whichever timing is chosen.
                    RadioButton(
                        selected = timing.value == BirthdayTriggerTiming.ANY_INTERMISSION,
                        onClick = { timing.value = BirthdayTriggerTiming.ANY_INTERMISSION }
                    )
                    Text("First player sub at halftime")
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    RadioButton(
                        selected = timing.value == BirthdayTriggerTiming.GAME_CLOCK_TIME,
                        onClick = { timing.value = BirthdayTriggerTiming.GAME_CLOCK_TIME }
                    )
                    Text("First player sub after period clock begins")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // repeat(4) builds P1 to P4 to match the 1..4 clamp. The chip and its leading
                    // radio both set the same period, so tapping either selects it.
                    repeat(4) { index ->
                        val period = index + 1
                        AssistChip(
                            onClick = { targetPeriod.intValue = period },
                            label = { Text("P$period") },
                            leadingIcon = {
                                RadioButton(
                                    selected = targetPeriod.intValue == period,
                                    onClick = { targetPeriod.intValue = period }
                                )
                            }
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Input is cut to two digits, so typing "123" keeps "12"; the range check to
                    // 0..60 happens only in buildConfig.
                    OutlinedTextField(
                        value = targetMinutesText.value,
                        onValueChange = { targetMinutesText.value = it.filter { c -> c.isDigit() }.take(2) },
                        label = { Text("Min") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // Same two-digit filter; a value such as "75" stays visible in the field but
                    // is saved as 59.
                    OutlinedTextField(
                        value = targetSecondsText.value,
                        onValueChange = { targetSecondsText.value = it.filter { c -> c.isDigit() }.take(2) },
                        label = { Text("Sec") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
                Text(
                    "Rule: fire on the first player sub entering after this timing condition is reached.",
                    color = Color(0xFF94A3B8)
                )
                // Shown only for a non-empty roster, with at most the first three players in list
                // order. A tap overwrites both the recipient and the jersey, putting the full
                // player name into the field labeled for initials.
                if (rosterPlayers.isNotEmpty()) {
                    Text("Quick recipient suggestions")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rosterPlayers.take(3).forEach { player ->
                            AssistChip(
                                onClick = {
                                    recipientName.value = player.name
                                    jerseyNumber.value = player.number.toString()
                                },
                                label = { Text("${player.name} #${player.number}") }
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(buildConfig(), recipientName.value.trim().isNotEmpty()) }) {
                // The flag passed with the config repeats the recipient test inside buildConfig,
                // so a false flag always comes with a disabled config.
                Text("Save")
            }
        },
        dismissButton = {
            Row {
                // Disable appears only when there is something stored to turn off. It saves the
                // original config with enabled = false and ignores any unsaved edits in the form.
                if (initialConfig.recipientName.isNotBlank() || initialConfig.enabled) {
                    TextButton(onClick = { onSave(initialConfig.copy(enabled = false), false) }) { Text("Disable") }
                }
                // Cancel only calls onDismiss; form edits survive only while the dialog stays
                // composed with the same initialConfig.
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        }
    )
}

/** A player found by the birthday player search. */
data class PlayerInfo(
    val id: String,
    val firstName: String,
    val lastName: String,
    val jerseyNumber: Int? = null,
    val position: String? = null,
    val teamName: String? = null,
) {
    /**
     * Null jersey renders "#--"; jersey 7 renders "#7".
     */
    fun getDisplayJerseyNumber(): String = jerseyNumber?.let { "#$it" } ?: "#--"
    /**
     * trim removes the joining space when one part is empty, so an empty firstName gives just
     * lastName, and two empty names give "".
     */
    fun getFullName(): String = "$firstName $lastName".trim()
}

/** Today's date as yyyy-MM-dd, the default date of a birthday wish. */
fun defaultBirthdayWishDateString(): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)

/**
 * Control strip over the TV scoreboard preview: test goal, intermission and birthday animations,
 * the birthday setup and close.
 */
@Composable
fun TvScoreboardPreviewControls(
    onOpenBirthdaySetup: () -> Unit,
    onDismiss: () -> Unit,
    testIntermission: Boolean,
    onTestIntermissionChange: (Boolean) -> Unit,
    testBirthday: Boolean,
    onTestBirthdayChange: (Boolean) -> Unit,
    testGoal: Boolean,
    onTestGoalChange: (Boolean) -> Unit,
    testBirthdayCount: Int,
    onTestBirthdayCountChange: (Int) -> Unit,
) {
    // Every button passes the inverse of the flag it received, so a label changes only after the
    // caller updates that flag and recomposes this row.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Goal and intermission toggles do not affect each other or the birthday flag; more than
        // one test can be active at once.
        TextButton(onClick = { onTestGoalChange(!testGoal) }) {
            Text(if (testGoal) "Stop goal" else "Test goal", color = Color.White)
        }
        TextButton(onClick = { onTestIntermissionChange(!testIntermission) }) {
            Text(if (testIntermission) "End intermission" else "Test intermission", color = Color.White)
        }
        TextButton(onClick = {
            // Each start bumps the count so the scoreboard replays the animation.
            if (!testBirthday) onTestBirthdayCountChange(testBirthdayCount + 1)
            onTestBirthdayChange(!testBirthday)
        }) {
            // Only starting bumps the count; stopping leaves it alone. Starting with the count at
            // 2 first reports 3, then reports the birthday flag as true.
            Text(if (testBirthday) "Stop birthday" else "Test birthday", color = Color.White)
        }
        // Opening the setup leaves all test flags as they are; the caller decides whether any
        // running test continues.
        TextButton(onClick = onOpenBirthdaySetup) { Text("🎂 Setup", color = Color.White) }
        // Close only calls onDismiss, without resetting the test flags.
        TextButton(onClick = onDismiss) { Text("Close", color = Color.White) }
    }
}
