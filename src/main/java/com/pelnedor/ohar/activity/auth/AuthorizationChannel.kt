/*
 * Pairs each channel the user can pick with the string resource for its label and the
 * AuthCodeDeliveryTarget the code is sent to, keeping both in one place.
 */
package com.pelnedor.ohar.activity.auth

import androidx.annotation.StringRes
import com.pelnedor.ohar.R
import com.pelnedor.ohar.objectmodels.auth.AuthCodeDeliveryTarget

enum class AuthorizationChannel(
    @param:StringRes val titleRes: Int,
    val deliveryTarget: AuthCodeDeliveryTarget
) {
    Telegram(
        titleRes = R.string.authorization_channel_telegram,
        deliveryTarget = AuthCodeDeliveryTarget.Telegram
    ),
    Max(
        titleRes = R.string.authorization_channel_max,
        deliveryTarget = AuthCodeDeliveryTarget.Max
    )
}
