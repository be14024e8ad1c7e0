/*
 * Lists the authorization screen's two stages: requesting a phone number and verifying a code.
 */
package com.pelnedor.ohar.activity.auth

enum class AuthorizationStep {
    PhoneRequest,
    CodeVerification
}
