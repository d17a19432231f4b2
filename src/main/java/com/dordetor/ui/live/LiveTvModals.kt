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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.BirthdayWishConfig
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
    // All the content sits in the confirmButton slot and has its own vertical scroll. The launch
    // buttons, the birthday card and three connection steps can be taller than a phone screen in
    // landscape.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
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
                        // An unconfigured wish shows a prompt instead of the recipient details.
                        Text(
                            text = if (birthdayWish.isConfigured()) {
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
                            // The same callback serves both states, and only the label tells
                            // adding apart from editing.
                            Text(
                                text = if (birthdayWish.isConfigured()) "🎂 Edit / Trigger Birthday Wish" else "🎂 Add Scoreboard Birthday Wish",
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
                // tvWebUrl is shown exactly as given, so it must already be a complete address a
                // TV browser can open.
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
    // Selection is held only in this composition, and it survives changes to the player list. A
    // player who drops out of new search results stays selected, and the confirm button stays
    // enabled.
    var selectedPlayer by remember { mutableStateOf<PlayerInfo?>(null) }
    // This value only seeds the field until a player is picked, because selecting a player
    // replaces it.
    var wishDate by remember { mutableStateOf(defaultBirthdayWishDateString()) }
    // The confirm button joins date and time with one space, giving "YYYY-MM-DD 19:00" when the
    // defaults are kept.
    var wishTime by remember { mutableStateOf("19:00") }

    // Only the picked player and the raw "date time" text leave this dialog. Nothing here checks
    // the date or time format, so text such as "2030-1-5 7pm" is passed on as typed.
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
                // A blank room, including one made only of whitespace, is shown as "Unassigned"
                // rather than as an empty label.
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
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    label = { Text("Search player by name or jersey #") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = wishDate,
                    onValueChange = { wishDate = it },
                    label = { Text("Date (YYYY-MM-DD)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = wishTime,
                    onValueChange = { wishTime = it },
                    label = { Text("Time (HH:MM, e.g. 19:00)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // The error and the spinner are shown independently, so both can appear together,
                // and the list below still shows the last players passed in.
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

                // The fixed 260dp height bounds the list inside the dialog, so the search and
                // date/time fields above it stay on screen however many players come back.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(260.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Selection is matched by id, not by instance, so the highlight survives a
                    // reload that returns new PlayerInfo objects for the same players.
                    items(players) { player ->
                        val isSelected = selectedPlayer?.id == player.id
                        // Picking a player, even the same one again, overwrites wishDate with
                        // today plus 7 days. Any date typed before that click is lost, but edits
                        // made after it are kept. Calendar rolls over month and year ends, so the
                        // 28th of a 30-day month becomes the 5th of the next month. Locale.US
                        // keeps the digits ASCII whatever the device locale is.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { 
                                selectedPlayer = player
                                // Default birthday date to one week from now
                                val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 7) }
                                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                wishDate = format.format(calendar.time)
                            },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSelected) Color(0xFF003366) else Color(0xFF1B2838),
                            border = if (isSelected) BorderStroke(1.5.dp, Color(0xFFFFD700)) else null
                        ) {
                            Row(
                                modifier = Modifier.padding(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = "${player.getDisplayJerseyNumber()}. ${player.getFullName()}",
                                        fontWeight = FontWeight.Bold,
                                        color = Color.White
                                    )
                                    // A missing position or team falls back to placeholder text,
                                    // so the row never shows "null".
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
