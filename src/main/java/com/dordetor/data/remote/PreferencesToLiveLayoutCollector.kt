/*
 * Turns each DataStore Preferences snapshot into a LiveLayoutPreferences value and hands it to a
 * downstream collector, one emission per snapshot. PreferencesToLiveLayoutFlow wraps an upstream
 * Flow<Preferences> with this collector, so every change the store emits yields a freshly built
 * layout object. Absent keys fall back to fixed defaults, so an empty store still produces a
 * complete layout.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PreferencesToLiveLayoutCollector(
    private val collector: FlowCollector<LiveLayoutPreferences>,
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        // sectionOrder is stored as one comma-separated string: " shots, ,faceoffs" splits into
        // three parts, is trimmed, drops the empty middle part and yields [shots, faceoffs]. A
        // missing key, or one that leaves no names at all (such as ",,"), falls back to
        // defaultSectionOrder.
        collector.emit(
            LiveLayoutPreferences(
                showQuickToolbar = preferences[SettingsStore.Keys.LAYOUT_QUICK_TOOLBAR] ?: true,
                showShotsTracking = preferences[SettingsStore.Keys.LAYOUT_SHOTS] ?: true,
                showFaceoffs = preferences[SettingsStore.Keys.LAYOUT_FACEOFFS] ?: true,
                showPlusMinusOnIce = preferences[SettingsStore.Keys.LAYOUT_PLUS_MINUS] ?: true,
                showZonePicker = preferences[SettingsStore.Keys.LAYOUT_ZONE_PICKER] ?: true,
                showCommentaryTicker = preferences[SettingsStore.Keys.LAYOUT_COMMENTARY] ?: true,
                showDisciplineTracker = preferences[SettingsStore.Keys.LAYOUT_DISCIPLINE] ?: true,
                bigButtonMode = preferences[SettingsStore.Keys.LAYOUT_BIG_BUTTON] ?: false,
                arenaGlareTheme = preferences[SettingsStore.Keys.LAYOUT_ARENA_GLARE] ?: false,
                hapticFeedbackEnabled = preferences[SettingsStore.Keys.LAYOUT_HAPTIC] ?: true,
                keepScreenAwake = preferences[SettingsStore.Keys.LAYOUT_KEEP_AWAKE] ?: true,
                autoPauseOnEvent = preferences[SettingsStore.Keys.LAYOUT_AUTO_PAUSE] ?: true,
                clockTouchLockEnabled = preferences[SettingsStore.Keys.LAYOUT_CLOCK_LOCK] ?: false,
                swapTeamSides = preferences[SettingsStore.Keys.LAYOUT_SWAP_SIDES] ?: false,
                basicViewMode = preferences[SettingsStore.Keys.LAYOUT_BASIC_VIEW] ?: false,
                sectionOrder =
                    preferences[SettingsStore.Keys.LAYOUT_SECTION_ORDER]
                        ?.split(',')
                        ?.map { it.trim() }
                        ?.filter { it.isNotEmpty() }
                        ?.takeIf { it.isNotEmpty() }
                        ?: LiveLayoutPreferences.defaultSectionOrder,
            ),
        )
    }
}
