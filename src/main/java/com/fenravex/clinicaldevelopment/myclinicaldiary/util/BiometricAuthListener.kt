package com.fenravex.clinicaldevelopment.myclinicaldiary.util

import androidx.biometric.BiometricPrompt

/**
 * Outcome of BiometricUtils.showBiometricPrompt.
 */
interface BiometricAuthListener {
    fun onBiometricAuthenticateError(error: Int, errMsg: String)

    // Receives a string resource id with the failure message (see BiometricUtils)
    fun onBiometricAuthenticateFailed(numberOfFailureAttempts: Int)

    fun onBiometricAuthenticateSuccess(result: BiometricPrompt.AuthenticationResult)
}
