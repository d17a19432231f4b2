package com.dordetor.data

import androidx.test.core.app.ApplicationProvider
import com.dordetor.AppContainer
import com.dordetor.DordeTorApp
import com.dordetor.data.remote.AuthRequest
import com.dordetor.stub.CloudServerStub
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

/** Nothing listens here: a loopback address that refuses every connection. */
const val CLOSED_LOOPBACK_URL = "http://127.0.0.1:9"

private var earlierContainer: AppContainer? = null

/**
 * The container that DordeTorApp built for this test, with the base URL pointed at [baseUrl]
 * (loopback only) and LAN sync held to 127.0.0.1, as every run here must do first; returns once CloudSync
 * has handed the URL to the API client.
 */
fun appContainer(baseUrl: String = CLOSED_LOOPBACK_URL): AppContainer {
    val container = ApplicationProvider.getApplicationContext<DordeTorApp>().container
    // An earlier test's app ends here, as its process would: its CloudSync would otherwise see this
    // test's sign-in in the shared settings store and push the games it had queued.
    earlierContainer?.takeIf { it !== container }?.applicationScope?.cancel()
    earlierContainer = container
    runBlocking {
        // The settings store outlives one test's app under Robolectric: start signed out, from defaults.
        container.settings.clearAllLocalSettings()
        container.settings.update { it.copy(baseUrl = baseUrl, lanSyncHost = "127.0.0.1") }
    }
    container.cloud // its settings collector hands the URL to the API client
    awaitValue { container.cloudSession.baseUrl.takeIf { it.trimEnd('/') == baseUrl } }
    return container
}

/**
 * [appContainer] on [server], signed in as a new account with [role] and privacy consent given,
 * once CloudSync has handed the URL and JWT to the API client's session.
 */
fun signedInContainer(server: CloudServerStub, role: String = "LeagueAdmin"): AppContainer {
    val c = appContainer(server.baseUrl)
    runBlocking {
        val auth = c.cloudApi.register(AuthRequest("user-${System.nanoTime()}@league.test", "pw-1", displayName = "Test User", role = role))
        c.settings.saveSession(auth)
        c.settings.savePrivacyConsent(true)
        awaitValue { c.cloudSession.jwt.takeIf { it == auth.token } }
    }
    return c
}

/** Polls [check] for up to [timeoutMs]; returns its last non-null value or fails. */
fun <T : Any> awaitValue(timeoutMs: Long = 10_000, check: () -> T?): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        check()?.let { return it }
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(50)
    }
}
