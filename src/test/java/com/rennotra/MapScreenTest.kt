package com.rennotra

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.rennotra.data.remote.MonitorFleetClient
import com.rennotra.data.remote.MonitorFleetVehicle
import com.rennotra.stubs.StubServer
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapScreenTest : AppTest() {
    private fun openMap() {
        signedIn()
        launch()
        waitFor("Líneas de autobús")
        // Lazy rows exist only once scrolled into view; onFirst keeps the click working if the
        // name appears on more than one node.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Santa Ana - 72 Viv - H. Ninos"))
        compose.onAllNodesWithText("Santa Ana - 72 Viv - H. Ninos").onFirst().performClick()
        compose.waitForIdle()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Ver en mapa"))
        compose.onNodeWithText("Ver en mapa").performClick()
    }

    /**
     * Polls for up to 10 s; fetchSemanticsNodes on an all-nodes query gives an empty list rather
     * than failing while the map is still loading.
     */
    private fun waitForMap(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    private fun choose(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
        // onNodeWithText fails on several matches, so the substring must name a single node on
        // screen.
        compose.onNodeWithText(text, substring = true).performClick()
    }

    @Test fun mapShowsRouteStopsAndBusThenGoesBack() {
        openMap()
        waitForMap("Recorridos: 1, paradas: 4, buses: 1")
        compose.onNodeWithText("Mapa · 49 BIS").assertExists()
        waitFor("Interno 17 · 24 km/h")
        compose.onNodeWithContentDescription("Volver").performClick()
        // The title vanishing shows that Back left the map screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Mapa · 49 BIS").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun offlineMapSaysSoAndShowsTheCachedBusWithItsAge() {
        MonitorFleetClient.saveCachedVehicle(
            context, MonitorFleetVehicle(17752, "17", "Interno 17", "49 BIS", "49bis", "Santa Ana - 72 Viv - H. Ninos",
                "#F57C00", -24.1870, -65.2990, 24.0, 180.0, "2026-03-02T13:05:00Z")
        )
        // The fleet and KML paths fail but line-stops does not, hence 0 routes yet 4 stops, and
        // the one bus comes from the cache saved above.
        StubServer.failures["/api/public/fleet"] = 503
        StubServer.failures["/maps/d/kml"] = 503
        openMap()
        waitFor("No se pudo cargar el recorrido de la línea 49 BIS")
        waitFor("Última posición conocida de Interno 17, hace 0 min")
        waitForMap("Recorridos: 0, paradas: 4, buses: 1")
    }

    @Test fun nearestStopFirstAndItsArrivals() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = -24.2195 // beside Alto Comedero, the last stop of 49 BIS
                longitude = -65.2795
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        openMap()
        waitForMap("Recorridos: 1, paradas: 4, buses: 1")
        choose("Paradas cercanas")
        waitFor("Alto Comedero · ", substring = true)
        // Among clickable rows containing " · ", the first must be Alto Comedero, the stop beside
        // the simulated fix, so the nearest stop leads the list.
        compose.onAllNodes(hasClickAction() and hasText(" · ", substring = true)).onFirst()
            .assert(hasText("Alto Comedero · ", substring = true))
        choose("Alto Comedero · ")
        waitFor("Interno 17 · ida · ", substring = true)

        // No bus on the line: no estimate; then the monitor's rate limit.
        StubServer.overrides["fleet.json"] = """{"vehicles": []}"""
        choose("Alto Comedero · ")
        waitFor("Sin arribos estimados para esta parada")
        StubServer.failures["/api/public/stop-arrivals"] = 429
        choose("Alto Comedero · ")
        waitFor("Demasiadas consultas, probá en unos segundos")
    }
}
