/*
 * Opens a line's detail through the search field and checks its favorite toggle, the map links and
 * the rows further down the list, including a line that has no stops.
 */
package com.rennotra

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.rennotra.data.model.MockData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LineDetailTest : AppTest() {
    /**
     * Requires exactly one text-input node on the main screen, since onNode fails when it finds
     * none or several.
     */
    private fun open(query: String, name: String) {
        signedIn()
        launch()
        waitFor("Líneas de autobús")
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNodeWithText(name).performClick()
        waitFor("Paradas principales")
    }

    // Rows below the fold are not composed: scroll the detail's list until the row is there.
    private fun scrollTo(text: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while no row matches, so runCatching turns each attempt into
        // a retry until the row appears or 10 s pass.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test fun detailShowsStopsBusFavoriteAndMapsLink() {
        // The query "49" leads to the line whose id is "49bis". It starts out as a favorite, so
        // the first tap removes it and the icon's description flips to "Agregar a favoritas".
        open("49", "Santa Ana - 72 Viv - H. Ninos")
        compose.onNodeWithContentDescription("Quitar de favoritas").performClick()
        compose.onNodeWithContentDescription("Agregar a favoritas").assertExists()

        compose.onNodeWithText("Abrir Google Maps").performClick()
        // Robolectric records started activities, and nextStartedActivity returns the one the
        // Google Maps button started.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(MockData.busLines.first { it.id == "49bis" }.mapUrl, intent.dataString)

        scrollTo("Plaza Belgrano")
        scrollTo("Interno 17")
    }

    @Test fun lineWithoutStopsShowsEmptyRowAndOpensMap() {
        open("52", "Linea 52")
        scrollTo("Sin paradas cargadas")
        compose.onNodeWithText("Ver en mapa").performClick()
        waitFor("Mapa", substring = true)
        // The detail's heading is gone, which shows that "Ver en mapa" left the detail screen
        // instead of adding to it.
        compose.onNodeWithText("Paradas principales").assertDoesNotExist()
    }
}
