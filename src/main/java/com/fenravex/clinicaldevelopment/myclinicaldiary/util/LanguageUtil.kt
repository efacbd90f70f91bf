/*
 * Maps the app's numeric language codes to BCP 47 locale tags and finds the code for the device's
 * default locale. Lookups go through maps built once from the enum entries. A code or tag that is
 * not in the table yields null rather than an error.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util

import java.util.Locale

class LanguageUtil {
    /**
     * Each entry pairs a numeric code with a locale tag. Both must stay unique, because
     * associateBy keeps only the last entry for a repeated key, which would silently hide the
     * earlier one.
     */
    enum class LanguageCode(val code: Int, val localeTag: String) {
        EN_US(1001, "en-US"),
        FR_FR(1002, "fr-FR"),
        ES_ES(1003, "es-ES"),
        DE_DE(1004, "de-DE"),
        IT_IT(1005, "it-IT"),
        PT_PT(1006, "pt-PT"),
        JA_JP(1007, "ja-JP"),
        RU_RU(1008, "ru-RU"),
        NL_NL(1009, "nl-NL"),
        PL_PL(1010, "pl-PL"),
        DA_DK(1011, "da-DK"),
        ZH_CN(1012, "zh-CN"),
        ET_EE(1013, "et-EE"),
        RO_RO(1014, "ro-RO"),
        CS_CZ(1015, "cs-CZ"),
        FI_FI(1016, "fi-FI"),
        FR_BE(1017, "fr-BE"),
        NB_NO(1018, "nb-NO"),
        UK_UA(1019, "uk-UA"),
        EN_CA(1020, "en-CA"),
        EN_GB(1021, "en-GB"),
        BE_BY(1022, "be-BY"),
        FR_CA(1023, "fr-CA"),
        RU_UA(1024, "ru-UA"),
        SV_FI(1025, "sv-FI"),
        SV_SE(1026, "sv-SE"),
        HE_IL(1027, "he-IL"),
        KO_KR(1028, "ko-KR"),
        EL_GR(1029, "el-GR"),
        SK_SK(1030, "sk-SK"),
        BG_BG(13000, "bg-BG"),
        NL_BE(13001, "nl-BE"),
        ZH_TW(13002, "zh-TW"),
        AR_SA(13003, "ar-SA"),
        CA_ES(13004, "ca-ES"),
        TR_TR(13005, "tr-TR"),
        ES_AR(13006, "es-AR"),
        ES_CO(13007, "es-CO"),
        ES_MX(13008, "es-MX"),
        AR_EG(13009, "ar-EG"),
        AR_LB(13010, "ar-LB"),
        AR_KW(13011, "ar-KW"),
        AR_AE(13012, "ar-AE"),
        EN_AU(13013, "en-AU"),
        EN_IE(13014, "en-IE"),
        PT_BR(13015, "pt-BR"),
        EN_IL(13016, "en-IL"),
        RU_IL(13017, "ru-IL"),
        AR_IL(13018, "ar-IL"),
        ES_US(13019, "es-US"),
        HU_HU(13020, "hu-HU"),
        ES_PR(13021, "es-PR"),
        DE_BE(13022, "de-BE"),
        KA_GE(13023, "ka-GE"),
        LT_LT(13024, "lt-LT"),
        LV_LV(13025, "lv-LV"),
        SR_RS(13026, "sr-RS"),
        FA_IR(13027, "fa-IR"),
        DE_AT(13028, "de-AT"),
        FR_CH(13029, "fr-CH"),
        IT_CH(13030, "it-CH"),
        DE_CH(13031, "de-CH"),
        AF_ZA(13032, "af-ZA"),
        HR_HR(13033, "hr-HR"),
        SL_SI(13034, "sl-SI"),
        HI_IN(13035, "hi-IN"),
        SQ_AL(13036, "sq-AL"),
        MK_MK(13037, "mk-MK"),
        BS_BA(13038, "bs-BA"),
        HR_BA(13039, "hr-BA"),
        /**
         * Tags must match Locale.toLanguageTag output exactly, script subtag included. For
         * example, a Serbian Latin locale in Bosnia yields sr-Latn-BA.
         */
        SR_LATN_BA(13040, "sr-Latn-BA"),
        TE_IN(13041, "te-IN"),
        ML_IN(13042, "ml-IN"),
        KN_IN(13043, "kn-IN"),
        BN_IN(13044, "bn-IN"),
        MR_IN(13045, "mr-IN"),
        HT_HT(13046, "ht-HT");

        companion object {
            /**
             * Built when the companion initialises, after all enum entries exist.
             */
            private val codeMap = values().associateBy(LanguageCode::code)
            private val tagMap = values().associateBy(LanguageCode::localeTag)

            fun fromCode(code: Int): LanguageCode? {
                return codeMap[code]
            }

            private fun fromTag(tag: String): LanguageCode? {
                // This is an exact, case-sensitive match, so en-us would not find EN_US.
                return tagMap[tag]
            }

            private fun getDeviceLanguage(): String? {
                val locale = Locale.getDefault()
                // A locale with no region, such as plain en, or with extensions gives a tag that
                // matches no entry.
                return locale.toLanguageTag()
            }

            fun getLanguageCode(): Int? {
                // For example, a device set to fr-CA returns 1023, while a device set to just fr
                // returns null.
                return fromTag(getDeviceLanguage().toString())?.code
            }
        }
    }
}
