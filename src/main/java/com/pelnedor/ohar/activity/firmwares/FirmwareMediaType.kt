/*
 * Maps a route string to one of two media kinds, each carrying a display title.
 */
package com.pelnedor.ohar.activity.firmwares

enum class FirmwareMediaType(
    val routeValue: String,
    val title: String,
) {
    Oscillograms(
        routeValue = "oscillograms",
        title = "Осциллограммы",
    ),
    Pinouts(
        routeValue = "pinouts",
        title = "Распиновки",
    ),
    ;

    companion object {
        fun from(value: String?): FirmwareMediaType {
            // Null or unmatched values, such as "video", fall back to Oscillograms.
            return entries.firstOrNull { it.routeValue == value } ?: Oscillograms
        }
    }
}
