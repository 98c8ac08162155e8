/*
 * Builds the app's screen graph as one NavHost with string routes, starting at the splash route.
 * Each screen gets lambdas that push a route or pop the back stack on the shared controller, so
 * screens only report intent and never hold the controller. One set of slide transitions covers
 * every route.
 */
package com.example.bluevpnnew.ui.navigation

import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.bluevpnnew.ui.screens.faq.FaqScreen
import com.example.bluevpnnew.ui.screens.main.MainScreen
import com.example.bluevpnnew.ui.screens.menu.MenuScreen
import com.example.bluevpnnew.ui.screens.premium.PremiumScreen
import com.example.bluevpnnew.ui.screens.servers.ServerScreen
import com.example.bluevpnnew.ui.screens.splash.SplashScreen

/**
 * The controller defaults to one remembered for this composition; a caller can pass its own to
 * drive navigation from outside.
 */
@Composable
fun AppNavigation(
    controller: NavHostController = rememberNavController()
) {
    // Each offset lambda gets the full width: a push slides the new screen in from the right while
    // the old one leaves left, and a pop reverses both, each over 300 ms.
    NavHost(
        navController = controller,
        startDestination = "splash",
        enterTransition = {
            slideInHorizontally(tween(300)) { it }
        },
        exitTransition = {
            slideOutHorizontally(tween(300)) { -it }
        },
        popEnterTransition = {
            slideInHorizontally(tween(300)) { -it }
        },
        popExitTransition = {
            slideOutHorizontally(tween(300)) { it }
        }
    ) {
        composable("splash") {
            // The splash screen is removed from the back stack once it is left
            SplashScreen { controller.navigate("main") { popUpTo("splash") { inclusive = true } } }
        }
        composable("main") {
            MainScreen(
                onServers = { controller.navigate("servers") },
                onPremium = { controller.navigate("premium") },
                onMenu = { controller.navigate("menu") }
            )
        }
        composable("servers") {
            ServerScreen(
                onBack = { controller.popBackStack() },
                onPremium = { controller.navigate("premium") }
            )
        }
        // Reached from main, servers and menu, so back returns to whichever pushed it.
        composable("premium") {
            PremiumScreen(
                onBack = { controller.popBackStack() }
            )
        }
        composable("menu") {
            MenuScreen(
                onBack = { controller.popBackStack() },
                onFaq = { controller.navigate("faq") },
                onPremium = { controller.navigate("premium") }
            )
        }
        // Only the menu pushes this route, so its back action returns to the menu.
        composable("faq") {
            FaqScreen { controller.popBackStack() }
        }
    }
}
