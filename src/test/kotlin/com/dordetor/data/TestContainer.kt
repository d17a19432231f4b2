package com.dordetor.data

import androidx.test.core.app.ApplicationProvider
import com.dordetor.AppContainer
import com.dordetor.DordeTorApp
import kotlinx.coroutines.runBlocking

/** Nothing listens here: a loopback address that refuses every connection. */
const val CLOSED_LOOPBACK_URL = "http://127.0.0.1:9"

/**
 * The container that DordeTorApp built for this test, with the base URL pointed at [baseUrl]
 * (loopback only) and LAN sync held to 127.0.0.1, as every run here must do first.
 */
fun appContainer(baseUrl: String = CLOSED_LOOPBACK_URL): AppContainer {
    val container = ApplicationProvider.getApplicationContext<DordeTorApp>().container
    runBlocking { container.settings.update { it.copy(baseUrl = baseUrl, lanSyncHost = "127.0.0.1") } }
    return container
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
