package com.rennotra.data.remote

import org.json.JSONObject

/**
 * Missing, JSON null or non-numeric fields give null, never NaN.
 */
internal fun JSONObject.optNullableDouble(name: String): Double? {
    return if (!has(name) || isNull(name)) null else optDouble(name).takeIf { !it.isNaN() }
}

internal fun JSONObject.optNullableString(name: String): String? {
    return if (!has(name) || isNull(name)) null else optString(name).takeIf { it.isNotBlank() }
}
