/*
 * Feeds the UI injector data from a repository through state flows: a map of counts, the injector
 * numbers for one producer, and the details of one injector. Each load sets the shared loading
 * flag and calls the repository. It then stores either the result or a user-facing error message,
 * and clears the loading flag in finally. loadNumbers launches its own coroutine in
 * viewModelScope, while the other two loads are suspend functions that the caller must run.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelnedor.ohar.objectmodels.InjectorData
import com.pelnedor.ohar.repository.InjectorRepository
import com.pelnedor.ohar.utils.toUserMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InjectorViewModel : ViewModel() {
    private val repository = InjectorRepository()

    // Состояния для списка форсунок
    private val _injectorsCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * Read-only view of the counts, keyed by string; it stays empty until loadInjectorsCounts
     * succeeds.
     */
    val injectorsCounts: StateFlow<Map<String, Int>> = _injectorsCounts

    // Состояния для конкретной форсунки
    private val _numbers = MutableStateFlow<List<String>>(emptyList())
    val numbers: StateFlow<List<String>> = _numbers


    private val _injectorData = MutableStateFlow<InjectorData?>(null)
    val injectorData: StateFlow<InjectorData?> = _injectorData

    // Общие состояния
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error




    // Загрузка номеров форсунок для производителя
    fun loadNumbers(producer: String) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null

                // If the repository throws, the previous list is kept and only the error is set.
                _numbers.value = repository.getInjectorNumbers(producer)
            } catch (e: Exception) {
                _error.value = e.toUserMessage("Не удалось загрузить номера форсунок")
            } finally {
                _isLoading.value = false
            }
        }
    }
    // Загрузка детальных данных форсунки
    suspend fun loadInjectorDetails(producer: String, number: String) {
        // Unlike loadNumbers, this load leaves any earlier error in place.
        try {
            _isLoading.value = true

            // Titles and accessibility are fetched first because the details call needs both. A
            // failure in any of the three calls leaves _injectorData unchanged.
            val fieldTitles = repository.getFieldTitles(producer)
            val injectorAccessibility = repository.getInjectorAccessibility( producer,number)
            _injectorData.value = repository.getInjectorDetails(producer, number, fieldTitles, injectorAccessibility)
        } catch (e: Exception) {
            _error.value = e.toUserMessage("Не удалось загрузить данные форсунки")
        } finally {
            _isLoading.value = false
        }
    }

    // Загрузка списка производителей форсунок
    suspend fun loadInjectorsCounts() {
        try {
            _isLoading.value = true

            _injectorsCounts.value = repository.getInjectorsCounts()
        } catch (e: Exception) {
            _error.value = e.toUserMessage("Не удалось загрузить список форсунок")
        } finally {
            _isLoading.value = false
        }
    }

}
