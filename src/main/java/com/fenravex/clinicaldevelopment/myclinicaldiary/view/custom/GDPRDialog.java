package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;

/**
 * Asks for consent to the processing of the user's data: Accept or Decline (handed to onConsent),
 * and a privacy link that keeps the dialog open. Only a button closes it.
 */
public class GDPRDialog extends DialogFragment {

    private Consumer<Boolean> onConsent;
    private View.OnClickListener onPrivacy;

    public static GDPRDialog newInstance(Consumer<Boolean> onConsent, View.OnClickListener onPrivacy) {
        GDPRDialog dialog = new GDPRDialog();
        dialog.onConsent = onConsent;
        dialog.onPrivacy = onPrivacy;
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_consent_text)
                .setPositiveButton(R.string.accept, (dialog, which) -> answer(true))
                .setNegativeButton(R.string.decline, (dialog, which) -> answer(false))
                .setNeutralButton(R.string.privacy, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on the shown button, so the privacy link does not close the dialog.
        ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(onPrivacy);
    }

    private void answer(boolean consent) {
        Optional.ofNullable(onConsent).ifPresent(consumer -> consumer.accept(consent));
    }
}
