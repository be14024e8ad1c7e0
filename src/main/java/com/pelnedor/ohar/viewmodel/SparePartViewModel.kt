/*
 * Holds spare-part list state for a screen. It either fetches one vendor code's parts in a single
 * call or pages through the whole catalog, then filters whatever is loaded by a text query.
 * loadSpareParts resets all state and starts a new request, loadMore appends the next page in
 * catalog mode only, and filterSpareParts re-filters without fetching. A request version counter
 * and one shared loadJob keep a superseded request from clearing a newer request's loading flag.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelnedor.ohar.objectmodels.SparePart
import com.pelnedor.ohar.repository.SparePartRepository
import com.pelnedor.ohar.utils.toUserMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SparePartViewModel : ViewModel() {

    private val repository = SparePartRepository()

    /**
     * Null selects paged catalog mode, and non-null selects a single vendor-code lookup.
     */
    private var currentVendorCode: String? = null
    private var currentQuery: String = ""
    private var nextOffset: Int = 0
    /**
     * Unfiltered accumulated items, and _spareParts is the filtered view of them.
     */
    private var loadedSpareParts: List<SparePart> = emptyList()
    /**
     * Only loadSpareParts raises this, while loadMore captures it unchanged.
     */
    private var requestVersion: Int = 0
    private var loadJob: Job? = null

    private val _spareParts = MutableStateFlow<List<SparePart>>(emptyList())
    val spareParts: StateFlow<List<SparePart>> = _spareParts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val sparePartsLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _canLoadMore = MutableStateFlow(false)
    val canLoadMore: StateFlow<Boolean> = _canLoadMore.asStateFlow()

    private val _loadedItemCount = MutableStateFlow(0)
    val loadedItemCount: StateFlow<Int> = _loadedItemCount.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val sparePartsError: StateFlow<String?> = _error.asStateFlow()

    fun loadSpareParts(vendorCode: String?) {
        // Bumping before cancelling means the cancelled job's finally sees a mismatch and leaves
        // _isLoading alone.
        val version = requestVersion + 1
        requestVersion = version
        loadJob?.cancel()

        // Input such as "  " becomes null, which falls back to catalog paging.
        currentVendorCode = vendorCode?.trim()?.takeIf { it.isNotBlank() }
        currentQuery = ""
        nextOffset = 0
        loadedSpareParts = emptyList()
        _loadedItemCount.value = 0
        _spareParts.value = emptyList()
        _canLoadMore.value = false
        _isLoadingMore.value = false
        _isLoading.value = true
        _error.value = null

        loadJob = viewModelScope.launch {
            try {
                if (currentVendorCode == null) {
                    loadPage(append = false)
                } else {
                    // All results come in one call and _canLoadMore stays false, so loadMore
                    // returns early in this mode.
                    loadedSpareParts = repository.getSparePartByVendorCode(currentVendorCode.orEmpty())
                    _loadedItemCount.value = loadedSpareParts.size
                    applySearch()
                }
            } catch (e: Exception) {
                // Rethrown so a cancellation by a newer request is not shown as an error.
                if (e is CancellationException) throw e
                _error.value = e.toUserMessage("Не удалось загрузить автозапчасти")
            } finally {
                // Only the latest request may clear the loading flag
                if (version == requestVersion) {
                    _isLoading.value = false
                }
            }
        }
    }

    fun loadMore() {
        // Any active job, including the initial load, blocks this, so the same offset is never
        // requested twice at once.
        if (currentVendorCode != null || !_canLoadMore.value || loadJob?.isActive == true) return

        val version = requestVersion
        _isLoadingMore.value = true
        loadJob = viewModelScope.launch {
            try {
                loadPage(append = true)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _error.value = e.toUserMessage("Не удалось загрузить следующую страницу")
            } finally {
                if (version == requestVersion) {
                    _isLoadingMore.value = false
                }
            }
        }
    }

    /**
     * Filters only what is already loaded, and later pages are filtered through applySearch in
     * loadPage.
     */
    fun filterSpareParts(query: String) {
        currentQuery = query.trim()
        applySearch()
    }

    private suspend fun loadPage(append: Boolean) {
        val offset = if (append) nextOffset else 0
        val result = repository.getSparePartsPage(skip = offset)
        // Appending drops duplicates by stableKey and keeps the first occurrence. For example, an
        // item returned on pages 1 and 2 appears once.
        loadedSpareParts = if (append) {
            (loadedSpareParts + result.items).distinctBy { part -> part.stableKey() }
        } else {
            result.items
        }
        // Taken from the repository rather than computed from the list size, so deduplication does
        // not shift the paging.
        nextOffset = result.nextOffset
        _loadedItemCount.value = loadedSpareParts.size
        _canLoadMore.value = result.hasMore
        applySearch()
    }

    private fun applySearch() {
        // A non-blank query keeps parts where any of the six fields contains it, ignoring case. A
        // null number counts as empty text.
        _spareParts.value = if (currentQuery.isBlank()) {
            loadedSpareParts
        } else {
            loadedSpareParts.filter { part ->
                listOf(
                    part.vendorCode,
                    part.number.orEmpty(),
                    part.name,
                    part.producer,
                    part.city,
                    part.seller,
                ).any { value -> value.contains(currentQuery, ignoreCase = true) }
            }
        }
    }
}
