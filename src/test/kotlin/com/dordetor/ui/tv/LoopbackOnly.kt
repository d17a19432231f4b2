package com.dordetor.ui.tv

import com.dordetor.data.appContainer
import org.junit.rules.ExternalResource

/**
 * Points the app's cloud base URL and LAN host at loopback before anything else in the test runs
 * (order 0: before a compose rule launches its activity).
 */
class LoopbackOnly : ExternalResource() {
    override fun before() {
        appContainer()
    }
}
