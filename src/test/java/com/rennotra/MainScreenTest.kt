/*
 * Drives the main screen end to end under Robolectric, one behaviour per test, against answers
 * served by StubServer. Every test starts through main(), which signs in, launches and waits for
 * the Perfil tab. Persistence is proven by closing the scenario and calling main() again, so
 * anything checked afterwards must come from stored state, not the old activity. Network outcomes
 * are steered mid-test by writing to StubServer.overrides and failures before the screen's next
 * fetch.
 */
package com.rennotra

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.rennotra.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class MainScreenTest : AppTest() {
    /**
     * signedIn() runs only for its effect and let discards its value; the scenario from launch()
     * is returned once Perfil shows, for callers that close or inspect it.
     */
    private fun main() = signedIn().let { launch() }.also { waitFor("Perfil") }

    private fun tab(name: String) = compose.onNodeWithText(name).performClick()

    @Test fun signOutLeavesNoWayBack() {
        val scenario = main()
        tab("Perfil")
        compose.onNodeWithText("Cerrar sesión").performClick()
        waitFor("Ingresar")
        // Main was popped, so Back leaves the app instead of reopening it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }

    /**
     * Reads the red channel of one pixel near the left edge of the captured root, taken as
     * background: the light theme gives above 200, the dark one below 60.
     */
    private fun backgroundRed() = android.graphics.Color.red(compose.onRoot().captureToImage().asAndroidBitmap().getPixel(2, 400))

    /**
     * captureToImage needs Robolectric's native graphics mode to draw real pixels.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun darkModeSwitchesColoursAndSurvivesRestart() {
        val scenario = main()
        tab("Perfil")
        assertTrue(backgroundRed() > 200)
        // onNode fails if more than one node matches, so the dark-mode switch must be the only
        // toggleable node on Perfil; assertIsOff proves light is the default.
        compose.onNode(isToggleable()).assertIsOff().performClick()
        // Lets the theme change recompose before the pixel is read.
        compose.waitForIdle()
        assertTrue(backgroundRed() < 60)
        scenario.close()
        main()
        tab("Perfil")
        compose.onNode(isToggleable()).assertIsOn()
        assertTrue(backgroundRed() < 60)
    }

    @Test fun linesSearchAndActiveTab() {
        main()
        // performScrollToNode fails when no row matches, so this proves the full list reaches
        // Linea 52.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Linea 52"))
        compose.onNode(hasSetTextAction()).performTextInput("49")
        compose.onNodeWithText("49 BIS").assertExists()
        compose.onNodeWithText("Linea 3").assertDoesNotExist()
        compose.onNodeWithContentDescription("Limpiar búsqueda").performClick()
        tab("Activas")
        waitFor("Linea 3")
        // Both texts on one node: the row's merged semantics must hold the line name and its
        // status with the count of buses on route.
        compose.onNode(hasText("Linea 3") and hasText("En servicio · 1 en ruta")).assertExists()
        compose.onNodeWithText("Linea 12").assertDoesNotExist()
    }

    @Test fun favoriteSurvivesRestart() {
        val scenario = main()
        tab("Favoritas")
        compose.onNodeWithText("49 BIS").assertExists()
        compose.onNodeWithText("Linea 3").assertDoesNotExist()
        tab("Todas")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Linea 3"))
        // Every row has the same favourite button, so the ancestor filter picks the one in Linea
        // 3's row.
        compose.onNode(hasContentDescription("Agregar a favoritas") and hasAnyAncestor(hasText("Linea 3"))).performClick()
        scenario.close()
        main()
        tab("Favoritas")
        compose.onNodeWithText("Linea 3").assertExists()
        compose.onNodeWithText("49 BIS").assertExists()
    }

    @Test fun newsShowsUpdateUpToDateAndError() {
        main()
        tab("Novedades")
        waitFor("Nueva version disponible")
        compose.onNodeWithText("Abrir Google Play").performClick()
        // Robolectric records started activities instead of opening them; nextStartedActivity
        // returns the intent the click fired.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.rennotra"), intent.data)

        // Each visit to the tab fetches again.
        StubServer.overrides["app-version.json"] = """{"latestVersionCode": 24}"""
        tab("Líneas")
        tab("Novedades")
        waitFor("App actualizada")
        // From here the version path answers 500 and the tab shows the code inside a longer
        // message, hence the substring match.
        StubServer.failures["/api/public/app-version"] = 500
        tab("Líneas")
        tab("Novedades")
        waitFor("HTTP 500", substring = true)
    }

    @Test fun adBannerAboveBarCloses() {
        main()
        waitFor("Cafe de la Terminal")
        val ad = compose.onNodeWithText("Cafe de la Terminal").getUnclippedBoundsInRoot()
        // The banner's bottom edge must not pass the top of the Líneas tab label, so it sits above
        // the bar.
        assertTrue(ad.bottom <= compose.onNodeWithText("Líneas").getUnclippedBoundsInRoot().top)
        compose.onNodeWithText("✕").performClick()
        compose.onNodeWithText("Cafe de la Terminal").assertDoesNotExist()
    }

    @Test fun alertsShowEmptyStateAndGoBack() {
        main()
        tab("Perfil")
        compose.onNodeWithText("Alertas").performClick()
        compose.onNodeWithText("No hay alertas activas").assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.onNodeWithText("Modo oscuro").assertExists()
    }
}
