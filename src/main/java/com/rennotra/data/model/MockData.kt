/*
 * Holds fixed in-memory sample data in one object: bus lines, buses, alerts, trip history, stops
 * and the current user. Every line is built through routeLine, which fills the fields shared by
 * all routes and derives both map URLs from one map id, so a line's viewer URL and KML URL always
 * refer to the same map. Entries refer to each other by plain strings: the user's favorites use
 * BusLine.id, while stops and history use the line's display number. Renaming either field means
 * updating those references by hand.
 */
package com.rennotra.data.model

object MockData {

    /**
     * Builds the Google My Maps viewer URL for a map id; routeLine stores the result as mapUrl.
     */
    private fun myMapsUrl(id: String) =
        "https://www.google.com/maps/d/viewer?mid=$id"

    /**
     * Builds the KML download URL for the same map id, adding forcekml=1 as a second query
     * parameter; routeLine stores the result as kmlUrl.
     */
    private fun myMapsKmlUrl(id: String) =
        "https://www.google.com/maps/d/kml?mid=$id&forcekml=1"

    /**
     * Wraps the BusLine constructor with defaults for a line without live data: offline, zero
     * active buses, not a favorite, and the orange default color. The frequency is always
     * "Recorrido" because routeLine takes no parameter for it. One mapId feeds both URLs. Example:
     * routeLine("5", ...) given only a color yields status OFFLINE and activeBuses 0.
     */
    private fun routeLine(
        id: String, number: String, name: String,
        routeStart: String, routeEnd: String,
        mapId: String,
        color: String = "#F57C00",
        status: LineStatus = LineStatus.OFFLINE,
        activeBuses: Int = 0,
        isFavorite: Boolean = false
    ) = BusLine(
        id = id, number = number, name = name, color = color,
        status = status, frequency = "Recorrido",
        routeStart = routeStart, routeEnd = routeEnd,
        activeBuses = activeBuses,
        mapUrl = myMapsUrl(mapId), kmlUrl = myMapsKmlUrl(mapId),
        isFavorite = isFavorite
    )

