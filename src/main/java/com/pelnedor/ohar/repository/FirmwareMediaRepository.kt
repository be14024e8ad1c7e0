/*
 * Fetches oscillogram and pinout lookup lists, filtered pages and single items from the shared
 * Retrofit API service, then passes the results through the helpers in FirmwareMediaRepositoryKt.
 * Lookup calls catch any failure and return a default-constructed DTO. Page and item calls let
 * exceptions reach the caller. Before each page request, every filter string is trimmed and blank
 * ones are sent as null. Page responses are then wrapped by pageBySize with the requested skip and
 * take, and single items have their image URLs rewritten.
 */
package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.ApiService
import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutFilters
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto

class FirmwareMediaRepository {

    private val apiService: ApiService = RetrofitClient.apiService

    suspend fun getOscillogramLookups(): OscillogramLookupsDto {
        // Any exception from the request or from normalized() is caught here, so callers get a DTO
        // instead of an error when loading lookups fails.
        return runCatching {
            apiService.getOscillogramLookups().normalized()
        }.getOrDefault(OscillogramLookupsDto())
    }

    suspend fun getOscillogramsPage(
        filters: OscillogramFilters = OscillogramFilters(),
        skip: Int = 0,
        take: Int = PAGE_SIZE
    ): PageResult<OscillogramItemDto> {
        // Errors are not caught here, unlike the lookups. A filter of "  " is sent as null and "
        // Audi " as "Audi", so blank inputs do not narrow the query.
        return apiService.getOscillograms(
            brand = filters.brand.cleanSearch(),
            model = filters.model.cleanSearch(),
            engine = filters.engine.cleanSearch(),
            ecuNumber = filters.ecuNumber.cleanSearch(),
            search = filters.search.cleanSearch(),
            skip = skip,
            take = take
        ).let { pageBySize(it, skip, take) }
    }

    /**
     * Each image URL in the returned item passes through withHttpsImages, and failures propagate.
     */
    suspend fun getOscillogram(id: String): OscillogramItemDto {
        return apiService.getOscillogram(id).withHttpsImages()
    }

    suspend fun getPinoutLookups(): PinoutLookupsDto {
        return runCatching {
            apiService.getPinoutLookups().normalized()
        }.getOrDefault(PinoutLookupsDto())
    }

    suspend fun getPinoutsPage(
        filters: PinoutFilters = PinoutFilters(),
        skip: Int = 0,
        take: Int = PAGE_SIZE
    ): PageResult<PinoutItemDto> {
        // This follows the same path as getOscillogramsPage, with the pinout filter fields cleaned
        // the same way.
        return apiService.getPinouts(
            brand = filters.brand.cleanSearch(),
            ecuVendor = filters.ecuVendor.cleanSearch(),
            schemeType = filters.schemeType.cleanSearch(),
            ecuNumber = filters.ecuNumber.cleanSearch(),
            pinoutType = filters.pinoutType.cleanSearch(),
            search = filters.search.cleanSearch(),
            skip = skip,
            take = take
        ).let { pageBySize(it, skip, take) }
    }

    suspend fun getPinout(id: String): PinoutItemDto {
        return apiService.getPinout(id).withHttpsImages()
    }
}
