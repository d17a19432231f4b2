/*
 * Copies each emitted list of audit log entries into the settings view model's UI state, replacing
 * the previous auditLogs value.
 */
package com.dordetor.ui.settings

import com.dordetor.data.local.AuditLogEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SettingsViewModelAuditCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<List<AuditLogEntity>> {
    override suspend fun emit(logs: List<AuditLogEntity>) {
        viewModel._uiState.update { it.copy(auditLogs = logs) }
    }
}
