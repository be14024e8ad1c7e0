/*
 * Loads paged, filterable lists of oscillograms and pinouts from a repository, along with their
 * lookups and single-item details. A list load resets the offset and replaces the list. Load-more
 * fetches the next page with the stored filters and appends it without duplicate ids. Both lists
 * share one request counter, one job and the loading, load-more and error flags, so a new list
 * load cancels whatever list or page load is still running. Unfiltered results are also kept in
 * separate filter-source lists.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelnedor.ohar.objectmodels.firmwares.OscillogramFilters
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramLookupsDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutFilters
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutLookupsDto
import com.pelnedor.ohar.repository.FirmwareMediaRepository
import com.pelnedor.ohar.utils.toUserMessage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Filters count as empty when every text field is null or blank, and only then do loaded items
 * reach the filter source.
 */
private fun OscillogramFilters.isEmpty(): Boolean = listOf(
    brand,
    model,
    engine,
    ecuNumber,
    search,
).all { it.isNullOrBlank() }

private fun PinoutFilters.isEmpty(): Boolean = listOf(
    brand,
    ecuVendor,
    schemeType,
    ecuNumber,
    pinoutType,
    search,
).all { it.isNullOrBlank() }

class FirmwareMediaViewModel : ViewModel() {
    
    private val repository = FirmwareMediaRepository()
    /**
     * Each new list load increments this counter. Coroutines compare it in finally, so a
     * superseded load does not clear the flags of the load that replaced it.
     */
    private var listRequestVersion = 0
    /**
     * Holds the latest list or page load, so a new list load can cancel it and load-more refuses
     * to start while it is running.
     */
    private var listLoadJob: Job? = null
    /**
     * Kept so that load-more pages use the same filters as the first page.
     */
    private var currentOscillogramFilters = OscillogramFilters()
    private var currentPinoutFilters = PinoutFilters()
    /**
     * Skip value for the next page, taken from the server's nextOffset rather than counted
     * locally.
     */
    private var oscillogramOffset = 0
    private var pinoutOffset = 0
    
    // Oscillograms
    private val _oscillograms = MutableStateFlow<List<OscillogramItemDto>>(emptyList())
    val oscillograms: StateFlow<List<OscillogramItemDto>> = _oscillograms.asStateFlow()
    /**
     * Holds items fetched with no filter, kept apart from the displayed list so that applying a
     * filter does not shrink it.
     */
    private val _oscillogramFilterSource = MutableStateFlow<List<OscillogramItemDto>>(emptyList())
    val oscillogramFilterSource: StateFlow<List<OscillogramItemDto>> = _oscillogramFilterSource.asStateFlow()

    private val _pinouts = MutableStateFlow<List<PinoutItemDto>>(emptyList())
    val pinouts: StateFlow<List<PinoutItemDto>> = _pinouts.asStateFlow()
    private val _pinoutFilterSource = MutableStateFlow<List<PinoutItemDto>>(emptyList())
    val pinoutFilterSource: StateFlow<List<PinoutItemDto>> = _pinoutFilterSource.asStateFlow()

    private val _oscillogramLookups = MutableStateFlow(OscillogramLookupsDto())
    val oscillogramLookups: StateFlow<OscillogramLookupsDto> = _oscillogramLookups.asStateFlow()

    private val _pinoutLookups = MutableStateFlow(PinoutLookupsDto())
    val pinoutLookups: StateFlow<PinoutLookupsDto> = _pinoutLookups.asStateFlow()
    
    private val _oscillogramDetails = MutableStateFlow<OscillogramItemDto?>(null)
    val oscillogramDetails: StateFlow<OscillogramItemDto?> = _oscillogramDetails.asStateFlow()
    
    private val _pinoutDetails = MutableStateFlow<PinoutItemDto?>(null)
    val pinoutDetails: StateFlow<PinoutItemDto?> = _pinoutDetails.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()
    private val _canLoadMore = MutableStateFlow(false)
    val canLoadMore: StateFlow<Boolean> = _canLoadMore.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    fun loadOscillograms(
        filters: OscillogramFilters = OscillogramFilters()
    ) {
        currentOscillogramFilters = filters
        // Reset so that a later load-more does not continue from the previous filter's position.
        oscillogramOffset = 0
        startListLoad {
            val page = repository.getOscillogramsPage(filters)
            _oscillograms.value = page.items
            oscillogramOffset = page.nextOffset
            _canLoadMore.value = page.hasMore
            // Only an unfiltered first page replaces the filter source; a filtered page leaves it
            // as it was.
            if (filters.isEmpty()) {
                _oscillogramFilterSource.value = page.items
            }
        }
    }

