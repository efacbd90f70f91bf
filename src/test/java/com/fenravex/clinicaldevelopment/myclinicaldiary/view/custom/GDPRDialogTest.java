/*
 * Signs in as agent1, for whom the server requires consent before the diary list is used. Reading
 * the terms keeps the dialog up. Declining returns to login with consent still required. Accepting
 * clears the requirement, so neither the current list nor a later sign-in asks again. consent
 * first idles the main looper so a pending dialog fragment is committed, then returns its
 * AlertDialog, or null when there is none.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.view.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.LoginActivity;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.WebviewActivity;

import org.junit.Test;

public class GDPRDialogTest extends WithBackend {
    private static AlertDialog consent(DiaryListActivity list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GDPRDialog)
                .map(f -> (AlertDialog) ((GDPRDialog) f).getDialog()).findFirst().orElse(null);
    }

    @Test
    public void consentIsAskedUntilAcceptedAndDeclineLogsOut() throws Exception {
        DiaryListActivity list = AppHost.signIn("agent1");
        // The neutral button opens the web page screen and leaves the consent dialog showing.
        consent(list).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.waitForStart(list, WebviewActivity.class);
        assertTrue(consent(list).isShowing());
        consent(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitForStart(list, LoginActivity.class);
        assertTrue(list.isFinishing() && server.consentRequired("agent1"));

        list = AppHost.signIn("agent1");
        consent(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The acceptance reaches the server asynchronously. Once it has, the dialog is gone from
        // the current list.
        AppHost.waitFor(() -> !server.consentRequired("agent1"));
        assertNull(consent(list));
        assertNull(consent(AppHost.signIn("agent1")));
    }
}
