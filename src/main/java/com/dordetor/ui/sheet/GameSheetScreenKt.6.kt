package com.dordetor.ui.sheet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game

/**
 * Collects one incident and passes it to onConfirm as period, clock in ms, offending side, player
 * id (null for coach or team), then the trimmed rule code, details and signature. Saving is
 * enabled only while rule, details and signature are all non-blank.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun IncidentReportDialog(
    game: Game,
    onDismiss: () -> Unit,
    onConfirm: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
) {
    // Parsed only on save. A blank or non-numeric value is sent as period 1.
    var periodStr by remember { mutableStateOf("1") }
    // Parsed on save as minutes and seconds, for example "12:30" gives 12*60000 + 30*1000 = 750000
    // ms. Input without exactly one colon gives 0, a non-numeric part counts as 0, and seconds are
    // not range-checked, so "1:75" gives 135000.
    var clockStr by remember { mutableStateOf("00:00") } // formato MM:SS
    var selectedTeam by remember { mutableStateOf(TeamSide.HOME) }
    // Null means the incident is charged to the coach or team rather than to a player.
    var selectedPlayerId by remember { mutableStateOf<String?>(null) }
    var ruleViolated by remember { mutableStateOf("") }
    var details by remember { mutableStateOf("") }
    var refSignature by remember { mutableStateOf("") }

    // Follows selectedTeam on every recomposition. Each team change also clears selectedPlayerId,
    // so an id from the other roster is not kept.
    val teamPlayers = if (selectedTeam == TeamSide.HOME) game.home.roster else game.away.roster

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Reporte de incidencia / Penal") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Periodo y Minuto
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    OutlinedTextField(
                        value = periodStr, onValueChange = { periodStr = it },
                        label = { Text("Periodo") },
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = clockStr, onValueChange = { clockStr = it },
                        label = { Text("Tiempo (MM:SS)") },
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                }

                // Selector de equipo
                Column {
                    Text("Equipo infractor:", style = MaterialTheme.typography.labelMedium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Changing side must reset the player, otherwise the saved id could belong
                        // to the other roster.
                        RadioButton(selected = selectedTeam == TeamSide.HOME, onClick = { selectedTeam = TeamSide.HOME; selectedPlayerId = null })
                        // A blank team name shows a fixed label. Tapping the name selects the same
                        // side as the radio button.
                        Text(game.home.name.ifBlank { "Local" }, modifier = Modifier.clickable { selectedTeam = TeamSide.HOME; selectedPlayerId = null })
                        Spacer(Modifier.width(16.dp))
                        RadioButton(selected = selectedTeam == TeamSide.AWAY, onClick = { selectedTeam = TeamSide.AWAY; selectedPlayerId = null })
                        Text(game.away.name.ifBlank { "Visita" }, modifier = Modifier.clickable { selectedTeam = TeamSide.AWAY; selectedPlayerId = null })
                    }
                }

                // Selector de jugador (FlowRow de botones seleccionables)
                Column {
                    Text("Jugador (Opcional si es a técnico):", style = MaterialTheme.typography.labelMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This button represents the null selection and is highlighted whenever no
                        // player is chosen.
                        OutlinedButton(
                            onClick = { selectedPlayerId = null },
                            colors = ButtonDefaults.outlinedButtonColors(if (selectedPlayerId == null) MaterialTheme.colorScheme.primaryContainer else Color.Black)
                        ) {
                            Text("Técnico/Equipo", color = if (selectedPlayerId == null) Color.White else MaterialTheme.colorScheme.primary)
                        }
                        // Selection is matched by player id, so players sharing an id would
                        // highlight together. The label shows only the shirt number.
                        teamPlayers.forEach { p ->
                            val isSelected = selectedPlayerId == p.id
                            OutlinedButton(
                                onClick = { selectedPlayerId = p.id },
                                colors = ButtonDefaults.outlinedButtonColors(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Black)
                            ) {
                                Text("#${p.number}", color = if (isSelected) Color.White else MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }

                // Regla Violada
                OutlinedTextField(
                    value = ruleViolated, onValueChange = { ruleViolated = it },
                    label = { Text("Regla / Código de Incidencia ej: CHALECO") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // Detalle / descripción
                OutlinedTextField(
                    value = details, onValueChange = { details = it },
                    label = { Text("Descripción detallada (mínimo 20 letras)") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    isError = details.isNotBlank() && details.length < 20
                )

                // Firma árbitro
                OutlinedTextField(
                    value = refSignature, onValueChange = { refSignature = it },
                    label = { Text("Firma Árbitro Principal (Requerido)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val p = periodStr.toIntOrNull() ?: 1
                    val clockParts = clockStr.split(":")
                    val clockMs = if (clockParts.size == 2) {
                        (clockParts[0].toLongOrNull() ?: 0L) * 60000L + (clockParts[1].toLongOrNull() ?: 0L) * 1000L
                    } else 0L

                    onConfirm(p, clockMs, selectedTeam, selectedPlayerId, ruleViolated.trim(), details.trim(), refSignature.trim())
                },
                enabled = ruleViolated.isNotBlank() && details.isNotBlank() && refSignature.isNotBlank()
            ) {
                Text("Guardar sanción")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}
