/*
 * Composition local for ExtendedColors; outside OharTheme's provider it falls back to the light
 * link color.
 */
@file:JvmName("ExtendedColorsKt")

package com.pelnedor.ohar.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalExtendedColors = staticCompositionLocalOf {
    ExtendedColors(link = LinkBlueLight)
}
