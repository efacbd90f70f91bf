/*
 * Checks whether weak-class biometrics can be used, and runs a BiometricPrompt whose outcomes are
 * passed on to a BiometricAuthListener. showBiometricPrompt first builds the prompt text. It then
 * creates a prompt bound to the activity, with callbacks on the main thread, and starts
 * authentication with or without a CryptoObject. showBiometricLogin adds a second condition:
 * SecureStore must report a registered user.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.fenravex.clinicaldevelopment.myclinicaldiary.R

object BiometricUtils {
    /**
     * Returns BiometricManager's raw status code. Any value other than BIOMETRIC_SUCCESS, such as
     * no hardware or nothing enrolled, makes isBiometricReady false.
     */
    private fun hasBiometricCapability(context: Context): Int {
        return BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
    }

    fun isBiometricReady(context: Context): Boolean {
        return hasBiometricCapability(context) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun showBiometricLogin(context: Context): Boolean {
        // Short-circuits, so SecureStore is only consulted once biometrics are ready.
        return isBiometricReady(context) && SecureStore.userRegistered(context)
    }

    private fun setBiometricPromptInfo(
        title: String,
        subtitle: String,
        description: String
    ): BiometricPrompt.PromptInfo {
        val builder = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setDescription(description)
            .setNegativeButtonText("Cancel")
        return builder.build()
    }

    private fun initBiometricPrompt(
        activity: AppCompatActivity,
        listener: BiometricAuthListener
    ): BiometricPrompt {
        // The main executor makes every listener callback run on the UI thread.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                listener.onBiometricAuthenticateError(errorCode, errString.toString())
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // This fires for a rejected biometric read while the prompt stays open. Cancels
                // and hard errors close the prompt and arrive in onAuthenticationError instead.
                listener.onBiometricAuthenticateFailed(R.string.authentication_failed)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                listener.onBiometricAuthenticateSuccess(result)
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    fun showBiometricPrompt(
        title: String = "",
        subtitle: String = "",
        description: String = "",
        activity: AppCompatActivity,
        listener: BiometricAuthListener,
        cryptoObject: BiometricPrompt.CryptoObject? = null
    ) {
        val promptInfo = setBiometricPromptInfo(title, subtitle, description)
        val biometricPrompt = initBiometricPrompt(activity, listener)

        when {
            // When a CryptoObject is passed, the success result carries it, unlocked, for the
            // listener to use.
            cryptoObject == null -> biometricPrompt.authenticate(promptInfo)
            else -> biometricPrompt.authenticate(promptInfo, cryptoObject)
        }
    }
}
