/*
 * Gives every screen a shared lifecycle: setContentView binds fields and installs the toolbar,
 * onStart and onStop register the screen on the event bus so the alert handlers run only while it
 * is started, and onDestroy closes dialogs and releases bindings. Bus handlers turn connectivity,
 * snackbar and error events into one alert at a time through showAlert, which keeps the last
 * dialog in alertDialog so it can be replaced or dismissed. Sticky error events wait on the bus
 * until a started screen consumes and removes them.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity;

import android.app.AlertDialog;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Optional;
import com.google.android.material.snackbar.Snackbar;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.InternetConnectionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.ShowErrorAlertEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.ShowSnackbarEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableErrorEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.events.UnrecoverableExceptionEvent;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.AlertDialogUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.BusUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.util.TextUtils;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Common screen behaviour: ButterKnife binding, the app-wide alerts posted on the bus (received
 * while the screen is started) and the loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AlertDialog alertDialog;
    protected LoadingDialog loadingDialog = new LoadingDialog();

    @BindString(R.string.looks_like_something_went_wrong) String stringLooksLikeSomethingWentWrong;
    @BindString(R.string.please_try_again) String stringPleaseTryAgain;

    private Unbinder unbinder;

    /**
     * The screen's toolbar, made the support action bar by setContentView; null when the screen
     * sets up its own (or has none).
     */
    protected abstract Toolbar getToolbar();

    /**
     * Binding must follow super.setContentView because the views have to exist first, and the
     * toolbar is read only after binding because subclasses return a bound field from getToolbar.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
        Optional.ofNullable(getToolbar()).ifPresent(toolbar -> {
            setSupportActionBar(toolbar);
            // The Up arrow is enabled only when setting the toolbar produced an action bar.
            Optional.ofNullable(getSupportActionBar())
                    .ifPresent(actionBar -> actionBar.setDisplayHomeAsUpEnabled(true));
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes the screen, returning to whatever is below it in the task.
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky events still pending are delivered here.
        BusUtils.register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop means non-sticky events posted while the screen is
        // stopped never reach it.
        BusUtils.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the window goes away so none outlives the screen.
        loadingDialog.closeProgressBar();
        Optional.ofNullable(alertDialog).filter(AlertDialog::isShowing).ifPresent(AlertDialog::dismiss);
        // unbinder is null when setContentView never ran; setting it back to null makes a second
        // pass harmless.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    protected boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    public void showSomethingWentWrongAlert() {
        showAlert(getString(R.string.looks_like_something_went_wrong), getString(R.string.please_try_again));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnectionEvent(InternetConnectionEvent event) {
        // Only an explicit TRUE payload counts as connected; false and null both raise the
        // no-connection alert.
        if (!Boolean.TRUE.equals(event.getPayload())) {
            showAlert(getString(R.string.no_internet_connection), getString(R.string.please_try_again));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSnackbarEvent(ShowSnackbarEvent event) {
        Snackbar.make(findViewById(android.R.id.content), event.getPayload(), Snackbar.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowErrorAlertEvent(ShowErrorAlertEvent event) {
        // A null or empty message falls back to the generic alert; otherwise the message becomes
        // the alert body under the generic title.
        Optional.ofNullable(event.getPayload())
                .filter(TextUtils::isNotEmpty)
                .ifPresentOrElse(message -> showAlert(getString(R.string.looks_like_something_went_wrong), message),
                        this::showSomethingWentWrongAlert);
    }

    /**
     * Sticky: an exception posted while no screen was started is shown by the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UnrecoverableExceptionEvent event) {
        // Removing the sticky event first keeps the next screen that registers from showing the
        // same alert again.
        BusUtils.get().removeStickyEvent(UnrecoverableExceptionEvent.class);
        showSomethingWentWrongAlert();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUnrecoverableErrorEvent(UnrecoverableErrorEvent event) {
        // A finishing screen leaves the alert to the next one
        if (isFinishing()) return;
        BusUtils.get().removeStickyEvent(UnrecoverableErrorEvent.class);
        showSomethingWentWrongAlert();
    }

    /**
     * One alert at a time: a new one replaces the one showing.
     */
    private void showAlert(String title, String message) {
        if (isFinishing()) {
            return;
        }
        // The previous dialog is dismissed before the reference is overwritten; otherwise it would
        // stay on screen with nothing left to dismiss it in onDestroy.
        Optional.ofNullable(alertDialog).filter(AlertDialog::isShowing).ifPresent(AlertDialog::dismiss);
        alertDialog = AlertDialogUtils.ok(this, title, message);
    }
}
