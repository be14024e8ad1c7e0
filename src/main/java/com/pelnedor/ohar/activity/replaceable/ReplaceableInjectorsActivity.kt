/*
 * Shows numbers that can replace one field's value and opens injector details for the number
 * picked. onCreate reads the producer, field title, data text, field index and source depth from
 * the launching intent, and closes at once if a required one is missing. The screen draws the view
 * model's numbers, loading and error flows, and a LaunchedEffect asks the view model to load them
 * for the producer, text and index. Picking a number starts the details screen with a depth capped
 * at one, then closes this screen.
 */
package com.pelnedor.ohar.activity.replaceable

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.injectors.InjectorDetailsActivity
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.ReplaceableInjectorsViewModel

class ReplaceableInjectorsActivity : ComponentActivity() {

    private val viewModel: ReplaceableInjectorsViewModel by viewModels()

    companion object {
        // The highest depth passed on when details are opened from this screen.
        private const val MAX_REPLACEABLE_DEPTH = 1

        const val EXTRA_PRODUCER = "producer"
        const val EXTRA_FIELD_TITLE = "fieldTitle"
        const val EXTRA_DATA_TEXT = "dataText"
        const val EXTRA_FIELD_INDEX = "fieldIndex"
        const val EXTRA_SOURCE_DEPTH = "sourceDepth"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a producer there is nothing to look up, so the activity finishes before setting
        // any content, and the return keeps the rest of onCreate from running.
        val producer = intent.getStringExtra(EXTRA_PRODUCER) ?: run { finish(); return }
        val fieldTitle = intent.getStringExtra(EXTRA_FIELD_TITLE).orEmpty()
        val dataText = intent.getStringExtra(EXTRA_DATA_TEXT).orEmpty()
        // An absent index defaults to -1, which fails the check below; an absent depth counts as
        // 0.
        val fieldIndex = intent.getIntExtra(EXTRA_FIELD_INDEX, -1)
        val sourceDepth = intent.getIntExtra(EXTRA_SOURCE_DEPTH, 0)
        // A blank text or a negative index ends the activity; for example, an intent without
        // fieldIndex gives -1 and finishes.
        if (dataText.isBlank() || fieldIndex < 0) { finish(); return }

        setContent {
            OharTheme {
                // Lifecycle-aware collection stops gathering state while the activity is below
                // STARTED.
                val numbers by viewModel.numbers.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()
                ReplaceableInjectorsScreen(
                    fieldTitle = fieldTitle,
                    currentValue = dataText,
                    numbers = numbers,
                    isLoading = isLoading,
                    error = error,
                    onBack = { finish() },
                    onSelect = { number ->
                        val newDepth = (sourceDepth + 1).coerceAtMost(MAX_REPLACEABLE_DEPTH)
                        startActivity(
                            Intent(this, InjectorDetailsActivity::class.java).apply {
                                putExtra("producer", producer)
                                putExtra("number", number)
                                // With sourceDepth 0, the new depth is 1 and no flags are set;
                                // with sourceDepth 1, the sum 2 is coerced to 1 and the flags
                                // below are set.
                                putExtra("replaceableDepth", newDepth)
                                // Already at the limit: reuse the existing details screen and clear the stack above it.
                                if (sourceDepth >= MAX_REPLACEABLE_DEPTH) setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            },
                        )
                        finish()
                    },
                )
                // Keyed on the three inputs, the load runs on first composition and again only
                // when one of them changes, not on every recomposition.
                LaunchedEffect(producer, dataText, fieldIndex) {
                    viewModel.load(producer, dataText, fieldIndex)
                }
            }
        }
    }
}
