/*
 * Builds a share intent for a full data export from the view model's database, records an audit
 * entry, opens a chooser and reports the outcome as a UI status message.
 */
package com.dordetor.ui.settings

import android.content.Context
import android.content.Intent

import kotlinx.coroutines.flow.update

class SettingsViewModelExportData(
    private val context: Context,
    private val model: SettingsViewModel
) {
    suspend operator fun invoke() {
        // Any exception at any step skips the remaining steps and becomes the status text.
        runCatching {
            val shareIntent = DataExportHelper.createExportIntent(context, model.database)
            model.audit.record("DATA_EXPORT", summary = "User triggered complete data export")
            context.startActivity(Intent.createChooser(shareIntent, "Export DordeTor Data"))
            model._uiState.update { it.copy(status = "Data export generated successfully.") }
        }.onFailure { err ->
            model._uiState.update { it.copy(status = "Export error: ${err.message}") }
        }
    }
}
