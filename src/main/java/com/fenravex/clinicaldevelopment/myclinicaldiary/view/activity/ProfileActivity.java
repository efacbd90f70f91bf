/*
 * Shows the signed-in user's id, the project name and the subject identifier, taken from shared
 * singletons, and wires the Log out button. Logout shows the loading spinner and calls the server
 * with the current auth token. Success, an error response or an exception all run the same local
 * teardown: clear the token, clear singleton data, flag the logout, then open the login screen in
 * a new task and finish this one.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.MyClinicalDiary;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ApiCallTask;
import com.fenravex.clinicaldevelopment.myclinicaldiary.api.ServiceGenerator;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Project;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.Subject;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

/**
 * The signed-in user's id, project and subject, and the Log out button.
 */
public class ProfileActivity extends BaseAuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile);

        // Each value falls back to "", so a missing user id, project or subject shows its label
        // with an empty value instead of throwing.
        this.<TextView>findViewById(R.id.profile_user_id)
                .setText(getString(R.string.profile_user_id, Optional.ofNullable(User.getSharedInstance().getUserId()).map(Object::toString).orElse("")));
        this.<TextView>findViewById(R.id.profile_project)
                .setText(getString(R.string.profile_project, Optional.ofNullable(Project.INSTANCE).map(Project::getName).orElse("")));
        this.<TextView>findViewById(R.id.profile_subject)
                .setText(getString(R.string.profile_subject, Optional.ofNullable(Subject.INSTANCE).map(Subject::getIdentifier).orElse("")));
        findViewById(R.id.profile_logout).setOnClickListener(view -> logout());
    }

    /**
     * The session is closed locally whatever the server answers.
     */
    private void logout() {
        loadingDialog.showDialog(this);
        // One Runnable shared by all three outcomes, so the local teardown does not depend on the
        // server's answer.
        Runnable done = () -> {
            // The spinner is closed before finish() so it does not outlive this screen's window.
            loadingDialog.closeProgressBar();
            ServiceGenerator.clearAuthToken();
            MyClinicalDiary.clearSingletonDataOnLogout();
            MyClinicalDiary.INSTANCE.setLogout(true);
            // A fresh task: the screens behind this one belonged to the session.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        };
        // The token is read inside the request lambda, which has to run before any handler gets a
        // response, so it is still set when sent and only cleared afterwards by done.
        ApiCallTask.execute(service -> service.logout(ServiceGenerator.getAuthToken()),
                response -> done.run(),
                response -> done.run(),
                exception -> done.run());
    }

    /**
     * Valid only after setContentView in onCreate, since the toolbar comes from this screen's
     * layout.
     */
    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.profile_toolbar);
    }
}
