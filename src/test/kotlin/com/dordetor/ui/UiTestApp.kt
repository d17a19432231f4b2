package com.dordetor.ui

import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import com.dordetor.AppContainer
import com.dordetor.DordeTorApp
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.stub.CloudServerStub
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** A loopback port where nothing listens: every cloud call fails at once. */
const val NO_SERVER = "http://127.0.0.1:9"

/**
 * The container DordeTorApp built, its base URL pointed at [baseUrl] (loopback) and LAN sync held
 * to 127.0.0.1; waits until CloudSync has handed the URL to the API client.
 */
fun appContainer(baseUrl: String = NO_SERVER): AppContainer {
    val c = ApplicationProvider.getApplicationContext<DordeTorApp>().container
    // The settings store outlives a test in this JVM: start each test signed out, from defaults.
    runBlocking {
        c.settings.clearAllLocalSettings()
        c.settings.update { it.copy(baseUrl = baseUrl, lanSyncHost = "127.0.0.1") }
    }
    c.cloud
    val deadline = System.currentTimeMillis() + 5_000
    while (c.cloudSession.baseUrl.trimEnd('/') != baseUrl && System.currentTimeMillis() < deadline) Thread.sleep(20)
    return c
}

/** Registers a user with [role] at the stand-in and stores the session, as the sign-in screen does. */
fun AppContainer.signIn(email: String = "ops@test.local", role: String = "IT") = runBlocking {
    settings.saveSession(cloudApi.register(AuthRequest(email = email, password = "pw-123456", role = role)))
    val deadline = System.currentTimeMillis() + 5_000
    while (cloudSession.jwt.isBlank() && System.currentTimeMillis() < deadline) Thread.sleep(20)
}

/** Composes [content] inside the app's container, as MainActivity provides it. */
fun ComposeContentTestRule.showInApp(c: AppContainer, content: @Composable () -> Unit) =
    setContent { CompositionLocalProvider(LocalAppContainer provides c) { content() } }

/** Waits (up to 10 s, real time) until [check] holds, letting Compose and the main looper run. */
fun ComposeContentTestRule.await(check: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    check()
}

fun startStub(): CloudServerStub = CloudServerStub.start(0)
