/*
 * Renders one schedule entry as a Material 3 list item: a headline with the away-at-home matchup
 * and status chips, a supporting line with date and rink, and a trailing column of action buttons.
 * Which buttons appear depends on the closed and isFuture flags passed in and on the canScore and
 * isAdmin fields read from uiState. Clicks go to the click helpers or straight to
 * viewModel.setStatus. The caller computes isLive, isFuture, dateLabel and closed; this code only
 * reads them.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.dordetor.data.remote.GameSnapshotDto

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.ScheduleCardContent(
	game: GameSnapshotDto,
	isLive: Boolean,
	isFuture: Boolean,
	dateLabel: String,
	closed: Boolean,
	scope: CoroutineScope,
	viewModel: ScheduleViewModel,
	onScore: (String) -> Unit,
	onCheckIn: (String) -> Unit,
	previewGame: MutableState<GameSnapshotDto?>,
	uiState: State<ScheduleUiState>,
) {
	ListItem(
		headlineContent = {
			ScheduleHeadline(game = game, isLive = isLive, isFuture = isFuture)
		},
		supportingContent = { ScheduleSupporting(dateLabel = dateLabel, game = game) },
		trailingContent = {
			Column(horizontalAlignment = Alignment.End) {
				// A closed game shows no player actions; a future game offers only Preview, and
				// any other shows Check-in plus, when permitted, Score.
				if (!closed) {
					if (isFuture) {
						OutlinedButton(onClick = { schedulePreviewClick(game, previewGame) }) {
							Text("Preview")
						}
					} else {
						// Reading uiState.value during composition subscribes this content, so the
						// Score button appears or disappears when canScore changes.
						if (uiState.value.canScore) {
							Button(onClick = { scheduleScoreClick(scope, viewModel, game, onScore) }) { Text("Score") }
						}
						OutlinedButton(onClick = { checkInClick(onCheckIn, game) }) {
							Text("Check-in")
						}
					}
				}
				if (uiState.value.isAdmin) {
					Row(
						verticalAlignment = Alignment.Top,
						horizontalArrangement = Arrangement.Start,
					) {
						// For a closed game the admin Row is still composed but stays empty,
						// because both status buttons sit inside this check.
						if (!closed) {
							TextButton(onClick = { viewModel.setStatus(game.id, "CANCELLED") }) {
								Text("Cancel")
							}
							TextButton(onClick = { viewModel.setStatus(game.id, "POSTPONED") }) {
								Text("Postpone")
							}
						}
					}
				}
			}
		},
	)
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun ScheduleHeadline(game: GameSnapshotDto, isLive: Boolean, isFuture: Boolean) {
	FlowRow(
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalArrangement = Arrangement.Center,
	) {
		// This app's GameSnapshotDto has no game number, championship, facility or QR fields, so the
		// headline shows the matchup and the status chips.
		Text("${game.awayName} @ ${game.homeName}")
		ScheduleStatusChips(isLive = isLive, isFuture = isFuture, status = game.status)
	}
}

@Composable
private fun ScheduleSupporting(dateLabel: String, game: GameSnapshotDto) {
	// An empty dateLabel falls back to the raw scheduled start.
	val when_ = dateLabel.ifEmpty { game.scheduledStartUtc.orEmpty() }
	Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
		// A null rink and an empty rink both print "Rink TBD", e.g. dateLabel "Fri" with rink ""
		// gives "Fri · Rink TBD".
		Text("$when_ · ${game.rink?.ifEmpty { "Rink TBD" } ?: "Rink TBD"}")
	}
}
