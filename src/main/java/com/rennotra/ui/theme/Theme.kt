/*
 * Chooses the Material 3 color scheme and wraps content in MaterialTheme. Two fixed schemes are
 * built from the Color.kt palette. RennoTraTheme uses the device's dynamic colors only when asked
 * to and on Android 12 or later; otherwise it picks the light or dark scheme from darkTheme.
 */
package com.rennotra.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

// Yellow text on the cream background is unreadable, so the light scheme keeps the yellows for
// containers and gives text roles the dark ink.
private val LightColorScheme = lightColorScheme(
    primary = SantaAnaInk,
    onPrimary = PrimaryYellow,
    primaryContainer = PrimaryYellow,
    onPrimaryContainer = SantaAnaBlack,
    secondary = SecondaryBlack,
    onSecondary = SantaAnaYellow,
    secondaryContainer = PrimaryYellow,
    onSecondaryContainer = SantaAnaBlack,
    tertiary = AccentAmber,
    background = BackgroundLight,
    onBackground = OnBackgroundLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    onSurfaceVariant = TextSecondaryLight,
    outline = DividerLight,
    error = ErrorRed
)

/**
 * On the near-black dark background, yellow can serve as primary, so here the yellows and inks
 * swap roles compared with the light scheme, and containers take the dark ink.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryYellow,
    onPrimary = SantaAnaBlack,
    primaryContainer = SantaAnaInk,
    onPrimaryContainer = OnSurfaceDark,
    secondary = PrimaryDark,
    onSecondary = SantaAnaBlack,
    tertiary = AccentAmber,
    background = BackgroundDark,
    onBackground = OnBackgroundDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    onSurfaceVariant = TextSecondaryDark,
    outline = DividerDark,
    error = ErrorRed
)

@Composable
fun RennoTraTheme(
    darkTheme: Boolean,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic color needs API 31 (Android 12). With dynamicColor true on an older device, the
        // when falls through to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    // Only colors are set, so typography and shapes keep Material 3 defaults.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
