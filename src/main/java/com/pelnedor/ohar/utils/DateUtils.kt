/*
 * Turns a modification timestamp string into dd.MM.yyyy. It tries the ISO offset, instant and
 * local date-time parsers in turn, then falls back to cutting the first YYYY-MM-DD run out of the
 * text. runCatching swallows each parser's exception, so a failure just moves on to the next
 * attempt, while a success returns straight from the inline block.
 */
package com.pelnedor.ohar.utils

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object DateUtils {

    private val OUT_FMT: DateTimeFormatter =
        DateTimeFormatter.ofPattern("dd.MM.yyyy")

    // fallback: поймать YYYY-MM-DD даже если tz/время в странном формате
    private val YMD_REGEX = Regex("""(\d{4})-(\d{2})-(\d{2})""")

    fun toDdMMyyyy(modified: String?): String? {
        if (modified.isNullOrBlank()) return null

        // 1) Пытаемся как ISO_OFFSET_DATE_TIME (2025-12-14T12:29:39+03:00)
        runCatching {
            return OffsetDateTime.parse(modified).toLocalDate().format(OUT_FMT)
        }

        // 2) ISO_INSTANT (2025-12-14T09:29:39Z)
        runCatching {
            // An instant is shifted to the device zone, so a late-evening UTC time can show as the
            // next day in zones east of UTC.
            return Instant.parse(modified)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .format(OUT_FMT)
        }

        // 3) ISO_LOCAL_DATE_TIME без зоны (2025-12-14T12:29:39)
        runCatching {
            return LocalDateTime.parse(modified).toLocalDate().format(OUT_FMT)
        }

        // 4) Fallback: вырезаем YYYY-MM-DD из строки
        YMD_REGEX.find(modified)?.destructured?.let { (y, m, d) ->
            return "$d.$m.$y"
        }

        // Reached only when no parser succeeds and no YYYY-MM-DD run is found, for example with a
        // bare year.
        return null
    }

    /**
     * Never returns null: null, blank or unparseable input becomes the dash placeholder.
     */
    fun toDdMMyyyyOrDash(modified: String?, placeholder: String = "—"): String =
        toDdMMyyyy(modified) ?: placeholder
}
