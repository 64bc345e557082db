/*
 * Route strings for the three navigation destinations, one object each.
 */
package com.rennotra.ui.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Main : Screen("main")
    data object Alerts : Screen("alerts")
}
