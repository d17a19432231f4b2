/*
 * Creates a SettingsViewModel from eight injected dependencies, passing them in the view model
 * constructor's order whatever model class is requested.
 */
package com.dordetor.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dordetor.data.local.AuditLogger
import com.dordetor.data.local.DordeTorDatabase
import com.dordetor.data.local.SandboxManager
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore

class SettingsViewModelFactory(
    private val settings: SettingsStore,
    private val logs: LogUploader,
    private val cloudApi: CloudApi,
    private val cloud: CloudSync,
    private val database: DordeTorDatabase,
    private val audit: AuditLogger,
    private val webhookDispatcher: ScoreWebhookDispatcher,
    private val sandboxManager: SandboxManager
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked and the cast to T is erased, so a request for another ViewModel
     * type still returns a SettingsViewModel, and any ClassCastException appears only where the
     * caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingsViewModel(
            settings, logs, cloudApi, cloud, database, audit, webhookDispatcher, sandboxManager
        ) as T
    }
}
