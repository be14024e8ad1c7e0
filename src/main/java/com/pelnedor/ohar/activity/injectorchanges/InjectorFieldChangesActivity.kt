/*
 * Shows the proposed changes for one data field, with its title and current value taken from the
 * launching intent, and passes newly entered changes to the view model for submission.
 */
package com.pelnedor.ohar.activity.injectorchanges

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.InjectorFieldChangesViewModel

/**
 * Cambios propuestos de un campo: muestra la lista y permite enviar nuevos cambios.
 */
class InjectorFieldChangesActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance, and its offers and loading state,
     * survives configuration changes.
     */
    private val viewModel: InjectorFieldChangesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field id is required: without it the activity finishes and returns before any
        // content is set; title and current value fall back to empty text.
        val dataFieldId = intent.getStringExtra(EXTRA_DATA_FIELD_ID) ?: run { finish(); return }
        val fieldTitle = intent.getStringExtra(EXTRA_FIELD_TITLE).orEmpty()
        val currentValue = intent.getStringExtra(EXTRA_CURRENT_VALUE).orEmpty()

        setContent {
            OharTheme {
                // Lifecycle-aware collection stops reading these flows while the activity is below
                // STARTED.
                val offers by viewModel.offers.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val message by viewModel.message.collectAsStateWithLifecycle()

                InjectorFieldChangesScreen(
                    title = fieldTitle,
                    currentValue = currentValue,
                    offers = offers,
                    isSubmitting = isLoading,
                    errorMessage = message,
                    onBackClick = { finish() },
                    onSubmit = { changes -> viewModel.submit(dataFieldId, changes) }
                )

                // Keyed on the field id, so load runs when this composition starts, including
                // again after activity recreation.
                LaunchedEffect(dataFieldId) { viewModel.load(dataFieldId) }
            }
        }
    }

    /**
     * Callers must put these keys as string extras on the intent.
     */
    companion object {
        const val EXTRA_DATA_FIELD_ID = "dataFieldId"
        const val EXTRA_FIELD_TITLE = "fieldTitle"
        const val EXTRA_CURRENT_VALUE = "currentValue"
    }
}
