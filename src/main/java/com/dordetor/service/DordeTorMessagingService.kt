/*
 * Receives Firebase Cloud Messaging callbacks: it sends a refreshed registration token to the
 * DordeTor server, and it turns each incoming message into a notification. onMessageReceived reads
 * the message's data map. A message with a game id plus a reminder signal becomes a
 * PreGameNotificationPayload and is posted by postPreGameReminderNotification. Any other message
 * is posted as a generic live alert by showNotification. Both posting paths call ensureChannels
 * first, and the companion functions take an explicit Context rather than relying on the service
 * instance.
 */
package com.dordetor.service

import com.dordetor.MainActivity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dordetor.DordeTorApp
import com.dordetor.data.remote.PushTokenRequest
import com.dordetor.domain.model.PreGameNotificationPayload
import com.dordetor.domain.model.ScheduledParticipantRole
import kotlin.random.Random
import kotlinx.coroutines.launch

class DordeTorMessagingService : FirebaseMessagingService() {
    
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, "FCM registration token refreshed")
        // If the application object is not a DordeTorApp, the method returns without registering,
        // and the token is dropped.
        val app = applicationContext as? DordeTorApp ?: return
        // The call runs on the application-wide scope so the network request can outlive this
        // callback. Any failure is only logged, with no retry here.
        app.container.applicationScope.launch {
            try {
                val current = app.container.settings.current()
                // The token is sent only when the user is both signed in and has given privacy
                // consent. Otherwise nothing is registered.
                if (current.signedIn && current.privacyConsentGiven) {
                    app.container.cloudApi.registerPushToken(
                        PushTokenRequest(token = token, deviceName = "${Build.MANUFACTURER} ${Build.MODEL}")
                    )
                }
            } catch (t: Throwable) {
                Log.w(TAG, "Failed to register FCM token with DordeTor server: ${t.message}")
            }
        }
    }
    
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        
        val data = remoteMessage.data
        // Each field falls back through alternate keys, for example "type" before "event". With
        // neither key, the type is an empty string, which matches no reminder type.
        val eventType = data["type"] ?: data["event"] ?: ""
        val gameId = data["detailsGameId"] ?: data["gameId"]
        val role = data["role"] ?: data["scheduledRole"]
        // This is true only when the value equals "true" ignoring case. A missing key or any other
        // value gives false.
        val openTapTarget = data["openGameDetails"]?.equals("true", ignoreCase = true) == true
        
        // Handle 1-Hour Pre-Game Reminder logic
        if (openTapTarget || eventType.equals("PRE_GAME_1H_REMINDER", ignoreCase = true) || !role.isNullOrBlank()) {
            // Any one of the three signals selects the reminder path, but only when a non-blank
            // gameId exists. Without one, the message falls through to the generic alert.
            if (!gameId.isNullOrBlank()) {
                val actualRole = ScheduledParticipantRole.fromString(role)
                // Missing display fields get fixed defaults, so a message carrying only gameId and
                // role still shows team, rink, time and division text.
                val homeName = data["homeTeamName"] ?: data["homeName"] ?: "AAA Ice Dogs"
                val awayName = data["awayTeamName"] ?: data["awayName"] ?: "AAA Knights"
                val rinkName = data["rinkName"] ?: data["rink"] ?: "Centennial Arena — Rink 1"
                val startUtc = data["scheduledStartUtc"] ?: ""
                val timeFormatted = data["scheduledTimeFormatted"] ?: "In 1 Hour"
                val divisionName = data["divisionName"] ?: "AAA"
                
                val payload = PreGameNotificationPayload(
                    gameId = gameId,
                    homeTeamName = homeName,
                    awayTeamName = awayName,
                    scheduledStartUtc = startUtc,
                    scheduledTimeFormatted = timeFormatted,
                    rinkName = rinkName,
                    divisionName = divisionName,
                    role = actualRole
                )
                
                // A title in the notification block wins over the data map's title. If both are
                // null or blank, the payload's own title is used downstream.
                val customTitle = remoteMessage.notification?.title ?: data["title"]
                val customBody = remoteMessage.notification?.body ?: data["body"]
                
                postPreGameReminderNotification(this, payload, customTitle, customBody)
                // Returning here keeps a reminder from also being posted as a generic alert.
                return
            }
        }
        
        // Standard FCM Notification/Data payload extraction
        val title = remoteMessage.notification?.title ?: data["title"] ?: "DordeTor Live Alert"
        val body = remoteMessage.notification?.body ?: data["body"] ?: "Match update received"
        
        // gameId may still be null or blank here; showNotification only adds the game deep link
        // when it is non-blank.
        showNotification(title, body, gameId)
    }
    
    private fun showNotification(title: String, body: String, gameId: String? = null) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        ensureChannels(notificationManager)
        
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears activities
            // above it, instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (!gameId.isNullOrBlank()) {
                putExtra("detailsGameId", gameId)
                putExtra("openGameDetails", true)
                data = Uri.parse("dordetor://game-details/$gameId")
            }
        }
        
        // The request code is drawn from 1 to 999998, since the upper bound is exclusive, so each
        // alert normally gets its own PendingIntent. ONE_SHOT lets the tap fire only once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            Random.nextInt(1, 999999),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            
        // The notification id is random, so each alert is posted alongside earlier ones rather
        // than replacing them.
        notificationManager.notify(Random.nextInt(1, 999999), builder.build())
    }
    
    companion object {
        private const val TAG = "DordeTorFCM"
        private const val CHANNEL_ID = "dordetor_live_alerts"
        const val CHANNEL_PREGAME_ID = "dordetor_pregame_reminders"
        
        /**
         * This is called before every post, so both channels exist even on first use. Re-creating
         * a channel with the same id leaves the user's chosen importance unchanged.
         */
        private fun ensureChannels(manager: NotificationManager) {
            val liveChannel = NotificationChannel(
                CHANNEL_ID,
                "Live Score & Penalty Alerts",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Instant notifications for goals, penalties, and official game updates"
            }
            
            val preGameChannel = NotificationChannel(
                CHANNEL_PREGAME_ID,
                "1-Hour Pre-Game Reminders",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "1-hour pre-game push alerts for Players, Goalies, Coaches, Referees, and Scorekeepers"
            }
            
            manager.createNotificationChannel(liveChannel)
            manager.createNotificationChannel(preGameChannel)
        }
        
        /**
         * The intent carries the payload's deep-link URI plus the same extras a data message uses,
         * so MainActivity can open game details. NEW_TASK allows starting from a non-Activity
         * context such as this service.
         */
        fun buildGameDetailsIntent(context: Context, payload: PreGameNotificationPayload): Intent {
            return Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(payload.getDeepLinkUri())
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                
                putExtra("detailsGameId", payload.gameId)
                putExtra("openGameDetails", true)
                // The role is stored as its enum name, not its badge label.
                putExtra("scheduledRole", payload.role.name)
                putExtra("homeTeamName", payload.homeTeamName)
                putExtra("awayTeamName", payload.awayTeamName)
                putExtra("rinkName", payload.rinkName)
                putExtra("scheduledStartUtc", payload.scheduledStartUtc)
                putExtra("divisionName", payload.divisionName)
            }
        }
        
        fun postPreGameReminderNotification(
            context: Context,
            payload: PreGameNotificationPayload,
            overrideTitle: String? = null,
            overrideBody: String? = null
        ) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            ensureChannels(notificationManager)
            
            // A blank override counts as absent, so the payload's generated title or body is used
            // instead.
            val title = if (!overrideTitle.isNullOrBlank()) overrideTitle else payload.getNotificationTitle()
            val body = if (!overrideBody.isNullOrBlank()) overrideBody else payload.getNotificationBody()
            
            val intent = buildGameDetailsIntent(context, payload)
            // The id comes from the game and role, for example "g42" and REFEREE hash the string
            // "g42:REFEREE". A repeat reminder for the same game and role reuses this id and
            // replaces the earlier notification. FLAG_UPDATE_CURRENT refreshes the stored intent's
            // extras, while a different role for the same game posts separately.
            val requestCode = (payload.gameId + ":" + payload.role.name).hashCode()
            
            val pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            val builder = NotificationCompat.Builder(context, CHANNEL_PREGAME_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setSubText("1h Pre-Game • ${payload.role.badgeLabel}")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .addAction(android.R.drawable.ic_menu_view, "Open Game Details", pendingIntent)
                
            // The same derived value is used as both the PendingIntent request code and the
            // notification id.
            notificationManager.notify(requestCode, builder.build())
        }
    }
}