    fun loadMoreOscillograms() {
        startLoadMore {
            val page = repository.getOscillogramsPage(
                currentOscillogramFilters,
                skip = oscillogramOffset
            )
            // distinctBy keeps the first occurrence of each id, so an item returned again on a
            // later page is not shown twice.
            _oscillograms.value = (_oscillograms.value + page.items).distinctBy { it.id }
            oscillogramOffset = page.nextOffset
            _canLoadMore.value = page.hasMore
            if (currentOscillogramFilters.isEmpty()) {
                _oscillogramFilterSource.value = (_oscillogramFilterSource.value + page.items)
                    .distinctBy { it.id }
            }
        }
    }
    
    fun loadOscillogramLookups() {
        viewModelScope.launch {
            _oscillogramLookups.value = repository.getOscillogramLookups()
        }
    }
    
    /**
     * Shares isLoading and error with the list loads through loadDetails, but is not stored in
     * listLoadJob, so no list load cancels it.
     */
    fun loadOscillogram(id: String) {
        viewModelScope.launch {
            loadDetails {
                _oscillogramDetails.value = repository.getOscillogram(id)
            }
        }
    }
    
    // Pinouts
    fun loadPinouts(
        filters: PinoutFilters = PinoutFilters()
    ) {
        currentPinoutFilters = filters
        pinoutOffset = 0
        startListLoad {
            val page = repository.getPinoutsPage(filters)
            _pinouts.value = page.items
            pinoutOffset = page.nextOffset
            _canLoadMore.value = page.hasMore
            if (filters.isEmpty()) {
                _pinoutFilterSource.value = page.items
            }
        }
    }

    fun loadMorePinouts() {
        startLoadMore {
            val page = repository.getPinoutsPage(
                currentPinoutFilters,
                skip = pinoutOffset
            )
            _pinouts.value = (_pinouts.value + page.items).distinctBy { it.id }
            pinoutOffset = page.nextOffset
            _canLoadMore.value = page.hasMore
            if (currentPinoutFilters.isEmpty()) {
                _pinoutFilterSource.value = (_pinoutFilterSource.value + page.items)
                    .distinctBy { it.id }
            }
        }
    }
    
    fun loadPinoutLookups() {
        viewModelScope.launch {
            _pinoutLookups.value = repository.getPinoutLookups()
        }
    }
    
    fun loadPinout(id: String) {
        viewModelScope.launch {
            loadDetails {
                _pinoutDetails.value = repository.getPinout(id)
            }
        }
    }

    private fun startListLoad(block: suspend () -> Unit) {
        // Example: with the counter at 3, load A takes 4, then load B takes 5 and cancels A. A's
        // finally sees 4 ≠ 5 and leaves isLoading true for B.
        val requestVersion = ++listRequestVersion
        listLoadJob?.cancel()
        _isLoading.value = true
        // A cancelled page load skips its own reset because of the version check, so its load-more
        // flag is cleared here.
        _isLoadingMore.value = false
        _canLoadMore.value = false
        _error.value = null
        listLoadJob = viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Rethrown so that a superseded load ends without reporting an error.
                if (e is CancellationException) throw e
                _error.value = e.toUserMessage("Не удалось загрузить данные")
            } finally {
                if (requestVersion == listRequestVersion) {
                    _isLoading.value = false
                }
            }
        }
    }

    private fun startLoadMore(block: suspend () -> Unit) {
        // Returns when the last page reported no more data, or while any list or page load is
        // active, which also prevents two page requests at once.
        if (!_canLoadMore.value || listLoadJob?.isActive == true) return
        // Not incremented, because a page belongs to the current list. A later list load bumps the
        // counter, so this finally then leaves isLoadingMore to that load.
        val requestVersion = listRequestVersion
        _isLoadingMore.value = true
        _error.value = null
        listLoadJob = viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _error.value = e.toUserMessage("Не удалось загрузить следующую страницу")
            } finally {
                if (requestVersion == listRequestVersion) {
                    _isLoadingMore.value = false
                }
            }
        }
    }

    /**
     * Runs in the caller's coroutine instead of launching. It sets the shared isLoading and error
     * flags around the block and turns any failure into an error message.
     */
    private suspend fun loadDetails(block: suspend () -> Unit) {
        _isLoading.value = true
        _error.value = null
        try {
            block()
        } catch (e: Exception) {
            _error.value = e.toUserMessage("Не удалось загрузить данные")
        } finally {
            _isLoading.value = false
        }
    }
}
