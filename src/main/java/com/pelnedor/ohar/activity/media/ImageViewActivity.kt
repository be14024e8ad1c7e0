/*
 * Shows a full-screen image viewer with pinch zoom, pan and wrap-around paging. The activity reads
 * its addresses from the intent, either as a string list or as a single string, and finishes at
 * once when there are none; otherwise it passes the list to ImageViewer. ImageViewer keeps the
 * current index in saveable state, and keeps scale, offset and measured size in remembered state.
 * showImage is the one path that changes the index, and it resets zoom and pan with it; gestures
 * write scale and offset, which graphicsLayer reads when drawing.
 */
package com.pelnedor.ohar.activity.media

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.pelnedor.ohar.ui.theme.OharTheme

/**
 * Bounds for the gesture handler: at MIN_SCALE the image sits at its fitted size and the offset is
 * forced back to zero.
 */
private const val MIN_SCALE = 1f
private const val MAX_SCALE = 5f

/**
 * Shows one image ("imageUrl") or a gallery ("imageUrls", opened at "startIndex").
 */
class ImageViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The list extra wins when present; otherwise listOfNotNull turns a missing single extra
        // into an empty list, so both paths give a non-null list.
        val imageUrls = intent.getStringArrayListExtra("imageUrls")
            ?: listOfNotNull(intent.getStringExtra("imageUrl"))
        // Without an address there is nothing to show.
        if (imageUrls.isEmpty()) {
            finish()
            return
        }

        setContent {
            OharTheme {
                // startIndex is passed unchecked here, because ImageViewer clamps it into range.
                ImageViewer(
                    imageUrls = imageUrls,
                    initialIndex = intent.getIntExtra("startIndex", 0),
                    onClose = { finish() },
                )
            }
        }
    }
}

/**
 * Полноэкранный просмотрщик изображений.
 */
@Composable
fun ImageViewer(
    imageUrls: List<String>,
    initialIndex: Int = 0,
    onClose: () -> Unit,
) {
    // Keyed on imageUrls, so a different list starts again from initialIndex. coerceIn maps
    // startIndex 7 with three images to index 2, and -1 to 0. The list must be non-empty, since
    // with lastIndex -1 the range would be empty; the activity ensures this by finishing first.
    val currentIndex = rememberSaveable(imageUrls) {
        mutableIntStateOf(
            initialIndex.coerceIn(0, imageUrls.lastIndex)
        )
    }
    // Scale, offset and size use remember, not rememberSaveable, so recreating the activity keeps
    // the page but returns to the unzoomed view.
    val scale = remember { mutableFloatStateOf(MIN_SCALE) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    val imageSize = remember { mutableStateOf(IntSize.Zero) }

    // Each page change goes through here, so a new image never inherits the previous image's zoom
    // or pan.
    fun showImage(index: Int) {
        currentIndex.intValue = index
        scale.floatValue = MIN_SCALE
        offset.value = Offset.Zero
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Reading currentIndex here makes a page change recompose and load the new address.
        val painter = rememberAsyncImagePainter(model = imageUrls[currentIndex.intValue])
        Image(
            painter = painter,
            contentDescription = "Просматриваемое изображение",
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { imageSize.value = it }
                .pointerInput(currentIndex.intValue, imageSize.value) {
                detectTransformGestures { _, pan, zoom, _ ->
                    val newScale = (scale.floatValue * zoom).coerceIn(MIN_SCALE, MAX_SCALE)
                    // Сдвиг ограничен так, чтобы увеличенное изображение не уходило за края.
                    val maxX = imageSize.value.width * (newScale - 1f) / 2f
                    val maxY = imageSize.value.height * (newScale - 1f) / 2f
                    // Zooming fully out discards the pan, so the image snaps back to centre; at
                    // scale 1 both limits are 0 anyway.
                    val base = if (newScale == MIN_SCALE) Offset.Zero else offset.value + pan

                    scale.floatValue = newScale
                    offset.value = Offset(
                        x = base.x.coerceIn(-maxX, maxX),
                        y = base.y.coerceIn(-maxY, maxY),
                    )
                }
            }
                .graphicsLayer(
                    scaleX = scale.floatValue,
                    scaleY = scale.floatValue,
                    translationX = offset.value.x,
                    translationY = offset.value.y,
                ),
            contentScale = ContentScale.Fit,
        )

        // The close button floats over the image in the top-start corner on a translucent surface.
        Surface(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 16.dp, top = 24.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
            tonalElevation = 2.dp,
        ) {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Закрыть",
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        Surface(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 24.dp),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
            tonalElevation = 2.dp,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // With a single image both arrows are disabled, and the counter reads "1 из 1".
                val hasMany = imageUrls.size > 1

                ImageNavigationButton(
                    text = "‹",
                    description = "Предыдущее изображение",
                    enabled = hasMany,
                    onClick = {
                        showImage(if (currentIndex.intValue == 0) imageUrls.lastIndex else currentIndex.intValue - 1)
                    },
                )
                // Shows the position 1-based, for example index 0 of 3 as "1 из 3".
                Text(
                    text = "${currentIndex.intValue + 1} из ${imageUrls.size}",
                    modifier = Modifier.padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                ImageNavigationButton(
                    text = "›",
                    description = "Следующее изображение",
                    enabled = hasMany,
                    onClick = { showImage((currentIndex.intValue + 1) % imageUrls.size) },
                )
            }
        }
    }
}

/**
 * Draws a text glyph inside an IconButton, and semantics supplies the spoken description because
 * the glyph alone carries no label.
 */
@Composable
private fun ImageNavigationButton(
    text: String,
    description: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.semantics {
            contentDescription = description
        },
        enabled = enabled,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}
