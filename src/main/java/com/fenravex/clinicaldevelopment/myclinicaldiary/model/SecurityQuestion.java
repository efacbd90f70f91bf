package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import java.io.Serializable;

/**
 * Only named as a Retrofit type in ApiService; none of its fields is read.
 */
public class SecurityQuestion implements Serializable {
}
