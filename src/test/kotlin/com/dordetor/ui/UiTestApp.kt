package com.dordetor.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import com.dordetor.AppContainer
import com.dordetor.data.remote.AuthRequest
import com.dordetor.stub.CloudServerStub
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Registers a user with [role] at the stand-in and stores the session, as the sign-in screen does. */
fun AppContainer.signIn(email: String = "ops@test.local", role: String = "IT") = runBlocking {
    settings.saveSession(cloudApi.register(AuthRequest(email = email, password = "pw-123456", role = role)))
    val deadline = System.currentTimeMillis() + 5_000
    while (cloudSession.jwt.isBlank() && System.currentTimeMillis() < deadline) Thread.sleep(20)
}

/** Waits (up to 10 s, real time) until [check] holds, letting Compose and the main looper run. */
fun ComposeContentTestRule.await(check: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    check()
}

fun startStub(): CloudServerStub = CloudServerStub.start(0)
