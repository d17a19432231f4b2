package com.dordetor.ui.sheet

import android.content.Context
import android.widget.Toast
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.EmailSheetRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sends the game scoresheet via email through the cloud API. */
private suspend fun sendScoresheetEmail(
    cloudApi: CloudApi,
    gameId: String,
    context: Context
) {
    // Any thrown error except cancellation goes to the failure toast. A blank server message falls back to a default
    // text.
    runCatching { cloudApi.emailScoresheet(gameId, EmailSheetRequest()) }
        .onSuccess { resp ->
            val msg = resp.message.ifBlank { "Scoresheet emailed!" }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
        .onFailure {
            if (it is CancellationException) throw it
            Toast.makeText(context, "Email failed: ${it.message}", Toast.LENGTH_SHORT).show()
        }
}

/** Launches [sendScoresheetEmail] in the screen's scope. */
internal fun emailScoresheet(scope: CoroutineScope, cloudApi: CloudApi, gameId: String, context: Context) {
    scope.launch { sendScoresheetEmail(cloudApi, gameId, context) }
}
