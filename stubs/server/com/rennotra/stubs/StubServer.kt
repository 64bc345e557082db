/*
 * Answers HTTP requests on a loopback port with JSON, KML or image bodies computed on each request
 * from the files under stubs/data. install starts the server once and, once per JVM, routes every
 * https URL to it over plain http, keeping only the path and query. Tests steer answers through
 * failures, which short-circuit a path with a status, and overrides, which replace a data file's
 * text; reset clears both and the per-address call history behind the arrivals limit.
 */
package com.rennotra.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stands in for the bus monitor (https://monitor.example), the ads API (https://api.example) and
 * the Google My Maps KML export, on 127.0.0.1. Answers are computed from the data files in
 * stubs/data, read on each request.
 */
object StubServer {
    /** Path → status code answered instead. */
    val failures = ConcurrentHashMap<String, Int>()

    /** Data file name (relative to stubs/data) → replacement text. */
    val overrides = ConcurrentHashMap<String, String>()

    private val calls = ConcurrentHashMap<String, MutableList<Long>>()
    private var server: HttpServer? = null
    private val dir get() = File(System.getProperty("stubs.data") ?: System.getProperty("user.dir") + "/stubs/data")

    fun reset() {
        failures.clear()
        overrides.clear()
        calls.clear()
    }

    /** Starts the server once and sends every https URL opened in this JVM to it. */
    @Synchronized
    fun install() {
        val started = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
            createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
            // The dispatcher thread inherits daemon status from the thread that starts it.
            thread(isDaemon = true) { start() }.join()
        }
        server = started
        // Robolectric class loaders each get their own server; the handler reads the port on each open.
        System.setProperty("stubs.port", "${started.address.port}")
        if (System.getProperty("stubs.routed") == null) {
            System.setProperty("stubs.routed", "true")
            // The JVM accepts a stream handler factory only once and throws an Error on a second
            // call, so a system property, shared across Robolectric class loaders, guards it.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL) =
                        URL("http://127.0.0.1:${System.getProperty("stubs.port")}${url.file}").openConnection()
                }
            }
        }
    }

    private fun text(name: String) = overrides[name] ?: File(dir, name).takeIf { it.isFile }?.readText()

    private fun data(name: String, key: String) = JSONObject(text(name)!!).getJSONArray(key).let { array ->
        (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        failures[path]?.let { return send(exchange, it, """{"error":"HTTP $it"}""") }
        when (path) {
            "/api/public/fleet" -> send(exchange, 200, json("vehicles", data("fleet.json", "vehicles")))
            "/api/public/lines" -> {
                val fleet = data("fleet.json", "vehicles")
                send(exchange, 200, json("lines", data("lines.json", "lines").map { line ->
                    val buses = fleet.count { it.optString("assignedLineId") == line.optString("id") }
                    line.put("activeBuses", buses).put("status", if (buses > 0) "ONLINE" else "OFFLINE")
                }))
            }
            "/api/public/line-stops" -> send(exchange, 200, json("stops", stops(query["lineId"])))
            "/api/public/stop-arrivals" -> arrivals(exchange, query["lineId"].orEmpty(), query["stopId"].orEmpty())
            "/api/public/app-version" -> send(exchange, 200, text("app-version.json")!!)
            "/api/ads/active" -> send(exchange, 200, json("ads", data("ads.json", "ads").filter {
                it.optString("placement").equals(query["placement"], ignoreCase = true)
            }.map { ad ->
                val image = ad.optString("imageUrl")
                if (image.startsWith("/")) ad.put("imageUrl", "http://127.0.0.1:${exchange.localAddress.port}$image") else ad
            }))
            "/maps/d/kml" -> text("kml/${query["mid"]}.kml")?.let { send(exchange, 200, it, "application/vnd.google-earth.kml+xml") }
                ?: send(exchange, 404, """{"error":"not found"}""")
            else -> File(dir, "ads/" + path.removePrefix("/ads/img/")).takeIf { path.startsWith("/ads/img/") && it.isFile }
                ?.let { send(exchange, 200, it.readBytes(), "image/png") }
                ?: send(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun stops(lineId: String?): List<JSONObject> {
        val lines = data("lines.json", "lines").associateBy { it.optString("id") }
        return data("stops.json", "stops").filter { lineId == null || it.optString("lineId") == lineId }
            .sortedBy { it.optInt("order") }
            .map { stop ->
                val line = lines[stop.optString("lineId")] ?: return@map stop
                stop.put("lineNumber", line.opt("number")).put("lineName", line.opt("name")).put("color", line.opt("color"))
            }
    }

    private fun arrivals(exchange: HttpExchange, lineId: String, stopId: String) {
        val now = System.currentTimeMillis()
        val recent = calls.getOrPut(exchange.remoteAddress.address.hostAddress) { mutableListOf() }
        val limited = synchronized(recent) {
            recent.removeAll { now - it > 10_000 }
            recent += now
            recent.size > 5
        }
        if (limited) return send(exchange, 429, """{"error":"Demasiadas consultas"}""")
        val stop = stops(lineId).firstOrNull { it.optString("id") == stopId }
            ?: return send(exchange, 404, """{"error":"Parada no encontrada"}""")
        val arrivals = data("fleet.json", "vehicles").filter { it.optString("assignedLineId") == lineId }.map { bus ->
            val meters = distance(bus.optDouble("latitude"), bus.optDouble("longitude"), stop.optDouble("latitude"), stop.optDouble("longitude"))
            val kmh = bus.optDouble("speedKmh").takeIf { it >= 5 } ?: 20.0
            JSONObject().put("internalNumber", bus.optString("internalNumber")).put("direction", stop.optString("direction"))
                .put("status", "En camino").put("etaMinutes", ceil(meters / (kmh * 1000 / 60)).toInt())
                .put("distanceRemainingMeters", meters)
        }.sortedBy { it.getInt("etaMinutes") }
        send(exchange, 200, JSONObject().put("lineId", lineId).put("stopId", stopId).put("etaAvailable", arrivals.isNotEmpty())
            .put("updatedAt", Instant.now().toString()).put("arrivals", JSONArray(arrivals)).toString())
    }

    // Great-circle (haversine) distance in meters
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val h = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }

    private fun json(key: String, items: List<JSONObject>) = JSONObject().put(key, JSONArray(items)).toString()

    private fun send(exchange: HttpExchange, code: Int, body: String, type: String = "application/json") =
        send(exchange, code, body.toByteArray(), "$type; charset=utf-8")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