    /**
     * Ids are unique here and tell apart route variants that share a number, such as "2-peron" and
     * "2-savio", which both have number "2", so number alone does not identify a line. Only the
     * "49bis" entry overrides the defaults, passing ONLINE, one active bus and isFavorite true
     * positionally after its color. Every other entry stays offline with no buses.
     */
    val busLines = listOf(
        routeLine("2-peron", "2", "Linea 2 x Peron", "31 de Agosto (Tupac)", "H. Ninos", "1TSzIhaJb-72u_5PvnTbXoTm2C7LfVFc", "#0B6E4F"),
        routeLine("2-savio", "2", "Linea 2 x Savio", "31 de Agosto (Tupac)", "H. Ninos", "1eBz-IYpmGpPjPfEjKLBd0gnXLzG3SOA", "#0E7490"),
        routeLine("3", "3", "Linea 3", "Tte. Bolsan", "H. Ninos", "1eAPe8EHTBoj2YFOM9x-yiQl91dbaFLs", "#2563EB"),
        routeLine("4", "4", "Linea 4", "Cnel. Arias", "Los Perales", "1U30Pf_5Dr19Ha_y8e2ClSI5w4FdFFDM", "#7C3AED"),
        routeLine("4-flash", "4", "Linea 4 x Flash", "Cnel. Arias", "Los Perales", "1EuE9nxCbY1bVjj0btbi4VcZUQ169Zzo", "#C026D3"),
        routeLine("5", "5", "Linea 5", "H. Ninos", "Av. Forestal", "1o5FlExbyvsWmPp8EFfnNBQzPw-_XkeQ", "#DC2626"),
        routeLine("6", "6", "Linea 6", "44 Viv", "C. Nieva / C. Cultural", "1xywBoVihBMpgOVlQn_8tv7moUgr-WvQ", "#EA580C"),
        routeLine("8-peron", "8", "Linea 8 x Peron", "B. Bicentenario", "H. Ninos", "1BSzriz-yQnYZZj348-fM4jlKeYDut3k", "#CA8A04"),
        routeLine("8-savio", "8", "Linea 8 x Savio", "B. Bicentenario", "H. Ninos", "1fOc6Ylevf-xhSz8A3bXZZNfusBM6lAk", "#65A30D"),
        routeLine("10", "10", "Linea 10", "Malvinas", "H. Ninos", "1qOGLLOVOPpg16DGwbK8wZRioKF0P1_o", "#16A34A"),
        routeLine("11", "11", "Linea 11", "ATSA", "H. Ninos", "1kMYPAk36Wl80iMzEEbcaW90t3HaaL7Y", "#059669"),
        routeLine("12", "12", "Linea 12", "Malvinas", "Huaico", "1BT5HXwT48y6azIXMT91xnzhf2wH0jow", "#0891B2"),
        routeLine("15", "15", "Linea 15", "V. Jardin de Reyes", "Alem", "11LrTz0N4r0NFbQCla6sa1XLVMgZh_k4", "#0284C7"),
        routeLine("16", "16", "Linea 16", "C. Cultural", "Arganaraz", "1IWjRlXtoyf9xDiNdL16fIqZ1GrcpfIk", "#4F46E5"),
        routeLine("17", "17", "Linea 17", "Sajama", "H. Ninos", "1e09DpmeMgi4NBvDVdkLA1pnt54CJquY", "#9333EA"),
        routeLine("18", "18", "Linea 18", "Cnel. Arias", "La Posta", "1I40qfVd3_DeMpDB-hrSV8LTYnEFmKf0", "#BE185D"),
        routeLine("19", "19", "Linea 19", "Barcena", "H. Ninos", "1gEQnmXPaDrgLPdl-9KhZeuXlR9aDWIw", "#E11D48"),
        routeLine("20", "20", "Linea 20", "30 Ha", "H. Ninos", "10TI8P3F3sJn6cgx_pI8mEYLpE-hL7Nw", "#EF4444"),
        routeLine("21", "21", "Linea 21", "A. Com", "H. Ninos", "1HXvQlxQ5odxFQi00mq0onSsjVM3u0KY", "#F97316"),
        routeLine("24", "24", "Linea 24", "Rotonda Chango Mas", "H. Ninos", "1wpNAJlYytiEVL17uy14fevVoXxKRU8o", "#D97706"),
        routeLine("25", "25", "Linea 25", "H. Ninos", "Malvinas", "1cjfzaJmzSZ8PMrkcMdv6cRAzrosHg0I", "#84CC16"),
        routeLine("27", "27", "Linea 27", "Azopardo", "H. Ninos", "19sA5C6SC-wIY9a2QyI8G1siLLmaF6Jo", "#22C55E"),
        routeLine("28", "28", "Linea 28", "Alem", "Huaico", "1OSbFD_L4b6w_N5ae7k6xgtdXjtoy_ck", "#14B8A6"),
        routeLine("30", "30", "Linea 30", "18 Ha", "H. Ninos", "1Lc52rSlTTqKD_Mu4bfvzTYizUi6evbY", "#06B6D4"),
        routeLine("32", "32", "Linea 32", "Puerto Argentino", "H. Ninos", "1rONMXtZjOzJRPwTqAd4Dy25u8JMYFzQ", "#0EA5E9"),
        routeLine("33", "33", "Linea 33", "N. Terminal", "Los Perales", "1m8xa3YuBoA_doItTDKBrlDkjhOPAnmQ", "#3B82F6"),
        routeLine("34", "34", "Linea 34", "Alberdi", "H. Ninos", "1p5I4xASk0aZ_vfgs31smziSJfAE46J8", "#6366F1"),
        routeLine("35", "35", "Linea 35", "Nogales", "Alem", "15QLinAFo1blI81KbZhRklIMRhsdrNWM", "#8B5CF6"),
        routeLine("36", "36", "Linea 36", "Leon", "Alem", "1keytsnAj85Gdiwsv30ASySPlziSssCA", "#A855F7"),
        routeLine("38", "38", "Linea 38", "Termas de Reyes", "Alem", "1lPlQOH5ytH2xGoIPQ8fqvtKvPKoH4nw", "#D946EF"),
        routeLine("39", "39", "Linea 39", "Alem", "Leon", "1wSGZ0vvcprD8OH1WqH2KJHD7pTYt0cY", "#EC4899"),
        routeLine("40", "40", "Linea 40", "Sgto. Cabral", "H. Ninos", "1ufuRGithdt-6JfPbvvfnjn4lW3gXFcg", "#F43F5E"),
        routeLine("41", "41", "Linea 41", "El Balcon", "H. Ninos", "1NyVkwM4qzzMrvgYus4UzSjBsfRKu2E0", "#B91C1C"),
        routeLine("44", "44", "Linea 44", "Barrio Norte", "H. Ninos", "1HU4uAV3p9dih3ZOUg7rrffvJ4Cqkzlk", "#92400E"),
        routeLine("45", "45", "Linea 45", "Calle Manzana (Tupac)", "H. Ninos", "1_EI1eD8M67_xu5bvyezHpAYzSPVBeOc", "#A16207"),
        routeLine("46", "46", "Linea 46", "N. Terminal", "ANSES", "1tZ6WpUrBfBDynuGwZVN8UC3sSqZ93_8", "#4D7C0F"),
        routeLine("49bis", "49 BIS", "Santa Ana - 72 Viv - H. Ninos", "72 Viv", "H. Ninos", "1sw3akcsapXPBGsqGWWytY4OO74ZrEOg", "#F57C00", LineStatus.ONLINE, 1, true),
        routeLine("52", "52", "Linea 52", "B. Odij (47 Ha)", "H. Ninos", "1sk4PSH6jICp7xZQ_Yh8znBLBiginqzQ", "#15803D")
    )

    /**
     * Both this list and alerts below are typed empty lists, so readers get no Bus or Alert
     * entries from this object.
     */
    val buses = emptyList<Bus>()
    val alerts = emptyList<Alert>()

    /**
     * The single history entry names its line by number, "49 BIS", which matches BusLine.number of
     * the "49bis" line rather than its id.
     */
    val history = listOf(
        TripHistory("h1", "49 BIS", "Santa Ana - Centro - Alto Comedero", "Hoy", "Centro", "Alto Comedero", "GPS activo")
    )

    /**
     * Each stop's last argument lists line numbers in the same "49 BIS" form as the history entry,
     * so matching a stop to a BusLine compares against number, not id.
     */
    val stops = listOf(
        Stop("s1", "Plaza Belgrano", -24.1858, -65.2995, listOf("49 BIS")),
        Stop("s2", "Terminal de Omnibus", -24.2020, -65.2940, listOf("49 BIS")),
        Stop("s5", "Alto Comedero", -24.2200, -65.2790, listOf("49 BIS")),
        Stop("s6", "Av. Forestal", -24.2132, -65.2826, listOf("49 BIS"))
    )

    /**
     * favoriteLines holds BusLine ids, so "49bis" must match an id in busLines. It is the same line
     * that is flagged isFavorite there.
     */
    val currentUser = User(
        id = "u1",
        name = "Usuario Santa Ana",
        email = "usuario@transporte.example",
        favoriteLines = listOf("49bis")
    )
}
