/*
 * Each test calls a client as a suspend function inside runBlocking and checks the Result it
 * returns against data StubServer computes from its files.
 */
package com.rennotra

import android.content.Context
import com.rennotra.data.model.MockData
import com.rennotra.data.remote.AdvertisingClient
import com.rennotra.data.remote.KmlRouteClient
import com.rennotra.data.remote.MonitorFleetClient
import com.rennotra.data.remote.StopArrivalsHttpException
import com.rennotra.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the network jobs rest on, through the app's own clients. */
class NetworkRulesTest : AppTest() {
    /**
     * The first fetch caches a1 and a2, so the 503 that follows is hidden by the cache.
     */
    @Test fun adsFallBackToACacheYoungerThanFiveMinutes() = runBlocking {
        val ads = AdvertisingClient.fetchActiveAds(context, "home").getOrThrow()
        assertEquals(listOf("a1", "a2"), ads.map { it.id })

        StubServer.failures["/api/ads/active"] = 503
        assertEquals(ads, AdvertisingClient.fetchActiveAds(context, "home").getOrThrow())

        // System.currentTimeMillis does not move under Robolectric: age the cache entry instead.
        val prefs = context.getSharedPreferences("advertising_cache", Context.MODE_PRIVATE)
        val entry = JSONObject(prefs.getString("ads_HOME", null)!!)
        // Backdating by 5 × 60 000 + 1 = 300 001 ms puts the entry just past five minutes old, so
        // the next 503 is no longer covered.
        entry.put("cachedAtMillis", entry.getLong("cachedAtMillis") - 5 * 60_000L - 1)
        prefs.edit().putString("ads_HOME", entry.toString()).commit()
        val error = AdvertisingClient.fetchActiveAds(context, "home").exceptionOrNull()
        assertTrue("$error", error?.message.orEmpty().contains("HTTP 503"))
    }

    @Test fun currentVehicleSurvivesTheCache() = runBlocking {
        val vehicle = MonitorFleetClient.fetchCurrentVehicle().getOrThrow()!!
        assertEquals("17752 Interno 17", "${vehicle.deviceId} ${vehicle.label}")
        MonitorFleetClient.saveCachedVehicle(context, vehicle)
        // Equality on the read-back vehicle shows that every field survives the save.
        assertEquals(vehicle, MonitorFleetClient.readCachedVehicle(context)?.vehicle)
    }

    @Test fun routeKeepsOnlyLineStringCoordinatesInOrder() = runBlocking {
        val kmlUrl = MockData.busLines.first { it.id == "49bis" }.kmlUrl
        val points = KmlRouteClient.fetchRoutePoints(kmlUrl).getOrThrow().map { it.latitude to it.longitude }
        // The count and both ends together pin which coordinates are kept and their order.
        assertEquals(10, points.size)
        assertEquals(-24.1858 to -65.2995, points.first())
        assertEquals(-24.2200 to -65.2790, points.last())
    }

    @Test fun stopArrivalsAreRateLimited() = runBlocking {
        // The stub allows five arrivals calls per client address within ten seconds: the sixth
        // makes six in the window and gets 429.
        val results = (1..6).map { MonitorFleetClient.fetchStopArrivals("49bis", "s1") }
        assertEquals(listOf("17"), results.first().getOrThrow().arrivals.map { it.internalNumber })
        assertTrue(results.take(5).all { it.isSuccess })
        assertEquals(429, (results.last().exceptionOrNull() as StopArrivalsHttpException).statusCode)
    }

    @Test fun publicLinesAndStopsKeepTheirIds() = runBlocking {
        val line = MonitorFleetClient.fetchPublicLines().getOrThrow().first { it.id == "49bis" }
        // Active buses and ONLINE come from the stub counting fleet vehicles assigned to the line;
        // stop ids follow each stop's order field.
        assertEquals(1 to "ONLINE", line.activeBuses to line.status)
        assertEquals(listOf("s1", "s2", "s6", "s5"), MonitorFleetClient.fetchLineStops("49bis").getOrThrow().map { it.id })
    }
}
