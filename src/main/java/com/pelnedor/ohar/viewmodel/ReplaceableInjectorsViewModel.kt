/*
 * Fetches replaceable injector numbers in the ViewModel's coroutine scope and exposes the list, a
 * loading flag and an error message as state flows for the screen.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelnedor.ohar.repository.InjectorRepository
import com.pelnedor.ohar.utils.toUserMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ReplaceableInjectorsViewModel : ViewModel() {

    private val repository = InjectorRepository()

    private val _numbers = MutableStateFlow<List<String>>(emptyList())
    val numbers: StateFlow<List<String>> = _numbers

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun load(producer: String, dataText: String, fieldIndex: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears a previous failure's message as soon as a new search starts.
            _error.value = null
            try {
                _numbers.value = repository.getReplaceableByField(producer, dataText, fieldIndex)
            } catch (e: Exception) {
                // On failure the earlier numbers stay in place, and only the error changes.
                _error.value = e.toUserMessage("Не удалось выполнить поиск")
            } finally {
                // Runs whether the fetch succeeded or threw, so the loading flag does not stay set
                // after a finished search.
                _isLoading.value = false
            }
        }
    }
}
