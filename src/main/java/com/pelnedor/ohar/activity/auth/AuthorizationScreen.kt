/*
 * Renders a two-step phone sign-in screen: a phone step with consent and a choice of delivery
 * channel, and a code step. The authorizationStep argument picks which step is shown.
 * AuthorizationScreen keeps the saveable phone digits and the consent flag, and derives the button
 * state from them for PhoneRequestContent. User actions go back through the callbacks, and the
 * caller decides when the step and the progress flags change. CodeVerificationContent keeps its
 * own code state, keyed by the requested phone, and submits by itself once AUTH_CODE_LENGTH digits
 * are present. ConsentRow and TermsOfUseText draw the consent checkbox and a terms link that is
 * found on tap by its string annotation.
 */
package com.pelnedor.ohar.activity.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.pelnedor.ohar.R
import com.pelnedor.ohar.ui.theme.OharTheme
import com.pelnedor.ohar.utils.PhoneNumberInput
import com.pelnedor.ohar.utils.buildPhoneNumberInput
import com.pelnedor.ohar.utils.buildPhoneNumberInputFromDigits

/**
 * Exact number of digits a verification code must have. Input is cut to this length, and both the
 * automatic submit and the submit button wait until it is reached.
 */
private const val AUTH_CODE_LENGTH = 5
/**
 * Used as both the tag and the value of the annotation over the terms link, so the tap handler can
 * look the link up by tag alone.
 */
private const val TERMS_TAG = "terms"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AuthorizationScreen(
    programName: String,
    authorizationStep: AuthorizationStep,
    initialConsentAccepted: Boolean,
    initialPhoneNumber: String,
    isPhoneRequestInProgress: Boolean,
    isCodeSubmitting: Boolean,
    requestedPhone: String,
    requestedChannel: AuthorizationChannel,
    onConsentAcceptedChange: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    onRequestCode: (PhoneNumberInput, AuthorizationChannel) -> Unit,
    onVerifyCode: (String) -> Unit,
    onChangePhone: () -> Unit,
    onTermsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the digits are saved, not the formatted text. Because rememberSaveable has no keys,
    // initialPhoneNumber is read only when this state is first created, and later changes to that
    // argument do not replace what the user typed.
    var phoneNumber by rememberSaveable { mutableStateOf(buildPhoneNumberInput(initialPhoneNumber).digits) }
    // Local copy of consent, so the checkbox reacts without waiting for the caller. Every change
    // is also reported through onConsentAcceptedChange.
    var consentAccepted by rememberSaveable { mutableStateOf(initialConsentAccepted) }
    // This is rebuilt from digits on every recomposition, so the field text, the enabled state of
    // the request buttons and the value passed to onRequestCode always come from the same
    // normalized number.
    val phoneNumberInput = buildPhoneNumberInputFromDigits(phoneNumber)

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "Авторизация") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Назад"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This screen never switches steps itself; it only reflects authorizationStep as
            // passed in by the caller.
            when (authorizationStep) {
                AuthorizationStep.PhoneRequest -> {
                    // Both request buttons are enabled only when the number is valid, consent is
                    // given and no request is running. Each edit is reparsed through
                    // buildPhoneNumberInput and only its digits are kept.
                    PhoneRequestContent(
                        programName = programName,
                        phoneNumberInput = phoneNumberInput,
                        consentAccepted = consentAccepted,
                        isRequestingCode = isPhoneRequestInProgress,
                        isRequestEnabled = phoneNumberInput.isValid &&
                            consentAccepted &&
                            !isPhoneRequestInProgress,
                        onPhoneNumberChange = { value ->
                            phoneNumber = buildPhoneNumberInput(value).digits
                        },
                        onConsentAcceptedChange = { value ->
                            consentAccepted = value
                            onConsentAcceptedChange(value)
                        },
                        onRequestCode = onRequestCode,
                        onTermsClick = onTermsClick
                    )
                }

                // The phone and channel shown here are the caller's requested values, not the
                // local phoneNumber state, so they can differ if the caller formats them
                // differently.
                AuthorizationStep.CodeVerification -> {
                    CodeVerificationContent(
                        phone = requestedPhone,
                        channel = requestedChannel,
                        isSubmitting = isCodeSubmitting,
                        onVerifyCode = onVerifyCode,
                        onChangePhone = onChangePhone
                    )
                }
            }
        }
    }
}

