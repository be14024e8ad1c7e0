/*
 * Holds the helpers the repository applies to API data: the default page size, trimming of search
 * filters, normalization of lookup option lists and rewriting of image URLs. Every lookup list
 * goes through the same normalizedOptions rules. Image rewriting maps each image's url: paths with
 * a leading slash are resolved on a fixed host, and all other values go to toHttpsUrlOrNull.
 */
@file:JvmName("FirmwareMediaRepositoryKt")

package com.pelnedor.ohar.repository

import com.pelnedor.ohar.objectmodels.firmwares.FirmwareImageDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto
import com.pelnedor.ohar.utils.toHttpsUrlOrNull

internal const val PAGE_SIZE = 50

/**
 * null stays null, "   " becomes null, and " bmw " becomes "bmw".
 */
internal fun String?.cleanSearch(): String? = this?.trim()?.takeIf { it.isNotBlank() }

/**
 * copy keeps every field except the listed ones. A null list becomes empty, and ["Audi", "audi ",
 * " "] becomes ["Audi"] because distinctBy keeps the first spelling.
 */
internal fun OscillogramLookupsDto.normalized(): OscillogramLookupsDto =
    copy(
        brands = brands.normalizedOptions(),
        models = models.normalizedOptions(),
        engines = engines.normalizedOptions(),
        ecuNumbers = ecuNumbers.normalizedOptions()
    )

internal fun PinoutLookupsDto.normalized(): PinoutLookupsDto =
    copy(
        brands = brands.normalizedOptions(),
        ecuVendors = ecuVendors.normalizedOptions(),
        ecuNumbers = ecuNumbers.normalizedOptions(),
        schemeTypes = schemeTypes.normalizedOptions(),
        pinoutTypes = pinoutTypes.normalizedOptions()
    )

// Trimmed, non-blank, case-insensitively unique and sorted options.
private fun List<String>?.normalizedOptions(): List<String> =
    orEmpty()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinctBy { it.lowercase() }
        .sortedWith(String.CASE_INSENSITIVE_ORDER)

/**
 * A null images list stays null rather than becoming empty, and each image is copied with only its
 * url changed.
 */
internal fun OscillogramItemDto.withHttpsImages(): OscillogramItemDto =
    copy(images = images?.map { it.withHttpsUrl() })

internal fun PinoutItemDto.withHttpsImages(): PinoutItemDto =
    copy(images = images?.map { it.withHttpsUrl() })

private fun FirmwareImageDto.withHttpsUrl(): FirmwareImageDto =
    copy(url = url.toFirmwareImageUrlOrNull())

// Relative paths are resolved against the API host.
private fun String?.toFirmwareImageUrlOrNull(): String? {
    // A null url is turned into an empty string before the checks below.
    val rawUrl = this?.trim().orEmpty()
    return when {
        // The leading slash is kept, so "/img/a.png" is appended directly after the host with no
        // extra separator.
        rawUrl.startsWith("/") -> "https://api.firmware-media.example$rawUrl"
        else -> rawUrl.toHttpsUrlOrNull()
    }
}
