/*
 * Wraps a Flow<Preferences> so that each collection maps every snapshot to ServerSettings through
 * PreferencesToServerSettingsCollector.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferencesToServerSettingsFlow(
    private val upstream: Flow<Preferences>,
    private val store: SettingsStore,
) : Flow<ServerSettings> {
    override suspend fun collect(collector: FlowCollector<ServerSettings>) {
        // A fresh collector is built for each collect call, so separate collections stay
        // independent.
        upstream.collect(PreferencesToServerSettingsCollector(collector, store))
    }
}
