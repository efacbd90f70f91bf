/*
 * Builds and shows Android alert dialogs from one base builder: the shorter builder overloads fill
 * in a null title or message, the OK label and a null callback, then delegate down to the
 * five-argument builder, which sets the message and positive button and, for a non-empty title, a
 * bold custom title view. The seven-argument builder starts from that base, resets the positive
 * button and adds a negative one. The ok, okCancel and yesCancel methods create and show a dialog
 * at once, so they must run on the UI thread.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import com.annimon.stream.Optional;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AlertDialogUtils {

    // String resource ids used as button labels, not the label text itself.
    public static final int BUTTON_CANCEL = R.string.app_cancel;
    public static final int BUTTON_OK = R.string.app_alert_ok;
    public static final int BUTTON_YES = R.string.app_yes;
    public static final float CUSTOM_TITLE_FONT_SIZE = 20F;
    // Title padding converted from dp to pixels once, when the class is first loaded.
    private static final int TITLE_MARGIN_BOTTOM = ViewUtils.dpToPx(16);
    private static final int TITLE_MARGIN_LEFT = ViewUtils.dpToPx(24);
    private static final int TITLE_MARGIN_RIGHT = ViewUtils.dpToPx(24);
    private static final int TITLE_MARGIN_TOP = ViewUtils.dpToPx(16);

    private AlertDialogUtils() {
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context) {
        return builder(context, null);
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context, @Nullable String message) {
        return builder(context, null, message);
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context, @Nullable String title, @Nullable String message) {
        return builder(context, title, message, null);
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onOk) {
        return builder(context, title, message, BUTTON_OK, onOk);
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context,
                                              @Nullable String title,
                                              @Nullable String message,
                                              @StringRes int okLabel,
                                              @Nullable Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okLabel, Optional.ofNullable(onOk).map(r -> (DialogInterface.OnClickListener) (dialog, which) -> r.run()).orElse(null));

        if (TextUtils.isNotEmpty(title)) {
            // Built from the builder's context so the view uses the dialog's themed context.
            TextView titleTextView = new TextView(builder.getContext());
            titleTextView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            titleTextView.setText(title);
            // Text appearance is set before the size so that the 20 sp from setTextSize overrides
            // whatever size the style carries.
            titleTextView.setTextAppearance(R.style.AppTheme_Dialog);
            titleTextView.setTextSize(CUSTOM_TITLE_FONT_SIZE);
            titleTextView.setPadding(TITLE_MARGIN_LEFT, TITLE_MARGIN_TOP, TITLE_MARGIN_RIGHT, TITLE_MARGIN_BOTTOM);
            // Keeps the current typeface family and only adds bold.
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);

            builder.setCustomTitle(titleTextView);
        }
        return builder;
    }

    @NonNull
    public static AlertDialog.Builder builder(@NonNull Context context,
                                              @Nullable String title,
                                              @Nullable String message,
                                              @StringRes int okLabel,
                                              @Nullable Runnable onOk,
                                              @StringRes int cancelLabel,
                                              @Nullable Runnable onCancel) {
        // The base builder already set an OK button with no listener; calling setPositiveButton
        // again replaces it with okLabel and onOk.
        return builder(context, title, message)
                .setPositiveButton(okLabel, Optional.ofNullable(onOk).map(r -> (DialogInterface.OnClickListener) (dialog, which) -> r.run()).orElse(null))
                .setNegativeButton(cancelLabel, Optional.ofNullable(onCancel).map(r -> (DialogInterface.OnClickListener) (dialog, which) -> r.run()).orElse(null));
    }

    @NonNull
    @UiThread
    public static AlertDialog ok(@NonNull Context context, @Nullable String title) {
        // The cast picks the title-and-message overload; a bare null would be ambiguous between
        // the String and Runnable overloads.
        return ok(context, title, (String) null);
    }

    @NonNull
    @UiThread
    public static AlertDialog ok(@NonNull Context context, @Nullable String title, @Nullable String message) {
        return ok(context, title, message, null);
    }

    @NonNull
    @UiThread
    public static AlertDialog ok(@NonNull Context context, @Nullable String message, @Nullable Runnable onOk) {
        return ok(context, null, message, onOk);
    }

    @NonNull
    @UiThread
    public static AlertDialog ok(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onOk) {
        // Not cancelable, so back presses and outside touches do not close it; only the OK button
        // dismisses it, and the shown dialog is returned so the caller can still close it.
        AlertDialog alertDialog = builder(context, title, message, BUTTON_OK, onOk)
                .setCancelable(false)
                .create();
        alertDialog.show();
        return alertDialog;
    }

    @UiThread
    public static void okCancel(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onOk) {
        okCancel(context, title, message, onOk, null);
    }

    @UiThread
    public static void okCancel(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onOk, @Nullable Runnable onCancel) {
        // Unlike ok, these dialogs stay cancelable and nothing is returned, so the caller cannot
        // dismiss them later; cancelling by back press or outside touch runs neither callback.
        builder(context, title, message, BUTTON_OK, onOk, BUTTON_CANCEL, onCancel).create().show();
    }

    @UiThread
    public static void yesCancel(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onYes) {
        yesCancel(context, title, message, onYes, null);
    }

    @UiThread
    public static void yesCancel(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable Runnable onYes, @Nullable Runnable onCancel) {
        builder(context, title, message, BUTTON_YES, onYes, BUTTON_CANCEL, onCancel).create().show();
    }
}
