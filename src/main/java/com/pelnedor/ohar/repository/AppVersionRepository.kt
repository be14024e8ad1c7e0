package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.ApiService
import com.pelnedor.ohar.objectmodels.System.SoftwareVersion

class AppVersionRepository(
    private val apiService: ApiService
) {
    // Consulta a la API la versión publicada de la app Android
    suspend fun getAppVersion(): SoftwareVersion {

        // The product key is fixed, so this always asks for the Android build's published version.
        return apiService.getSoftwareVersion("OHAR.Android")
    }
}
