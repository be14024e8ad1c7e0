package com.pelnedor.ohar.repository

import com.pelnedor.ohar.api.RetrofitClient
import com.pelnedor.ohar.objectmodels.SparePart

/**
 * Ключ для хронологической сортировки детали. Предпочитаем `modified`
 * над `created`; пустые значения пропускаются. Сравнивается как строка.
 */
private fun SparePart.actualitySortKey(): String =
    modified?.takeIf { it.isNotBlank() }
        ?: created?.takeIf { it.isNotBlank() }
        ?: ""

class SparePartRepository {
    private val apiService = RetrofitClient.apiService

    /**
     * Возвращает все детали с заданным артикулом, отсортированные по актуальности
     * (свежие записи сначала).
     */
    suspend fun getSparePartByVendorCode(vendorCode: String): List<SparePart> {
        return apiService.getSparePartsByVendor(vendorCode).sortedByDescending { it.actualitySortKey() }
    }

    /**
     * Возвращает одну страницу из общего каталога деталей.
     *
     * Отсортировано хронологически (свежие сначала) — это делается на стороне
     * клиента поверх ответа сервера.
     */
    suspend fun getSparePartsPage(skip: Int = 0, take: Int = PAGE_SIZE): PageResult<SparePart> {
        val response = apiService.getSparePartsPage(skip, take)
        // Sorting covers only this page, not the whole catalogue, so order across pages follows
        // the server.
        val sorted = response.items.sortedByDescending { it.actualitySortKey() }
        // The next offset is based on the skip the server reports, not the one requested.
        return pageByTotal(sorted, offset = response.skip, totalCount = response.totalCount)
    }
}
