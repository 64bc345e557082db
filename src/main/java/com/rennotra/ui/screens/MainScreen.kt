/*
 * Builds the signed-in home screen: a bottom bar with an ad banner above three navigation tabs,
 * and a content area that swaps between the lines list, the news feed and a profile panel. The
 * selected tab index is the only state kept here. Favorites, dark mode, session and navigation all
 * arrive as parameters and leave as callbacks, so the caller owns them and must pass back new
 * values for the screen to change. ProfileTab is a stateless panel that only forwards its switch
 * and click events.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.BusLine
import com.rennotra.ui.components.AdContainer

@Composable
fun MainScreen(
    onLineClick: (BusLine) -> Unit,
    onLogout: () -> Unit,
    userEmail: String,
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    favoriteLineIds: Set<String>,
    onFavoriteToggle: (String) -> Unit,
    onAlertsClick: () -> Unit
) {
    // Saveable, so the chosen tab survives configuration changes and coming back from a detail.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) } // 0=Líneas, 1=Novedades, 2=Perfil
    // The order of this list is the tab index, and the when below maps index to screen by the same
    // numbers, so reordering entries here without changing the when shows one tab's label over
    // another tab's content.
    val tabs = listOf<Pair<String, ImageVector>>(
        "Líneas" to Icons.Default.DirectionsBus,
        "Novedades" to Icons.Default.Newspaper,
        "Perfil" to Icons.Default.Person
    )

    // Scaffold pads the content for the bottom bar and the system bars. The Box applies that
    // padding and marks those insets as consumed, so inset padding inside a tab, such as
    // ProfileTab's statusBarsPadding, does not add the same space a second time.
    Scaffold(
        bottomBar = {
            // The ad banner sits just above the navigation bar on every tab.
            Column {
                // The banner and the NavigationBar share one Column in the bottom slot, so the
                // bottom padding Scaffold gives the content covers both.
                AdContainer(placement = "home")
                NavigationBar {
                    // Each Pair is destructured into label and icon. The index is both what the
                    // item compares with selectedTab and the value it stores when tapped.
                    tabs.forEachIndexed { index, (label, icon) ->
                        NavigationBarItem(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .consumeWindowInsets(padding)
        ) {
            // Only 0 and 1 are matched exactly; index 2, or any other value restored for
            // selectedTab, falls through to the profile panel.
            when (selectedTab) {
                0 -> LinesScreen(favoriteLineIds, onLineClick, onFavoriteToggle)
                1 -> NewsScreen()
                else -> ProfileTab(userEmail, isDarkMode, onDarkModeChange, onAlertsClick, onLogout)
            }
        }
    }
}

/**
 * Shows the user's email, a dark-mode switch, an Alerts row and a logout button. It holds no state
 * and hands every action straight to the callbacks it receives.
 */
@Composable
private fun ProfileTab(
    userEmail: String,
    isDarkMode: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    onAlertsClick: () -> Unit,
    onLogout: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.AccountCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Text(userEmail, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Modo oscuro", modifier = Modifier.weight(1f))
            // The switch shows isDarkMode as given and does not flip on its own; it moves only
            // after onDarkModeChange leads the caller to pass a new value.
            Switch(checked = isDarkMode, onCheckedChange = onDarkModeChange)
        }
        // clickable is placed before the vertical padding, so the padded area is part of the touch
        // target and shows the ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onAlertsClick)
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Notifications, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            Text("Alertas")
        }
        Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
            Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Cerrar sesión")
        }
    }
}
