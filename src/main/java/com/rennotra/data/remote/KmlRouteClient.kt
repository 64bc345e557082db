/*
 * Downloads a KML document over HTTP on the IO dispatcher and turns the coordinates of its
 * LineString elements into one flat list of route points. fetchRoutePoints owns the connection and
 * reads the whole body as text, then hands it to parseKmlCoordinates. That method walks the XML
 * with a pull parser and passes each coordinate tuple to parseCoordinate. Network, HTTP and XML
 * failures all end up as a failed Result rather than a thrown exception.
 */
package com.rennotra.data.remote

import com.rennotra.ui.components.RoutePoint

import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object KmlRouteClient {
    suspend fun fetchRoutePoints(kmlUrl: String): Result<List<RoutePoint>> = withContext(Dispatchers.IO) {
        runCatching {
            // A blank URL is a successful empty route, not a failure.
            if (kmlUrl.isBlank()) return@runCatching emptyList()

            val connection = (URL(kmlUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 10_000
                setRequestProperty("Accept", "application/vnd.google-earth.kml+xml,text/xml,*/*")
            }
            val body = try {
                val responseCode = connection.responseCode
                val isSuccess = responseCode in 200..299
                // For non-2xx codes the error stream is read instead; when there is none, the
                // failure carries only the status code.
                val stream = if (isSuccess) {
                    connection.inputStream
                } else {
                    connection.errorStream
                        ?: throw IllegalStateException("Google My Maps respondio HTTP $responseCode")
                }
                val text = stream.bufferedReader().use { it.readText() }
                // The error body is read only to include a short excerpt in the failure message
                check(isSuccess) { "Google My Maps respondio HTTP $responseCode: ${text.take(160)}" }
                text
            } finally {
                // Runs whether reading succeeds or throws, so the connection is released in both
                // cases.
                connection.disconnect()
            }

            parseKmlCoordinates(body)
        }
    }

    private fun parseKmlCoordinates(kml: String): List<RoutePoint> {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(kml))

        val points = mutableListOf<RoutePoint>()
        // Tracks whether the parser is inside a LineString, so coordinates under Point or other
        // geometries are skipped; several LineStrings are appended in document order.
        var inLineString = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "LineString" -> inLineString = true
                        "coordinates" -> if (inLineString) {
                            // nextText leaves the parser on the closing coordinates tag, so the
                            // next() at the bottom of the loop moves past it. Tuples are separated
                            // by whitespace, e.g. "-58.38,-34.60,0 -58.39,-34.61,0" yields two
                            // points.
                            val raw = parser.nextText().trim()
                            raw.split(Regex("\\s+"))
                                .mapNotNull { parseCoordinate(it) }
                                .forEach { points += it }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "LineString") inLineString = false
                }
            }
            event = parser.next()
        }
        return points
    }

    // KML coordinates are "longitude,latitude[,altitude]"
    private fun parseCoordinate(value: String): RoutePoint? {
        // Extra parts such as altitude are ignored; a tuple with fewer than two parts or a
        // non-numeric value is dropped by returning null.
        val parts = value.split(",")
        if (parts.size < 2) return null
        val lng = parts[0].toDoubleOrNull() ?: return null
        val lat = parts[1].toDoubleOrNull() ?: return null
        return RoutePoint(latitude = lat, longitude = lng)
    }
}
