/*
 * Builds the app's single navigation graph: one NavHost that starts on Home, with a typed route
 * for each screen and a shared controller that pushes and pops entries. Screens never touch the
 * controller. They get lambdas that wrap navigate or popBackStack, and routes that carry an id are
 * decoded again with toRoute. Two effects handle outside requests. A game id is prefetched on the
 * IO dispatcher and then opened as a live game. A game-details request clears the stack down to
 * Home, which is handed the request itself. Some destinations also take their data sources from
 * the app container.
 */
package com.dordetor

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import com.dordetor.ui.auth.AuthScreen
import com.dordetor.ui.cloud.CheckInScreen
import com.dordetor.ui.cloud.ClubScreen
import com.dordetor.ui.cloud.ScheduleScreen
import com.dordetor.ui.home.HomeScreen
import com.dordetor.ui.league.LeagueOpsScreen
import com.dordetor.ui.league.LeagueScreen
import com.dordetor.ui.league.RefereeAssignorScreen
import com.dordetor.ui.league.TournamentBracketScreen
import com.dordetor.ui.live.LiveGameScreen
import com.dordetor.ui.rec.LockerRoomDutyScreen
import com.dordetor.ui.rec.SpareMarketplaceScreen
import com.dordetor.ui.registration.LeagueRegistrationScreen
import com.dordetor.ui.settings.SettingsScreen
import com.dordetor.ui.settings.WhatsNewScreen
import com.dordetor.ui.setup.LeagueSetupWizardScreen
import com.dordetor.ui.setup.NewGameScreen
import com.dordetor.ui.setup.RosterScreen
import com.dordetor.ui.setup.ScheduleGeneratorScreen
import com.dordetor.ui.setup.TeamListScreen
import com.dordetor.ui.sheet.GameSheetScreen
import com.dordetor.ui.spectator.LiveGamecastScreen
import com.dordetor.ui.tv.CanvasAnimationArchiveScreen

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each outside request comes with its own consume callback. The game id is consumed here after
 * navigation. The game-details request is passed to HomeScreen together with its consume callback,
 * and this function never calls that callback itself.
 */
