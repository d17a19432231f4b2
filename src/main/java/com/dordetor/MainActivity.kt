/*
 * Hosts the app's Compose screen tree. It shows and animates away the splash screen, sends TV
 * devices to a separate scoreboard activity, and otherwise builds the theme, navigation and modal
 * gates from the settings flow. Intents, both at launch and later through onNewIntent, are parsed
 * into two state flows that the navigation graph reads and then clears. Hardware key presses go to
 * whatever listener the hardware key manager holds, and fall back to default handling when none
 * claims them. Interaction timestamps feed an idle timer that raises a PIN lock overlay after the
 * configured number of minutes.
 */
package com.dordetor

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dordetor.data.remote.ServerSettings
import com.dordetor.ui.onboarding.FeatureTutorialDialog
import com.dordetor.ui.onboarding.OnboardingTourModal
import com.dordetor.ui.settings.PrivacyConsentModal
import com.dordetor.ui.settings.SessionLockOverlay
import com.dordetor.ui.theme.DordeTorTheme
import com.dordetor.ui.tv.TvScoreboardActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Provided to the composition through LocalHardwareKeyManager, so screens can set the listener
     * that onKeyDown consults.
     */
    private val hardwareKeyManager = HardwareKeyManager()
    
    // Auto-lock timeout tracking
    internal var lastUserInteractionTime: Long = System.currentTimeMillis()
    /**
     * Advanced only when at least 5000 ms have passed since its last value. With taps at 2000 and
     * 6000 ms after creation, only the second tap moves it. The unlock handler also resets it.
     */
    private val idleInteractionFlow = kotlinx.coroutines.flow.MutableStateFlow(System.currentTimeMillis())

    /**
     * A pending plain game id, where null means nothing is pending. The nav graph clears it
     * through onConsumedGameId, so the same request is not handled twice.
     */
    private val requestedGameIdFlow = MutableStateFlow<String?>(null)
        /**
         * Set instead of requestedGameIdFlow when an intent is a details request, because
         * handleIncomingIntent returns right after setting this flow.
         */
        private val requestedGameDetailsFlow = MutableStateFlow<GameDetailsLinkRequest?>(null)

        /**
         * A branch returns true only when a listener exists and reports that it handled the key.
         * Otherwise control falls through to super, so volume keys still change the volume when no
         * screen claims them. Branches are tried in order, and Ctrl+Space matches none of them, so
         * it reaches super.
         */
        override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
            val listener = hardwareKeyManager.activeListener
            when {
                // Volume up / down
                keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (listener?.onVolumeUp() == true) return true
                }
                keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (listener?.onVolumeDown() == true) return true
                }
                // Undo / Redo
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_Z -> {
                    // Ctrl+Shift+Z means redo and plain Ctrl+Z means undo. With a null listener,
                    // handled is null rather than true, so the key is passed on.
                    val handled = if (event.isShiftPressed) listener?.onRedo() else listener?.onUndo()
                    if (handled == true) return true
                }
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_Y -> {
                    if (listener?.onRedo() == true) return true
                }
                // Custom short-cut keys
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_N -> {
                    if (listener?.onNewEvent() == true) return true
                }
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_G -> {
                    if (listener?.onQuickGoal() == true) return true
                }
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_P -> {
                    if (listener?.onQuickPenalty() == true) return true
                }
                event?.isCtrlPressed == true && keyCode == android.view.KeyEvent.KEYCODE_S -> {
                    if (listener?.onQuickShot() == true) return true
                }
                // Save & clock toggle
                keyCode == android.view.KeyEvent.KEYCODE_ENTER || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Only the first event with repeatCount 0 triggers a save. Auto-repeat events
                    // from a held Enter fall through to super instead of saving again.
                    if ((event?.repeatCount ?: 0) == 0 && listener?.onSave() == true) return true
                }
                // Ctrl is excluded from this branch. As with Enter, holding Space toggles the
                // clock only once.
                keyCode == android.view.KeyEvent.KEYCODE_SPACE && event?.isCtrlPressed != true -> {
                    if ((event?.repeatCount ?: 0) == 0 && listener?.onToggleClock() == true) return true
                }
            }
            return super.onKeyDown(keyCode, event)
        }

        /**
         * Details requests take priority, so the plain gameId path is skipped even when a gameId
         * extra is also present. A missing or blank gameId leaves both flows unchanged, so an
         * earlier pending request survives an unrelated intent.
         */
        private fun handleIncomingIntent(intent: Intent?) {
            if (intent == null) return
            val gameDetailsRequest = extractGameDetailsRequest(intent)
            if (gameDetailsRequest != null) {
                requestedGameDetailsFlow.value = gameDetailsRequest
                return
            }

            val gameId = intent.getStringExtra("gameId")?.takeIf { it.isNotBlank() } ?: return
            requestedGameIdFlow.value = gameId
        }

        private fun extractGameDetailsRequest(intent: Intent): GameDetailsLinkRequest? {
            val data = intent.data
            val gameIdFromData = when {
                data != null && data.scheme.equals("dordetor", ignoreCase = true) && data.host.equals("game-details", ignoreCase = true) -> {
                    data.lastPathSegment?.takeIf { it.isNotBlank() } ?: data.getQueryParameter("gameId")
                }
                data != null -> data.getQueryParameter("gameDetails")
                else -> null
            }
            val gameIdFromExtra = intent.getStringExtra("detailsGameId")?.takeIf { it.isNotBlank() }
            // The flag alone is enough, so openGameDetails=true with no id anywhere still produces
            // a request.
            val shouldOpenDetails = intent.getBooleanExtra("openGameDetails", false) ||
                !gameIdFromData.isNullOrBlank() ||
                !gameIdFromExtra.isNullOrBlank()

            if (!shouldOpenDetails) return null

            // The extra outranks the URI id, which outranks a plain gameId extra, and a fixed
            // fallback id is used when all of them are null. For example, detailsGameId x with URI
            // id y gives x. The role likewise prefers the scheduledRole extra over the role query
            // parameter.
            return GameDetailsLinkRequest(
                gameId = gameIdFromExtra ?: gameIdFromData ?: intent.getStringExtra("gameId")?.takeIf { it.isNotBlank() } ?: "dev-pregame-1h",
                role = intent.getStringExtra("scheduledRole") ?: data?.getQueryParameter("role"),
                homeTeamName = intent.getStringExtra("homeTeamName"),
                awayTeamName = intent.getStringExtra("awayTeamName"),
                rinkName = intent.getStringExtra("rinkName"),
                scheduledStartUtc = intent.getStringExtra("scheduledStartUtc"),
                divisionName = intent.getStringExtra("divisionName")
            )
        }

    /**
     * setIntent replaces what getIntent returns from now on. The parse then updates flows that the
     * running composition already collects, so navigation reacts without recreating the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIncomingIntent(intent)
    }

        /**
         * The framework calls this for touch, key and trackball events sent to the activity.
         * lastUserInteractionTime is updated on every call because the idle loop reads it
         * directly.
         */
        override fun onUserInteraction() {
            super.onUserInteraction()
            val now = System.currentTimeMillis()
            lastUserInteractionTime = now
            // To avoid spamming state updates, only update after 5 seconds of previous tick
            if (now - idleInteractionFlow.value >= 5000L) {
                idleInteractionFlow.value = now
            }
        }

        /**
         * Order matters here. The splash screen is installed before super.onCreate, the TV
         * redirect happens before any content is set, and isAppReady is set on both exit paths so
         * the splash can leave.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
        // MUST be called before super.onCreate()
        val splashScreen = installSplashScreen()

        // Keep the splash screen visible until the app is ready, and for at least 120 ms.
        val splashStartTime = SystemClock.elapsedRealtime()
        // Read every time the keep-on-screen condition is checked. The splash stays until this is
        // true and 120 ms have passed, whichever comes later.
        var isAppReady = false
        splashScreen.setKeepOnScreenCondition {
            !isAppReady || (SystemClock.elapsedRealtime() - splashStartTime) < 120L
        }

        // Exit animation (Slide Up + Fade Out)
        splashScreen.setOnExitAnimationListener { splashScreenViewProvider ->
            ObjectAnimator.ofFloat(splashScreenViewProvider.view, View.TRANSLATION_Y, 0f, -splashScreenViewProvider.view.height * 0.08f).also { translationY ->
                ObjectAnimator.ofFloat(splashScreenViewProvider.view, View.ALPHA, 1f, 0f).also { alpha ->
                    AnimatorSet().apply {
                        playTogether(translationY, alpha)
                        duration = 60L
                        interpolator = AccelerateInterpolator()
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                // Removing the view only when the animation ends lets the slide
                                // and fade play out in full.
                                splashScreenViewProvider.remove()
                            }
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }.start()
                }
            }
        }

        super.onCreate(savedInstanceState)

        // Prevent the screen from blanking
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Handles the launch intent; later intents arrive through onNewIntent.
        handleIncomingIntent(intent)

        // Request notification permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Requested only on Android 13 and later, and only when the permission is not already
            // granted.
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }

        // On TV devices, redirect to the TV scoreboard, preserving all extras.
        val isTvDevice = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        // The forcePhoneUi extra keeps the phone UI on a TV. isAppReady is set first so the splash
        // is not held while this activity finishes, and putExtras copies every extra so the
        // scoreboard gets the same game data.
        if (isTvDevice && !intent.getBooleanExtra("forcePhoneUi", false)) {
            isAppReady = true
            val tvIntent = Intent(this, TvScoreboardActivity::class.java).apply {
                putExtras(intent)
            }
            startActivity(tvIntent)
            finish()
            return
        }

        enableEdgeToEdge()

        // The application is cast to DordeTorApp to reach its shared container. The container's
        // settings and sandbox flows drive all of the UI below.
        val container = (application as DordeTorApp).container

        // Allow the splash screen to be dismissed.
        isAppReady = true

        setContent {
            // A default ServerSettings is used until the flow first emits, so the theme, the lock
            // and the gates start from those defaults.
            val settings by container.settings.settings.collectAsStateWithLifecycle(initialValue = ServerSettings())
            val sandboxMode by container.sandboxMode.collectAsStateWithLifecycle()
            val systemDark = isSystemInDarkTheme()
            // Lowercased first, so Dark or DARK select dark mode. Any value other than dark or
            // light follows the system setting.
            val themeMode = settings.themeMode.lowercase()
            val isDark = when (themeMode) {
                "dark" -> true
                "light" -> false
                else -> systemDark
            }
            val scope = rememberCoroutineScope()
            val requestedGameId by requestedGameIdFlow.collectAsStateWithLifecycle()
                val requestedGameDetails by requestedGameDetailsFlow.collectAsStateWithLifecycle()
            
            // Auto-lock tracker variables (state preserved across config changes)
            var isLocked by rememberSaveable { mutableStateOf(false) }
            
            // Re-evaluate locking every 5 seconds while unlocked
            val idleTimeoutMinutes = settings.idleTimeoutMinutes
            // Restarts whenever the timeout or the lock state changes, and a timeout of zero or
            // less disables locking. With 2 minutes the limit is 120000 ms, checked every 5 s, so
            // the lock appears up to 5 s after the limit passes.
            LaunchedEffect(idleTimeoutMinutes, isLocked) {
                if (idleTimeoutMinutes <= 0 || isLocked) return@LaunchedEffect

                val timeoutMs = idleTimeoutMinutes * 60000L
                // Setting isLocked ends this loop, and because isLocked is also a key, the effect
                // restarts and returns early.
                while (!isLocked) {
                    delay(5000)
                    val now = System.currentTimeMillis()
                    if (now - lastUserInteractionTime >= timeoutMs) {
                        isLocked = true
                    }
                }
            }

            CompositionLocalProvider(LocalAppContainer provides container, LocalHardwareKeyManager provides hardwareKeyManager) {
                DordeTorTheme(darkTheme = isDark) {
                    // A fresh back stack when sandbox mode turns on or off, so the screens take
                    // the container's repositories of the mode now on.
                    key(sandboxMode) {
                        // Each request comes with a callback that nulls its flow, which is how a
                        // link is consumed only once.
                        DordeTorNav(
                            requestedGameId = requestedGameId,
                            onConsumedGameId = { requestedGameIdFlow.value = null },
                            requestedGameDetails = requestedGameDetails,
                            onConsumedGameDetails = { requestedGameDetailsFlow.value = null }
                        )
                    }
                    
                    // Render Lock Overlay
                    if (isLocked && settings.idleTimeoutMinutes > 0) {
                        // Shown only while the timeout is positive, so turning the timeout off
                        // hides a lock that is showing. Unlocking resets both timestamps, so the
                        // restarted idle loop measures from now and does not lock again at once.
                        SessionLockOverlay(
                            correctPin = settings.sessionPin,
                            onUnlock = {
                                lastUserInteractionTime = System.currentTimeMillis()
                                idleInteractionFlow.value = System.currentTimeMillis()
                                isLocked = false
                            }
                        )
                    }

                    // Consent is checked first and the tour only in the else branch, so the two
                    // modals never show together. Agreeing saves consent, and the modal goes away
                    // when the settings flow emits the new value.
                    if (settings.privacyConsentGiven == false) {
                        PrivacyConsentModal(
                            {
                                scope.launch { container.settings.savePrivacyConsent(true) }
                            },
                            { /* Gate remains. User must agree or force close the app. */ },
                            true
                        )
                    } else if (settings.hasSeenGuidedTour == false) {
                        // Uses plain remember, so a configuration change resets this to false and
                        // closes the tutorial dialog.
                        var showTutorialsInModal by remember { mutableStateOf(false) }
                        if (showTutorialsInModal) {
                            FeatureTutorialDialog(
                                onDismiss = { showTutorialsInModal = false },
                                onLaunchSandbox = {
                                    scope.launch {
                                        // The three steps run in sequence in one coroutine: save
                                        // sandbox mode, mark the tour done, then prepare the
                                        // sandbox database.
                                        container.settings.saveSandboxModeEnabled(true)
                                        container.settings.saveGuidedTourCompleted(true)
                                        container.sandboxManager.getOrInitDatabase()
                                    }
                                }
                            )
                        }
                        // Dismissing only marks the tour done. The tutorials button opens the
                        // dialog above while this modal stays on screen.
                        OnboardingTourModal(
                            onDismiss = {
                                scope.launch { container.settings.saveGuidedTourCompleted(true) }
                            },
                            onStartTutorials = {
                                showTutorialsInModal = true
                            },
                            onStartSandbox = {
                                scope.launch {
                                    container.settings.saveSandboxModeEnabled(true)
                                    container.settings.saveGuidedTourCompleted(true)
                                    container.sandboxManager.getOrInitDatabase()
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
