package com.dordetor.data.remote

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

/** Emits empty preferences on an I/O error and rethrows any other error. */
internal suspend fun FlowCollector<Preferences>.emitEmptyOnIOException(error: Throwable) {
    // A read failure gives collectors empty preferences instead of an exception; other errors
    // still propagate.
    if (error is IOException) {
        emit(emptyPreferences())
    } else {
        throw error
    }
}
