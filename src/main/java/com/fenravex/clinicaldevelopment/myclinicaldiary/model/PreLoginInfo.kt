/*
 * Holds app and support details delivered before login as nullable strings, read through Gson's
 * @Expose fields, and turns the privacy and support URLs into Uri values when asked.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model

import android.net.Uri

import com.google.gson.annotations.Expose

import java.io.Serializable

class PreLoginInfo: Serializable {
    @Expose val appName: String? = null
    @Expose val buildVersion: String? = null
    @Expose val copyright: String? = null
    @Expose val defaultPhoneNumber: String? = null
    @Expose val phoneNumber: String? = null
    @Expose val supportEmail: String? = null
    @Expose val consentEnabled: String? = null
    @Expose val privacyURL: String? = null
    @Expose val supportURL: String? = null
    @Expose val internationalURL: String? = null
    @Expose val marketingURL: String? = null
    @Expose val newUserPDFURL: String? = null
    @Expose val liveChatURL: String? = null

    // null when the server leaves the URL out
    val privacyURI: Uri?
        get(){
            // Parsed again on every read, and Uri.parse does not validate, so a malformed string
            // still gives a Uri rather than null.
            return privacyURL?.let { Uri.parse(it) }
        }

    /**
     * Follows the same rule as privacyURI: the result is null only when supportURL is null.
     */
    val supportURI: Uri?
        get(){
            return supportURL?.let { Uri.parse(it) }
        }
}
