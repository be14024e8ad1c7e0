/*
 * Lists the channels an auth code can be sent through, each carrying an integer value.
 */
package com.pelnedor.ohar.objectmodels.auth

enum class AuthCodeDeliveryTarget(val value: Int) {
    Telegram(1),
    Max(2)
}
