package com.fenravex.clinicaldevelopment.myclinicaldiary.util

import androidx.biometric.BiometricPrompt

/**
 * Outcome of BiometricUtils.showBiometricPrompt.
 */
interface BiometricAuthListener {
    fun onBiometricAuthenticateError(error: Int, errMsg: String)

    // messageId: the string resource with the failure message
    fun onBiometricAuthenticateFailed(messageId: Int)

    fun onBiometricAuthenticateSuccess(result: BiometricPrompt.AuthenticationResult)
}
