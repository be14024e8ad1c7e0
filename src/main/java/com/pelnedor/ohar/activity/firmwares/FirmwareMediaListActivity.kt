/*
 * Shows a paged list of either oscillograms or pinouts, picked once from the media type extra of
 * the launching intent. The view model's flows are collected as lifecycle-aware state and passed
 * to FirmwareMediaListScreen along with callbacks for going back, filtering, loading more and
 * opening an item. When the content first starts, the lookups for the chosen type are requested
 * before its first page. Opening an item starts FirmwareMediaDetailsActivity with the same media
 * type and the item's id.
 */
package com.pelnedor.ohar.activity.firmwares

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.FirmwareMediaViewModel

class FirmwareMediaListActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity, so its state outlives the activity's
     * recreation on configuration changes.
     */
    private val viewModel: FirmwareMediaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getStringExtra returns null when the extra is absent, and FirmwareMediaType.from decides
        // what that null maps to.
        val mediaType = FirmwareMediaType.from(intent.getStringExtra(EXTRA_MEDIA_TYPE))

        setContent {
            OharTheme {
                // By default, collection pauses while the lifecycle is below STARTED, so the
                // screen keeps the last value it received.
                val oscillograms by viewModel.oscillograms.collectAsStateWithLifecycle()
                val pinouts by viewModel.pinouts.collectAsStateWithLifecycle()
                val oscillogramFilterSource by viewModel.oscillogramFilterSource.collectAsStateWithLifecycle()
                val pinoutFilterSource by viewModel.pinoutFilterSource.collectAsStateWithLifecycle()
                val oscillogramLookups by viewModel.oscillogramLookups.collectAsStateWithLifecycle()
                val pinoutLookups by viewModel.pinoutLookups.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val isLoadingMore by viewModel.isLoadingMore.collectAsStateWithLifecycle()
                val canLoadMore by viewModel.canLoadMore.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                // The remember keys keep each callback the same instance across recompositions.
                val onBack = remember(this) { { finish() } }
                val onOscillogramFilter = remember(viewModel) { viewModel::loadOscillograms }
                val onPinoutFilter = remember(viewModel) { viewModel::loadPinouts }
                // Loading more goes by the fixed media type, so it only pages the list of that
                // type.
                val onLoadMore = remember(mediaType, this) { {
                    when (mediaType) {
                        FirmwareMediaType.Oscillograms -> viewModel.loadMoreOscillograms()
                        FirmwareMediaType.Pinouts -> viewModel.loadMorePinouts()
                    }
                } }
                // The media type is sent as its routeValue under EXTRA_MEDIA_TYPE, and the id
                // under the literal key itemId.
                val onOpen = remember(this, mediaType) { { itemId: String ->
                    startActivity(
                        Intent(this, FirmwareMediaDetailsActivity::class.java)
                            .putExtra(EXTRA_MEDIA_TYPE, mediaType.routeValue)
                            .putExtra("itemId", itemId)
                    )
                } }

                FirmwareMediaListScreen(
                    mediaType = mediaType,
                    oscillograms = oscillograms,
                    pinouts = pinouts,
                    oscillogramFilterSource = oscillogramFilterSource,
                    pinoutFilterSource = pinoutFilterSource,
                    oscillogramLookups = oscillogramLookups,
                    pinoutLookups = pinoutLookups,
                    isLoading = isLoading,
                    isLoadingMore = isLoadingMore,
                    hasMore = canLoadMore,
                    error = error,
                    onBackClick = onBack,
                    onSearchOscillograms = onOscillogramFilter,
                    onSearchPinouts = onPinoutFilter,
                    onLoadMore = onLoadMore,
                    onOpen = onOpen,
                )

                // mediaType never changes during the activity, so this runs once per composition,
                // which includes each recreation of the activity.
                LaunchedEffect(mediaType) {
                    when (mediaType) {
                        FirmwareMediaType.Oscillograms -> {
                            viewModel.loadOscillogramLookups()
                            viewModel.loadOscillograms()
                        }

                        FirmwareMediaType.Pinouts -> {
                            viewModel.loadPinoutLookups()
                            viewModel.loadPinouts()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The same key is used to read the extra here and to write it into the details intent.
         */
        const val EXTRA_MEDIA_TYPE = "mediaType"
    }
}
