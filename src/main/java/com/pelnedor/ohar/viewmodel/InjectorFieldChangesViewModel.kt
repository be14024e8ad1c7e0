/*
 * Keeps the proposed changes for one data field and lets the user submit a new one. Offers, a
 * loading flag and a single message are exposed as read-only state flows. load fetches the offers
 * from the repository. submit checks the text, creates the change and then reloads the offers.
 * Both clear the message first, reset loading in finally and turn any exception into message text
 * through toUserMessage.
 */
package com.pelnedor.ohar.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelnedor.ohar.objectmodels.injectorchanges.ProposedChangeDto
import com.pelnedor.ohar.repository.InjectorRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InjectorFieldChangesViewModel : ViewModel() {
    /**
     * Each view model instance builds its own repository.
     */
    private val repository = InjectorRepository()

    private val _offers = MutableStateFlow<List<ProposedChangeDto>>(emptyList())
    val offers: StateFlow<List<ProposedChangeDto>> = _offers

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * On failure the previous offers list stays as it was and only the message changes.
     */
    fun load(dataFieldId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _message.value = null
            try {
                _offers.value = repository.getFieldChangeOffers(dataFieldId)
            } catch (e: Exception) {
                _message.value = e.toUserMessage()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun submit(dataFieldId: String, changes: String) {
        val cleanChanges = changes.trim()
        // Input such as three spaces trims to empty, so this sets the prompt without launching a
        // coroutine or touching the loading flag.
        if (cleanChanges.isBlank()) {
            _message.value = "Введите предложенное значение"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            _message.value = null
            try {
                repository.createFieldChange(dataFieldId, cleanChanges)
                _message.value = "Предложение отправлено"
                // The reload runs only after the create succeeds; if the reload throws, the error
                // text replaces the success message.
                _offers.value = repository.getFieldChangeOffers(dataFieldId)
            } catch (e: Exception) {
                _message.value = e.toUserMessage()
            } finally {
                _isLoading.value = false
            }
        }
    }
}