@Composable
private fun PhoneRequestContent(
    programName: String,
    phoneNumberInput: PhoneNumberInput,
    consentAccepted: Boolean,
    isRequestingCode: Boolean,
    isRequestEnabled: Boolean,
    onPhoneNumberChange: (String) -> Unit,
    onConsentAcceptedChange: (Boolean) -> Unit,
    onRequestCode: (PhoneNumberInput, AuthorizationChannel) -> Unit,
    onTermsClick: () -> Unit
) {
    Text(
        text = programName,
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall
    )

    Spacer(modifier = Modifier.height(12.dp))

    Text(
        text = stringResource(R.string.authorization_phone_auth_title),
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium
    )

    Spacer(modifier = Modifier.height(46.dp))

    Image(
        painter = painterResource(id = R.drawable.lves_logo),
        contentDescription = stringResource(R.string.app_name),
        modifier = Modifier.size(
            width = 164.dp,
            height = 104.dp
        )
    )

    Spacer(modifier = Modifier.height(42.dp))

    Text(
        text = stringResource(R.string.authorization_phone_and_channel_label),
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge
    )

    Spacer(modifier = Modifier.height(12.dp))

    // The field value is rebuilt from the formatted number with the cursor forced to the end, and
    // the raw edited text goes back for reparsing. An edit in the middle of the number therefore
    // keeps its digits but loses its cursor position. The flag icon appears only when the parsed
    // input has a non-null flag.
    OutlinedTextField(
        value = TextFieldValue(
            text = phoneNumberInput.formatted,
            selection = TextRange(phoneNumberInput.formatted.length)
        ),
        onValueChange = { value ->
            onPhoneNumberChange(value.text)
        },
        modifier = Modifier.fillMaxWidth(),
        textStyle = LocalTextStyle.current.copy(
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(text = "+7 (___) ___-__-__")
        },
        leadingIcon = phoneNumberInput.flag?.let { flag ->
            {
                Text(
                    text = flag,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true
    )

    Spacer(modifier = Modifier.height(12.dp))

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons share the same enabled and in-progress flags. While any request runs, both
        // show the progress label, not only the one that was tapped.
        ChannelButton(
            channel = AuthorizationChannel.Telegram,
            enabled = isRequestEnabled,
            inProgress = isRequestingCode,
            onClick = { onRequestCode(phoneNumberInput, AuthorizationChannel.Telegram) },
            modifier = Modifier.weight(1f)
        )
        ChannelButton(
            channel = AuthorizationChannel.Max,
            enabled = isRequestEnabled,
            inProgress = isRequestingCode,
            onClick = { onRequestCode(phoneNumberInput, AuthorizationChannel.Max) },
            modifier = Modifier.weight(1f)
        )
    }

    Spacer(modifier = Modifier.height(28.dp))

    // The checkbox state comes from the parent. The parent updates its local flag and notifies the
    // caller in the same lambda.
    ConsentRow(
        consented = consentAccepted,
        onConsentChange = onConsentAcceptedChange,
        onTermsClick = onTermsClick
    )
}

@Composable
private fun CodeVerificationContent(
    phone: String,
    channel: AuthorizationChannel,
    isSubmitting: Boolean,
    onVerifyCode: (String) -> Unit,
    onChangePhone: () -> Unit
) {
    // Keyed by phone, so a newly requested number starts with an empty code. The key also resets
    // the record of which code was already sent. Both values survive configuration changes.
    var authCode by rememberSaveable(phone) { mutableStateOf("") }
    // Holds the last complete code sent, so the field does not send the same code again on a later
    // value change.
    var lastSubmittedCode by rememberSaveable(phone) { mutableStateOf("") }
    val isCodeComplete = authCode.length == AUTH_CODE_LENGTH

    Text(
        text = stringResource(R.string.authorization_code_title),
        modifier = Modifier.fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall
    )

    Spacer(modifier = Modifier.height(12.dp))

    Text(
        text = stringResource(
            R.string.authorization_code_subtitle,
            stringResource(channel.titleRes),
            phone
        ),
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge
    )

    Spacer(modifier = Modifier.height(32.dp))

        // Each change keeps only digits, up to AUTH_CODE_LENGTH. For example, pasting "12-34 567"
        // stores "12345". A full code is sent at once unless it matches lastSubmittedCode or a
        // submission is already running.
        OutlinedTextField(
            value = authCode,
            onValueChange = { value ->
                val normalizedCode = value.filter { it.isDigit() }.take(AUTH_CODE_LENGTH)
                authCode = normalizedCode
                if (normalizedCode.length != AUTH_CODE_LENGTH) {
                    // Clearing this on any incomplete value means deleting a digit and typing it
                    // again sends the same code a second time. For example, "12345" → "1234" →
                    // "12345" submits twice.
                    lastSubmittedCode = ""
                }

                if (
                    normalizedCode.length == AUTH_CODE_LENGTH &&
                    normalizedCode != lastSubmittedCode &&
                    !isSubmitting
                ) {
                    // Recorded before the callback runs, so a recomposition caused by onVerifyCode
                    // cannot see the old value and send again.
                    lastSubmittedCode = normalizedCode
                    onVerifyCode(normalizedCode)
                }
            },
            modifier = Modifier.fillMaxWidth(0.72f),
            textStyle = LocalTextStyle.current.copy(
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            ),
            enabled = !isSubmitting,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true
        )

    Spacer(modifier = Modifier.height(16.dp))

    // Unlike the field, this sends even when authCode equals lastSubmittedCode, which allows a
    // manual retry of the same code. It then records that code so the field will not resend it.
    Button(
        onClick = {
            lastSubmittedCode = authCode
            onVerifyCode(authCode)
        },
        modifier = Modifier
            .fillMaxWidth(0.72f)
            .height(54.dp),
        enabled = isCodeComplete && !isSubmitting
    ) {
        // The label changes to the checking text for as long as the caller reports a submission in
        // progress.
        Text(
            text = stringResource(
                if (isSubmitting) {
                    R.string.authorization_code_checking
                } else {
                    R.string.authorization_code_submit
                }
            )
        )
    }

    // Disabled during submission, so the caller is not asked to change the phone while a code
    // check is still running.
    TextButton(
        onClick = onChangePhone,
        enabled = !isSubmitting
    ) {
        Text(text = "Изменить номер")
    }
}

@Composable
private fun ChannelButton(
    channel: AuthorizationChannel,
    enabled: Boolean,
    inProgress: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Shows the in-progress text instead of the channel title whenever inProgress is true, whether
    // or not this channel started the request.
    Button(
        onClick = onClick,
        modifier = modifier.height(54.dp),
        enabled = enabled
    ) {
        Text(
            text = stringResource(if (inProgress) R.string.authorization_request_in_progress else channel.titleRes),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
private fun ConsentRow(
    consented: Boolean,
    onConsentChange: (Boolean) -> Unit,
    onTermsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The checkbox's new value is passed straight to the parent. Its checked state changes
        // only when the parent recomposes with the updated flag.
        Checkbox(
            checked = consented,
            onCheckedChange = onConsentChange
        )

        // The weight makes the text take the remaining row width and wrap beside the checkbox. The
        // top padding shifts it down toward the checkbox's text line.
        TermsOfUseText(
            modifier = Modifier
                .weight(1f)
                .padding(top = 12.dp),
            onTermsClick = onTermsClick
        )
    }
}

@Composable
private fun TermsOfUseText(
    modifier: Modifier = Modifier,
    onTermsClick: () -> Unit
) {
    // Built from the resource prefix, a space, and then the styled link text. Only the link text
    // carries the annotation.
    val text = buildAnnotatedString {
        append(stringResource(R.string.authorization_terms_prefix))
        append(" ")
        // The annotation covers exactly what is appended between this push and the matching pop,
        // so the prefix and the space stay outside the clickable range.
        pushStringAnnotation(tag = TERMS_TAG, annotation = TERMS_TAG)
        withStyle(
            SpanStyle(
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Medium,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(stringResource(R.string.authorization_terms_link))
        }
        pop()
    }

    // onClick receives the character offset of the tap. Querying annotations with start and end
    // both equal to that offset returns only annotations covering that character. A tap on the
    // prefix therefore finds nothing, and onTermsClick is not called.
    ClickableText(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall.copy(
            textAlign = TextAlign.Start
        ),
        onClick = { offset ->
            val annotation = text
                .getStringAnnotations(
                    tag = TERMS_TAG,
                    start = offset,
                    end = offset
                )
                .firstOrNull()

            if (annotation != null) {
                onTermsClick()
            }
        }
    )
}

/**
 * Previews only the terms text inside the theme, not the full two-step screen.
 */
@Preview(showBackground = true)
@Composable
private fun AuthorizationScreenPreview() {
    OharTheme {
        Column(
            modifier = Modifier.padding(24.dp)
        ) {
            TermsOfUseText(onTermsClick = {})
        }
    }
}
