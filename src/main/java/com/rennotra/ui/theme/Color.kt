/*
 * Defines the app's fixed palette as Color constants in 0xAARRGGBB form, where the leading FF
 * means fully opaque. A few base yellows, ambers and darks come first, then role names that alias
 * them, then separate light and dark background, surface, text and divider colors. Theme.kt's two
 * color schemes read from these.
 */
package com.rennotra.ui.theme

import androidx.compose.ui.graphics.Color

val SantaAnaYellow = Color(0xFFFACC15)
val SantaAnaGold = Color(0xFFEAB308)
val SantaAnaAmber = Color(0xFFF59E0B)
val SantaAnaBlack = Color(0xFF111827)
val SantaAnaInk = Color(0xFF1F2937)
val SantaAnaCream = Color(0xFFFFFBEB)

/**
 * These role names are aliases into the palette.
 */
val PrimaryYellow = SantaAnaYellow
val PrimaryDark = SantaAnaGold
val SecondaryBlack = SantaAnaBlack
val AccentAmber = SantaAnaAmber

/**
 * Same value as SantaAnaCream but declared separately, so changing one leaves the other as is.
 */
val BackgroundLight = Color(0xFFFFFBEB)
val SurfaceLight = Color(0xFFFFFFFF)
val OnBackgroundLight = SantaAnaBlack
val OnSurfaceLight = SantaAnaBlack
val TextSecondaryLight = Color(0xFF6B5E3A)
val DividerLight = Color(0xFFE7D99A)

val SuccessGreen = Color(0xFF1F8F3A)
val WarningYellow = SantaAnaAmber
val ErrorRed = Color(0xFFD32F2F)

/**
 * The dark-mode values are declared on their own rather than aliased, with warm off-white text
 * over near-black surfaces.
 */
val BackgroundDark = Color(0xFF0B0B0A)
val SurfaceDark = Color(0xFF171714)
val OnBackgroundDark = Color(0xFFFFF7D6)
val OnSurfaceDark = Color(0xFFFFF7D6)
val TextSecondaryDark = Color(0xFFD6C783)
val DividerDark = Color(0xFF3A3320)
