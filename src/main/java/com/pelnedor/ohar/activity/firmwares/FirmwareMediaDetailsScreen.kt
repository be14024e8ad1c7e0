/*
 * Shows the details of one firmware oscillogram or pinout, followed by its images.
 * FirmwareMediaDetailsScreen picks the DTO that matches mediaType and turns its images into a
 * sorted list of images that have a URL. It then lays out a header card, an optional empty-state
 * row and one FirmwareImageCard per image, with a loading spinner and an error text drawn on top.
 * The screen holds no state of its own: loading, errors, back navigation and opening an image are
 * all left to the caller through its parameters and callbacks.
 */
package com.pelnedor.ohar.activity.firmwares

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.pelnedor.ohar.objectmodels.firmwares.FirmwareImageDto
import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto
import com.pelnedor.ohar.objectmodels.firmwares.PinoutItemDto

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirmwareMediaDetailsScreen(
    mediaType: FirmwareMediaType,
    oscillogramDto: OscillogramItemDto?,
    pinoutDto: PinoutItemDto?,
    isLoading: Boolean,
    errorMessage: String?,
    onBackClick: () -> Unit,
    onImageClick: (Int) -> Unit
) {
    // A null DTO for the chosen type gives an empty list, so the screen still renders with only
    // the header item.
    val rawImages = when (mediaType) {
        FirmwareMediaType.Oscillograms -> oscillogramDto?.images.orEmpty()
        FirmwareMediaType.Pinouts -> pinoutDto?.images.orEmpty()
    }
    // Images are sorted before blank URLs are dropped, so the index passed to onImageClick is a
    // position in filteredImages. For example, with sortOrder 2 (URL), 1 (blank URL) and 3 (URL),
    // filteredImages is [2, 3], and tapping the image with sortOrder 3 reports index 1.
    val images = rawImages.sortedBy { it.sortOrder }
    val filteredImages = images.filter { !it.url.isNullOrBlank() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(mediaType.title) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // This header item is always emitted, even when the matching DTO is null, in which
                // case it stays empty.
                item {
                    when (mediaType) {
                        FirmwareMediaType.Oscillograms -> {
                            if (oscillogramDto != null) {
                                OscillogramDetailsCard(dto = oscillogramDto)
                            }
                        }

                        FirmwareMediaType.Pinouts -> {
                            if (pinoutDto != null) {
                                PinoutDetailsCard(dto = pinoutDto)
                            }
                        }
                    }
                }

                // The empty-state row appears only once loading has finished, so the spinner alone
                // stands in for missing images while data is still arriving.
                if (!isLoading && filteredImages.isEmpty()) {
                    item {
                        FirmwareMediaDetailsScreenSingletons.noImagesTextLambda(this)
                    }
                }

                // Keys come from image.id, so ids must be unique within filteredImages, because
                // LazyColumn rejects duplicate keys.
                itemsIndexed(
                    filteredImages,
                    key = { _, image -> image.id }
                ) { index, image ->
                    FirmwareImageCard(dto = image, onClick = { onImageClick(index) })
                }
            }

            // The spinner is declared after the list inside the Box, so it is drawn centered on
            // top of whatever items are already shown.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }

            // The error text does not depend on isLoading and is also centered, so it can appear
            // together with the spinner.
            if (errorMessage != null) {
                Text(
                    text = "Ошибка: $errorMessage",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(16.dp),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

@Composable
private fun OscillogramDetailsCard(dto: OscillogramItemDto) {
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Only the non-null parts are joined. Brand "X" with a null model gives "X", and both
            // null gives "", which falls back to the default title.
            Text(
                text = listOfNotNull(dto.brand, dto.model).joinToString(" ").ifBlank { "Осциллограмма" },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // A null or blank engine is shown as "-", so this row is always present.
            Text(text = "Двигатель: ${dto.engine.orEmpty().ifBlank { "-" }}")
            // The ECU row is omitted entirely when the number is null or blank, unlike the engine
            // row above it.
            dto.ecuNumber?.takeIf { it.isNotBlank() }?.let { Text(text = "ECU: $it") }
            if (!dto.description.isNullOrBlank()) {
                Text(text = dto.description)
            }
        }
    }
}

@Composable
private fun PinoutDetailsCard(dto: PinoutItemDto) {
    Card(modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Same title rule as the oscillogram card, but built from brand and ECU number.
            Text(
                text = listOfNotNull(dto.brand, dto.ecuNumber).joinToString(" ").ifBlank { "Распиновка" },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            dto.ecuVendor?.takeIf { it.isNotBlank() }?.let { Text(text = "ECU vendor: $it") }
            // The scheme and type rows always appear and fall back to "-", while the vendor row
            // above is omitted when it has no value.
            Text(text = "Схема: ${dto.schemeType.orEmpty().ifBlank { "-" }}")
            Text(text = "Тип: ${dto.pinoutType.orEmpty().ifBlank { "-" }}")
            if (!dto.description.isNullOrBlank()) {
                Text(text = dto.description)
            }
        }
    }
}

@Composable
private fun FirmwareImageCard(dto: FirmwareImageDto, onClick: () -> Unit) {
    // The card, the image and the button all call the same onClick. A null or blank URL leaves an
    // empty card that does not respond to taps.
    val imageUrl = dto.url

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .then(
                if (!imageUrl.isNullOrBlank()) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                }
            ),
    ) {
        if (!imageUrl.isNullOrBlank()) {
            Column {
                // Coil loads the URL asynchronously, and Crop fills the fixed 220dp height at the
                // cost of trimming the image's edges.
                Image(
                    painter = rememberAsyncImagePainter(imageUrl),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp)
                        .clickable(onClick = onClick),
                    contentScale = ContentScale.Crop
                )
                Button(
                    onClick = onClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                ) {
                    // The button label comes from a lambda invoked with the button's content scope
                    // as its receiver.
                    FirmwareMediaDetailsScreenSingletons.openButtonTextLambda(this)
                }
            }
        }
    }
}
