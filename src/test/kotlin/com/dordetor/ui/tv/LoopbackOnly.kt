package com.dordetor.ui.tv

import androidx.test.core.app.ApplicationProvider
import com.dordetor.DordeTorApp
import com.dordetor.data.appContainer
import kotlinx.coroutines.cancel
import org.junit.rules.ExternalResource

/**
 * Points the app's cloud base URL and LAN host at loopback before anything else in the test runs
 * (order 0: before a compose rule launches its activity). Afterwards the app's scope ends, as its
 * process would: a clock it left running no longer sends its game to the next test's LAN listener.
 */
class LoopbackOnly : ExternalResource() {
    override fun before() {
        appContainer()
    }

    override fun after() = ApplicationProvider.getApplicationContext<DordeTorApp>().container.applicationScope.cancel()
}