@Composable
internal fun DordeTorNav(
    requestedGameId: String? = null,
    onConsumedGameId: () -> Unit = {},
    requestedGameDetails: GameDetailsLinkRequest? = null,
    onConsumedGameDetails: () -> Unit = {},
) {
    // Remembered across recompositions, so every lambda below works on the same back stack. Each
    // navigate call uses the library default with no single-top option, so it pushes a new entry
    // even when the same route is already on top.
    val navController = rememberNavController()
    // Read once at this level for the prefetch effect. Destinations further down read it again
    // inside their own composition scope.
    val container = LocalAppContainer.current

    // Opens the requested game once its data has been prepared off the main thread.
    LaunchedEffect(requestedGameId) {
        // A null id ends the effect at once. Because the effect is keyed on the id, a new non-null
        // value cancels any prefetch still running and starts over with that value.
        val id = requestedGameId ?: return@LaunchedEffect
        // If this call throws, or the effect is cancelled while it runs, neither navigate nor the
        // consume callback below is reached. The request then stays pending.
        withContext(Dispatchers.IO) { prefetchLiveGameResources(id, container) }
        // The live game is pushed on top of whatever screen is current. For example, with the
        // stack at Home then Settings, an id "g1" gives Home, Settings, Live(g1).
        navController.navigate(LiveRoute(id))
        // Consuming only after navigate means a request is never marked done before its screen has
        // been pushed.
        onConsumedGameId()
    }

    // The value inside is not used here. Popping with inclusive = false removes every entry above
    // Home and keeps Home itself, so the HomeScreen that holds the request is the one shown.
    LaunchedEffect(requestedGameDetails) {
        requestedGameDetails?.let { _ ->
            navController.popBackStack(HomeRoute, inclusive = false)
        }
    }

    // Forward and back navigation use the same fades: 110 ms to fade the incoming screen in and 90
    // ms to fade the outgoing screen out.
    NavHost(
        navController = navController,
        startDestination = HomeRoute,
        enterTransition = { fadeIn(animationSpec = tween(110)) },
        exitTransition = { fadeOut(animationSpec = tween(90)) },
        popEnterTransition = { fadeIn(animationSpec = tween(110)) },
        popExitTransition = { fadeOut(animationSpec = tween(90)) },
    ) {
        // Home is the start destination. Every route it opens is pushed on top of it, and the
        // routes that carry an id are built from the value each callback passes in.
        composable<HomeRoute> {
            HomeScreen(
                onOpenNewGame = { navController.navigate(NewGameRoute) },
                onOpenTeams = { navController.navigate(TeamsRoute) },
                onOpenLeague = { navController.navigate(LeagueRoute) },
                onOpenLeagueOps = { navController.navigate(LeagueOpsRoute) },
                onOpenSchedule = { navController.navigate(ScheduleRoute) },
                onOpenClub = { navController.navigate(ClubRoute) },
                onOpenSettings = { navController.navigate(SettingsRoute) },
                onOpenAuth = { navController.navigate(AuthRoute) },
                onOpenLive = { navController.navigate(LiveRoute(it)) },
                onOpenSheet = { navController.navigate(SheetRoute(it)) },
                onOpenCheckIn = { navController.navigate(CheckInRoute(it)) },
                onOpenLeagueSetup = { navController.navigate(LeagueSetupRoute) },
                onOpenScheduleGenerator = { navController.navigate(ScheduleGeneratorRoute) },
                onOpenTournamentBracket = { navController.navigate(TournamentBracketRoute) },
                onOpenSpareMarketplace = { navController.navigate(SpareMarketplaceRoute) },
                onOpenLockerRoomDuty = { navController.navigate(LockerRoomDutyRoute) },
                onOpenLeagueRegistration = { navController.navigate(LeagueRegistrationRoute) },
                onOpenGamecast = { navController.navigate(LiveGamecastRoute(it)) },
                onOpenArcadeHub = { navController.navigate(CanvasAnimationArchiveRoute) },
                gameDetailsLinkRequest = requestedGameDetails,
                onConsumedGameDetailsRequest = onConsumedGameDetails,
            )
        }
        // Also reaches Referee Assignor, which is opened from this screen only.
        composable<LeagueOpsRoute> {
            LeagueOpsScreen(
                onBack = { navController.popBackStack() },
                onOpenSchedule = { navController.navigate(ScheduleRoute) },
                onOpenTeams = { navController.navigate(TeamsRoute) },
                onOpenLeagueSetup = { navController.navigate(LeagueSetupRoute) },
                onOpenScheduleGenerator = { navController.navigate(ScheduleGeneratorRoute) },
                onOpenTournamentBracket = { navController.navigate(TournamentBracketRoute) },
                onOpenSpareMarketplace = { navController.navigate(SpareMarketplaceRoute) },
                onOpenLockerRoomDuty = { navController.navigate(LockerRoomDutyRoute) },
                onOpenLeagueRegistration = { navController.navigate(LeagueRegistrationRoute) },
                onOpenSettings = { navController.navigate(SettingsRoute) },
                onOpenAuth = { navController.navigate(AuthRoute) },
                onOpenRefereeAssignor = { navController.navigate(RefereeAssignorRoute) },
            )
        }
        // Many of these routes are also reachable from Home. Opening one from here stacks it above
        // Teams, so back returns to Teams.
        composable<TeamsRoute> {
            TeamListScreen(
                onBack = { navController.popBackStack() },
                onOpenRoster = { navController.navigate(RosterRoute(it)) },
                onOpenNewGame = { navController.navigate(NewGameRoute) },
                onOpenLeague = { navController.navigate(LeagueRoute) },
                onOpenSettings = { navController.navigate(SettingsRoute) },
                onOpenSchedule = { navController.navigate(ScheduleRoute) },
                onOpenClub = { navController.navigate(ClubRoute) },
                onOpenLeagueSetup = { navController.navigate(LeagueSetupRoute) },
            )
        }
        // The team id is decoded from the back stack entry's arguments and is not taken from an
        // outer variable.
        composable<RosterRoute> { entry ->
            val route = entry.toRoute<RosterRoute>()
            RosterScreen(teamId = route.teamId, onBack = { navController.popBackStack() })
        }
        composable<NewGameRoute> {
            NewGameScreen(
                onBack = { navController.popBackStack() },
                onGameStarted = { id ->
                    navController.navigate(LiveRoute(id)) {
                        // Drops this screen, so back from the live game lands on the screen that
                        // opened game setup (Teams or Home) rather than on game setup. That screen
                        // stays on the stack.
                        popUpTo(NewGameRoute) { inclusive = true }
                    }
                },
                onOpenSheetShell = { draftId ->
                    navController.navigate(SheetRoute(draftId)) {
                        // Same back-stack rule as onGameStarted, so a draft sheet also returns to
                        // the screen that opened game setup when it is closed.
                        popUpTo(NewGameRoute) { inclusive = true }
                    }
                },
            )
        }
        // Both the live screen and its sheet use the game id decoded from this entry. The sheet is
        // pushed above the live game, so back from the sheet returns to the live game.
        composable<LiveRoute> { entry ->
            val route = entry.toRoute<LiveRoute>()
            LiveGameScreen(
                gameId = route.gameId,
                onBack = { navController.popBackStack() },
                onOpenSheet = { navController.navigate(SheetRoute(route.gameId)) },
            )
        }
        composable<LeagueRoute> {
            LeagueScreen(
                onBack = { navController.popBackStack() },
                onOpenLeagueSetup = { navController.navigate(LeagueSetupRoute) },
            )
        }
        // Scoring and check-in both push a route that carries the scheduled game's id.
        composable<ScheduleRoute> {
            ScheduleScreen(
                onBack = { navController.popBackStack() },
                onScore = { navController.navigate(LiveRoute(it)) },
                onCheckIn = { navController.navigate(CheckInRoute(it)) },
                onOpenGenerator = { navController.navigate(ScheduleGeneratorRoute) },
                onOpenLeague = { navController.navigate(LeagueRoute) },
            )
        }
        composable<ClubRoute> {
            ClubScreen(onBack = { navController.popBackStack() })
        }
        composable<CheckInRoute> { entry ->
            val route = entry.toRoute<CheckInRoute>()
            CheckInScreen(gameId = route.gameId, onBack = { navController.popBackStack() })
        }
        // What's New is opened from this screen only.
        composable<SettingsRoute> {
            SettingsScreen(
                onBack = { navController.popBackStack() },
                onOpenAuth = { navController.navigate(AuthRoute) },
                onOpenLeagueSetup = { navController.navigate(LeagueSetupRoute) },
                onOpenWhatsNew = { navController.navigate(WhatsNewRoute) },
            )
        }
        composable<WhatsNewRoute> {
            WhatsNewScreen(onBack = { navController.popBackStack() })
        }
        composable<AuthRoute> {
            AuthScreen(onBack = { navController.popBackStack() })
        }
        // Reached with a live game id or, from game setup, with a draft id. The screen receives
        // both the same way, as gameId.
        composable<SheetRoute> { entry ->
            val route = entry.toRoute<SheetRoute>()
            GameSheetScreen(gameId = route.gameId, onBack = { navController.popBackStack() })
        }
        composable<LeagueSetupRoute> {
            LeagueSetupWizardScreen(
                onBack = { navController.popBackStack() },
                onFinished = {
                    navController.navigate(HomeRoute) {
                        // This clears the whole stack, including the old Home, and pushes a fresh
                        // Home. For example, Home, Settings, LeagueSetup becomes a single new
                        // Home, so back from there leaves the graph.
                        popUpTo(HomeRoute) { inclusive = true }
                    }
                },
            )
        }
        // Unlike most destinations, this screen and the ones below with the same pattern get their
        // data sources as parameters, read from the app container inside this destination's scope.
        composable<ScheduleGeneratorRoute> {
            val container = LocalAppContainer.current
            ScheduleGeneratorScreen(
                onBack = { navController.popBackStack() },
                teams = container.teams,
                cloudApi = container.cloudApi,
                settings = container.settings,
            )
        }
        composable<TournamentBracketRoute> {
            TournamentBracketScreen(onBack = { navController.popBackStack() })
        }
        composable<SpareMarketplaceRoute> {
            val container = LocalAppContainer.current
            SpareMarketplaceScreen(
                onBack = { navController.popBackStack() },
                marketplace = container.spareMarketplace,
                teams = container.teams,
                settings = container.settings,
            )
        }
        composable<LockerRoomDutyRoute> {
            val container = LocalAppContainer.current
            LockerRoomDutyScreen(
                onBack = { navController.popBackStack() },
                duties = container.lockerRoomDuties,
                teams = container.teams,
            )
        }
        composable<LeagueRegistrationRoute> {
            val container = LocalAppContainer.current
            LeagueRegistrationScreen(
                onBack = { navController.popBackStack() },
                registrations = container.leagueRegistrations,
                teams = container.teams,
            )
        }
        // The game id comes from the route and the game DAO comes from the container, so the
        // gamecast reads the same game records that other screens use.
        composable<LiveGamecastRoute> { entry ->
            val route = entry.toRoute<LiveGamecastRoute>()
            val container = LocalAppContainer.current
            LiveGamecastScreen(
                gameId = route.gameId,
                onBack = { navController.popBackStack() },
                gameDao = container.games,
            )
        }
        // Only League Ops links here, so back always returns to League Ops.
        composable<RefereeAssignorRoute> {
            val container = LocalAppContainer.current
            RefereeAssignorScreen(
                onBack = { navController.popBackStack() },
                refereeAssignor = container.refereeAssignor,
            )
        }
        // Opened from Home's arcade hub callback, and back returns to Home.
        composable<CanvasAnimationArchiveRoute> {
            CanvasAnimationArchiveScreen(onBack = { navController.popBackStack() })
        }
    }
}
