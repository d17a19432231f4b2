/*
 * Adapts a Flow<Preferences> into a Flow<LiveLayoutPreferences> with no buffering: collecting it
 * collects upstream and maps each snapshot in turn.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PreferencesToLiveLayoutFlow(
    private val upstream: Flow<Preferences>,
) : Flow<LiveLayoutPreferences> {
    override suspend fun collect(collector: FlowCollector<LiveLayoutPreferences>) {
        // A new collector per collect call keeps separate collections independent.
        upstream.collect(PreferencesToLiveLayoutCollector(collector))
    }
}
