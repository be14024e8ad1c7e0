package com.pelnedor.ohar.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import java.net.URI

/**
 * The exception's own message, or the fallback when it has none.
 */
fun Throwable.toUserMessage(fallback: String): String =
    message?.takeIf { it.isNotBlank() } ?: fallback

/**
 * An http address becomes https; a blank one, or one that is not a web address, gives null.
 */
fun String?.toHttpsUrlOrNull(): String? {
    val url = this?.trim().orEmpty()
    val httpsUrl = if (url.startsWith("http://", ignoreCase = true)) "https://${url.substring(7)}" else url
    // A string URI cannot parse gives null.
    val uri = runCatching { URI(httpsUrl) }.getOrNull() ?: return null
    return httpsUrl.takeIf { uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrBlank() }
}

/**
 * A missing versionName gives "".
 */
fun Context.getAppVersion(): String =
    packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

fun Context.isOnline(): Boolean {
    // No connectivity service counts as offline.
    val connectivityManager = getSystemService(ConnectivityManager::class.java) ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    // No active network gives null capabilities, hence false.
    return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}

fun Context.openDownloadPage(url: String) {
    // An address that is not https after conversion is ignored without notice.
    val httpsUrl = url.toHttpsUrlOrNull() ?: return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(httpsUrl)))
}
