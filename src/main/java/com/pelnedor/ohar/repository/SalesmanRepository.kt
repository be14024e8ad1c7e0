package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.SalesmanInfoDto
import java.util.UUID

class SalesmanRepository {
    private val apiService = RetrofitClient.apiService

    /**
     * Retrieves public information about a salesman by its unique identifier.
     *
     * @param salesmanId The unique identifier of the salesman to retrieve information for
     * @return SalesmanInfoDto containing the salesman's public information
     */
    suspend fun getPublicInfo(salesmanId: String): SalesmanInfoDto {
        // UUID.fromString throws IllegalArgumentException for a malformed id before any request is
        // sent.
        return apiService.getSalesmanPublicInfo(UUID.fromString(salesmanId));
    }
}
