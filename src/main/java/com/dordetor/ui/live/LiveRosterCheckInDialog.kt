/*
 * Renders a pre-game roster check-in dialog that shows one team's roster at a time, summarises its
 * compliance in a banner and lets a scorer change each player's status. Server settings and the
 * game's rules are merged into one affiliate call-up limit, which DisciplineTracker turns into
 * per-player statuses for the shown roster. Every edit goes straight out through the callbacks,
 * and the dialog only redraws from the updated game and state it is given back. A player blocked
 * by suspension or the call-up limit cannot be set to a dressed status directly; that choice is
 * held in local state and sent through a separate override dialog first.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.ServerSettings
import com.dordetor.domain.engine.DisciplineTracker
import com.dordetor.domain.engine.PlayerLockoutStatus
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.TeamSide

@Composable
fun RosterCheckInDialog(
    game: Game,
    state: GameState,
    canScore: Boolean,
    onSetStartingGoalie: (TeamSide, String) -> Unit,
    onUpdateRosterStatus: (String, PlayerRosterStatus) -> Unit,
    onSetRosterLocked: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    lockouts: Map<String, PlayerLockoutStatus> = emptyMap()
) {
    val container = LocalAppContainer.current
    // Until the settings flow emits, a default ServerSettings() is used, so the merged limit
    // values below can change once real settings arrive.
    val serverSettings by container.settings.settings.collectAsStateWithLifecycle(initialValue = ServerSettings())
    
    // The call-up limit is enforced only when both the server flag and the game rule flag are
    // true; either one being false turns enforcement off.
    val enforceApLimit = serverSettings.enforceAffiliateCallUpLimit && game.rules.enforceAffiliateCallUpLimit
    // A positive server-side limit overrides the game's own rule
    val maxApGames = serverSettings.maxAffiliateCallUpGames.takeIf { it > 0 } ?: game.rules.maxAffiliateCallUpGames

    // Local UI state survives recomposition but not the dialog leaving composition; the view
    // always opens on the home side.
    var selectedSide by remember { mutableStateOf(TeamSide.HOME) }
    // A non-null value here is what shows the override dialog at the end of this function;
    // clearing it hides that dialog again.
    var overrideTargetPlayer by remember { mutableStateOf<Player?>(null) }
    // Holds the status the scorer tapped for the player above, so the override confirmation
    // applies exactly that status.
    var overrideTargetStatus by remember { mutableStateOf(PlayerRosterStatus.ACTIVE) }
    
    // Switching the side chip swaps this roster, and every count and status below is recomputed
    // from it.
    val currentRoster = if (selectedSide == TeamSide.HOME) game.homeRoster else game.awayRoster
    // The remember keys make the tracker rerun whenever the shown roster, the enforce flag or the
    // limit changes, including a side switch; results are looked up by player id, and a player
    // with no entry gets no call-up badge.
    val apStatuses = remember(currentRoster, enforceApLimit, maxApGames) {
        DisciplineTracker.evaluateAffiliateCallUps(
            players = currentRoster,
            enforceLimit = enforceApLimit,
            maxCallUpGames = maxApGames
        )
    }

    // Dressed means ACTIVE or AFFILIATE; for example 18 active, 2 affiliate and 1 scratch give 20.
    val dressedCount = currentRoster.count { it.rosterStatus == PlayerRosterStatus.ACTIVE || it.rosterStatus == PlayerRosterStatus.AFFILIATE }
    // Any dressed goalie satisfies this check; the isStartingGoalie flag is not consulted.
    val hasStartingGoalie = currentRoster.any { it.position == Position.G && (it.rosterStatus == PlayerRosterStatus.ACTIVE || it.rosterStatus == PlayerRosterStatus.AFFILIATE) }
    val suspendedCount = currentRoster.count { it.rosterStatus == PlayerRosterStatus.SUSPENDED }
    // Only dressed players are counted, so an over-limit affiliate who is scratched or suspended
    // does not raise the call-up alert.
    val ineligibleApCount = currentRoster.count { (it.rosterStatus == PlayerRosterStatus.AFFILIATE || it.rosterStatus == PlayerRosterStatus.ACTIVE) && apStatuses[it.id]?.isIneligible == true }
    // Only ACTIVE players count here; unverified AFFILIATE or scratched players do not affect the
    // banner, although their cards still show a badge.
    val unverifiedSafeSportCount = currentRoster.count { !it.safeSportVerified && it.rosterStatus == PlayerRosterStatus.ACTIVE }

    // The confirm button only dismisses; there is no save step, because each status, goalie and
    // lock change was already sent by its callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss) {
                Text("Close Roster")
            }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Pre-Game Roster Verification")
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Selecting a side here reruns the roster selection and the call-up evaluation
                    // for that team.
                    FilterChip(
                        selected = selectedSide == TeamSide.HOME,
                        onClick = { selectedSide = TeamSide.HOME },
                        label = { Text(game.home.name) }
                    )
                    FilterChip(
                        selected = selectedSide == TeamSide.AWAY,
                        onClick = { selectedSide = TeamSide.AWAY },
                        label = { Text(game.away.name) }
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Official Header Status & Lock Toggle
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The header reflects state.rosterLocked as passed in, so it changes only
                    // after the caller applies the lock callback.
                    Text(
                        text = if (state.rosterLocked) "Official Roster: LOCKED" else "Roster: OPEN / EDITABLE",
                        style = MaterialTheme.typography.titleSmall,
                        color = if (state.rosterLocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary
                    )
                    // The lock toggle appears only for a scorer and never once the game is FINAL;
                    // it requests the opposite of the current lock state.
                    if (canScore && state.status != GameStatus.FINAL) {
                        OutlinedButton(onClick = { onSetRosterLocked(!state.rosterLocked) }) {
                            Text(if (state.rosterLocked) "Unlock" else "Lock Roster")
                        }
                    }
                }

                // Compliance Alert Banner
                val complianceColor = if (suspendedCount > 0 || ineligibleApCount > 0) Color(0xFFFF5252).copy(alpha = 0.12f)
                                      else if (!hasStartingGoalie) Color(0xFFFFB300).copy(alpha = 0.12f)
                                      else if (unverifiedSafeSportCount > 0) Color(0xFFFFB300).copy(alpha = 0.08f)
                                      else Color(0xFF00C853).copy(alpha = 0.12f)
                // The border has three outcomes: the alert color for suspensions or ineligible
                // affiliates, the compliant color only when a goalie is dressed and no active
                // player is unverified, and the warning color otherwise, so the missing-goalie and
                // credentials cases share one border.
                val complianceBorder = if (suspendedCount > 0 || ineligibleApCount > 0) Color(0xFFFF5252)
                                       else if (hasStartingGoalie && unverifiedSafeSportCount <= 0) Color(0xFF00C853)
                                       else Color(0xFFFFB300)

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = complianceColor,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, complianceBorder)
                ) {
                    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Only the first matching condition is shown; for example one suspended
                        // player plus no goalie yields only the non-compliant title, and the
                        // goalie warning stays hidden until the suspension is cleared.
                        val statusTitle = when {
                            suspendedCount > 0 -> "🚫 NON-COMPLIANT ROSTER"
                            ineligibleApCount > 0 -> "🚫 AFFILIATE CALL-UP LIMIT EXCEEDED"
                            !hasStartingGoalie -> "⚠ GOALIE MISSING"
                            unverifiedSafeSportCount > 0 -> "⚠ CREDENTIALS PENDING"
                            else -> "✓ ROSTER COMPLIANT"
                        }
                        // The message follows the same order as the title, so the title and the
                        // text always describe the same condition.
                        val statusText = when {
                            suspendedCount > 0 -> "$suspendedCount player(s) are SUSPENDED and locked from game check-in under league rules."
                            // The limit shown is the merged value from above, either the server's
                            // positive limit or the game's own.
                            ineligibleApCount > 0 -> "$ineligibleApCount affiliate player(s) reached the $maxApGames-game seasonal call-up limit and are ineligible."
                            !hasStartingGoalie -> "No active goaltender designated on roster."
                            unverifiedSafeSportCount > 0 -> "$unverifiedSafeSportCount active player(s) have unverified SafeSport / Waiver credentials."
                            else -> "$dressedCount player(s) dressed and eligible. Goalie confirmed." + (if (enforceApLimit) " (AP limit: $maxApGames games)" else " (AP limit: Off)")
                        }
                        // The title color uses the same three-way test as the border, with its own
                        // warning color for the middle case.
                        Text(
                            text = statusTitle,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Black,
                            color = if (suspendedCount > 0 || ineligibleApCount > 0) Color(0xFFFF5252)
                                    else if (hasStartingGoalie && unverifiedSafeSportCount <= 0) Color(0xFF00C853)
                                    else Color(0xFFFF9100)
                        )
                        Text(
                            text = statusText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // This count includes every player on the side, scratched and suspended ones too,
                // unlike the dressed count in the banner.
                Text("Roster (${currentRoster.size} players):", style = MaterialTheme.typography.labelMedium)
                
                currentRoster.forEach { player ->
                    val isSuspended = player.rosterStatus == PlayerRosterStatus.SUSPENDED
                    val pApStatus = apStatuses[player.id]
                    val isApIneligible = pApStatus?.isIneligible == true
                    // A player counts as locked if suspended or over the call-up limit; this
                    // drives the card's alert styling and routes dressed-status taps through the
                    // override dialog.
                    val isLocked = isSuspended || isApIneligible

                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        tonalElevation = 1.dp,
                        color = if (isLocked) Color(0xFFFF5252).copy(alpha = 0.05f) else MaterialTheme.colorScheme.surface,
                        border = if (isLocked) BorderStroke(1.5.dp, Color(0xFFFF5252)) else null
                    ) {
                        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                                    Text("#${player.number} ${player.name} [${player.position.defaultCategory}]", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                                    // With no memberId the ID prefix is dropped, and the line
                                    // starts with the SafeSport text.
                                    val idText = player.memberId?.let { "ID: $it • " } ?: ""
                                    Text(
                                        text = "$idText" + if (player.safeSportVerified) "SafeSport Verified ✓" else "SafeSport Unverified",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = if (player.safeSportVerified) MaterialTheme.colorScheme.onSurfaceVariant else Color(0xFFFF9100)
                                    )
                                }

                                // The starter chip appears only for goalies when a scorer can edit
                                // an unlocked roster and the player is not suspended; an
                                // over-limit affiliate goalie still gets it.
                                if (player.position == Position.G && canScore && !state.rosterLocked && !isSuspended) {
                                    FilterChip(
                                        selected = player.isStartingGoalie,
                                        onClick = { onSetStartingGoalie(selectedSide, player.id) },
                                        label = { Text(if (player.isStartingGoalie) "Starter ★" else "Backup") }
                                    )
                                }
                            }

                            // Lockout details are optional; without an entry the badge falls back
                            // to a generic reason and one remaining game.
                            val activeLockout = lockouts[player.id]
                            val lockoutReason = activeLockout?.lockoutReason ?: "League disciplinary suspension"
                            val gamesRem = activeLockout?.gamesRemaining ?: 1

                            // The badge row is drawn when at least one badge applies; a tracker
                            // entry alone is enough to show the call-up badge, whatever the
                            // player's status.
                            if (isSuspended || isApIneligible || !player.safeSportVerified || pApStatus != null) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    if (isSuspended) {
                                        Surface(
                                            color = Color(0xFFFF5252).copy(alpha = 0.15f),
                                            shape = RoundedCornerShape(4.dp),
                                            border = BorderStroke(1.dp, Color(0xFFFF5252))
                                        ) {
                                            // Pluralisation depends only on gamesRem being above
                                            // 1: 1 gives "1 game rem", 3 gives "3 games rem", and
                                            // 0 gives "0 game rem".
                                            Text(
                                                text = "🚫 SUSPENDED: $lockoutReason ($gamesRem game${if (gamesRem > 1) "s" else ""} rem)",
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                color = Color(0xFFFF5252),
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Black
                                            )
                                        }
                                    }
                                    
                                    if (pApStatus != null) {
                                        Surface(
                                            color = (if (isApIneligible) Color(0xFFFF5252) else Color(0xFF38BDF8)).copy(alpha = 0.15f),
                                            shape = RoundedCornerShape(4.dp),
                                            border = BorderStroke(1.dp, if (isApIneligible) Color(0xFFFF5252) else Color(0xFF38BDF8))
                                        ) {
                                            // Three texts: ineligible shows played over allowed,
                                            // enforced shows played over allowed plus games left,
                                            // and unenforced shows only games played.
                                            val txt = if (isApIneligible) {
                                                "🚫 AP CALL-UP LIMIT REACHED (${pApStatus.gamesPlayedAsAffiliate}/${pApStatus.maxAllowedGames}) — INELIGIBLE"
                                            } else if (enforceApLimit) {
                                                "AP Call-Up: ${pApStatus.gamesPlayedAsAffiliate}/${pApStatus.maxAllowedGames} games (${pApStatus.gamesRemaining} left)"
                                            } else {
                                                "AP Call-Up: ${pApStatus.gamesPlayedAsAffiliate} games (No Limit)"
                                            }
                                            Text(
                                                text = txt,
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                color = if (isApIneligible) Color(0xFFFF5252) else Color(0xFF0284C7),
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }

                                    // This badge appears for any status, including scratched
                                    // players, even though the banner counts only unverified
                                    // ACTIVE players.
                                    if (!player.safeSportVerified) {
                                        Surface(
                                            color = Color(0xFFFFB300).copy(alpha = 0.15f),
                                            shape = RoundedCornerShape(4.dp)
                                        ) {
                                            Text(
                                                text = "⚠️ UNVERIFIED ID",
                                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                                style = MaterialTheme.typography.labelSmall,
                                                fontWeight = FontWeight.Bold
                                            )
                                        }
                                    }
                                }
                            }

                            // Editing needs both scoring rights and an unlocked roster; otherwise
                            // the card falls back to read-only status text.
                            if (canScore && !state.rosterLocked) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    // One chip per enum entry, in declaration order; the player's
                                    // current status is drawn selected and bold.
                                    PlayerRosterStatus.entries.forEach { status ->
                                        FilterChip(
                                            selected = player.rosterStatus == status,
                                            onClick = { 
                                                if (isLocked && (status == PlayerRosterStatus.ACTIVE || status == PlayerRosterStatus.AFFILIATE)) {
                                                    // A locked player moved to ACTIVE or AFFILIATE is
                                                    // not updated here; the chosen status and player are
                                                    // stored so the override dialog can confirm it,
                                                    // while SCRATCH or SUSPENDED on a locked player
                                                    // applies at once.
                                                    overrideTargetStatus = status
                                                    overrideTargetPlayer = player
                                                } else {
                                                    // Unlocked players, and locked players moved to a
                                                    // non-dressed status, are updated immediately
                                                    // through the callback.
                                                    onUpdateRosterStatus(player.id, status)
                                                }
                                            },
                                            label = { 
                                                val lbl = when (status) {
                                                    // ACTIVE shows the PIN mark for any locked player,
                                                    // but AFFILIATE shows it only when the call-up limit
                                                    // is the reason, so a suspended player's AP chip
                                                    // reads plain "AP" yet still opens the override.
                                                    PlayerRosterStatus.ACTIVE -> if (isLocked) "Active (PIN 🔒)" else "Active"
                                                    PlayerRosterStatus.SCRATCH -> "Scratch"
                                                    PlayerRosterStatus.AFFILIATE -> if (isApIneligible) "AP (PIN 🔒)" else "AP"
                                                    // The when covers all four statuses with no else
                                                    // branch, so adding a status forces a label to be
                                                    // written here.
                                                    PlayerRosterStatus.SUSPENDED -> "Suspended"
                                                }
                                                Text(lbl, style = MaterialTheme.typography.labelSmall, fontWeight = if (player.rosterStatus == status) FontWeight.Bold else FontWeight.Normal)
                                            }
                                        )
                                    }
                                }
                            } else {
                                // The read-only line uses the enum name as is, adds the starter
                                // note for goalies, and uses the error color for locked players.
                                Text(
                                    text = "Status: " + player.rosterStatus.name + if (player.isStartingGoalie) " (Starting Goalie)" else "",
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isLocked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                    modifier = Modifier.padding(vertical = 4.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    )

    // This dialog is composed after the AlertDialog, outside its content, so it appears on top
    // while the roster dialog stays open.
    overrideTargetPlayer?.let { tp ->
        val pApStatus = apStatuses[tp.id]
        // This is null when no lockout entry exists, which sends the reason to the generic
        // fallback below.
        val activeReason = lockouts[tp.id]?.lockoutReason 

        // Confirming sets the player to the status whose chip opened this dialog,
        // and the value passed to onConfirm is ignored. Clearing overrideTargetPlayer closes the
        // dialog, and so does cancelling.
        CommissionerOverrideDialog(
            playerName = tp.name,
            playerNumber = tp.number,
            overrideReason = when {
                // When a player is both suspended and over the limit, the call-up reason wins and
                // the lockout reason is not shown.
                pApStatus?.isIneligible == true -> "Affiliate Player (AP) call-up limit reached (${pApStatus.gamesPlayedAsAffiliate}/${pApStatus.maxAllowedGames} seasonal games)"
                else -> activeReason ?: "League disciplinary suspension"
            },
            onConfirm = { _ ->
                onUpdateRosterStatus(tp.id, overrideTargetStatus)
                overrideTargetPlayer = null
            },
            onCancel = { overrideTargetPlayer = null }
        )
    }
}
