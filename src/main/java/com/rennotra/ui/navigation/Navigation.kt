/*
 * Builds the app's navigation graph, after first finding out whether a user session already
 * exists. A one-time effect sets up the Appwrite client and asks for the current user, showing a
 * spinner until the answer arrives. The NavHost then starts at login or the main screen and wires
 * the login, main, line detail, line map and alerts destinations together. Login, registration and
 * logout update the remembered login state and email, then replace the back stack. Dark mode and
 * favourites are hoisted state that the caller passes in and receives back through callbacks.
 */
package com.rennotra.ui.navigation

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.rennotra.data.model.MockData
import com.rennotra.data.remote.AppwriteAuthClient
import com.rennotra.ui.screens.AlertsScreen
import com.rennotra.ui.screens.LineDetailScreen
import com.rennotra.ui.screens.LoginScreen
import com.rennotra.ui.screens.MainScreen
import com.rennotra.ui.screens.MapScreen
import kotlinx.coroutines.launch

/**
 * Theme and favourite state belong to the caller and are passed through unchanged, while login
 * status is kept in local state that survives recomposition.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController(),
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    favoriteLineIds: Set<String>,
    onFavoriteToggle: (String) -> Unit,
    passwordRecoveryUri: Uri? = null,
    onPasswordRecoveryHandled: () -> Unit = {}
) {
    val context = LocalContext.current
    // Logout runs inside this composition-bound scope, so its work is tied to this composable's
    // lifetime.
    val scope = rememberCoroutineScope()

    // Check if user is already logged in
    var authChecked by remember { mutableStateOf(false) }
    var isLoggedIn by remember { mutableStateOf(false) }
    var userEmail by remember { mutableStateOf("") }

    // Keying on Unit runs this once when the composable enters composition, and init must come
    // before getCurrentUser. getOrNull turns any failed lookup into a logged-out state.
    LaunchedEffect(Unit) {
        AppwriteAuthClient.init(context)
        val user = AppwriteAuthClient.getCurrentUser().getOrNull()
        isLoggedIn = user != null
        userEmail = user?.email ?: ""
        authChecked = true
    }

    // Returning early keeps NavHost from being built before the auth result is known, since its
    // start destination is read only once.
    if (!authChecked) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    // A pending recovery link forces the login screen even when a session exists, so LoginScreen
    // can consume the URI.
    val startDest = if (passwordRecoveryUri != null) Screen.Login.route
    else if (isLoggedIn) Screen.Main.route else Screen.Login.route

    NavHost(
        navController = navController,
        startDestination = startDest
    ) {
        composable(Screen.Login.route) {
            // Both auth callbacks map the result to Unit, so LoginScreen sees only success or the
            // failure's exception.
            LoginScreen(
                onLogin = { email, password ->
                    val result = AppwriteAuthClient.login(email, password)
                    result.onSuccess { user ->
                        isLoggedIn = true
                        userEmail = user.email
                        navController.navigate(Screen.Main.route) {
                            // Removing Login inclusively means pressing back on Main leaves the
                            // app instead of showing the login form again.
                            popUpTo(Screen.Login.route) { inclusive = true }
                        }
                    }
                    result.map { }
                },
                onRegister = { email, password ->
                    val result = AppwriteAuthClient.register(email, password)
                    result.onSuccess { user ->
                        isLoggedIn = true
                        userEmail = user.email
                        navController.navigate(Screen.Main.route) {
                            popUpTo(Screen.Login.route) { inclusive = true }
                        }
                    }
                    result.map { }
                },
                onRequestPasswordRecovery = { email ->
                    AppwriteAuthClient.requestPasswordRecovery(email)
                },
                onConfirmPasswordRecovery = { userId, secret, newPassword ->
                    AppwriteAuthClient.confirmPasswordRecovery(userId, secret, newPassword)
                },
                passwordRecoveryUri = passwordRecoveryUri,
                onPasswordRecoveryHandled = onPasswordRecoveryHandled
            )
        }

        composable(Screen.Main.route) {
            MainScreen(
                onLineClick = { line ->
                    navController.navigate("line_detail/${line.id}")
                },
                onLogout = {
                    scope.launch {
                        // The session is cleared before local state is reset and the back stack is
                        // replaced, so Main is removed and Login becomes the root.
                        AppwriteAuthClient.logout()
                        isLoggedIn = false
                        userEmail = ""
                        navController.navigate(Screen.Login.route) {
                            popUpTo(Screen.Main.route) { inclusive = true }
                        }
                    }
                },
                userEmail = userEmail,
                isDarkMode = isDarkMode,
                onDarkModeChange = onDarkModeChange,
                favoriteLineIds = favoriteLineIds,
                onFavoriteToggle = onFavoriteToggle,
                onAlertsClick = { navController.navigate(Screen.Alerts.route) }
            )
        }

        // lineId is read as a string from the route, e.g. "line_detail/7" gives "7".
        composable("line_detail/{lineId}") { backStackEntry ->
            val lineId = backStackEntry.arguments?.getString("lineId")
            // A missing argument or unknown id finds no line, and this destination then renders
            // nothing.
            val line = MockData.busLines.find { it.id == lineId }

            if (line != null) {
                // The favourite flag comes from favoriteLineIds instead of the mock data, so a
                // line whose id is in the set shows as favourite here.
                val updatedLine = line.copy(isFavorite = favoriteLineIds.contains(line.id))
                LineDetailScreen(
                    line = updatedLine,
                    onBack = { navController.popBackStack() },
                    onViewMap = { navController.navigate("line_map/${line.id}") },
                    onFavoriteToggle = { onFavoriteToggle(line.id) }
                )
            }
        }

        composable("line_map/{lineId}") { backStackEntry ->
            val lineId = backStackEntry.arguments?.getString("lineId")
            // Without an id, the map gets an empty selection and a null center line.
            MapScreen(
                selectedLineIds = if (lineId != null) setOf(lineId) else emptySet(),
                centerOnLineId = lineId,
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.Alerts.route) {
            AlertsScreen(
                onBack = { navController.popBackStack() }
            )
        }
    }
}
