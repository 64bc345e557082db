/*
 * Hosts the Compose app, loading the dark mode flag and favorite line ids from private shared
 * preferences and writing each change back as soon as it is made. A password recovery deep link is
 * read from the launch intent in onCreate and from each later intent in onNewIntent. It is held in
 * observable state so the composition sees it, and cleared once the navigation reports it handled.
 */
package com.rennotra

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.rennotra.data.model.MockData
import com.rennotra.ui.navigation.AppNavigation
import com.rennotra.ui.theme.RennoTraTheme

class MainActivity : ComponentActivity() {
    /**
     * Compose state, so assigning it from onNewIntent or from the handled callback recomposes
     * AppNavigation with the new value.
     */
    private var passwordRecoveryUri by mutableStateOf<Uri?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        passwordRecoveryUri = passwordRecoveryUri(intent)
        enableEdgeToEdge()
        setContent {
            val preferences = remember { getSharedPreferences("bus_tracker_preferences", Context.MODE_PRIVATE) }
            val isDarkMode = remember { mutableStateOf(preferences.getBoolean("dark_mode", false)) }
            val favoriteLineIds = remember {
                // getStringSet returns null only when the key was never saved, so the first launch
                // is seeded from MockData, while a saved empty set stays empty.
                val saved = preferences.getStringSet("favorite_line_ids", null) ?: MockData.currentUser.favoriteLines.toSet()
                mutableStateListOf<String>().apply { addAll(saved) }
            }
            RennoTraTheme(darkTheme = isDarkMode.value, dynamicColor = false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Favorites are passed as a fresh snapshot set. Toggling removes an id that is
                    // present, otherwise adds it, then stores a copy of the whole list.
                    AppNavigation(
                        isDarkMode = isDarkMode.value,
                        onDarkModeChange = {
                            isDarkMode.value = it
                            preferences.edit().putBoolean("dark_mode", it).apply()
                        },
                        favoriteLineIds = favoriteLineIds.toSet(),
                        onFavoriteToggle = { lineId ->
                            if (favoriteLineIds.contains(lineId)) favoriteLineIds.remove(lineId) else favoriteLineIds.add(lineId)
                            preferences.edit().putStringSet("favorite_line_ids", favoriteLineIds.toSet()).apply()
                        },
                        passwordRecoveryUri = passwordRecoveryUri,
                        onPasswordRecoveryHandled = { passwordRecoveryUri = null }
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the activity's intent property return this newer intent from now on.
        setIntent(intent)
        passwordRecoveryUri = passwordRecoveryUri(intent)
    }

    // Only deep links of the form santa-ana-bus://recovery are treated as password recovery links.
    private fun passwordRecoveryUri(intent: Intent?): Uri? {
        val data = intent?.data ?: return null
        return data.takeIf { it.scheme == "santa-ana-bus" && it.host == "recovery" }
    }
}
