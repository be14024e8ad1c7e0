/*
 * Shows the oscillogram or pinout media of one firmware item, chosen by intent extras. The view
 * model loads the item and exposes details, loading and error flows, which the Compose screen
 * collects as state. Tapping an image opens the image viewer with the item's image URLs.
 */
package com.pelnedor.ohar.activity.firmwares

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelnedor.ohar.activity.media.ImageViewActivity
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.viewmodel.FirmwareMediaViewModel

class FirmwareMediaDetailsActivity : ComponentActivity() {
    /**
     * Keys that callers use to pass the item id and the media type in the starting intent.
     */
    companion object {
        const val EXTRA_ITEM_ID = "itemId"
        const val EXTRA_MEDIA_TYPE = "mediaType"
    }

    private val viewModel: FirmwareMediaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mediaType = FirmwareMediaType.from(intent.getStringExtra(EXTRA_MEDIA_TYPE))
        // Without an item id the activity finishes and returns before setContent, so nothing is
        // loaded or drawn.
        val itemId = intent.getStringExtra(EXTRA_ITEM_ID) ?: run {
            finish()
            return
        }

        setContent {
            OharTheme {
                val oscillogramDetails by viewModel.oscillogramDetails.collectAsStateWithLifecycle()
                val pinoutDetails by viewModel.pinoutDetails.collectAsStateWithLifecycle()
                val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
                val error by viewModel.error.collectAsStateWithLifecycle()

                FirmwareMediaDetailsScreen(
                    mediaType = mediaType,
                    oscillogramDto = oscillogramDetails,
                    pinoutDto = pinoutDetails,
                    isLoading = isLoading,
                    errorMessage = error,
                    onBackClick = { finish() },
                    onImageClick = { index ->
                        val images = when (mediaType) {
                            // Until the details arrive, the value is null and gives an empty list,
                            // so a tap then opens nothing.
                            FirmwareMediaType.Oscillograms -> oscillogramDetails?.images.orEmpty()
                            FirmwareMediaType.Pinouts -> pinoutDetails?.images.orEmpty()
                        }
                        // Only non-blank URLs, in sort order
                        val urls = images
                            .sortedBy { it.sortOrder }
                            .mapNotNull { it.url?.takeIf { url -> url.isNotBlank() } }
                        if (urls.isNotEmpty()) {
                            val intent = Intent(this, ImageViewActivity::class.java).apply {
                                // The viewer receives the filtered URLs and the tapped index under
                                // these extra keys.
                                putStringArrayListExtra("imageUrls", ArrayList(urls))
                                putExtra("startIndex", index)
                            }
                            startActivity(intent)
                        }
                    },
                )

                // Both keys stay fixed for this activity, so the load runs on first composition.
                // It runs again only when setContent composes anew, such as after the activity is
                // recreated.
                LaunchedEffect(mediaType, itemId) {
                    when (mediaType) {
                        FirmwareMediaType.Oscillograms -> viewModel.loadOscillogram(itemId)
                        FirmwareMediaType.Pinouts -> viewModel.loadPinout(itemId)
                    }
                }
            }
        }
    }
}
