/*
 * Loads one salesman's public info into an observable state flow, alongside a loading flag and a
 * user-facing error message. The load method keeps its current job and a call counter, so calls
 * can overlap without mixing up the state.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelnedor.ohar.objectmodels.SalesmanInfoDto
import com.pelnedor.ohar.repository.SalesmanRepository
import com.pelnedor.ohar.utils.toUserMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SalesmanViewModel : ViewModel() {

    private val repository = SalesmanRepository()

    private val _publicInfo = MutableStateFlow<SalesmanInfoDto?>(null)
    val publicInfo: StateFlow<SalesmanInfoDto?> = _publicInfo

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Counts load calls; for example, after calls 1 and 2, the first job's finally block sees 1 !=
     * 2 and leaves isLoading unchanged.
     */
    private var loadVersion = 0
    private var loadJob: Job? = null

    fun load(salesmanId: String) {
        // A newer call cancels the one in flight, so an older response cannot overwrite the newer
        // salesman's state, and only the latest load clears isLoading.
        val version = ++loadVersion
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                _publicInfo.value = repository.getPublicInfo(salesmanId)
            } catch (e: Exception) {
                // Cancellation caused by a newer load is rethrown, so it is not shown as an error
                // and does not clear the info.
                if (e is CancellationException) throw e
                _error.value = e.toUserMessage("Не удалось загрузить данные продавца")
                // Drops the previous salesman's info so the screen does not show stale data next
                // to the error.
                _publicInfo.value = null
            } finally {
                if (version == loadVersion) _isLoading.value = false
            }
        }
    }
}
