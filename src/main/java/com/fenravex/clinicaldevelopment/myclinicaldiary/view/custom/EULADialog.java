package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.model.User;

/**
 * Shows the EULA text kept on User; Accept or Decline is handed to onResult. Only a button closes
 * it. The instance can be shown again, and then shows the text current at that time.
 */
public class EULADialog extends DialogFragment {

    private Consumer<Boolean> onResult;

    /**
     * @param context the caller's screen (the dialog takes its own from the fragment manager)
     */
    public static EULADialog newInstance(Context context, Consumer<Boolean> onResult) {
        EULADialog dialog = new EULADialog();
        dialog.onResult = onResult;
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.eula_title)
                .setMessage(Optional.ofNullable(User.getSharedInstance().getEulaText()).orElse(""))
                .setPositiveButton(R.string.accept, (dialog, which) -> answer(true))
                .setNegativeButton(R.string.decline, (dialog, which) -> answer(false))
                .create();
    }

    private void answer(boolean accepted) {
        Optional.ofNullable(onResult).ifPresent(consumer -> consumer.accept(accepted));
    }
}
