/*
 * Tests the agent's subject selection on the diary list, signed in as agent1, and how
 * SubjectAgentList answers for PWA users.
 */
package com.fenravex.clinicaldevelopment.myclinicaldiary.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenravex.clinicaldevelopment.myclinicaldiary.AppHost;
import com.fenravex.clinicaldevelopment.myclinicaldiary.R;
import com.fenravex.clinicaldevelopment.myclinicaldiary.WithBackend;
import com.fenravex.clinicaldevelopment.myclinicaldiary.view.activity.DiaryListActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SubjectAgentListTest extends WithBackend {
    private DiaryListActivity list;

    @Before
    public void setUp() throws Exception {
        // signIn returns the diary list reached after login, and each test starts from it.
        list = AppHost.signIn("agent1");
    }

    private String screen() {
        return AppHost.screenText(list.getWindow().getDecorView());
    }

    @Test
    public void agentPicksAnotherSubjectAndSeesItsDiaries() throws Exception {
        Button subject = list.findViewById(R.id.subject);
        assertTrue(subject.isShown());
        assertEquals("Subject 101-CG", subject.getText().toString());
        // The first subject's diaries must be loaded before switching, so the later wait can tell
        // the two sets apart.
        AppHost.waitFor(() -> screen().contains("Medication Log"));
        subject.performClick();
        // Idling the main looper runs the fragment transaction that shows the picker.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = list.getSupportFragmentManager().getFragments();
        // The picker is the last fragment added, and its view is the list of subject names.
        ListView names = (ListView) shown.get(shown.size() - 1).getView();
        assertEquals(2, names.getCount());
        // Position 1 is the second subject, 102-CG; after the click the button text changes and
        // the diaries reload to that subject's.
        names.performItemClick(null, 1, 1);
        assertEquals("Subject 102-CG", subject.getText().toString());
        AppHost.waitFor(() -> screen().contains("Evening Mood") && !screen().contains("Medication Log"));
    }

    @Test
    public void pwaUsersGetTheFirstAgentWhateverIsSelected() {
        SubjectAgentList agents = SubjectAgentList.Companion.getInstance();
        agents.setSelectedSubject(agents.getSubjectAgentsWithoutLar().get(1));
        assertEquals("S-102", agents.getSelectedSubjectIdentifier());
        // getSelectedSubjectId then gives 101 although S-102 was selected, and the identifier
        // becomes null.
        User.getSharedInstance().setUsingPWA(true);
        assertEquals(101L, (long) agents.getSelectedSubjectId());
        assertNull(agents.getSelectedSubjectIdentifier());
    }
}
