/*
 * Uploads one game in two steps on a coroutine. The internal launcher starts the private suspend
 * function in the given scope. That function syncs the game through CloudSync, then calls the HCR
 * push endpoint, and shows either the receipt counts or the failure reason in a long toast.
 */
package com.dordetor.ui.sheet

import android.content.Context
import android.widget.Toast
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Pushes the game to HCR 3.0 via sync + push endpoint, shows receipt or failure notice. */
private suspend fun pushHcrGame(
    cloudSync: CloudSync,
    gameId: String,
    cloudApi: CloudApi,
    context: Context,
    uiState: SheetUiState
) {
    // If the sync throws, the push call is skipped and the failure branch runs.
    runCatching {
        cloudSync.pushGame(gameId)
        cloudApi.pushHcrGame(gameId)
    }
        .onSuccess { receipt ->
            val msg = buildString {
                append("HCR 3.0 Push [${receipt.receiptId}]: ")
                append("${receipt.goalsSynced}G, ${receipt.penaltiesSynced}P")
                // Example: 3 goals, 2 penalties and 0 reports give "...: 3G, 2P" with no report
                // suffix.
                if (receipt.incidentReportsFiled > 0) {
                    append(", ${receipt.incidentReportsFiled} Rule 11.4/4.8 report(s)")
                }
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
        .onFailure {
            // Cancellation is rethrown so the coroutine stops without showing a toast.
            if (it is CancellationException) throw it
            // The report count comes from local UI state and is 0 when that state is null.
            val incidentCount = uiState.state?.incidentReports?.size ?: 0
            Toast.makeText(
                context,
                "HCR 3.0 push failed (${incidentCount} discipline report(s) not sent): ${it.message ?: it.javaClass.simpleName}",
                Toast.LENGTH_LONG
            ).show()
        }
}

/** Launches the HCR push in the screen's scope. */
internal fun pushHcrGame(
    scope: CoroutineScope,
    cloudSync: CloudSync,
    gameId: String,
    cloudApi: CloudApi,
    context: Context,
    uiState: SheetUiState
) {
    scope.launch { pushHcrGame(cloudSync, gameId, cloudApi, context, uiState) }
}
