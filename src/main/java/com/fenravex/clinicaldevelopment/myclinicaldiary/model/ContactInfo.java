package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import java.io.Serializable;

/**
 * Support contact of the signed-in subject; only the cached instance is used (cleared on logout).
 */
public class ContactInfo implements Serializable {

    public static ContactInfo INSTANCE;
}
