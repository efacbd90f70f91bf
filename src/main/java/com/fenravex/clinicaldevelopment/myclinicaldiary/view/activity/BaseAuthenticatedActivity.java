package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Intent;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BiometricUtils;

/**
 * A screen that needs a live session. When the session ended (the app went to the background),
 * resuming sends the user back to the login screen, which offers biometric re-authentication
 * when it is set up.
 */
public abstract class BaseAuthenticatedActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (!MyClinicalDiary.isAuthenticated()) {
            MyClinicalDiary.INSTANCE.timedOut = true;
            MyClinicalDiary.INSTANCE.reAuth = BiometricUtils.INSTANCE.showBiometricLogin(this);
            // This screen's extras (e.g. a notification's ruleId and visitSeq) travel on through
            // the login screen to the diary list.
            Intent intent = new Intent(this, LoginActivity.class);
            Optional.ofNullable(getIntent().getExtras()).ifPresent(intent::putExtras);
            startActivity(intent);
            finish();
        }
    }
}
