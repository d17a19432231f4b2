package com.dordetor

import android.app.Application

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DordeTorApp : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Disable FCM's auto-init. Wrapped in runCatching so a failure here
        // doesn't crash at launch.
        runCatching { FirebaseMessaging.getInstance().isAutoInitEnabled = false }
        // Must come before any container access; reading the lateinit property earlier throws.
        container = AppContainer(this)
        container.logs.installCrashHook()
        container.applicationScope.launch {
            // A failed load is swallowed, so the reminders, log flush and roster pull still run.
            runCatching { container.games.loadAll() }
            // Defer non-critical startup work.
            delay(1800)
            container.preGameReminders.startMonitoring()
            container.logs.flush()
            // Pull the roster once on startup; failures are ignored.
            runCatching { container.cloud.pullRoster() }
        }
    }
}
