/*
 * Checks that each LanguageCode maps from its code back to itself and that a default Locale set to
 * its tag yields its code. Unmapped values, 1031 and fr-LU, must give null.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import static org.junit.Assert.*;

import com.fenravex.clinicaldevelopment.myclinicaldiary.util.LanguageUtil.LanguageCode;

import java.util.Locale;

import org.junit.Test;

public class LanguageUtilTest {

    @Test
    public void codesAndDeviceTagsMapBothWaysAndUnknownOnesGiveNull() {
        Locale device = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the device's locale is restored in finally
        // even when an assertion fails.
        try {
            for (LanguageCode language : LanguageCode.values()) {
                assertEquals(language, LanguageCode.Companion.fromCode(language.getCode()));
                Locale.setDefault(Locale.forLanguageTag(language.getLocaleTag()));
                assertEquals((Integer) language.getCode(), LanguageCode.Companion.getLanguageCode());
            }
            assertNull(LanguageCode.Companion.fromCode(1031));
            Locale.setDefault(Locale.forLanguageTag("fr-LU"));
            assertNull(LanguageCode.Companion.getLanguageCode());
        } finally {
            Locale.setDefault(device);
        }
    }
}
