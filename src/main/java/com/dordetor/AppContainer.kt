/*
 * Builds and holds the app's long-lived dependencies, creating each lazily on first access and
 * sharing one coroutine scope on the IO dispatcher. The Room database backs the real team and game
 * repositories, which feed log upload, cloud sync, the live clock and reminders. Sandbox mode,
 * mirrored from settings as a StateFlow, switches the public teams and games getters to the
 * sandbox manager's copies and hides the clock coordinator. The syncers and the reminder scheduler
 * stay bound to the real repositories whatever the mode.
 */
package com.dordetor

import android.app.Application
import androidx.room.Room
import com.dordetor.data.local.AuditLogger
import com.dordetor.data.local.DatabaseKeyManager
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.DordeTorDatabase
import com.dordetor.data.local.LeagueRegistrationRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.local.LockerRoomDutyRepository
import com.dordetor.data.local.RefereeAssignorRepository
import com.dordetor.data.local.SandboxManager
import com.dordetor.data.local.SpareMarketplaceRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.CloudSession
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore
import com.dordetor.data.remote.createCloudApi
import com.dordetor.data.remote.createLogApi
import com.dordetor.service.PreGameReminderScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Service locator / composition root for the app. owns every long-lived dependency (database,
 * repositories, network objects).
 */
class AppContainer(
    private val app: Application,
    val dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
) {
    // App-lifetime scope for side-effect syncers (push to [CloudSync], upload to [LogUploader]).
    // SupervisorJob so one failing sync doesn't cancel the others.
    val applicationScope = CoroutineScope(SupervisorJob() + dispatchers.io)

    /**
     * Opened lazily on first use, with its open helper factory from [DatabaseKeyManager].
     */
    val database: DordeTorDatabase by lazy {
        // Opening from schema versions 1 through 9 with no migration path drops and recreates the
        // tables, losing their data, rather than failing.
        Room.databaseBuilder(app, DordeTorDatabase::class.java, "dordetor.db")
            .openHelperFactory(DatabaseKeyManager.createSupportFactory(app))
            .fallbackToDestructiveMigrationFrom(true, 1, 2, 3, 4, 5, 6, 7, 8, 9)
            .addCallback(PreMigrationBackupCallback(app, applicationScope))
            .build()
    }

    /**
     * Always the on-device database copy; the public getters below choose between this and the
     * sandbox one.
     */
    private val realTeams: TeamRepository by lazy { TeamRepository(database.teamDao(), database.playerDao()) }
    private val realGames: GameRepository by lazy {
        GameRepository(database.gameDao(), database.eventDao(), realTeams, database.rsvpDao())
    }
    val settings: SettingsStore by lazy { SettingsStore(app) }

    /** Settings' sandbox mode: while on, the screens' teams and games work over [sandboxManager]'s database. */
    val sandboxMode: StateFlow<Boolean> by lazy {
        // Eagerly collected with a starting value of false, so until settings first emit, teams,
        // games and clockCoordinator resolve to the real objects.
        settings.settings.map { it.sandboxModeEnabled }.stateIn(applicationScope, SharingStarted.Eagerly, false)
    }
    /**
     * A getter, not a cached value: the choice is made on each access, so a caller that keeps the
     * returned repository keeps it after sandbox mode flips.
     */
    val teams: TeamRepository get() = if (sandboxMode.value) sandboxManager.teams else realTeams
    val games: GameRepository get() = if (sandboxMode.value) sandboxManager.games else realGames

    /**
     * Built on realGames, so log upload keeps working over real games while sandbox mode is on.
     */
    val logs: LogUploader by lazy {
        LogUploader(
            api = createLogApi(BuildConfig.DEBUG),
            settings = settings,
            pendingLogs = database.pendingLogDao(),
            games = realGames,
            scope = applicationScope,
        )
    }

    val cloudSession: CloudSession by lazy { CloudSession() }

    val cloudApi: CloudApi by lazy { createCloudApi(BuildConfig.DEBUG, cloudSession) }
    /**
     * Takes the real repositories, never the sandbox ones, so sandbox edits stay out of cloud
     * sync.
     */
    val cloud: CloudSync by lazy { CloudSync(cloudApi, cloudSession, settings, realTeams, realGames, applicationScope) }

    val audit: AuditLogger by lazy { AuditLogger(database.auditLogDao(), applicationScope) }

    val webhookDispatcher: ScoreWebhookDispatcher by lazy { ScoreWebhookDispatcher(settings, applicationScope) }

    val lanSync: LanScoreboardSync by lazy { LanScoreboardSync(app, applicationScope, settings) }

    /**
     * Building the coordinator also initializes games, teams, the database and lanSync if not yet
     * created. None in sandbox mode: it saves its games to the real database.
     */
    val clockCoordinator: LiveClockCoordinator? get() = if (sandboxMode.value) null else realClockCoordinator
    /**
     * Lazy, so it is built once and kept; toggling sandbox mode only hides it through
     * clockCoordinator and does not stop it.
     */
    private val realClockCoordinator: LiveClockCoordinator by lazy {
        LiveClockCoordinator(realGames, lanSync, applicationScope, dispatchers)
    }

    /**
     * Also read by the teams and games getters whenever sandbox mode is on, which creates it on
     * first such access.
     */
    val sandboxManager: SandboxManager by lazy { SandboxManager(app, applicationScope) }

    val spareMarketplace: SpareMarketplaceRepository by lazy { SpareMarketplaceRepository() }
    val leagueRegistrations: LeagueRegistrationRepository by lazy { LeagueRegistrationRepository() }
    val lockerRoomDuties: LockerRoomDutyRepository by lazy { LockerRoomDutyRepository() }
    val refereeAssignor: RefereeAssignorRepository by lazy { RefereeAssignorRepository() }

    val preGameReminders: PreGameReminderScheduler by lazy {
        // Uses the real repositories, so reminders follow real games even in sandbox mode.
        PreGameReminderScheduler(app, realTeams, realGames, cloudApi, settings, applicationScope)
    }
}
