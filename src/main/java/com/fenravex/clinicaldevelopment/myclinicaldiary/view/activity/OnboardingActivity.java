package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Only named by MyClinicalDiary's activity count; no screen starts it.
 */
public class OnboardingActivity extends AppCompatActivity {
}
