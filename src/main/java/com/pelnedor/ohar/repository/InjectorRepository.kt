/*
 * Wraps the shared Retrofit API service so callers can fetch injector data with suspend functions,
 * mostly passing results straight through. getInjectorDetails merges three sources: the remote
 * injector record, field titles keyed by index (from getFieldTitles) and a per-index stock array
 * (from getInjectorAccessibility), so callers fetch those two first. Image URLs are passed through
 * toHttpsUrlOrNull before being returned.
 */
package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.InjectorData
import com.pelnedor.ohar.objectmodels.injectorchanges.CreatedProposedChangeDto
import com.pelnedor.ohar.objectmodels.injectorchanges.ProposedChangeDto
import com.pelnedor.ohar.utils.toHttpsUrlOrNull

class InjectorRepository {
    private val apiService = RetrofitClient.apiService
    private var titlesCache: Map<Int, String> = emptyMap()

    suspend fun getInjectorNumbers(producer: String): List<String> {
        return apiService.getInjectorNumbers(producer)
    }

    /**
     * Retrieves detailed data for a specific injector by its number.
     *
     * @param number The number of the injector to retrieve details for
     * @param titles Field titles keyed by field index
     * @return InjectorData containing the injector's information
     */
    suspend fun getInjectorDetails(producer: String, number: String, titles: Map<Int, String>, accessibility: Array<Boolean>): InjectorData {
        val remoteInjectorData = apiService.getInjectorData(producer, number);
        val imageUrl = remoteInjectorData.typeImageUrl.toHttpsUrlOrNull();
        // Each field is matched to titles and accessibility by its index; a missing title becomes
        // an empty string, but the accessibility array must cover every field index or the lookup
        // throws.
        val enhancedInjectorFields = remoteInjectorData.fields.map { field ->
            return@map field.copy(title = titles[field.index] ?: "", imageUrl = field.imageUrl.toHttpsUrlOrNull(), isInStock = accessibility[field.index]);
        };
        return remoteInjectorData.copy(
            typeImageUrl = imageUrl,
            fields = enhancedInjectorFields
        )
    }

    suspend fun getFieldChangeOffers(dataFieldId: String): List<ProposedChangeDto> {
        return apiService.getInjectorFieldChangeOffers(dataFieldId);
    }

    suspend fun getReplaceableByField(producer: String, dataText: String, fieldIndex: Int): List<String> {

        // For example, "A | B||" is split and trimmed to "A" and "B", each queried in turn; the
        // merged results lose duplicates and are sorted in natural string order.
        return dataText
            .split("|")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .flatMap { singleDataText ->
                apiService.getReplaceableInjectorsByField(producer, singleDataText, fieldIndex)
            }
            .distinct()
            .sorted();
    }

    suspend fun createFieldChange(dataFieldId: String, changes: String): ProposedChangeDto? {
        return apiService.createInjectorFieldChange(
            CreatedProposedChangeDto(dataFieldId, changes)
        );
    }

    suspend fun getInjectorAccessibility(producer: String, number: String): Array<Boolean> {
        return apiService.getInjectorAccessibility(producer, number);
    }

    suspend fun getFieldTitles(producer: String): Map<Int, String> {
        return apiService.getFieldTitles(producer)
            .mapIndexed { i, s -> i to s }.toMap();
    }

    suspend fun getInjectorsCounts(): Map<String, Int> {
        return apiService.getInjectorsCounts("None").toMap();
    }
}
