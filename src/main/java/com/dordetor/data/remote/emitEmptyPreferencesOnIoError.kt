package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** Extension function to emit empty preferences on IO errors. */
internal suspend fun FlowCollector<Preferences>.emitEmptyPreferencesOnIoError(error: Throwable) {
  // Only IO failures become empty preferences; any other error still fails the flow.
  if (error is IOException) {
    emit(emptyPreferences())
  } else {
    throw error
  }
}
