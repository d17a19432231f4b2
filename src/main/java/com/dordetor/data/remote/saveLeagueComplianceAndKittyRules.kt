/*
 * Writes the waiver and medical requirement, the spare-fee and kitty toggle, and the default spare
 * fee into mutable preferences.
 */
package com.dordetor.data.remote

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.ranges.coerceIn

internal fun MutablePreferences.saveLeagueComplianceAndKittyRules(
  requireWaiversAndMedical: Boolean,
  enableSpareFeeAndKitty: Boolean,
  defaultSpareFeeUsd: Double,
) {
  this[SettingsStore.Keys.REQUIRE_WAIVERS_AND_MEDICAL] = requireWaiversAndMedical
  this[SettingsStore.Keys.ENABLE_SPARE_FEE_AND_KITTY] = enableSpareFeeAndKitty
  // The fee is clamped to 0.0..200.0, so -5.0 stores 0.0 and 250.0 stores 200.0.
  this[SettingsStore.Keys.DEFAULT_SPARE_FEE_USD] =
    defaultSpareFeeUsd.coerceIn(0.0, 200.0)
}
